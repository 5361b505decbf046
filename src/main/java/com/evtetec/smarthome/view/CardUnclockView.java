/*
 * Implements a vertical drag-to-unlock card: the user drags an inner frame down toward a lock
 * image, and releasing it while the lock image's center is inside the frame fires the listener.
 * The geometry of both views is read once, on the first touch-down, and reused for later gestures.
 * Each move shifts the frame by the raw finger delta. The frame keeps its original left and right
 * and is clamped between its starting top and the lock image's bottom. On release it always
 * animates back to its starting top. A separate loading flag and logo animation are driven by
 * startLoading and removeLoading.
 */
package com.evtetec.smarthome.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evtetec.smarthome.R;

public class CardUnclockView extends FrameLayout {

	private Context context;
	private AttributeSet attrs;

	private View mUnlockShellLayout;
	private ImageView imgUnlockView,ivLogo; // 开始未拖动时的布局文件
	private FrameLayout mDragUnlockLayout;  // 拖动的时候的布局文件

	private int viewWidth, viewHeight; // CardUnclockView的宽度和高度

	/**
	 * Only startLoading, removeLoading and isUnlockLoading touch this flag.
	 */
	private boolean mIsUnlockLoading; // 是否正在触发解锁

	/**
	 * Guards measure so view geometry is read just once, on the first touch-down after layout.
	 */
	private boolean mIsMeasured;

	private static final String TAG = CardUnclockView.class.getSimpleName();

	/**
	 * Raw screen coordinates of the previous touch event; each move delta is taken against them.
	 */
	private float lastX = 0, lastY = 0;

	/**
	 * Progress of the last rotation, used as the start angle of the next one so rotation continues
	 * from where it stopped.
	 */
	private float lastProgress = 0;

	int iDragLeft, iDragTop, iDragRight, iDragBottom; // 初始坐标
	/**
	 * 拖动控件的当前坐标
	 */
	int cDragLeft, cDragTop, cDragRight, cDragBottom;
	/**
	 * unlock标示的那个锁的4个角位置
	 */
	int tLeft, tTop, tRight, tBottom;
	/**
	 * unlock标示的那个锁的宽度和高度
	 */
	int tWidth, tHeight;

	/**
	 * 小锁的中心位置
	 */
	float centerWidUnlock, centerHghUnlock;

	/**
	 * 解锁以后的回调接口
	 */
	private OnUnlockListener mUnlockListener;

	public CardUnclockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.attrs = attrs;
		// Inflating with this view as root attaches the layout's children directly to this
		// FrameLayout, so the returned view is this view itself.
		mUnlockShellLayout = LayoutInflater.from(context).inflate(R.layout.view_card_unlock, this);
		imgUnlockView = (ImageView) mUnlockShellLayout.findViewById(R.id.iv_unlock);
		ivLogo = (ImageView) mUnlockShellLayout.findViewById(R.id.iv_logo);
		mDragUnlockLayout = (FrameLayout) mUnlockShellLayout.findViewById(R.id.fl_drag_unlock);
		mDragUnlockLayout.setOnTouchListener(mDragUnlockLayoutTouchListener);

