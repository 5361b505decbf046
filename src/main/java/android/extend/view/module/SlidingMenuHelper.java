/*
 * SlidingMenuHelper opens and closes a left or right menu by laying a sliding panel out at a
 * sideways offset, with an optional 250 ms TranslateAnimation, and keeps an open flag for each
 * side. A menu's width is read from its view the first time it is needed and then cached. A global
 * layout listener re-applies the open offsets after every layout pass so the open position
 * survives relayouts. When a slide is animated, that side's OnSlidingListener learns the new state
 * at animation end; slides without animation notify no one.
 */
package android.extend.view.module;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlidingMenuHelper {
	
	private boolean mIsLeftMenuClicked;
	private boolean mIsRightMenuClicked;
	private int mLeftMenuWidth;
	private int mRightMenuWidth;
	private View panelLeftMenu;
	private View panelRightMenu;
	private View panelSliding;
	private OnSlidingListener mLeftSlidingListener;
	private OnSlidingListener mRightSlidingListener;
	
	public SlidingMenuHelper(View panelSliding, View panelLeftMenu, View panelRightMenu) {
		this.panelLeftMenu = panelLeftMenu;
		this.panelRightMenu = panelRightMenu;
		this.panelSliding = panelSliding;
		this.panelSliding.getViewTreeObserver().addOnGlobalLayoutListener(slidingObserver);
	}
	
	public void setOnLeftSlidingListener(OnSlidingListener onLeftSlidingListener) {
		mLeftSlidingListener = onLeftSlidingListener;
	}
	
	public void setOnRightSlidingListener(OnSlidingListener onRightSlidingListener) {
		mRightSlidingListener = onRightSlidingListener;
	}
	
	/**
	 * 点击左侧菜单滑动
	 * @param isShowAnimation 是否显示滑动动画
	 */
	public boolean onLeftMenuClicked(boolean isShowAnimation) {
		if (panelLeftMenu == null || panelSliding == null) {
			return false;
		}
		// A cached width of 0 means it has not been read yet, so it is fetched from the view;
		// before layout the view also reports 0 and the panel does not move.
		mLeftMenuWidth = getMenuWidth(mLeftMenuWidth, panelLeftMenu);
		
		mIsLeftMenuClicked = onMenuClicked(isShowAnimation, panelLeftMenu,
				panelSliding, mLeftMenuWidth, mIsLeftMenuClicked, mLeftAnimationListener);
		
		return mIsLeftMenuClicked;
	}
	
	/**
	 * 点击右侧菜单滑动
	 */
	public boolean onRightMenuClicked(boolean isShowAnimation) {
		if (panelRightMenu == null || panelSliding == null) {
			return false;
		}
		
		mRightMenuWidth = getMenuWidth(mRightMenuWidth, panelRightMenu);
		
		mIsRightMenuClicked = onMenuClicked(isShowAnimation, panelRightMenu,
				panelSliding, -mRightMenuWidth, mIsRightMenuClicked, mRightAnimationListener);
		
		return mIsRightMenuClicked;
	}
	
	private int getMenuWidth(int width, View view) {
		if (width == 0) {
			width = view.getWidth();
		}
		return width;
	}
	
	public int getLeftMenuWidth() {
		return getMenuWidth(mLeftMenuWidth, panelLeftMenu);
	}
	
	public int getRightMenuWidth() {
		return getMenuWidth(mRightMenuWidth, panelRightMenu);
	}
	
	public void keepRightMenuState() {
		if (panelRightMenu == null || panelSliding == null) {
			return;
		}
		
		mRightMenuWidth = getMenuWidth(mRightMenuWidth, panelRightMenu);
		
		panelSliding.clearAnimation();
		// Only the open state is restored; when closed, the panel keeps whatever position the
		// layout pass gave it.
		if (mIsRightMenuClicked) {		
			panelSliding.layout(-mRightMenuWidth, panelSliding.getTop(), -mRightMenuWidth + panelSliding.getWidth(),
					panelSliding.getBottom());
		}
	}
	
	public void keepLeftMenuState() {
		if (panelLeftMenu == null || panelSliding == null) {
			return;
		}
		
		mLeftMenuWidth = getMenuWidth(mLeftMenuWidth, panelLeftMenu);
		
		panelSliding.clearAnimation();
		if (mIsLeftMenuClicked) {
			panelSliding.layout(mLeftMenuWidth, panelSliding.getTop(), mLeftMenuWidth + panelSliding.getWidth(),
					panelSliding.getBottom());
		}
	}
	
	private ViewTreeObserver.OnGlobalLayoutListener slidingObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			keepLeftMenuState();
			keepRightMenuState();
		}
	};
	
	private boolean onMenuClicked(boolean isShowAnimation, View panelMenu, View panelSliding, int mMenuWidth,
			boolean isMenuClicked, Animation.AnimationListener listener) {
		if (panelMenu == null || panelSliding == null) {
			return false;
		}
		
		// Any earlier animation, including one held by fill-after, is dropped before the panel is
		// laid out again.
		panelSliding.clearAnimation();
		TranslateAnimation translateAnimation = null;
		// The panel is moved to its final place at once, and the animation starts from the old
		// place and runs back to zero. For example, opening a 200 px left menu lays the panel out
		// at x = 200 and animates from -200 to 0, so it appears to slide from 0 to 200.
		if (isMenuClicked) {
			panelSliding.layout(0, panelSliding.getTop(), panelSliding.getWidth(),
					panelSliding.getBottom());
			if (isShowAnimation) {
				translateAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, mMenuWidth, Animation.ABSOLUTE, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			}
		} else {
			panelSliding.layout(mMenuWidth, panelSliding.getTop(), panelSliding.getWidth() + mMenuWidth,
					panelSliding.getBottom());
			if (isShowAnimation) {
				translateAnimation = new TranslateAnimation(
						Animation.ABSOLUTE, -mMenuWidth, Animation.ABSOLUTE, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			}
		}
		if (isShowAnimation) {
			// translateAnimation is non-null here because whichever branch ran created it under
			// the same flag.
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(250);
			translateAnimation.setAnimationListener(listener);
			panelSliding.startAnimation(translateAnimation);
		}
		// The returned value is the new open state, which the caller stores, so each click toggles
		// it.
		return !isMenuClicked;
	}
	
	private Animation.AnimationListener mLeftAnimationListener = new Animation.AnimationListener() {
		
		public void onAnimationStart(Animation animation) {
		}
		
		public void onAnimationRepeat(Animation animation) {
		}
		
		// By the time the animation ends, the flag already holds the state returned by
		// onMenuClicked.
		public void onAnimationEnd(Animation animation) {
			if (mLeftSlidingListener != null) {
				mLeftSlidingListener.onMenuSlided(mIsLeftMenuClicked);
			}
		}
	};
	
	private Animation.AnimationListener mRightAnimationListener = new Animation.AnimationListener() {
		
		public void onAnimationStart(Animation animation) {
		}
		
		public void onAnimationRepeat(Animation animation) {
		}
		
		public void onAnimationEnd(Animation animation) {
			if (mRightSlidingListener != null) {
				mRightSlidingListener.onMenuSlided(mIsRightMenuClicked);
			}
		}
	};
	
	public interface OnSlidingListener {
		/**
		 * SlidingMenu已完成滑动
		 * @param isCurrentShowed true:当前菜单是打开的
		 */
		void onMenuSlided(boolean isCurrentShowed);
	}
}
