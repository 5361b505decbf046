/*
 * A horizontal tab bar: it builds a LinearLayout of Button or ImageButton tabs with ImageView
 * dividers between them, adds it to itself, and can slide an optional thumb ImageView under the
 * selected tab with a TranslateAnimation. setTabs builds the panel, and setOnTabChangeListener
 * then attaches mClickListener to each tab, so it must be called after setTabs. A click updates
 * the selection, may run the thumb animation, and reports to OnTabChangeListener either at once or
 * through mTabHandler when the animation ends. mCurrentIndex, mLastIndex, mLastDistance,
 * mIsThumbScroll and isAnimationRunning are shared by the click path, the animation and the
 * handler.
 */
package android.extend.view.tab;

import android.analytics.track.TrackAgent;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.math.Maths;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.HashSet;

public class HorizontalTabGroup extends TabGroup {
	
	/**
	 * Thumb slide duration in milliseconds, used only while mIsThumbScroll is true; otherwise the
	 * slide takes 0 ms.
	 */
	private static final int ANIMATION_DURATION = 200;
	
	/**
	 * What codes for mTabHandler; MSG_TAB_CHANGED carries the newly selected index in arg1.
	 */
	private static final int MSG_TAB_CHANGED = 1000;
	private static final int MSG_CLICK_AGAIN = 1010;
	private static final int MSG_SHOW_THUMB_VIEW = 1020;
	private static final int TEXT_SIZE = 14;
	
	private LinearLayout mPanelTab;
	private ImageView mThumbView;
	private ImageView[] mDividerViews;
	private View[] mTabViews;
	private Tab[] mTabs;
	private TabGroup.OnTabChangeListener mTabChangeListener;
	/**
	 * Tab indices whose clicks are reported without changing selection or moving the thumb. It is
	 * null before the first setTabs, so addUnAnimTabIndex does nothing then, and each setTabs
	 * replaces it with an empty set.
	 */
	private HashSet<Integer> unAnimSet;
	/**
	 * Shorter screen side divided by the number of visible tabs; see getThumbWidth.
	 */
	private int mThumbWidth;
	private int mCurrentIndex;
	/**
	 * -1 means no tab was reached yet, so the next click on any tab counts as a change rather than
	 * a click again.
	 */
	private int mLastIndex = -1;
	/**
	 * X offset, relative to this group, where the thumb was left; the next animation starts from
	 * here.
	 */
	private int mLastDistance;
	/**
	 * Number of tab views that are not VISIBLE, subtracted from the tab count when the thumb width
	 * is computed.
	 */
	private int mGoneViewCount;
	private int marginTop = 0;
	/**
	 * Whether the next thumb move animates; runThumbAnimation sets it back to true after each
	 * move, so a false value affects only one move.
	 */
	private boolean mIsThumbScroll;
	/**
	 * Set when a thumb animation starts and cleared only when mTabHandler delivers MSG_TAB_CHANGED
	 * to a listener; while set, a repeated click on the current tab is not reported.
	 */
	private boolean isAnimationRunning;

	public HorizontalTabGroup(Context context) {
		super(context);
		init(context, null, 0);
	}

	public HorizontalTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public HorizontalTabGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * Read only by createTabGroup, so a new margin takes effect at the next setTabs.
	 */
	public void setTopMargin(int topMargin) {
		this.marginTop = topMargin;
	}

	/**
	 * mTabs and mGoneViewCount are set before updateThumbView so the width uses the new count,
	 * e.g. 4 tabs on a 1080 px shorter side give 270 px. Selection indices are kept, and the new
	 * views have no click listener until setOnTabChangeListener is called.
	 */
	public void setTabs(Tab... tabs) {
		if(mPanelTab != null && indexOfChild(mPanelTab) != -1){
			removeView(mPanelTab);
		}
		this.mTabs = tabs;
		mGoneViewCount = 0;
		updateThumbView();
		mPanelTab = createTabGroup();
		if (unAnimSet != null) {
			unAnimSet.clear();
			unAnimSet = null;
		}
		unAnimSet = new HashSet<Integer>(tabs.length);
	}
	
