package android.extend.view.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls always last the set duration, whatever duration the caller asks for.
 * ViewPager gets it in place of its own scroller, so page changes run at a fixed speed.
 */
public class FixedSpeedScroller extends Scroller {
	
	private int mDuration = 250;
	
	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	public void setDuration(int duration) {
		mDuration = duration;
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
	
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
