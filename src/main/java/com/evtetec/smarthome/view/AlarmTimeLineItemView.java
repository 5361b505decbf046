/*
 * Builds one alarm row entirely in code, with no layout file: a vertical date and time column, a
 * marker image for the level, and a weighted content box holding three text lines. setMeta fills
 * every view from an AlarmMeta and keeps it for getAlarmMeta, so a list can reuse one row by
 * calling setMeta again.
 */
package com.evtetec.smarthome.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtetec.smarthome.security.entity.AlarmMeta;

/**
 * One row of the alarm time line: the alarm's date and time beside the level's dot, then a box in
 * the level's colour with the alarm's title, description and device.
 */
public class AlarmTimeLineItemView extends LinearLayout {

	private AlarmMeta mAlarmMeta;
	private final TextView mTvDate, mTvTime, mTvTitle, mTvDescription, mTvDevice;
	private final ImageView mIvDaub;
	private final LinearLayout mContentLayout;

	public AlarmTimeLineItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp converted to pixels, truncated by the int cast: a density of 2.0 gives 16 px and a
		// density of 1.5 gives 12 px.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		LinearLayout timeLayout = new LinearLayout(context);
		timeLayout.setOrientation(VERTICAL);
		mTvDate = new TextView(context);
		mTvTime = new TextView(context);
		timeLayout.addView(mTvDate);
		timeLayout.addView(mTvTime);
		addView(timeLayout);

		mIvDaub = new ImageView(context);
		mIvDaub.setPadding(padding, 0, padding, 0);
		addView(mIvDaub);

		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(VERTICAL);
		mContentLayout.setPadding(padding, padding, padding, padding);
		mTvTitle = new TextView(context);
		mTvDescription = new TextView(context);
		mTvDevice = new TextView(context);
		mContentLayout.addView(mTvTitle);
		mContentLayout.addView(mTvDescription);
		mContentLayout.addView(mTvDevice);
		// Width 0 with weight 1 lets the content box take all the width left after the time column
		// and the marker, so long text wraps instead of widening the row.
		addView(mContentLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setMeta(AlarmMeta meta) {
		mAlarmMeta = meta;
		// A null level falls back to BLUE, so the marker and the background resource are always
		// set; meta itself must not be null.
		AlarmMeta.AlarmLevel level = meta.level != null ? meta.level : AlarmMeta.AlarmLevel.BLUE;
		mTvDate.setText(meta.getAlarmDate());
		mTvTime.setText(meta.getAlarmTime());
		// Both drawable ids come from the same level, so the marker and the box colour always
		// match.
		mIvDaub.setImageResource(level.timeDaub);
		mContentLayout.setBackgroundResource(level.background);
		mTvTitle.setText(meta.title);
		mTvDescription.setText(meta.description);
		mTvDevice.setText(meta.deviceName);
	}

	public AlarmMeta getAlarmMeta() {
		return mAlarmMeta;
	}
}
