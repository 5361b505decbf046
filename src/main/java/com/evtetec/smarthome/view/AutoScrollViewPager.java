/*
 * Advances the pager from a main-thread Handler loop: startAutoScroll posts a task that moves one
 * page forward and then reposts itself after mInterval. Detaching from the window removes the
 * task, so the loop stays stopped until startAutoScroll is called again.
 */
package com.evtetec.smarthome.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that, once startAutoScroll is called, moves to the next page every interval and back
 * to the first after the last.
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval = 3000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			// With fewer than two pages nothing moves, but the task still reposts itself, so
			// scrolling begins once pages arrive. The modulo wraps: on page 2 of 3 the next page
			// is (2+1)%3 = 0.
			int count = adapter == null ? 0 : adapter.getCount();
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void startAutoScroll() {
		// Removing the task first stops repeated start calls from running two loops at once.
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