	/**
	 * add not animation tabIndex,index is (0 ~ mTabs.length - 1)
	 */
	public void addUnAnimTabIndex(int... idxs) {
		if (idxs != null && idxs.length > 0 && unAnimSet != null) {
			for (int i = 0; i < idxs.length; ++i) {
				unAnimSet.add(idxs[i]);
			}
		}
	}

	public void setTabVisibility(int index, int visibility) {
		if(getTabCount() > 0 && index >= 0 && mTabViews.length > index){
			mTabViews[index].setVisibility(visibility);
			// There are one fewer dividers than tabs, and divider i sits to the right of tab i, so
			// the last tab has none.
			if(index < mTabViews.length - 1){
				mDividerViews[index].setVisibility(visibility);
			}
			// The count is rebuilt from scratch so repeated calls do not add up. For example, 4
			// tabs with one gone on a 1080 px side give a thumb of 360 px.
			mGoneViewCount = 0; 
			for(View temp: mTabViews){
				if(temp != null && temp.getVisibility() != View.VISIBLE){
					mGoneViewCount++;
				}
			}
			updateThumbView();
		}
	}
	

	/**
	 * Resource ids of 0 or less are ignored. A Button gets the drawable on the side named by comp,
	 * while an ImageButton just swaps its image and ignores comp.
	 */
	public void setTabCompoundDrawable(int index, Compound comp, int resid) {
		if(getTabCount() > 0 && index >= 0 && mTabViews.length > index && resid > 0){
			if(mTabViews[index] instanceof Button){
				setTabDrawable((Button)mTabViews[index], comp, resid);
			}else if(mTabViews[index] instanceof ImageButton){
				((ImageButton)mTabViews[index]).setImageResource(resid);
			}
		}
	}
	
	public void setTabCompoundDrawable(int index, Compound comp, Drawable drawable) {
		if(getTabCount() > 0 && index >= 0 && mTabViews.length > index && drawable != null){
			if(mTabViews[index] instanceof Button){
				setTabDrawable((Button)mTabViews[index], comp, drawable);
			}else if(mTabViews[index] instanceof ImageButton){
				((ImageButton)mTabViews[index]).setImageDrawable(drawable);
			}
		}
	}

