/*
 * Draws a vertical text wheel and turns drags and flings into selection changes. Touch moves feed
 * doScroll, which adds up a pixel offset and turns each whole item height into a change of
 * mCurrentItem, while onDraw paints rows around mCurrentItem shifted by that offset. On release, a
 * fast gesture starts a Scroller whose frames run on the main-thread handler and also go through
 * doScroll. A slow release or a finished fling ends in justify, which snaps to a row, clears the
 * offset and tells the listeners.
 */
package android.extend.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The selected item sits in the middle row with the label beside
 * it. Dragging or flinging moves the items; on release the wheel snaps to the nearest item, and
 * the scrolling listeners hear when a drag starts and when the wheel has come to rest.
 */
public class WheelView extends View {
	
	private static final String TAG = "WheelView";
	
	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_COLOR = 0xFF888888;
	private static final int VALUE_COLOR = 0xFF000000;
	private static final int LINE_COLOR = 0xFFCCCCCC;
	/**
	 * Milliseconds between fling frames, so about 62 frames a second.
	 */
	private static final int ANIMATION_STEP = 16;
	
	private WheelAdapter mAdapter;
	private boolean mIsCyclic;
	private String mLabel;
	/**
	 * Index of the middle row; setAdapter and setSelection keep it inside 0 to count-1 while the
	 * adapter has items.
	 */
	private int mCurrentItem;
	private int mTextSize;
	
	/** 当前拖动的偏移，正值表示内容向下移动 */
	private int mScrollingOffset;
	/**
	 * True from the first move of a drag until justify, so each start reaches the listeners once
	 * and is paired with one finish.
	 */
	private boolean mIsScrollingPerformed;
	private float mLastTouchY;
	/**
	 * Last Scroller y seen by the fling runnable; fling deltas are measured from it, so fling
	 * resets it to 0.
	 */
	private int mLastScrollY;
	
	private final Paint mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Scroller mScroller;
	/**
	 * Runs fling frames on the main looper; stopAnimation removes pending frames from it.
	 */
	private final Handler mAnimationHandler = new Handler(Looper.getMainLooper());
	/**
	 * Obtained on the first touch of a gesture and recycled on up or cancel.
	 */
	private VelocityTracker mVelocityTracker;
	/**
	 * Releases at or below this speed snap in place instead of flinging.
	 */
	private final int mMinFlingVelocity;
	
	public WheelView(Context context) {
		super(context);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		mItemPaint.setColor(ITEM_COLOR);
		mItemPaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setColor(VALUE_COLOR);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setFakeBoldText(true);
		mLinePaint.setColor(LINE_COLOR);
		// 16 scaled by screen density, so 32 px at density 2.
		setTextSize((int) (16 * context.getResources().getDisplayMetrics().density));
	}
	
