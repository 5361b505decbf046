/*
 * Extends ListView to record the last down, up and move coordinates and log every primary touch
 * action in both the intercept and touch paths. It then defers fully to ListView, so scrolling,
 * clicks and interception behave exactly as in the base class.
 */
package com.evtetec.smarthome.view.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewInDrawerLayout extends ListView {

	private static final String tag="ListViewInViewPager";

	public ListViewInDrawerLayout(Context context) {
		super(context);
	}
	
	public ListViewInDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public ListViewInDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	/**
	 * These are written only for logging; nothing reads them to change behaviour.
	 */
	float downx=0;
	float downy=0;
	float upx=0;
	float upy=0;
	float movex=0;
	float movey=0;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downx = ev.getX();
			downy = ev.getY();
			Log.e(tag, "onInterceptTouchEvent：ACTION_DOWN,X:" + downx + ",Y:"
					+ downy);
			break;
		case MotionEvent.ACTION_UP:
			upx = ev.getX();
			upy = ev.getY();
			Log.e(tag, "onInterceptTouchEvent：ACTION_UP,X:" + upx + ",Y:"
					+ upy);
			break;
		case MotionEvent.ACTION_MOVE:
			movex = ev.getX();
			movey = ev.getY();
			Log.e(tag, "onInterceptTouchEvent：ACTION_MOVE,X:" + movex + ",Y:"
					+ movey);
			break;
		}
		// Interception is left entirely to ListView; the logging above does not alter the result.
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downx = ev.getX();
			downy = ev.getY();
			Log.e(tag, "onTouchEvent：ACTION_DOWN:X," + downx + "Y," + downy);
			break;
		case MotionEvent.ACTION_UP:
			upx = ev.getX();
			upy = ev.getY();
			Log.e(tag, "onTouchEvent：ACTION_UP:X," + upx + "Y," + upy);
			break;
		case MotionEvent.ACTION_MOVE:
			movex = ev.getX();
			movey = ev.getY();
			Log.e(tag, "onInterceptTouchEvent：ACTION_MOVE,X:" + movex + ",Y:"
					+ movey);
			break;
		}
		return super.onTouchEvent(ev);
	}

}
