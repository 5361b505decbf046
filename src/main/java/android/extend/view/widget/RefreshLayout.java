/*
 * Implements a pull-to-refresh container. A header panel sits just above the visible area and a
 * footer panel just below it, and a pull is shown by scrolling this whole layout with scrollTo:
 * negative Y reveals the header and positive Y reveals the footer. On ACTION_DOWN,
 * onInterceptTouchEvent records where the touch started and which child was hit. It claims the
 * gesture once a move passes the touch slop while that child sits at its top or bottom edge.
 * onTouchEvent then drives pullHeaderView or pullFooterView, and on release it either starts a
 * refresh or snaps back. Callers end a refresh with the matching complete method.
 */
package android.extend.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.framework.E;
import android.framework.R;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

public class RefreshLayout extends FrameLayout {

	/**
	 * The mode is read on every move through isAllowDown and isAllowUp. NONE matches neither, so
	 * no pull is ever claimed.
	 */
	public enum RefreshMode {
		/** 不允许刷新 */
		NONE,
		/** 上下拉 */
		BOTH,
		/** 上拉 */
		UP,
		/** 下拉 */
		DOWN
	}

	/** 重置状态 */
	private static final int									STATE_RESET		= 0;

	/** 上拉状态 */
	private static final int									STATE_UP			= 1;

	/** 下拉状态 */
	private static final int									STATE_DOWN		= 2;

	/** 拉动状态 */
	private static final int									STATE_PULL		= 3;

	/** 释放状态 */
	private static final int									STATE_RELEASE	= 4;

	/** 刷新状态 */
	private static final int									STATE_REFRESH	= 5;

	/** 刷新模式 */
	private RefreshMode											mMode;

	/** 允许刷新 */
	private boolean													refreshEnable = true;

	/** HeaderView刷新监听器 */
	private OnRefreshListener		mOnHeaderViewRefreshListener;

	/** FooterView刷新监听器 */
	private OnRefreshListener		mOnFooterViewRefreshListener;

	/** 当前拉动状态 */
	private int														mPullState;

	/** 头部滑动状态 */
	private int														mHeaderViewState;

	/** 尾部滑动状态 */
	private int														mFooterViewState;

	/** 头部动画对象1 */
	private Animation											mANIMHeaderDrawableUp;

	/** 头部动画对象2 */
	private Animation											mANIMHeaderDrawableDown;

	/** 尾部动画对象1 */
	private Animation											mANIMFooterDrawbleUp;

	/** 尾部动画对象2 */
	private Animation											mANIMFooterDrawableDown;

	/** 头部高度 */
	private int														mHeaderViewHeight;

	/** 尾部高度 */
	private int														mFooterViewHeight;

	/** 外层容器.头部 */
	private LinearLayout									mPanelHeader;

	/** 外层容器.尾部 */
	private LinearLayout									mPanelFooter;

	/** 外层容器.错误提示 */
	private ScrollView				mErrorView;

	/** 头部图像 */
	private ImageView											mIMVHeaderDrawable;

	/** 尾部图像 */
	private ImageView											mIMVFooterDrawable;

	/** 错误提示图像 */
	private ImageView												mErrorImageView;

	/** 头部提示 */
	private TextView											mTVHeaderLabel;

	/** 尾部提示 */
	private TextView											mTVFooterLabel;

	/** 错误提示 */
	private TextView												mErrorTextView;

	/** 头部进度条 */
	private ProgressBar										mPGBHeaderLoading;

	/** 尾部进度条 */
	private ProgressBar										mPGBFooterLoading;

	/**-------------------------------Related-------------------------------*/

	/** 没有任何错误提示 */
	private String												mErrorViewNoneText;

	/**
	 * mSTRRefreshDown:下拉刷新
	 * mSTRRefresh:松开刷新
	 * mSTRLoading:正在加载
	 * */
	private String												mSTRRefreshDown, mSTRRefresh, mSTRLoading;

	/**
	 * mSTRFooterScrollUp:上拉加载更多
	 * mSTRFooterRefresh:松开刷新
	 * mSTRFooterLoading:正在加载
	 * */
	private String												mSTRFooterScrollUp, mSTRFooterRefresh, mSTRFooterLoading;

