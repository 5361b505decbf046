/*
 * Stand-in for com.readystatesoftware.viewbadger.BadgeView, the "Android ViewBadger" library (a
 * TextView badge drawn over a target view), which no package registry serves. Only the members the
 * project calls are here: the (Context, View) constructor, setText (inherited), show and hide.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red badge pinned to the top right corner of a target view. On the first show the target
 * is wrapped: a FrameLayout takes the target's place and layout params in its parent and holds
 * the target and the badge.
 */
public class BadgeView extends TextView {

	private final View mTarget;
	private FrameLayout mContainer;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;

		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				context.getResources().getDisplayMetrics());
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * dp);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		setPadding(5 * dp, 0, 5 * dp, 0);
		setVisibility(View.GONE);
	}

	/**
	 * Places the badge over its target (once) and makes it visible.
	 */
	public void show() {
		if (mContainer == null) {
			applyTo(mTarget);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private void applyTo(View target) {
		FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		mContainer = new FrameLayout(getContext());
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			parent.addView(mContainer, index, targetParams);
			mContainer.addView(target);
		}
		mContainer.addView(this, badgeParams);
	}
}
