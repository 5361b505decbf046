package com.evtetec.smarthome.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A badge over the child at index of a tab group, placed at one of its corners: 1 top left,
 * 2 top right, 3 bottom left, 4 bottom right, 5 center.
 */
public class BadgeView extends com.readystatesoftware.viewbadger.BadgeView {

	private static final int[] POSITION_GRAVITY = { Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT,
			Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	private int mBadgePosition = 2;

	public BadgeView(Context context, View target, int index) {
		super(context, target instanceof ViewGroup ? ((ViewGroup) target).getChildAt(index) : target);
	}

	public void setBadgePosition(int position) {
		mBadgePosition = position >= 1 && position <= 5 ? position : 2;
	}

	@Override
	public void show() {
		super.show();
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = POSITION_GRAVITY[mBadgePosition];
			requestLayout();
		}
	}
}