	/**
	 * The size is applied in dip and also stored in the Tab params, which createTabView reads if
	 * the same Tab objects are built again. ImageButton tabs are skipped.
	 */
	public void setTabTextSize(int index, int textSize) {
		if(textSize > 0 && getTabCount() > 0 && index >= 0 && mTabViews.length > index){
			if(mTabViews[index] instanceof Button){
				((Button)mTabViews[index]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				if(mTabs[index].params != null){
					mTabs[index].params.textSize = textSize;
				}
			}
		}
	}

	public void setTabTextSize(int textSize) {
		if(textSize > 0 && getTabCount() > 0){
			for(int i = 0; i < mTabViews.length; i++){
				setTabTextSize(i, textSize);
			}
		}
	}
	
	public void setTabTextStyle(int index, TextStyle textStyle) {
		if(textStyle != null && getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null){
			if(mTabViews[index] instanceof Button){
				setTabTextStyle((Button)mTabViews[index], textStyle);
				if(mTabs[index].params != null){
					mTabs[index].params.textStyle = textStyle;
				}
			}
		}
	}
	
	public void setTabTextStyle(TextStyle textStyle) {
		if(textStyle != null && getTabCount() > 0){
			for(int i = 0; i < mTabViews.length; i++){
				setTabTextStyle(i, textStyle);
			}
		}
	}
	
	public void setTabTitleColorStateListResource(int index, int tabResId) {
		setTabTitleColorStateList(index, getResources().getColorStateList(tabResId));
	}
	
	/**
	 * Only Button tabs take a text color; ImageButton tabs and null slots are skipped.
	 */
	public void setTabTitleColorStateList(int index, ColorStateList tabTitleColor) {
		if(tabTitleColor != null && getTabCount() > 0 && index >= 0 && index < mTabViews.length && mTabViews[index] != null){
			if(mTabViews[index] instanceof Button){
				((Button)mTabViews[index]).setTextColor(tabTitleColor);
			}
		}
	}
	
	public void setTabTitleColorStateList(int index, int tabTitleColor) {
		if(getTabCount() > 0 && index >= 0 && index < mTabViews.length && mTabViews[index] != null){
			if(mTabViews[index] instanceof Button){
				((Button)mTabViews[index]).setTextColor(tabTitleColor);
			}
		}
	}
	
	public void setTabTitleColorStateList(ColorStateList tabTitleColor) {
		if(tabTitleColor != null && getTabCount() > 0){
			for(int i = 0; i < mTabViews.length; i++){
				setTabTitleColorStateList(i, tabTitleColor);
			}
		}
	}
	
	public void setTabTitleColorResource(int tabResId) {
		setTabTitleColor(getResources().getColor(tabResId));
	}
	
	public void setTabTitleColor(int tabTitleColor) {
		if(getTabCount() > 0){
			for(int i = 0; i < mTabViews.length; i++){
				setTabTitleColorStateList(i, tabTitleColor);
			}
		}
	}

	public void setTabTitleColorStateListResource(int tabResId) {
		setTabTitleColorStateList(getResources().getColorStateList(tabResId));
	}
	
	public void setTabBackgroundResource(int index, int tabResId) {
		if(getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null){
			mTabViews[index].setBackgroundResource(tabResId);
		}
	}
	
	public void setTabBackgroundResource(int tabResId) {
		if(getTabCount() > 0){
			for(int i = 0; i < mTabViews.length; i++){
				setTabBackgroundResource(i, tabResId);
			}
		}
	}
	
	@Override
	public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
		return super.invalidateChildInParent(location, dirty);
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	/**
	 * A resource id of 0 removes the thumb. Otherwise the thumb is created once and added after
	 * the panel, so bringToFront keeps the tabs drawn above it. The thumb stays INVISIBLE until a
	 * selection or an animation end shows it.
	 */
	public void setThumbDrawableResource(int thumbDrawableResId) {
		if(thumbDrawableResId == 0){
			if(mThumbView != null && indexOfChild(mThumbView) != -1){
				removeView(mThumbView);
			}
			mThumbView = null;
		}else{
			if(mThumbView == null){
				mThumbView = createThumbView(getContext());
			}
			mThumbView.setImageDrawable(thumbDrawableResId != 0 ? getResources().getDrawable(thumbDrawableResId) : null);
			if(mPanelTab != null){
				mPanelTab.bringToFront();
			}
		}
	}
	
	public void setColorFilter(ColorFilter cf) {
	}
	
	/**
	 * A resId of 0 or less hides every divider instead of changing its image.
	 */
	public void setTabDividerResource(int resId) {
		if(mDividerViews != null && mDividerViews.length > 0){
			for(ImageView divider: mDividerViews){
				if(divider != null){
					if(resId > 0){
						divider.setImageResource(resId);
						divider.setVisibility(View.VISIBLE);
					}else{
						divider.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * All dividers share the single dividerParams object from createTabGroup, so the width set
	 * here applies to each of them. A width of 0 or less hides the dividers.
	 */
	public void setTabDividerResource(int resId, int width) {
		if(mDividerViews != null && mDividerViews.length > 0){
			for(ImageView divider: mDividerViews){
				if(divider != null){
					if(resId > 0 && width > 0){
						divider.getLayoutParams().width = width;
						divider.setImageResource(resId);
						divider.setVisibility(View.VISIBLE);
					}else{
						divider.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * The cast relies on each tab having been added with its Tab params, which createTabParams
	 * makes as TabParams. The int weight is widened to a float.
	 */
	public void setTabParams(int index, int width, int height, int weight) {
		if(getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null){
			TabParams parames = (TabParams)mTabViews[index].getLayoutParams();
			parames.width = width;
			parames.height = height;
			parames.weight = weight;
			requestLayout();
			invalidate();
		}
	}
	
	public void setTabParams(int width, int height, int weight) {
		if(getTabCount() > 0){
			for(int i = 0; i < mTabViews.length; i++){
				setTabParams(i, width, height, weight);
			}
		}
	}

	public void setTabPadding(int left, int top, int right, int bottom) {
		if(getTabCount() > 0){
			for(int i = 0; i < mTabViews.length; i++){
				setTabPadding(i, left, top, right, bottom);
			}
		}
	}
	
	/**
	 * A value of -1 keeps that side's current padding, e.g. (-1, 8, -1, 8) changes only the top
	 * and bottom.
	 */
	public void setTabPadding(int index, int left, int top, int right, int bottom) {
		if(getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null){
			mTabViews[index].setPadding(
					left == -1? mTabViews[index].getPaddingLeft(): left, 
					top == -1? mTabViews[index].getPaddingTop(): top, 
					right == -1? mTabViews[index].getPaddingRight(): right, 
					bottom == -1? mTabViews[index].getPaddingBottom(): bottom);
		}
	}
	
	public void setTabEnable(int index, boolean enabled) {
		if(getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null){
			mTabViews[index].setEnabled(enabled);
		}
	}
	
	/**
	 * Counts slots, including null slots left for null Tab entries.
	 */
	public int getTabCount() {
		return mTabViews != null ? mTabViews.length : 0;
	}
	
	public View getTabView(int index) {
		return getTabCount() > 0 && index >= 0 && mTabViews.length > index ? mTabViews[index] : null;
	}
	
	public void setTabCompoundPadding(int drawablePadding) {
		if(getTabCount() > 0){
			for(View tempTab: mTabViews){
				if(tempTab != null && tempTab instanceof Button){
					((Button)tempTab).setCompoundDrawablePadding(drawablePadding);
				}
			}
		}
	}
	
	/**
	 * Both indices are set to -1, so no tab shows as selected and the next click on any tab is
	 * treated as a change.
	 */
	public void clearSelection() {
		this.mLastIndex = -1;
		this.mCurrentIndex = -1;
		setTabViewSelected();
	}
	
	public void setSelectedTabIndex(int index) {
		setSelectedTabIndex(index, true);
	}

	public void setSelectedTabIndex(int index, boolean isThumbScroll) {
		setSelectedTabIndex(index, true, isThumbScroll);
	}
	
	/**
	 * When isPerformClick is false, the indices and selected state are set directly, with no
	 * callbacks and no thumb move. Otherwise the click goes through the same wrapped listener as a
	 * user tap. The thumb is made visible first when the move is meant to scroll.
	 */
	public void setSelectedTabIndex(int index, boolean isPerformClick, boolean isThumbScroll) {
		if(getTabCount() > 0 && index >= 0 && mTabViews.length > index && mTabViews[index] != null){
			mIsThumbScroll = isThumbScroll;
			if(mIsThumbScroll && mThumbView != null && mThumbView.getVisibility() != View.VISIBLE){
				mThumbView.setVisibility(View.VISIBLE);
			}
			if(!isPerformClick && mClickListener != null){
				this.mLastIndex = index;
				this.mCurrentIndex = index;
				setTabViewSelected();
			}else if(mClickListener != null){
				TrackAgent.wrap(mClickListener).onClick(mTabViews[index]);
			}
		}
	}

	public int getSelectedTabIndex() {
		return mCurrentIndex;
	}
	
	/**
	 * Each tab gets the wrapped internal mClickListener, not the given listener; passing null
	 * removes click handling from every tab.
	 */
	public void setOnTabChangeListener(TabGroup.OnTabChangeListener mTabChangeListener) {
		this.mTabChangeListener = mTabChangeListener;
		if(getTabCount() > 0){
			for(View tempTab: mTabViews){
				if(tempTab != null){
					tempTab.setOnClickListener(mTabChangeListener != null ? TrackAgent.wrap(mClickListener): null);
				}
			}
		}
	}

	/**
	 * The thumb width here is computed before any tabs exist, so getThumbWidth assumes 4 tabs.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		this.mIsThumbScroll = true;
		this.mCurrentIndex = 0;
		this.mThumbWidth = getThumbWidth(context);
	}
	
	private ImageView createThumbView(Context context) {
		ImageView thumbView = new ImageView(context);
		thumbView.setScaleType(ScaleType.FIT_XY);
		thumbView.setVisibility(View.INVISIBLE);
		// The thumb is as tall as this group and one tab slot wide.
		FrameLayout.LayoutParams thumbParas = new FrameLayout.LayoutParams(mThumbWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		thumbParas.gravity = Gravity.CENTER_VERTICAL;
		addView(thumbView, thumbParas);
		return thumbView;
	}
	
	private void updateThumbView(){
		mThumbWidth = getThumbWidth(getContext());
		if(mThumbView != null){
			mThumbView.getLayoutParams().width = mThumbWidth;
			mThumbView.requestLayout();
		}
	}

	/**
	 * The panel is added to this group at once. A null Tab leaves a null slot in mTabViews and no
	 * divider after it. Tabs without params get default ones stored back into the Tab.
	 */
	private LinearLayout createTabGroup() {
		LinearLayout panelTab = new LinearLayout(getContext());
		panelTab.setGravity(Gravity.CENTER_VERTICAL);
		panelTab.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams tabParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tabParams.gravity = Gravity.CENTER_VERTICAL;
		tabParams.topMargin = marginTop;
		addView(panelTab, tabParams);
		mTabViews = null;
		mDividerViews = null;
		if(mTabs != null && mTabs.length > 0){
			mTabViews = new View[mTabs.length];
			if(mTabs.length > 1){
				mDividerViews = new ImageView[mTabs.length - 1];
			}
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			for(int i = 0; i < mTabs.length; i++){
				if(mTabs[i] != null){
					if(mTabs[i].params == null){
						mTabs[i].params = createTabParams();
					}
					mTabViews[i] = createTabView(i);
					panelTab.addView(mTabViews[i], mTabs[i].params);
					if(i < mTabs.length - 1){
						mDividerViews[i] = createDivider();
						panelTab.addView(mDividerViews[i], dividerParams);
					}
				}
			}
		}
		return panelTab;
	}
	
	/**
	 * An empty title gives an image-only ImageButton; otherwise a Button is made with text, size,
	 * style and a compound drawable taken from the Tab params. The view is not added anywhere
	 * here.
	 */
	public View createTabView(int i){
		View view = null;
		if(mTabs != null && i >= 0 && i < mTabs.length){
	        if (TextUtils.isEmpty(mTabs[i].title)) {
	            ImageButton tempTab = new ImageButton(getContext(), null, 0);
	            view = tempTab;
	            tempTab.setScaleType(ScaleType.CENTER);
	            tempTab.setImageResource(mTabs[i].imgId);
	        } else {
	            Button tempTab = new Button(getContext(), null, 0);
	            view = tempTab;
	            tempTab.setGravity(Gravity.CENTER);
	            tempTab.setLineSpacing(Maths.sp(3.0f), 1.0f);
	            tempTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTabs[i].params.textSize);
	            setTabTextStyle(tempTab, mTabs[i].params.textStyle);
	            tempTab.setText(mTabs[i].title);
	            setTabDrawable(tempTab, mTabs[i].params.compound, mTabs[i].imgId);
	        }
	        // The id is the tab index, and mClickListener reads it back through getThumbIndex, so
	        // ids run from 0 to n-1.
	        view.setId(i);
		}
        
        return view;
	}
	
	private void setTabViewSelected(){
		if(getTabCount() > 0){
			for(int i = 0; i < mTabViews.length; i++){
				if(mTabViews[i] != null){
					mTabViews[i].setSelected(i == mCurrentIndex);
				}
			}
		}
	}
	
	/**
	 * The thumb moves only to a new index that is not in unAnimSet. Its target is the tab's screen
	 * x minus this group's screen x.
	 */
	private void runThumbAnimation(final int index) {
		if (index != mLastIndex && hasThumbView() && !isAnimUnRunning(index)) {
			int distance;
			int[] pos = new int[2];
			if (mTabViews != null && index >= 0 && index < mTabViews.length) {
				mTabViews[index].getLocationOnScreen(pos);
				int[] groupPos = new int[2];
				getLocationOnScreen(groupPos);
				pos[0] -= groupPos[0];
			}
			// Index 0, or a tab not yet laid out (x of 0), falls back to index times thumb width,
			// e.g. index 2 with 270 px gives 540.
			if (pos == null || index == 0 || pos[0] == 0) {
				distance = index * mThumbWidth;
			} else {
				distance = pos[0];
			}

			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, mLastDistance, Animation.ABSOLUTE,
					distance, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			// Fill-after keeps the thumb at the target once the animation ends; the view itself is
			// not moved.
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(mIsThumbScroll ? ANIMATION_DURATION: 0);
			translateAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimationRunning = true;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (mTabHandler != null) {
						// The tab change is reported 10 ms after the animation ends, along with a
						// request to make the thumb visible, so a thumb that started INVISIBLE
						// appears in place.
						mTabHandler.sendMessageDelayed(mTabHandler.obtainMessage(MSG_TAB_CHANGED, index, 0, null), 10);
						mTabHandler.sendEmptyMessageDelayed(MSG_SHOW_THUMB_VIEW, 10);
					}
				}
			});
			mThumbView.startAnimation(translateAnimation);
			mLastIndex = index;
			mLastDistance = distance;
			mIsThumbScroll = true;
		}
	}
	
	/**
	 * Jumps the thumb, with no duration, from mLastDistance to the position of mLastIndex, using
	 * the same position rule as runThumbAnimation. It does not update mLastDistance.
	 */
	private void keepLastThumbAnimation() {
		if (hasThumbView() && !isAnimUnRunning(mLastIndex)) {
			int distance;
			int[] pos = new int[2];
			if (mTabViews != null && mLastIndex >= 0 && mLastIndex < mTabViews.length) {
				mTabViews[mLastIndex].getLocationOnScreen(pos);
				int[] groupPos = new int[2];
				getLocationOnScreen(groupPos);
				pos[0] -= groupPos[0];
			}
			if (pos == null || mLastIndex == 0 || pos[0] == 0) {
				distance = mLastIndex * mThumbWidth;
			} else {
				distance = pos[0];
			}
			
			TranslateAnimation translateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, mLastDistance, Animation.ABSOLUTE,
					distance, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(0);
			mThumbView.startAnimation(translateAnimation);
		}
	}
	
	private int getThumbIndex(int thumbId){
		return thumbId;
	}
	
	private int getThumbWidth(Context context){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The shorter display side is used, so the width does not change with orientation. For
		// example, 1080 px with 3 visible tabs gives 360 px, and 0 visible tabs gives 0 to avoid
		// dividing by zero.
		int screenWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels: dm.heightPixels;
		int visibleCount = (mTabs == null ? 4: mTabs.length) - mGoneViewCount;
		int selectWidth = visibleCount > 0 ? screenWidth / visibleCount : 0;
		return selectWidth;
	}
	
	/**
	 * A weight of 1 gives every tab an equal share of the panel width.
	 */
	private static TabParams createTabParams(){
		TabParams params = new TabParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1.0f;
		return params;
	}
	
	private boolean isAnimUnRunning(int index) {
		return unAnimSet != null && unAnimSet.contains(index);
	}
	
	private boolean hasThumbView() {
		return mThumbView != null;
	}
	
	private boolean needToAdapt() {
		return false;
	}
	
	//*********************************内部类******************************************
	private Handler mTabHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TAB_CHANGED) {
				if (mTabChangeListener != null) {
					mTabChangeListener.onTabChanged(HorizontalTabGroup.this, msg.arg1);
					isAnimationRunning = false;
				}
			} else if (msg.what == MSG_CLICK_AGAIN) {
				
			} else if (msg.what == MSG_SHOW_THUMB_VIEW) {
				if (mThumbView != null && mThumbView.getVisibility() != View.VISIBLE) {
					mThumbView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * A new index that is not in unAnimSet becomes the selection: onPrepare is called and the tab
	 * is marked. With a thumb, the report waits for the animation; without one, mLastIndex is
	 * updated and onTabChanged fires at once.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tempIndex = getThumbIndex(v.getId());
			if (tempIndex != mLastIndex) {
				if (!isAnimUnRunning(tempIndex)) {
					mCurrentIndex = tempIndex;
					if (mTabChangeListener != null) {
						mTabChangeListener.onPrepare(mCurrentIndex);
					}
					setTabViewSelected();
					if (hasThumbView()) {
						// the tab change is reported when the thumb animation ends
						runThumbAnimation(mCurrentIndex);
						return;
					}
					mLastIndex = tempIndex;
				} else if (needToAdapt()) {
					keepLastThumbAnimation();
				}
				if (mTabChangeListener != null) {
					mTabChangeListener.onTabChanged(HorizontalTabGroup.this, tempIndex);
				}
			} else {
				// A click on the tab already reached is reported as click again only while no
				// thumb animation is pending.
				if (!isAnimationRunning && mTabChangeListener != null) {
					mTabChangeListener.onTabClickAgain(HorizontalTabGroup.this, mCurrentIndex);
					setTabViewSelected();
				}
			}
		}
	};
	


}