	/**
	 * A selection beyond the new item count moves to the last item.
	 */
	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		int count = getItemsCount();
		if (mCurrentItem >= count) {
			// A count of 0 gives 0, so the selection never goes negative.
			mCurrentItem = Math.max(count - 1, 0);
		}
		mScrollingOffset = 0;
		requestLayout();
		invalidate();
	}
	
	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}
	
	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}
	
	/**
	 * @param textSize 像素
	 */
	public void setTextSize(int textSize) {
		// Non-positive and unchanged sizes are ignored, so no needless layout pass runs.
		if (textSize > 0 && textSize != mTextSize) {
			mTextSize = textSize;
			mItemPaint.setTextSize(textSize);
			mValuePaint.setTextSize(textSize);
			requestLayout();
			invalidate();
		}
	}
	
	/**
	 * Selects the item without animation and without telling the listeners. Out of range positions
	 * wrap on a cyclic wheel and are clamped otherwise.
	 */
	public void setSelection(int position) {
		int count = getItemsCount();
		if (count > 0) {
			mCurrentItem = normalize(position);
		} else {
			// With no items the position is kept, negatives raised to 0, until setAdapter clamps
			// it to the new count.
			mCurrentItem = Math.max(position, 0);
		}
		mScrollingOffset = 0;
		invalidate();
	}
	
	public int getSelectedItemPosition() {
		return mCurrentItem;
	}
	
	public void addScrollingListener(OnWheelScrollListener listener) {
		// Duplicates are ignored, so each listener hears an event once.
		if (listener != null && !mScrollingListeners.contains(listener)) {
			mScrollingListeners.add(listener);
		}
	}
	
	private int getItemsCount() {
		return mAdapter != null ? mAdapter.getItemsCount() : 0;
	}
	
	private int getItemHeight() {
		Paint.FontMetricsInt fm = mValuePaint.getFontMetricsInt();
		// One and a half times the text height, at least 1, because doScroll and justify divide by
		// it.
		return Math.max((fm.descent - fm.ascent) * 3 / 2, 1);
	}
	
	private int normalize(int position) {
		int count = getItemsCount();
		if (count <= 0) {
			return 0;
		}
		if (mIsCyclic) {
			// Java's % keeps the sign, so -1 with 10 items gives -1, and adding count gives 9.
			position %= count;
			return position < 0 ? position + count : position;
		}
		return Math.min(Math.max(position, 0), count - 1);
	}
	
	private String getItemText(int position) {
		int count = getItemsCount();
		if (count <= 0) {
			return null;
		}
		if (mIsCyclic) {
			// A cyclic wheel wraps, so every row has text; otherwise rows past either end stay
			// empty.
			position = normalize(position);
		} else if (position < 0 || position >= count) {
			return null;
		}
		return mAdapter.getItem(position);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = mAdapter != null ? mAdapter.getMaximumLength() : 0;
		// Estimates each character as wide as "0", times the longest item length.
		int width = (int) Math.ceil(mValuePaint.measureText("0") * Math.max(maxLength, 1));
		if (!TextUtils.isEmpty(mLabel)) {
			width += (int) Math.ceil(mItemPaint.measureText(mLabel)) + mTextSize / 2;
		}
		// One text size is added as a side margin.
		width += getPaddingLeft() + getPaddingRight() + mTextSize;
		// Tall enough for five rows plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// The label takes its width plus a quarter text size, and items are centred in the rest.
		float labelWidth = TextUtils.isEmpty(mLabel) ? 0 : mItemPaint.measureText(mLabel) + mTextSize / 4f;
		float textX = (getWidth() - labelWidth) / 2f;
		Paint.FontMetrics fm = mValuePaint.getFontMetrics();
		// drawText places the baseline, so this offset centres the text on a row's middle y.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		
		// 选中行的上下分割线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);
		
		// Three rows each side, one more than visible, so rows sliding in during a drag are
		// already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(mCurrentItem + i);
			if (text != null) {
				// Row i sits i item heights from the centre, moved by the drag offset.
				float y = centerY + i * itemHeight + mScrollingOffset + baseline;
				// Only the middle row at rest uses the bold value paint.
				canvas.drawText(text, textX, y, i == 0 && mScrollingOffset == 0 ? mValuePaint : mItemPaint);
			}
		}
		if (!TextUtils.isEmpty(mLabel)) {
			// The shared paint is left-aligned only for the label and reset after, because item
			// drawing relies on CENTER.
			mValuePaint.setTextAlign(Paint.Align.LEFT);
			// The label starts half the longest item's width right of the text centre, after a
			// quarter text size gap.
			canvas.drawText(mLabel, textX + mValuePaint.measureText("0") * Math.max(mAdapter != null ? mAdapter.getMaximumLength() : 1, 1) / 2f + mTextSize / 4f, centerY + baseline, mValuePaint);
			mValuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for a disabled or empty wheel lets the touch go elsewhere.
		if (!isEnabled() || getItemsCount() <= 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopAnimation();
			mLastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps ancestors from intercepting the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Cast to whole pixels; mLastTouchY only moves when a pixel changed, so small moves
			// add up instead of being lost.
			int delta = (int) (event.getY() - mLastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				mLastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second, the unit of the scaled minimum fling velocity.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityY = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// A tap with no movement neither flings nor justifies, so listeners hear nothing.
			if (mIsScrollingPerformed && Math.abs(velocityY) > mMinFlingVelocity) {
				fling(velocityY);
			} else if (mIsScrollingPerformed) {
				justify();
			}
			break;
		}
		return true;
	}
	
	private void startScrolling() {
		if (!mIsScrollingPerformed) {
			mIsScrollingPerformed = true;
			// Iterates a copy, so a listener can register another listener during the callback.
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}
	
	private void finishScrolling() {
		if (mIsScrollingPerformed) {
			mIsScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}
	
	/**
	 * Moves the content by delta pixels; each whole item height passed changes the selection by
	 * one. A non-cyclic wheel stops at its first and last items.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		mScrollingOffset += delta;
		// Division truncates toward zero: with height 30, offset 65 gives 2 steps and leaves 5,
		// and -65 gives -2 and leaves -5.
		int steps = mScrollingOffset / itemHeight;
		int position = mCurrentItem - steps;
		int count = getItemsCount();
		if (mIsCyclic) {
			position = normalize(position);
		} else if (position < 0) {
			// Only the steps that reach item 0 are used; the leftover offset is cleared below.
			steps = mCurrentItem;
			position = 0;
		} else if (position >= count) {
			// Negative steps that reach the last item: item 7 of 10 gives -2.
			steps = mCurrentItem - count + 1;
			position = count - 1;
		}
		// Removing the used steps keeps the offset under one item height.
		mScrollingOffset -= steps * itemHeight;
		mCurrentItem = position;
		if (!mIsCyclic) {
			// 边界处不能继续拖出半行以上
			if ((mCurrentItem == 0 && mScrollingOffset > 0) || (mCurrentItem == count - 1 && mScrollingOffset < 0)) {
				mScrollingOffset = 0;
			}
		}
		invalidate();
	}
	
	/**
	 * 停到最近的一项并通知滚动结束
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		// More than half a row off, it scrolls the rest of the way to the neighbour: height 30 and
		// offset 20 scroll 10 more, one step up the list. Otherwise the offset is dropped and the
		// current row stays.
		if (Math.abs(mScrollingOffset) > itemHeight / 2) {
			doScroll(mScrollingOffset > 0 ? itemHeight - mScrollingOffset : -itemHeight - mScrollingOffset);
		}
		mScrollingOffset = 0;
		invalidate();
		// Called last, so listeners see the final selection.
		finishScrolling();
	}
	
	private void fling(int velocityY) {
		mLastScrollY = 0;
		// Starts at y 0 with very wide bounds, so velocity alone limits the fling; doScroll
		// enforces the wheel's ends.
		mScroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		mAnimationHandler.post(mFlingRunnable);
	}
	
	private void stopAnimation() {
		mAnimationHandler.removeCallbacks(mFlingRunnable);
		// A touch down stops any fling here at its current point.
		mScroller.forceFinished(true);
	}
	
	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances to the current time and reports whether the fling is still running.
			boolean more = mScroller.computeScrollOffset();
			int currY = mScroller.getCurrY();
			int delta = currY - mLastScrollY;
			mLastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// A non-cyclic wheel that reached an end has nothing more to move.
			boolean atEnd = !mIsCyclic && (mCurrentItem == 0 || mCurrentItem == getItemsCount() - 1) && mScrollingOffset == 0 && delta != 0;
			if (more && !atEnd) {
				mAnimationHandler.postDelayed(this, ANIMATION_STEP);
			} else {
				mScroller.forceFinished(true);
				// A fling that runs out or hits an end snaps through justify, which also tells the
				// listeners.
				justify();
			}
		}
	};
}
