/*
 * Carries one incoming voip call from door equipment: caller voip, call id, audio or video type,
 * server photo session, and home and gate identity. It passes between Android components as a
 * Parcelable. The two check methods decide whether a parsed call, or a server call-info reply, is
 * complete enough to use.
 */
package com.evtetec.smarthome.appvoip.entity;

import android.assist.Assert;
import android.framework.entity.Entity;
import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

public class CallInEntity extends Entity implements Parcelable{
	private static final long serialVersionUID = 1L;
	/**解析MesageME消息的数据 */
	public String byCaller; //运营平台分配的voip对讲号(对方去电的voip)
	public String meCallId; //sessionId 呼叫ID(本次视频通话的ID，确保本次和上次的通话独立)
	public ECVoIPCallManager.CallType callType; //本次回话的通讯方式(audio,video)
	public String photoSessionId;//bi服务器关联视频通话
	public String homeId; //家园Id
	public String gateId; 
	public String homeName; //家园名称
	public String gateName; 
	/**
	 * Android rebuilds instances through this creator by making an empty entity and filling it
	 * with readFromParcel, which returns that same entity.
	 */
	public static final Parcelable.Creator<CallInEntity> CREATOR = new Creator<CallInEntity>() {

        public CallInEntity createFromParcel(Parcel source) {
            return new CallInEntity().readFromParcel(source);
        }

        public CallInEntity[] newArray(int size) {
            return new CallInEntity[size];
        }
    };
    
    /**判断消息体是否正确*/
    public boolean checkCallIn(){
    	// A call is usable only when caller, call id, photo session and home id are all non-empty;
    	// callType, gateId and both names are not checked here.
    	return Assert.notEmpty(byCaller) && Assert.notEmpty(meCallId) 
    			&& Assert.notEmpty(photoSessionId) && Assert.notEmpty(homeId);
    }
    
    /**bi服务器响应来电去电状况*/
    public boolean checkCallInfo(){
    	// Extends checkCallIn with gateId and homeName; gateName may still be empty.
    	return checkCallIn() 
    			&& Assert.notEmpty(gateId) && Assert.notEmpty(homeName);
    }
	/**
	 * Reads must follow the exact order writeToParcel writes: superclass fields first, then these
	 * eight fields. Reordering either side shifts every later value.
	 */
	@Override
	public CallInEntity readFromParcel(Parcel src) {
		super.readFromParcel(src);
		byCaller = src.readString();
		meCallId = src.readString();
		callType = (ECVoIPCallManager.CallType) src.readSerializable();
		photoSessionId = src.readString();
		homeId = src.readString();
		gateId = src.readString();
		homeName = src.readString();
		gateName = src.readString();
		return this;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		writeString(dest, byCaller);
		writeString(dest, meCallId);
		dest.writeSerializable(callType);
		writeString(dest, photoSessionId);
		writeString(dest, homeId);
		writeString(dest, gateId);
		writeString(dest, homeName);
		writeString(dest, gateName);
	}
	@Override
	public String toString() {
		return "byCaller: " + byCaller + ", meCallId: " + meCallId + ", callType: " + callType
				+ ", photoSessionId: " + photoSessionId + ", homeId: " + homeId
				+ ", gateId: " + gateId + ", homeName: " + homeName + ", gateName: " + gateName;
	}
}