		// Raised above its siblings so the dragged frame draws over the lock image as it passes
		// it.
		mDragUnlockLayout.bringToFront();
	}

	private void rotateImageWhenDragging(View view, float progress) {
			rotateImageWhenDragging(view, progress, true);
	}

	/**
	 * 当图片 滑动的时候显示拖动效果，拖动到固定位置时 显示放手解锁效果
	 */
	private void rotateImageWhenDragging(View view, float progress, boolean needDuration) {
		if (view != null) {
			// Angles are -20 degrees times progress, starting from the previous progress; going
			// from 0.25 to 0.5 rotates from -5 to -10 degrees about the view's center.
			RotateAnimation rotateAnimation = new RotateAnimation(lastProgress * -20, -20 * progress, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(needDuration ? 500 : 0);
			// Keeps the final angle after the animation ends instead of snapping back.
			rotateAnimation.setFillAfter(true);
			view.startAnimation(rotateAnimation);
		}
		lastProgress = progress;
	}

	/**
	 * 初始化 拖动的时候的图片的Top值和最后升起来的时候的top值之间的进度
	 */
	private float getProgress() {
		// Progress is the drag offset divided by the frame's own height: with iDragTop 100,
		// iDragBottom 180 and cDragTop 140, (140-100)/80 gives 0.5.
		float progress = (float) (cDragTop - (0 + iDragTop)) / (iDragBottom - iDragTop);
		// Clamped to 0..1, so a drag deeper than one frame height still reports 1.
		progress = progress > 1f ? 1f : (progress < 0f ? 0f : progress); 
		return progress;
	}

	/**
	 * 触摸
	 */
	private View.OnTouchListener mDragUnlockLayoutTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Geometry is read here rather than in the constructor because view positions are
				// only known after layout.
				measure();
				lastX = event.getRawX();
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				measureDragView(v, event);

				v.layout(cDragLeft, cDragTop, cDragRight, cDragBottom);

				// Baselines are updated after every move, so the next delta is relative to this
				// event rather than to the touch-down.
				lastX = event.getRawX();
				// 下一个 MotionEvent 的 y 值
				lastY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// Applies the last finger delta so the release position counts in the unlock test.
				measureDragView(v, event);
				if (checkOn()) {
					if (mUnlockListener != null) {
						mUnlockListener.onUnClock();
					}
				}
				// Returns the frame to its start whether or not the unlock fired.
				startRecoveryAnimation(v);
				break;
			}
			return true;
		}

		private void measureDragView(View v, MotionEvent event) {
			float deltaX = event.getRawX() - lastX;
			float deltaY = event.getRawY() - lastY;

			// The horizontal delta computed here is overridden just below, so the frame only moves
			// vertically.
			cDragLeft = (int) (v.getLeft() + deltaX);
			cDragTop = (int) (v.getTop() + deltaY);
			cDragRight = (int) (v.getRight() + deltaX);
			cDragBottom = (int) (v.getBottom() + deltaY);

			// 锁的布局之下
			cDragLeft = iDragLeft;
			cDragRight = iDragRight; // getLeft()+getWidth
			// 设置最终的页面 布局的高度
			if (cDragTop <= iDragTop) {
				cDragTop = iDragTop;
				cDragBottom = iDragTop + v.getHeight();
			}

			// Clamps downward drags at the lock image's bottom edge; for an 80px frame and a
			// tBottom of 500, the top stops at 420.
			if (cDragBottom > tBottom) {
				cDragBottom = tBottom;
				cDragTop = tBottom - v.getHeight();
			}
		}

		private void measure() {
			if (!mIsMeasured) {
				mIsMeasured = true;
				viewWidth = mUnlockShellLayout.getWidth();
				viewHeight = mUnlockShellLayout.getHeight();

				iDragLeft = mDragUnlockLayout.getLeft();
				iDragTop = mDragUnlockLayout.getTop();
				iDragRight = mDragUnlockLayout.getRight(); // 这里的right是指 left + 原本的imgDragUnlock的长度 ，而不是指viewWidth-这个ImageView的宽度
				iDragBottom = mDragUnlockLayout.getBottom();

				tLeft = imgUnlockView.getLeft();
				tTop = imgUnlockView.getTop();
				tRight = imgUnlockView.getRight();
				tBottom = imgUnlockView.getBottom();

				tWidth = imgUnlockView.getWidth();
				tHeight = imgUnlockView.getHeight();

				// Integer division: a tWidth of 61 halves to 30, so with a tLeft of 40 the center
				// is 70.
				centerWidUnlock = tLeft + tWidth / 2;
				centerHghUnlock = tTop + tHeight / 2;
			}
		}
		
		/**
		 * 松手后拖动控件以动画回到初始位置
		 */
		private void startRecoveryAnimation(final View v) {
			// Animates from the start top to the release top; the listener mirrors each value, so
			// the frame moves the other way, back to the start.
			ValueAnimator valueAnimator = ValueAnimator.ofInt(iDragTop, cDragTop);
			valueAnimator.setDuration(250);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				// Captured when the listener is built, before the animation changes cDragTop, so
				// it holds the release top.
				private int tempDragTop = cDragTop;

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if (v != null) {
						int temp = (Integer) animation.getAnimatedValue();
						// With iDragTop 100 and a release top of 300, the value 100 maps to 300
						// and 300 maps to 100; for example, 150 gives 250.
						cDragTop = tempDragTop - temp + iDragTop;
						cDragBottom = cDragTop + v.getHeight();

						v.layout(iDragLeft, cDragTop, iDragRight, cDragBottom);
					}
				}
			});
			valueAnimator.start();
		}
	};

	/**
	 * 判断如何 锁是否在模拟锁内
	 */
	private boolean checkOn() {
		// True when the lock image's center point lies within the frame's current rectangle, edges
		// included.
		return centerWidUnlock >= cDragLeft && centerWidUnlock <= cDragRight && centerHghUnlock <= cDragBottom && centerHghUnlock >= cDragTop;
	}

	public void setOnUnlockListener(OnUnlockListener listener) {
		mUnlockListener = listener;
	}

	public interface OnUnlockListener {
		void onUnClock();
	}
	/**
	 * 开始加载圆圈
	 */
	public void startLoading() {
		mIsUnlockLoading = true;
		// Runs the progress animation on the logo with a linear interpolator, so it advances at a
		// constant rate.
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.progress);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		if (ivLogo != null) {
			ivLogo.startAnimation(loadingAnimation);
		}
	}
	
	/**
	 * 取消加载圆圈
	 */
	public void removeLoading(){
		mIsUnlockLoading = false;
		if (ivLogo != null) {
			ivLogo.clearAnimation();
		}
	}
	
	/**
	 * 返回原始是否正在加载圆圈
	 */
	public boolean isUnlockLoading(){
		return mIsUnlockLoading;
	}
	

}