	/**-------------------------------Related-------------------------------*/

	/** 触屏事件 */
	private MotionEvent										mLastMotion;

	/* 触屏临时数据 */
	private MotionEvent										mLastMotionTemp;

	/* 临时垂直偏移 */
	private int														mLastScrollY;

	/* 临时矩形区域 */
	private Rect													mRect;

	/* 移动滑块值 */
	private int														mTouchSlop;

	/** 目标View */
	private View													mTargetView;

	/**
	 * onScrollChanged receives the same Y just passed to scrollTo: negative while the header
	 * shows, positive for the footer, 0 on reset. onRefresh is called each time a panel enters the
	 * refreshing state.
	 */
	public interface OnRefreshListener {

		/**
		 * 开始刷新事件
		 * */
		void onRefresh();

		/**
		 * 滚动事件
		 * */
		void onScrollChanged(int offset);
	}

	/**
	 * Every constructor runs the same setup, so the panels exist whether the view is built in code
	 * or inflated from XML.
	 */
	public RefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		// By default only the header pull is allowed; setMode changes this.
		mMode = RefreshMode.DOWN;
		// The slop is the distance a move must cover before onInterceptTouchEvent will take the
		// gesture from the children.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullState = STATE_RESET;
		mRect = new Rect();
		// The panels must be inflated first, because the add methods measure them to get the pull
		// thresholds.
		initHeaderView(context);
		initFooterView(context);
		initErrorView(context);
		addHeaderView();
		addFooterView();
		addErrorView();
	}

	/**
	 * 初始化HeaderView相关参数
	 * */
	@SuppressLint("InflateParams")
	private void initHeaderView(Context context) {
		mHeaderViewState = STATE_RESET;

		// The arrow rotates about its centre when a pull crosses the threshold. fillAfter keeps
		// the final angle, so the arrow stays flipped until the reverse animation runs.
		mANIMHeaderDrawableUp = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mANIMHeaderDrawableUp.setInterpolator(new LinearInterpolator());
		mANIMHeaderDrawableUp.setDuration(300L);
		mANIMHeaderDrawableUp.setFillAfter(true);

		mANIMHeaderDrawableDown = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mANIMHeaderDrawableDown.setInterpolator(new LinearInterpolator());
		mANIMHeaderDrawableDown.setDuration(300L);
		mANIMHeaderDrawableDown.setFillAfter(true);

		mSTRRefreshDown = E.getString(R.string.hint_scroll_down);
		mSTRRefresh = E.getString(R.string.hint_refresh);
		mSTRLoading = E.getString(R.string.hint_loading);

		// The panel is inflated without a parent, so it has no layout params until addHeaderView.
		// measureView therefore falls back to its own defaults.
		mPanelHeader = (LinearLayout) View.inflate(context, R.layout.panel_refresh_header, null);

		mIMVHeaderDrawable = (ImageView) mPanelHeader.findViewById(R.id.mHeaderImageView);
		mIMVHeaderDrawable.setVisibility(View.VISIBLE);

		mPGBHeaderLoading = (ProgressBar) mPanelHeader.findViewById(R.id.mHeaderProgressBar);
		mPGBHeaderLoading.setVisibility(View.GONE);

		mTVHeaderLabel = (TextView) mPanelHeader.findViewById(R.id.mHeaderTextView);
		mTVHeaderLabel.setText(mSTRRefreshDown);
	}

	/**
	 * 初始化FooterView相关参数
	 * */
	@SuppressLint("InflateParams")
	private void initFooterView(Context context) {
		mFooterViewState = STATE_RESET;

		// The footer arrow turns the opposite way from the header arrow, between -180 and 0.
		mANIMFooterDrawableDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mANIMFooterDrawableDown.setInterpolator(new LinearInterpolator());
		mANIMFooterDrawableDown.setDuration(300L);
		mANIMFooterDrawableDown.setFillAfter(true);

		mANIMFooterDrawbleUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mANIMFooterDrawbleUp.setInterpolator(new LinearInterpolator());
		mANIMFooterDrawbleUp.setDuration(300L);
		mANIMFooterDrawbleUp.setFillAfter(true);

		mSTRFooterScrollUp = context.getString(R.string.hint_scroll_up);
		mSTRFooterRefresh = context.getString(R.string.hint_refresh);
		mSTRFooterLoading = context.getString(R.string.hint_loading);

		mPanelFooter = (LinearLayout) View.inflate(context, R.layout.panel_refresh_footer, null);

		mIMVFooterDrawable = (ImageView) mPanelFooter.findViewById(R.id.mFooterImageView);
		mIMVFooterDrawable.setVisibility(View.VISIBLE);

		mPGBFooterLoading = (ProgressBar) mPanelFooter.findViewById(R.id.mFooterProgressBar);
		mPGBFooterLoading.setVisibility(View.GONE);

		mTVFooterLabel = (TextView) mPanelFooter.findViewById(R.id.mFooterTextView);
		mTVFooterLabel.setText(mSTRFooterScrollUp);
	}

	/**
	 * 初始化加载错误相关设定
	 * */
	@SuppressLint("InflateParams")
	private void initErrorView(Context context) {
	}

	/**
	 * 测量视图
	 * */
	private void measureView(View child) {
		// A view without params is measured as MATCH_PARENT wide and WRAP_CONTENT tall.
		ViewGroup.LayoutParams p = child.getLayoutParams();

		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		// The parent spec of size 0 and mode 0 is UNSPECIFIED, so the width is not constrained by
		// this layout.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

		int childHeightSpec;

		int lpHeight = p.height;

		// A positive fixed height is measured exactly. MATCH_PARENT, WRAP_CONTENT or 0 fall
		// through to UNSPECIFIED, so the panel reports its natural content height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 添加头部视图到根视图
	 * */
	private void addHeaderView() {
		// The panel is measured before any layout pass, so its height is known in the constructor.
		// That height serves both as the pull threshold and as the resting offset while
		// refreshing.
		measureView(mPanelHeader);
		mHeaderViewHeight = mPanelHeader.getMeasuredHeight();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.gravity = Gravity.TOP;
		// The negative margin places the panel fully above the top edge. For example, with a
		// height of 120 the panel spans -120 to 0, and scrollTo(0, -120) shows it in the top 120
		// pixels.
		params.topMargin = -mHeaderViewHeight;
		addView(mPanelHeader, params);
	}

	/**
	 * 添加尾部视图到根视图
	 * */
	private void addFooterView() {
		measureView(mPanelFooter);
		mFooterViewHeight = mPanelFooter.getMeasuredHeight();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mFooterViewHeight);
		params.gravity = Gravity.BOTTOM;
		// This mirrors the header: the panel hangs below the bottom edge and scrollTo(0, height)
		// shows it.
		params.bottomMargin = -mFooterViewHeight;
		addView(mPanelFooter, params);
	}

	/**
	 * 添加错误视图到根视图
	 * */
	private void addErrorView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// 错误视图可能未初始化
		if (mErrorView != null) {
			addView(mErrorView, params);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		checkViewLegal();
	}

	/**
	 * 检测子视图合法性
	 * */
	@SuppressLint("Override")
	private void checkViewLegal() {
	}

	/**
	 * 找到触屏关联的View
	 * */
	protected View findTargetView(ViewGroup group, MotionEvent event) {
		// The original action and location are saved because the probe below rewrites both on the
		// same event object.
		int orgAction = event.getAction();
		float xf = event.getX();
		float yf = event.getY();
		// Touch coordinates are shifted into the group's scrolled content space before hit testing
		// against child rectangles.
		float scrolledXFloat = xf + group.getScrollX();
		float scrolledYFloat = yf + group.getScrollY();
		Rect frame = mRect;
		// Each candidate child is probed with a DOWN, so the child reports whether it would take a
		// new gesture.
		event.setAction(MotionEvent.ACTION_DOWN);
		int scrolledXInt = (int) scrolledXFloat;
		int scrolledYInt = (int) scrolledYFloat;
		int count = group.getChildCount();

		// Children are walked from the last index down, so the child drawn on top is probed first.
		for (int i = count - 1; i >= 0; i--) {
			final View childAt = group.getChildAt(i);

			// Invisible children are skipped unless they are still animating.
			if (childAt.getVisibility() != View.VISIBLE && childAt.getAnimation() == null) {
				continue;
			}

			childAt.getHitRect(frame);

			if (frame.contains(scrolledXInt, scrolledYInt)) {
				float xc = scrolledXFloat - childAt.getLeft();
				float yc = scrolledYFloat - childAt.getTop();
				// The location is made relative to the child, which is the coordinate space the
				// child's dispatchTouchEvent expects.
				event.setLocation(xc, yc);

				// The first child that consumes the probe becomes the target. It is sent CANCEL
				// right away so it does not treat the probe as the start of a real gesture. Only a
				// direct child of the group is returned, which can include the header or footer
				// panel.
				if (childAt.dispatchTouchEvent(event)) {
					event.setAction(MotionEvent.ACTION_CANCEL);
					childAt.dispatchTouchEvent(event);
					event.setAction(orgAction);
					event.setLocation(xf, yf);
					return childAt;
				}
			}
		}

		// When no child consumes the probe, the event is restored and the target stays null. The
		// edge checks below then return false, so no pull can start.
		event.setAction(orgAction);
		event.setLocation(xf, yf);
		return null;
	}

	/**
	 * 目标视图是否位于列表顶端
	 * */
	private boolean isTargetViewOnTop(View view) {
		// Null and any type other than AdapterView, ScrollView or WebView return false, so such
		// targets never allow a header pull.
		if (view != null) {
			if (view instanceof AdapterView<?>) {
				AdapterView<?> mAdapterView = (AdapterView<?>) view;
				int mFirst = mAdapterView.getFirstVisiblePosition();

				// The list counts as at the top only if item 0 is shown and its view does not
				// start above the list's top edge. A negative top means that view is partly
				// scrolled off.
				if (mFirst == 0) {
					View mFirstView = mAdapterView.getChildAt(mFirst);

					if (mFirstView != null && mFirstView.getTop() < 0) {
						return false;
					}

					return true;
				} else {
					return false;
				}
			} else if (view instanceof ScrollView) {
				ScrollView mScrollView = (ScrollView) view;

				// A scroll offset of 0 counts as the top.
				if (mScrollView.getScrollY() > 0) {
					return false;
				}

				return true;
			} else if (view instanceof WebView) {
				WebView mWebView = (WebView) view;

				if (mWebView.getScrollY() > 0) {
					return false;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * 目标视图是否位于列表底端
	 * */
	private boolean isTargetViewOnBottom(View view) {
		if (view != null) {
			if (view instanceof AdapterView<?>) {
				AdapterView<?> mAdapterView = (AdapterView<?>) view;
				int mLast = mAdapterView.getLastVisiblePosition();

				// The last item must be visible. Its view's bottom is then compared with this
				// layout's height, not with the list's own height.
				if (mLast == mAdapterView.getCount() - 1) {
					View mLastView = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);

					if (mLastView != null && mLastView.getBottom() > getHeight()) {
						return false;
					}

					return true;
				} else {
					return false;
				}
			} else if (view instanceof ScrollView) {
				ScrollView mScrollView = (ScrollView) view;
				View mView = mScrollView.getChildAt(0);

				// The ScrollView is at the bottom when its content height fits within this
				// layout's height plus the current scroll offset.
				if (mView != null && mView.getMeasuredHeight() > getHeight() + mScrollView.getScrollY()) {
					return false;
				}

				return true;
			} else if (view instanceof WebView) {
				WebView mWebView = (WebView) view;

				// contentHeight is multiplied by the scale to get pixels before it is compared
				// with the visible height plus the scroll.
				if (mWebView.getContentHeight() * mWebView.getScale() > mWebView.getHeight() + mWebView.getScrollY()) {
					return false;
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * 是否允许下拉刷新
	 * */
	private boolean isAllowDown() {
		// The header pull is blocked while the footer is refreshing, and isAllowUp does the
		// reverse, so only one refresh runs at a time.
		return (mMode == RefreshMode.BOTH || mMode == RefreshMode.DOWN) && mFooterViewState != STATE_REFRESH;
	}

	/**
	 * 是否允许上拉刷新
	 * */
	private boolean isAllowUp() {
		return (mMode == RefreshMode.BOTH || mMode == RefreshMode.UP) && mHeaderViewState != STATE_REFRESH;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果不允许刷新
		if (!refreshEnable) {
			// 默认的触屏处理
			return super.onTouchEvent(event);
		}

		// Moves reach this method only after onInterceptTouchEvent has claimed the gesture, or
		// when no child consumed it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// mPullState keeps the direction of the last pull and is not cleared between gestures.
			// The release branch therefore follows the most recent pull.
			if (mPullState == STATE_DOWN) {
				// If the header is not refreshing yet, a pull at or past its height starts a
				// refresh; a shorter pull snaps back.
				if (mHeaderViewState != STATE_REFRESH) {
					// 判断下拉距离是否达到头部高度
					if (Math.abs(getScrollY()) >= mHeaderViewHeight) {
						releaseHeaderView();
					} else {
						scrollTo(0, 0);

						if(mOnHeaderViewRefreshListener != null){
							mOnHeaderViewRefreshListener.onScrollChanged(0);
						}
					}

					break;
				}

				// While already refreshing, a pull past the panel height settles back to showing
				// the panel exactly. A shorter position is left as it is.
				if (Math.abs(getScrollY()) >= mHeaderViewHeight) {
					scrollTo(0, -mHeaderViewHeight);

					if(mOnHeaderViewRefreshListener != null){
						mOnHeaderViewRefreshListener.onScrollChanged(-mHeaderViewHeight);
					}
				}

			} else if (mPullState == STATE_UP) {
				// This is the footer mirror of the header branch. scrollY is positive here, and
				// the resting offset while refreshing is +height.
				if (mFooterViewState != STATE_REFRESH) {
					// 判断上拉距离是否达到尾部高度
					if (Math.abs(getScrollY()) >= mFooterViewHeight) {
						releaseFooterView();
					} else {
						scrollTo(0, 0);

						if(mOnFooterViewRefreshListener != null){
							mOnFooterViewRefreshListener.onScrollChanged(0);
						}
					}

					break;
				}

				if (Math.abs(getScrollY()) >= mFooterViewHeight) {
					scrollTo(0, mFooterViewHeight);

					if(mOnFooterViewRefreshListener != null){
						mOnFooterViewRefreshListener.onScrollChanged(mFooterViewHeight);
					}
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// A copy of the latest move is kept so that the reset methods can rebase the start
			// point if the finger is still down.
			mLastMotionTemp = MotionEvent.obtain(event);
			// deltaY is the finger travel since mLastMotion, minus the scroll offset captured with
			// it. For example, if the header is refreshing at scrollY -120 and the finger moves 30
			// down, deltaY = 30 + 120 = 150, so the pull continues from the panel already shown.
			int y = (int) event.getY();
			// Y轴偏移量
			int deltaY = y - (int) mLastMotion.getY() - mLastScrollY;
			if (deltaY > 0) {
				if (isAllowDown() && isTargetViewOnTop(mTargetView)) {
					pullHeaderView(deltaY);
					return true;
				}

				// If the direction is not allowed or the target is not at its edge, the panel
				// closes and the start point is rebased. The next delta is then measured from the
				// current position.
				scrollTo(0, 0);

				if(mOnHeaderViewRefreshListener != null){
					mOnHeaderViewRefreshListener.onScrollChanged(0);
				}

				mLastMotion = MotionEvent.obtain(event);
				mLastScrollY = getScrollY();
			} else if (deltaY < 0) {
				if (isAllowUp() && isTargetViewOnBottom(mTargetView)) {
					pullFooterView(deltaY);
					return true;
				}

				// The footer side does the same: it closes the panel and rebases.
				scrollTo(0, 0);

				if(mOnFooterViewRefreshListener != null){
					mOnFooterViewRefreshListener.onScrollChanged(0);
				}

				mLastMotion = MotionEvent.obtain(event);
				mLastScrollY = getScrollY();
			}

			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Each DOWN starts a new gesture, so all tracking state is replaced with fresh copies
			// of this event.
			mLastMotion = null;
			mLastMotionTemp = null;
			mLastScrollY = 0;
			mTargetView = null;
			mLastMotion = MotionEvent.obtain(event);
			mLastMotionTemp = MotionEvent.obtain(event);
			// This is nonzero when a refreshing panel is on screen. The delta formula uses it to
			// continue from that offset.
			mLastScrollY = getScrollY();
			// A copy is passed because findTargetView temporarily rewrites the event's action and
			// location.
			mTargetView = findTargetView(this, MotionEvent.obtain(event));
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// This uses the same delta formula as onTouchEvent, so the intercept decision and the
			// later pull agree on distance.
			int y = (int) event.getY();
			// Y轴偏移量
			int deltaY = y - (int) mLastMotion.getY() - mLastScrollY;

			// 移动距离未超过滑动阈值时不拦截
			if (Math.abs(deltaY) < mTouchSlop) {
				return false;
			}

			// 下拉状态
			if (refreshEnable && deltaY > 0 && isAllowDown() && isTargetViewOnTop(mTargetView)) {
				// Returning true sends the rest of the gesture to onTouchEvent and cancels it for
				// the child.
				return true;
			}

			// 上拉状态
			if (refreshEnable && deltaY < 0 && isAllowUp() && isTargetViewOnBottom(mTargetView)) {
				return true;
			}
		}
		}

		return super.onInterceptTouchEvent(event);
	}

	/**
	 * 下拉控件
	 * */
	private void pullHeaderView(int deltaY) {
		// This records the direction so that ACTION_UP knows which panel to settle.
		mPullState = STATE_DOWN;

		// When not refreshing, the layout moves a third of the finger travel: 300 becomes 100.
		// While refreshing, travel up to the panel height H is used as is, and the excess is
		// scaled by (height/3 - H)/(height - H). With H=100, layout height 1000 and delta 550: 100
		// + 450*233/900 = 216.
		deltaY = (mHeaderViewState != STATE_REFRESH) ? deltaY / 3 : (Math.abs(deltaY) > mHeaderViewHeight ? (mHeaderViewHeight + (((deltaY - mHeaderViewHeight) * ((getHeight() / 3) - mHeaderViewHeight)) / (getHeight() - mHeaderViewHeight))) : deltaY);

		// A negative scroll moves the content down and reveals the header above it.
		scrollTo(0, -deltaY);

		if(mOnHeaderViewRefreshListener != null){
			mOnHeaderViewRefreshListener.onScrollChanged(-deltaY);
		}

		// Label and arrow change only on threshold crossings, so each animation starts once per
		// crossing. A refreshing header keeps its progress display.
		if (mHeaderViewState != STATE_REFRESH) {
			if (Math.abs(deltaY) >= mHeaderViewHeight) {
				if (mHeaderViewState != STATE_RELEASE) {
					mIMVHeaderDrawable.clearAnimation();
					mIMVHeaderDrawable.startAnimation(mANIMHeaderDrawableUp);
					mTVHeaderLabel.setText(mSTRRefresh);
					mHeaderViewState = STATE_RELEASE;
				}
			} else if (Math.abs(deltaY) < mHeaderViewHeight && mHeaderViewState == STATE_RELEASE) {
				mIMVHeaderDrawable.clearAnimation();
				mIMVHeaderDrawable.startAnimation(mANIMHeaderDrawableDown);
				mTVHeaderLabel.setText(mSTRRefreshDown);
				mHeaderViewState = STATE_PULL;
			}
		}
	}

	/**
	 * 上拉控件
	 * */
	private void pullFooterView(int deltaY) {
		mPullState = STATE_UP;

		// deltaY is negative here, and integer division truncates toward zero, so -300 becomes
		// -100. The refreshing curve is applied to the absolute value and then negated.
		deltaY = (mFooterViewState != STATE_REFRESH) ? deltaY / 3 : (Math.abs(deltaY) > mFooterViewHeight ? -(mFooterViewHeight + (((Math.abs(deltaY) - mFooterViewHeight) * ((getHeight() / 3) - mFooterViewHeight)) / (getHeight() - mFooterViewHeight))) : deltaY);

		// Negating the negative delta gives a positive scroll, which reveals the footer.
		scrollTo(0, -deltaY);

		if(mOnFooterViewRefreshListener != null){
			mOnFooterViewRefreshListener.onScrollChanged(-deltaY);
		}

		if (mFooterViewState != STATE_REFRESH) {
			if (Math.abs(deltaY) >= mFooterViewHeight) {
				if (mFooterViewState != STATE_RELEASE) {
					mIMVFooterDrawable.clearAnimation();
					mIMVFooterDrawable.startAnimation(mANIMFooterDrawbleUp);
					mTVFooterLabel.setText(mSTRFooterRefresh);
					mFooterViewState = STATE_RELEASE;
				}
			} else if (Math.abs(deltaY) < mFooterViewHeight && mFooterViewState == STATE_RELEASE) {
				mIMVFooterDrawable.clearAnimation();
				mIMVFooterDrawable.startAnimation(mANIMFooterDrawableDown);
				mTVFooterLabel.setText(mSTRFooterScrollUp);
				mFooterViewState = STATE_PULL;
			}
		}
	}

	/**
	 * 释放头部刷新控件
	 * */
	private void releaseHeaderView() {
		// The state is set first, so isAllowUp blocks a footer pull and further moves use the
		// refreshing curve.
		mHeaderViewState = STATE_REFRESH;

		// 滚动到正确位置
		scrollTo(0, -mHeaderViewHeight);

		if(mOnHeaderViewRefreshListener != null){
			mOnHeaderViewRefreshListener.onScrollChanged(-mHeaderViewHeight);
		}

		// clearAnimation drops the kept rotation. The arrow is hidden and the progress bar is
		// shown while loading.
		mIMVHeaderDrawable.clearAnimation();
		mIMVHeaderDrawable.setVisibility(View.GONE);
		mPGBHeaderLoading.setVisibility(View.VISIBLE);
		mTVHeaderLabel.setText(mSTRLoading);

		// onRefresh is called only after the panel has been fixed in view and switched to its
		// loading look.
		if (mOnHeaderViewRefreshListener != null) {
			mOnHeaderViewRefreshListener.onRefresh();
		}
	}

	/**
	 * 释放尾部刷新控件
	 * */
	private void releaseFooterView() {
		mFooterViewState = STATE_REFRESH;

		// 滚动到正确位置
		scrollTo(0, mFooterViewHeight);

		if(mOnFooterViewRefreshListener != null){
			mOnFooterViewRefreshListener.onScrollChanged(mFooterViewHeight);
		}

		mIMVFooterDrawable.clearAnimation();
		mIMVFooterDrawable.setVisibility(View.GONE);
		mPGBFooterLoading.setVisibility(View.VISIBLE);
		mTVFooterLabel.setText(mSTRFooterLoading);

		if (mOnFooterViewRefreshListener != null) {
			mOnFooterViewRefreshListener.onRefresh();
		}
	}

	/**
	 * 执行头部刷新
	 * */
	public void doHeaderViewRefresh() {
		// This starts a header refresh without a gesture, using the same path as a release: the
		// panel scrolls into view and onRefresh is called.
		releaseHeaderView();
	}

	/**
	 * 执行尾部刷新
	 * */
	public void doFooterViewRefresh() {
		releaseFooterView();
	}

	/**
	 * 还原头部刷新视图
	 * */
	private void resetHeaderView() {
		// Clearing the state lets the footer pull and the arrow threshold logic work again.
		mHeaderViewState = STATE_RESET;

		scrollTo(0, 0);

		if(mOnHeaderViewRefreshListener != null){
			mOnHeaderViewRefreshListener.onScrollChanged(0);
		}

		mPGBHeaderLoading.setVisibility(View.GONE);
		mIMVHeaderDrawable.setVisibility(View.VISIBLE);
		mTVHeaderLabel.setText(mSTRRefreshDown);

		// If the finger is still down, the start point moves to the latest move and the current
		// scroll. The next delta then counts from here and does not jump by the offset the panel
		// had.
		if (mLastMotionTemp != null) {
			mLastMotion.setLocation(mLastMotionTemp.getX(), mLastMotionTemp.getY());
			mLastScrollY = getScrollY();
		}
	}

	/**
	 * 还原尾部刷新视图
	 * */
	private void resetFooterView() {
		// This mirrors resetHeaderView for the footer, including the rebase of an ongoing gesture.
		mFooterViewState = STATE_RESET;

		scrollTo(0, 0);

		if(mOnFooterViewRefreshListener != null){
			mOnFooterViewRefreshListener.onScrollChanged(0);
		}

		mPGBFooterLoading.setVisibility(View.GONE);
		mIMVFooterDrawable.setVisibility(View.VISIBLE);
		mTVFooterLabel.setText(mSTRFooterScrollUp);

		if (mLastMotionTemp != null) {
			mLastMotion.setLocation(mLastMotionTemp.getX(), mLastMotionTemp.getY());
			mLastScrollY = getScrollY();
		}
	}

	/**
	 * 头部刷新完成
	 * */
	public void doHeaderViewRefreshComplete() {
		// The client must call this when loading ends. Until then the header stays shown and
		// footer pulls stay blocked.
		resetHeaderView();
	}

	/**
	 * 尾部刷新完成
	 * */
	public void doFooterViewRefreshComplete() {
		resetFooterView();
	}

	/**
	 * 是否正在头部刷新
	 * */
	public boolean isHeaderViewRefresh() {
		return mHeaderViewState == STATE_REFRESH;
	}

	/**
	 * 是否正在尾部刷新
	 * */
	public boolean isFooterViewRefresh() {
		return mFooterViewState == STATE_REFRESH;
	}

	/**
	 * 显示错误提示
	 * */
	public void showErrorView() {
		if (mErrorView != null) {
			mErrorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏错误提示
	 * */
	public void hideErrorView() {
		if (mErrorView != null) {
			mErrorView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 错误提示是否显示
	 * */
	public boolean isErrorViewShow() {
		return mErrorView != null && mErrorView.getVisibility() == View.VISIBLE;
	}

	/**
	 * 重新设置错误消息
	 * */
	public void setErrorMessage(String errMsg) {
		if (mErrorTextView != null) {
			mErrorTextView.setText(errMsg);
		}
	}

	/**
	 * 重置错误消息为none
	 * */
	public void resetErrorMessage() {
		if (mErrorTextView != null) {
			mErrorTextView.setText(mErrorViewNoneText);
		}
	}

	/**
	 * 重新设置错误提示图片
	 * */
	public void setErrorImage(int resId) {
		if (mErrorImageView != null) {
			mErrorImageView.setImageResource(resId);
		}
	}

	/**
	 * 设置头部提示文本颜色
	 * */
	public void setHeaderTextViewColor(int color) {
		if (mTVHeaderLabel != null) {
			mTVHeaderLabel.setTextColor(color);
		}
	}

	/**
	 * 设置头部图片
	 * */
	public void setHeaderImageView(int resId) {
		if (mIMVHeaderDrawable != null) {
			mIMVHeaderDrawable.setImageResource(resId);
		}
	}

	/**
	 * 获得头部高度
	 * */
	public int getHeaderViewHeight() {
		// This is the height measured in the constructor, which is both the pull threshold and the
		// resting offset while refreshing.
		return mHeaderViewHeight;
	}

	/**
	 * 设置刷新模式
	 * */
	public void setMode(RefreshMode mode) {
		// The new mode is read on the next move; a panel already refreshing is not affected.
		mMode = mode;
	}

	/**
	 * 设置头部刷新监听器
	 * */
	public void setOnHeaderViewRefreshListener(OnRefreshListener onRefreshListener) {
		mOnHeaderViewRefreshListener = onRefreshListener;
	}

	/**
	 * 设置尾部刷新监听器
	 * */
	public void setOnFooterViewRefreshListener(OnRefreshListener onRefreshListener) {
		mOnFooterViewRefreshListener = onRefreshListener;
	}

	/**
	 * 设置支持刷新
	 * */
	public void setRefreshEnable(boolean refreshEnable){
		// When false, onInterceptTouchEvent never claims a move and onTouchEvent defers to
		// FrameLayout. A panel already shown stays where it is.
		this.refreshEnable = refreshEnable;
	}
	
	/**
	 * 设置头部视图Padding
	 * */
	public void setHeaderViewPadding(int left, int top, int right, int bottom){
		// The threshold and the hiding margin keep the height measured at construction, and are
		// not recomputed from this new padding.
		if(mPanelHeader != null){
			mPanelHeader.setPadding(left, top, right, bottom);
		}
	}

}
