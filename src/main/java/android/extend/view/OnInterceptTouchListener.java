/*
 * A one-method hook that is asked about each touch event before it reaches its target.
 */
package android.extend.view;

import android.view.MotionEvent;

/**
 * 拦截触屏事件的监听，返回true时由父容器拦截该手势
 */
public interface OnInterceptTouchListener {
	boolean onInterceptTouchEvent(MotionEvent ev);
}
