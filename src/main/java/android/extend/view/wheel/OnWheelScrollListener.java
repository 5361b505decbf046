/*
 * WheelView calls onScrollingStarted on the first move of a drag and onScrollingFinished after the
 * wheel snaps.
 */
package android.extend.view.wheel;

/**
 * 滚轮滚动开始、结束的监听
 */
public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
