/*
 * Recreates every adapter item on each layout pass, places the items side by side and shifts them
 * left by mScrollX, with no view recycling. Drags seen by the GestureDetector and calls to
 * setSelection only change the offset or the pending selection and then request a layout; onLayout
 * then measures all items, computes mMaxScrollX and clamps the offset. Adapter data changes
 * trigger the same relayout.
 */
package com.evtetec.smarthome.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list whose items stand in one row and scroll sideways. A tap on an item reaches the
 * OnItemClickListener with this view as the parent; setSelection scrolls an item to the start.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mScrollX;
	private int mMaxScrollX;
	/**
	 * -1 means no selection is pending; onLayout applies the value once and resets it.
	 */
	private int mPendingSelection = -1;
	private final GestureDetector mGestureDetector;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, invalidated data sends the row back to its start; onChanged keeps
			// the offset and lets onLayout clamp it.
			mScrollX = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report the scroll and tap
				// that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the offset grows and the
				// content follows the finger.
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					// The hit rect and the event share this view's coordinates, and the child
					// index equals the adapter position because onLayout adds children in adapter
					// order.
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setIsLongpressEnabled(boolean isLongpressEnabled) {
		mGestureDetector.setIsLongpressEnabled(isLongpressEnabled);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering from the old adapter keeps its later changes from relaying out this view.
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mDataObserver);
		mAdapter = adapter;
		if (mAdapter != null) mAdapter.registerDataSetObserver(mDataObserver);
		mScrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls so that the item at position stands at the start of the row (as far as the row
	 * reaches).
	 */
	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
	}

	private void scrollToX(int x) {
		// Clamped to 0..mMaxScrollX. That bound comes from the last layout, so before the first
		// layout every drag clamps to 0.
		mScrollX = Math.max(0, Math.min(x, mMaxScrollX));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// All children are dropped and getView is called with a null convertView, so every pass
		// builds new item views.
		removeAllViewsInLayout();
		if (mAdapter == null) return;
		int height = bottom - top;
		// Items may be at most as tall as the row; an unspecified width lets each item take its
		// natural width.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int[] starts = new int[mAdapter.getCount()];
		int x = 0;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, params, true);
			child.measure(childWidthSpec, childHeightSpec);
			starts[i] = x;
			x += child.getMeasuredWidth();
		}
		// For items 100, 150 and 200 px wide in a 300 px view: x = 450, so the maximum offset is
		// 150.
		mMaxScrollX = Math.max(0, x - (right - left));
		if (mPendingSelection >= 0 && mPendingSelection < starts.length) {
			// Selecting item 2 in that example sets the offset to its start, 250. The next line
			// clamps it to 150, so the last item ends at the right edge instead of standing at the
			// start.
			mScrollX = starts[mPendingSelection];
		}
		mPendingSelection = -1;
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxScrollX));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childLeft = starts[i] - mScrollX;
			// Centres each child vertically in the row.
			int childTop = (height - child.getMeasuredHeight()) / 2;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, even ones a child consumed, and the result is true if
		// either side handled the event.
		return mGestureDetector.onTouchEvent(ev) || handled;
	}
}
