/*
 * Describes a residential address as city, residence, building and room codes and names, with the
 * city taken from a process-wide code that location sets. ResideInfo combines the four codes into
 * a user code. A Residence instance pairs a DataPullover with one listener that receives
 * ResideOptionEntity results tagged with a pull flag.
 */
package com.evtetec.smarthome.module;

import android.assist.Assert;
import android.framework.E;
import android.framework.pullover.DataPullover;
import android.framework.pullover.Pullover;
import android.math.ShortDigest;

import com.evtetec.smarthome.entity.ResideOptionEntity;

public final class Residence {

	private final static String TAG = "Residence";

	public final static int FLAG_COMMUNITY = 1;

	public final static int FLAG_BUILDING = 2;

	public final static int FLAG_RESIDENCE = 3;

	public final static int FLAG_ROOM = 4;

	private Pullover.OnPullListener<ResideOptionEntity> mResidencePullListener;

	private DataPullover mDataPullover;

	public static class ResideInfo {

		public int cityIndex;

		public int residenceIndex;

		public int buildingIndex;

		public int roomIndex;

		public String cityCode;

		public String cityName;

		public String residenceCode;

		public String residenceName;

		public String buildingCode;

		public String buildingName;

		public String roomCode;

		public String roomName;

		public ResideInfo() {
			// The city code is copied when the object is constructed, so location must run first;
			// otherwise cityCode stays null, notEmpty is false and getUserCode returns null.
			cityCode = sCityCode;
		}
		
		/**
		 * Concatenates the city, residence, building and room codes in that order and passes the
		 * string to ShortDigest.encrypt; returns null when notEmpty fails.
		 */
		public String getUserCode() {
		    String userCode = null;
		    if (notEmpty()) {
		        userCode = ShortDigest.encrypt(cityCode +
		                residenceCode + buildingCode + roomCode);
		    }
		    return userCode;
		}

		public boolean notEmpty() {
			return Assert.notEmpty(cityCode) && Assert.notEmpty(residenceCode)
					&& Assert.notEmpty(buildingCode)
					&& Assert.notEmpty(residenceCode);
		}

		/**
		 * The arguments run from room to residence, the reverse of the address hierarchy; the city
		 * code comes from the constructor.
		 */
		public static ResideInfo create(String code, String buildingCode,
				String residenceCode) {
			ResideInfo resideInfo = new ResideInfo();
			resideInfo.roomCode = code;
			resideInfo.buildingCode = buildingCode;
			resideInfo.residenceCode = residenceCode;
			return resideInfo;
		}
	}

	private static String sCityCode;

	public static void location() {
		// TODO 定位当前的城市
		sCityCode = "fuzhou";
	}

	public Residence(DataPullover dataPullover) {
		mDataPullover = dataPullover;
	}

	public void setOnResidencePullListener(
			Pullover.OnPullListener<ResideOptionEntity> l) {
		mResidencePullListener = l;
	}

	public void pullCommunity() {
		if (mDataPullover != null && mResidencePullListener != null) {

		}
	}

	public void pullBuilding(final int position, final String residenceCode) {
		if (mDataPullover != null && mResidencePullListener != null) {

		}
	}

	public void pullResidence(final int position,
			final String residenceCode, final String buildingCode) {
		if (mDataPullover != null && mResidencePullListener != null) {

		}
	}

	/**
	 * Loads a ResideOptionEntity from a resource through E.getEntity, tags it with the given pull
	 * flag and hands it to the listener with a null third argument; nothing is delivered when
	 * loading yields null.
	 */
	private void testResideOptionEntity(final int position, final int pullFlag,
			final int entityResId) {
		ResideOptionEntity resEntity = E.getEntity(
				ResideOptionEntity.class, entityResId);
		if (resEntity != null) {
			resEntity.pullFlag = new Pullover.PullFlag(pullFlag);
			if (mResidencePullListener != null) {
				mResidencePullListener.onPulled(position, resEntity, null);
			}
		}
	}
}
