/*
 * A vertical tab strip built on TabGroup: setTabs turns each Tab into an ImageButton (empty title)
 * or a Button, stacks them in a vertical LinearLayout with an ImageView divider between
 * neighbours, and adds that panel to this group. An optional thumb ImageView sits behind the panel
 * and slides to the clicked tab with a TranslateAnimation. Every tab shares one click listener
 * that resolves the tab index from the view id, updates selection state and calls
 * OnTabChangeListener. When a thumb exists, onTabChanged is deferred through a Handler until the
 * slide ends. setTabs must come first; most setters do nothing while getTabCount() is 0.
 */
package android.extend.view.tab;

import android.analytics.track.TrackAgent;
import android.assist.Assert;
import android.content.Context;
import android.content.res.ColorStateList;
import android.framework.Shape;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.math.Maths;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashSet;

public class VerticalTabGroup extends TabGroup {
	private static final int TEXT_SIZE = 14;
	private static final int MSG_TAB_CHANGED = 1000;
	private static final int MSG_CLICK_AGAIN = 1010;
	private static final int MSG_SHOW_THUMB_VIEW = 1020;
	/**
	 * Thumb slide length in milliseconds; a selection made with isThumbScroll false uses 0
	 * instead, so the thumb jumps.
	 */
	private static final int ANIMATION_DURATION = 200;

	private Tab[] mTabs;
	private View[] mTabViews;
	private ImageView[] mDividerViews;
	private LinearLayout mPanelTab;
	private ImageView mThumbView;
	private int mCurrentIndex;
	/**
	 * -1 means no tab has been reached yet, so the first click on any tab, including tab 0, counts
	 * as a change rather than a repeat click.
	 */
	private int mLastIndex = -1;
	private boolean mIsThumbScroll;
	/**
	 * Thumb's last y offset within the group, used as the start of the next slide; -1 makes
	 * runThumbAnimation start from tab 0's position.
	 */
	private int mLastPosition = -1;
	private int marginTop = 0;
	private OnTabChangeListener mTabChangeListener;
    private boolean isAnimationRunning;
    
	/**
	 * Counts tabs whose visibility is not VISIBLE, so INVISIBLE tabs count as well as GONE ones;
	 * it is recomputed by setTabVisibility.
	 */
	private int mGoneViewCount;
    /**
     * Tab indexes whose clicks skip selection and thumb movement; it is recreated empty by each
     * setTabs call.
     */
    private HashSet<Integer> unAnimSet;

	public VerticalTabGroup(Context context) {
		super(context);
		init(context, null, 0);
	}

	public VerticalTabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public VerticalTabGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}
	
	/**
	 * set the top margin of tabs
	 * @param marginTop
	 */
	public void setTopMargin(int marginTop) {
		// Read only in createTabGroup, so it must be set before setTabs to take effect.
		this.marginTop = marginTop;
	}

	/**
	 * set tabs
	 * @param tabs
	 */
	public void setTabs(Tab... tabs) {
		// Replaces any earlier panel, so calling setTabs again rebuilds all tab and divider views
		// from scratch.
		if (mPanelTab != null && indexOfChild(mPanelTab) != -1) {
			removeView(mPanelTab);
		}

		mTabs = tabs;
		mPanelTab = createTabGroup();
		
		if(unAnimSet != null) {
			unAnimSet.clear();
			unAnimSet = null;
		}	
		// Entries added earlier by addUnAnimTabIndex are dropped here, so that call must follow
		// setTabs.
		unAnimSet = new HashSet<Integer>(tabs.length);
	}
	
	/**
	 * set tabs's unanim,
	 * @param unAnim
	 */
	public void addUnAnimTabIndex(int... unAnim) {
		// Ignored while unAnimSet is null, which is the case before the first setTabs call.
		if(unAnim != null 
				&& unAnim.length > 0
				&& unAnimSet != null) {
			for (int i = 0; i < unAnim.length; i++) {
				unAnimSet.add(unAnim[i]);
			}
		}
	}
	
	/**
	 * set tab's visibility
	 * @param index
	 * @param visibility
	 */
	public void setTabVisibility(int index, int visibility) {
		if (getTabCount() > 0
				&& index >= 0
				&& mTabViews.length > index) {
			mTabViews[index].setVisibility(visibility);
			
			// Dividers number one fewer than tabs, and divider i sits below tab i; with 3 tabs,
			// hiding tab 1 also hides divider 1, while hiding the last tab hides no divider.
			if (index < mTabViews.length - 1) {
				mDividerViews[index].setVisibility(visibility);
			}
			
			mGoneViewCount = 0;
	        for (View view : mTabViews) {
	            if (view != null && view.getVisibility() != View.VISIBLE) {
	                mGoneViewCount++;
	            }
	        }

		}
	}

	/**
	 * set compound Drawable
	 * @param index
	 * @param comp compound
	 * @param resId
	 */
	public void setTabCompoundDrawable(int index, Compound comp, int resId) {
		if (getTabCount() > 0
				&& index >= 0 
				&& mTabViews.length > index
				&& resId > 0) {
			// Image-only tabs are ImageButtons, so comp has no effect for them and only the image
			// is swapped.
			if (mTabViews[index] instanceof Button) {
				setTabDrawable(((Button) mTabViews[index]), comp, resId);
			} else if (mTabViews[index] instanceof ImageButton) {
				((ImageButton) mTabViews[index]).setImageResource(resId);
			}
		}
	}

	/**
	 * set compound Drawable
	 * @param index
	 * @param comp compound
	 * @param drawable
	 */
	public void setTabCompoundDrawable(int index, Compound comp, Drawable drawable) {
		if (getTabCount() > 0
				&& index >= 0 
				&& mTabViews.length > index
				&& drawable != null) {
			if (mTabViews[index] instanceof Button) {
				setTabDrawable(((Button) mTabViews[index]), comp, drawable);
			} else if (mTabViews[index] instanceof ImageButton) {
				((ImageButton) mTabViews[index]).setImageDrawable(drawable);
			}
		}
	}

	/**
	 * set text size
	 * @param index
	 * @param textSize
	 */
	public void setTabTextSize(int index, int textSize) {
		if (textSize > 0
				&& getTabCount() > 0 
				&& index >= 0 
				&& mTabViews.length > index
				&& mTabViews[index] instanceof Button) {
			((Button) mTabViews[index]).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

			// Writes the size back into the Tab's params as well, so createTabView reads it when
			// the tabs are rebuilt.
			if (mTabs[index].params != null) {
				mTabs[index].params.textSize = textSize;
			}
		}
	}

	/**
	 * set text size
	 * @param textSize
	 */
	public void setTabTextSize(int textSize) {
		if (textSize > 0 && getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabTextSize(i, textSize);
			}
		}
	}

	/**
	 * set text style
	 * @param index
	 * @param textStyle
	 */
	public void setTabTextStyle(int index, TextStyle textStyle) {
		if (textStyle != null
				&& getTabCount() > 0 
				&& index >= 0 && mTabViews.length > index
				&& mTabViews[index] != null
				&& mTabViews[index] instanceof Button) {
			setTabTextStyle(((Button) mTabViews[index]), textStyle);

			// Kept in the Tab's params for the same reason as the text size.
			if (mTabs[index].params != null) {
				mTabs[index].params.textStyle = textStyle;
			}
		}
	}

	/**
	 * set text style
	 * @param textStyle
	 */
	public void setTabTextStyle(TextStyle textStyle) {
		if (textStyle != null && getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabTextStyle(i, textStyle);
			}
		}
	}

	/**
	 * set color
	 * @param index
	 * @param tabResId
	 * @return void
	 */
	public void setTabTitleColorStateListResource(int index, int tabResId) {
		// Unlike the other per-index setters, this resolves the resource before any index check,
		// so a bad resource id fails even if the index is out of range.
		setTabTitleColorStateList(index, getResources().getColorStateList(tabResId));
	}

	/**
	 * set color
	 * @param index
	 * @param tabTitleColor
	 * @return void
	 */
	public void setTabTitleColorStateList(int index, ColorStateList tabTitleColor) {
		if (tabTitleColor != null
				&& getTabCount() > 0
				&& index >= 0 
				&& index < mTabViews.length
				&& mTabViews[index] != null
				&& mTabViews[index] instanceof Button) {
			((Button) mTabViews[index]).setTextColor(tabTitleColor);
		}
	}

	/**
	 * set color
	 * @param index
	 * @param tabTitleColor
	 * @return void
	 */
	public void setTabTitleColorStateList(int index, int tabTitleColor) {
		// Takes a single packed colour, applied to every state of the Button's text.
		if (getTabCount() > 0
				&& index >= 0 
				&& index < mTabViews.length
				&& mTabViews[index] != null
				&& mTabViews[index] instanceof Button) {
			((Button) mTabViews[index]).setTextColor(tabTitleColor);
		}
	}

	/**
	 * set color
	 * @param tabTitleColor
	 * @return void
	 */
	public void setTabTitleColorStateList(ColorStateList tabTitleColor) {
		if (tabTitleColor != null && getTabCount() > 0) {
			int i = 0;
			for (i = 0; i < mTabViews.length; i++) {
				setTabTitleColorStateList(i, tabTitleColor);
			}
		}
	}

	/**
	 * set color
	 * @param colorResId
	 * @return void
	 */
	public void setTabTitleColorResource(int colorResId) {
		setTabTitleColor(getResources().getColor(colorResId));
	}

	/**
	 * set color
	 * @param tabTitleColor
	 * @return void
	 */
	public void setTabTitleColor(int tabTitleColor) {
		if (getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabTitleColorStateList(i, tabTitleColor);
			}
		}
	}

	/**
	 * set color StateList
	 * @param colorResId
	 * @return void
	 */
	public void setTabTitleColorStateListResource(int colorResId) {
		setTabTitleColorStateList(getResources().getColorStateList(colorResId));
	}

	/**
	 * sets this tab's background
	 * @param index
	 * @param tabResId
	 * @return void
	 */
	public void setTabBackgroundResource(int index, int tabResId) {
		if (getTabCount() > 0
				&& index >= 0 && mTabViews.length > index
				&& mTabViews[index] != null) {
			// Unlike the text setters, this applies to ImageButton tabs as well.
			mTabViews[index].setBackgroundResource(tabResId);
		}
	}

	/**
	 * sets this tab's background
	 * @param tabResId
	 * @return void
	 */
	public void setTabBackgroundResource(int tabResId) {
		if (getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabBackgroundResource(i, tabResId);
			}
		}
	}

	@Override
	public ViewParent invalidateChildInParent(final int[] location,
			final Rect dirty) {
		return super.invalidateChildInParent(location, dirty);
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	protected void onLayout(boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public void setThumbDrawableResource(int thumbDrawableResId) {
		// A resource id of 0 removes the thumb entirely, so clicks then report onTabChanged at
		// once instead of after a slide.
		if (thumbDrawableResId == 0) {
			if (mThumbView != null && indexOfChild(mThumbView) != -1) {
				removeView(mThumbView);
			}
			mThumbView = null;
		} else {
			if (mThumbView == null) {
				mThumbView = createThumbView(getContext());
			}

			mThumbView.setImageDrawable(thumbDrawableResId != 0 ? getResources().getDrawable(thumbDrawableResId) : null);
			if (mPanelTab != null) {
				// The thumb was added after the panel, so bringing the panel to the front draws
				// the tabs over the thumb.
				mPanelTab.bringToFront();
			}	
		}
	}

	public void setColorFilter(ColorFilter colorFilter) {}

	public void setTabDividerResource(int resId) {
		if (mDividerViews != null && mDividerViews.length > 0) {
			for (ImageView divider : mDividerViews) {
				if (divider != null) {
					// A resource id of 0 or less hides every divider instead of clearing its
					// image.
					if (resId > 0) {
						divider.setImageResource(resId);
						divider.setVisibility(View.VISIBLE);
					} else {
						divider.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	public void setTabDividerResource(int resId, int height) {
		if (mDividerViews != null && mDividerViews.length > 0) {
			for (ImageView divider : mDividerViews) {
				if (divider != null) {
					if (resId > 0 && height > 0) {
						// Sets only the height field; the new height is laid out on the next
						// layout pass, since this method does not request one itself.
						divider.getLayoutParams().height = height;
						divider.setImageResource(resId);
						divider.setVisibility(View.VISIBLE);
					} else {
						divider.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	public void setTabParams(int index, int width, int height, int weight){
		if (getTabCount() > 0
				&& index >= 0 
				&& mTabViews.length > index
				&& mTabViews[index] != null) {
			// Relies on the tab's layout params being a TabParams, otherwise the cast throws
			// ClassCastException; width, height and weight all replace the current values.
			TabParams parames = ((TabParams)mTabViews[index].getLayoutParams());
			parames.width = width;
			parames.height = height;
			parames.weight = weight;
			requestLayout();
			invalidate();
		}
	}

	public void setTabParams(int width, int height, int weight){
		if (getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabParams(i, width, height, weight);
			}
		}
	}

	/**
	 * set the tabgroup view's padding size
	 * @return void
	 */
	public void setTabPadding(int left, int top, int right, int bottom) {
		if (getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				setTabPadding(i, left, top, right, bottom);
			}
		}
	}
	
	/**
	 * 设置每项的padding
	 * @param index
	 * @param left -1:left的padding不变
	 * @param top -1:top的padding不变
	 * @param right -1:right的padding不变
	 * @param bottom -1:bottom的padding不变
	 */
	public void setTabPadding(int index, int left, int top, int right, int bottom) {
		if (getTabCount() > 0
				&& index >= 0
				&& mTabViews.length > index
				&& mTabViews[index] != null) {
			// -1 keeps that side's current padding; for example (index, -1, 8, -1, -1) changes
			// only the top padding to 8.
			mTabViews[index].setPadding(
					left == -1 ? mTabViews[index].getPaddingLeft() : left, 
					top == -1 ? mTabViews[index].getPaddingTop() : top, 
					right == -1 ? mTabViews[index].getPaddingRight() : right, 
					bottom == -1 ? mTabViews[index].getPaddingBottom() : bottom);
		}
	}

	/**
	 * set Tab view can be click
	 * @param index
	 * @param enabled
	 * @return void
	 */
	public void setTabEnable(int index, boolean enabled) {
		if (getTabCount() > 0
				&& index >= 0 
				&& mTabViews.length > index
				&& mTabViews[index] != null) {
			mTabViews[index].setEnabled(enabled);
		}
	}

	/**
	 * get the total of this tab group
	 * @return int
	 */
	public int getTabCount() {
		return mTabViews != null ? mTabViews.length : 0;
	}

	/**
	 * get the Tab view by the index
	 * @param index
	 * @return View
	 */
	public View getTabView(int index) {
		return getTabCount() > 0
				&& index >= 0 
				&& mTabViews.length > index ? mTabViews[index] : null;
	}

	/**
	 * set the distance of Compound Drawable
	 * @return void
	 */
	public void setTabCompoundPadding(int drawablePadding) {
		if (getTabCount() > 0) {
			for (View tempTab : mTabViews) {
				if (tempTab != null && tempTab instanceof Button) {
					((Button) tempTab).setCompoundDrawablePadding(drawablePadding);
				}
			}
		}
	}

	/**
	 * clear the selection
	 */
	public void clearSelection() {
		// Setting both to -1 deselects every tab and makes the next click on any tab count as a
		// change.
		mLastIndex = -1;
		mCurrentIndex = -1;
		setTabViewSelected();
	}

	/**
	 * set the selected tab
	 */
	public void setSelectedTabIndex(int index) {
		setSelectedTabIndex(index, true);
	}

	/**
	 * set the selected tab
	 */
	public void setSelectedTabIndex(int index, boolean isThumbScroll) {
		setSelectedTabIndex(index, true, isThumbScroll);
	}

	/**
	 * set the selected tab
	 */
	public void setSelectedTabIndex(int index, boolean isPerformClick, boolean isThumbScroll) {
		if (getTabCount() > 0
				&& index >= 0 
				&& mTabViews.length > index
				&& mTabViews[index] != null) {
			// Stored so that runThumbAnimation picks 0 duration when it is false;
			// runThumbAnimation sets it back to true afterwards.
			mIsThumbScroll = isThumbScroll;
			if (mIsThumbScroll
					&& mThumbView != null
					&& mThumbView.getVisibility() != View.VISIBLE) {
				mThumbView.setVisibility(View.VISIBLE);
			}

			// Without a click, the tab is selected and both indexes updated silently: no listener
			// callback runs and the thumb stays where it was.
			if(!isPerformClick && mClickListener != null) {
				mLastIndex = index;
				mCurrentIndex = index;
				setTabViewSelected();
			} else {
				if (mClickListener != null) {
					// Otherwise the selection goes through the same click path as a user tap, with
					// thumb slide and callbacks.
					TrackAgent.wrap(mClickListener).onClick(mTabViews[index]);
				}
			}
		}
	}

	/**
	 * @return Returns the current tab index.
	 */
	public int getSelectedTabIndex() {
		// Starts at 0 from init and becomes -1 after clearSelection.
		return mCurrentIndex;
	}

	/**
	 * Sets the callback to be invoked when the current tab is changed or reselected
	 * @param listener
	 */
	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mTabChangeListener = listener;
		if (getTabCount() > 0) {
			for (View tempTab : mTabViews) {
				if (tempTab != null) {
					// Only tab views that already exist get the click listener, so this must be
					// called after setTabs; passing null removes click handling from every tab.
					tempTab.setOnClickListener(listener != null ? TrackAgent.wrap(mClickListener) : null);
				}
			}
		}
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Runs after field initializers, so mClickListener and mTabHandler already exist here.
		mIsThumbScroll = true;
		mCurrentIndex = 0;
	}

	private ImageView createThumbView(Context context) {
		// The thumb is added straight to this group, top-aligned and horizontally centred, and is
		// placed only by the translation of its animation.
		ImageView thumbView = new ImageView(context);
		// Hidden until a first selection places it, so it does not show at the top of the
		// group.
		thumbView.setVisibility(View.INVISIBLE);

		FrameLayout.LayoutParams thumbParas = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		thumbParas.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		addView(thumbView, thumbParas);
		
		return thumbView;
	}

	private LinearLayout createTabGroup() {
		LinearLayout panelTab = new LinearLayout(getContext());
		panelTab.setGravity(Gravity.CENTER_HORIZONTAL);
		panelTab.setOrientation(LinearLayout.VERTICAL);
		
		// The panel fills the group below marginTop; the thumb's animation offsets are measured
		// from the group's top.
		FrameLayout.LayoutParams tabParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabParams.topMargin = marginTop;
		addView(panelTab, tabParams);

		// Reset first so that an empty or null tab array leaves getTabCount() at 0.
		mTabViews = null;
		mDividerViews = null;
		if (mTabs != null && mTabs.length > 0) {
			mTabViews = new View[mTabs.length];
			if (mTabs.length > 1) {
				mDividerViews = new ImageView[mTabs.length - 1];
			}
			
			for (int i = 0; i < mTabs.length; i++) {
				// A null Tab leaves both its view slot and its divider slot null, which is why the
				// setters check for null views.
				if (mTabs[i] != null) {
					if (mTabs[i].params == null) {
						mTabs[i].params = createTabParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					}
					
					mTabViews[i] = createTabView(i);
					panelTab.addView(mTabViews[i], mTabs[i].params);
					// For 3 tabs the panel children are tab0, divider0, tab1, divider1, tab2.
					if (i < mTabs.length - 1) {
						mDividerViews[i] = createDivider();
						panelTab.addView(mDividerViews[i], LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					}
				}
			}
		}
		
		return panelTab;
	}

	public View createTabView(int i) {
		View view = null;
		if (mTabs != null && i >= 0 && i < mTabs.length) {
			// The Button branch reads params, which createTabGroup fills in before calling this
			// method.
			if (TextUtils.isEmpty(mTabs[i].title)) {//image
				ImageButton tempTab = new ImageButton(getContext(), null, 0);
				tempTab.setScaleType(ImageView.ScaleType.CENTER);
				tempTab.setImageResource(mTabs[i].imgId);
				view = tempTab;
			} else {//image & text
				Button tempTab = new Button(getContext(), null, 0);
				tempTab.setGravity(Gravity.CENTER);
				tempTab.setLineSpacing(Maths.sp(3), 1);
				tempTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTabs[i].params.textSize);

				setTabTextStyle(tempTab, mTabs[i].params.textStyle);
				tempTab.setText(mTabs[i].title);

				setTabDrawable(tempTab, mTabs[i].params.compound, mTabs[i].imgId);
				view = tempTab;
			}

			// the id is the tab index, read back by getThumbIndex
			view.setId(i);
		}
		return view;
	}

	/**
	 * Exactly one tab is marked selected, or none when mCurrentIndex is -1.
	 */
	private void setTabViewSelected() {
		if (getTabCount() > 0) {
			for (int i = 0; i < mTabViews.length; i++) {
				if(mTabViews[i] != null){
					mTabViews[i].setSelected(i == mCurrentIndex);
				}	
			}
		}
	}

	private int[] getTabPosition(int index) {
		int[] pos = null;
	    // Returns null when Assert.checkIndex rejects the index.
	    if (Assert.checkIndex(mTabViews, index)) {
	        pos = new int[2];
	        mTabViews[index].getLocationOnScreen(pos);
	        int[] groupPos = new int[2];
	        getLocationOnScreen(groupPos);
	        // Turns screen y into y relative to this group; a tab at screen y 420 in a group at
	        // screen y 300 gives 120.
	        pos[1] -= groupPos[1];
	    }

		return pos;
	}

	/**
	 * Moves the thumb vertically from mLastPosition to the clicked tab's y within the group. It does nothing
	 * when the tab is already the last one, there is no thumb, or the tab is in unAnimSet; in
	 * those cases no MSG_TAB_CHANGED is posted.
	 */
	private void runThumbAnimation(final int id) {
		if (id == this.mLastIndex
				|| !this.hasThumbView() 
				|| this.isAnimUnRunning(id)) {
			return;
		}

		int[] posCurrent = getTabPosition(id);
		// When the position cannot be read, index times the tab height is used instead; tab 2 with
		// height 80 gives 160.
		final int distance = posCurrent != null ? posCurrent[1] : (id * this.getThumbAnimDistance(id));
        
		if (this.mLastPosition == -1) {
			int[] posTemp = getTabPosition(0);
            this.mLastPosition = posTemp != null ? posTemp[1] : 0;
		}
			
		// Only y moves, from the previous offset to the target; for example 0 to 240 over 200 ms
		// when tab 2 sits 240 px down.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF,
				0,
				TranslateAnimation.RELATIVE_TO_SELF,
				0,
				TranslateAnimation.ABSOLUTE,
				this.mLastPosition,
				TranslateAnimation.ABSOLUTE,
				distance);
		
		// An animation does not move the view itself, so fill-after keeps the thumb drawn at the
		// end offset after the slide finishes.
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(this.mIsThumbScroll ? ANIMATION_DURATION : 0);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				isAnimationRunning = true;
			}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				// Posting onTabChanged after the slide lets the listener's work start only once
				// the thumb has stopped.
				if (mTabHandler != null) {
					mTabHandler.sendMessageDelayed(mTabHandler.obtainMessage(
							MSG_TAB_CHANGED, id, 0, null), 10);
					mTabHandler.sendEmptyMessageDelayed(MSG_SHOW_THUMB_VIEW, 10);
				}
			}
		});
		
		mThumbView.startAnimation(translateAnimation);
		// Updated when the slide starts, so a click on the same tab during the slide counts as a
		// repeat click, which is ignored while isAnimationRunning is true.
		this.mLastIndex = id;
		this.mLastPosition = distance;
		this.mIsThumbScroll = true;
	}
	
    private void keepLastThumbAnimation() {
        if (!this.hasThumbView() || this.isAnimUnRunning(this.mLastIndex)) {
            return;
        }

		int[] pos = getTabPosition(mLastIndex);
        // Falls back to index times tab height when the position is null, the index is 0 or the
        // measured y is 0.
        int lastTop = (pos != null && mLastIndex != 0 && pos[1] != 0) ? pos[1]
                : (mLastIndex * getThumbAnimDistance(mLastIndex));
        
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF,
                0,
                TranslateAnimation.RELATIVE_TO_SELF,
                0,
                TranslateAnimation.ABSOLUTE,
                mLastPosition,
                TranslateAnimation.ABSOLUTE,
                lastTop);

        translateAnimation.setFillAfter(true);
        // Zero duration snaps the thumb back to the last tab's position.
        translateAnimation.setDuration(0);
        
        mThumbView.startAnimation(translateAnimation);
    }

	private boolean needToAdapt() {
		return false ;
	}

	/**
	 * height of the tab at index; MATCH_PARENT tabs share the screen height evenly
	 * 
	 * @param index
	 * @return
	 */
	private int getThumbAnimDistance(int index) {
		int des = 0;
		if(Assert.checkIndex(mTabViews, index)){
		    View view = mTabViews[index];
		    if(view != null){
		        ViewGroup.LayoutParams params = view.getLayoutParams();
		        if(params != null){
		            // A MATCH_PARENT tab counts as an even share of the height from
		            // Shape.getShape(); 800 high with 4 tabs gives 200.
		            if(params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
		                des = (int)(((float)Shape.getShape().height/(float)mTabViews.length));
		            } else {
		                des = params.height;
		            }
		        }
		    }  
		}
		return des;
	}

	private int getThumbHeight() {
		return this.getThumbAnimDistance(0);
	}

	private int getThumbIndex(int thumbId) {
		return thumbId;
	}

	private int getTabClickKey(int i) {
		return 100 + i;
	}
	
	private boolean isAnimUnRunning(int id){
		// True only after addUnAnimTabIndex has added that index since the last setTabs.
		return this.unAnimSet != null && this.unAnimSet.contains(id);
	}

	private boolean hasThumbView(){
		return this.mThumbView != null ;
	}

	private OnClickListener mClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The view id is the tab index that createTabView assigned, returned unchanged.
			int tempIndex = getThumbIndex(v.getId());
			if (tempIndex != mLastIndex) {
				// A tab in unAnimSet leaves the current selection, the last index and the thumb
				// unchanged, yet still reaches onTabChanged below; repeated clicks on it therefore
				// fire onTabChanged every time.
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
					// Without a thumb the change is final at once, and onTabChanged below runs
					// synchronously.
					mLastIndex = tempIndex;
				} else if (needToAdapt()) {
					keepLastThumbAnimation();
				}

				if (mTabChangeListener != null) {
					mTabChangeListener.onTabChanged(VerticalTabGroup.this, tempIndex);	
				}
			} else if (!isAnimationRunning) {
				if (mTabChangeListener != null) {
					mTabChangeListener.onTabClickAgain(VerticalTabGroup.this, mCurrentIndex);
					setTabViewSelected();
				}
			}
		}
	};

	/**
	 * Created on the thread that constructs the view and uses that thread's Looper, so the
	 * deferred callbacks run on the UI thread.
	 */
	private Handler mTabHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TAB_CHANGED) {
			    if (mTabChangeListener != null) {
        			mTabChangeListener.onTabChanged(VerticalTabGroup.this,
        					    msg.arg1);
        			// The running flag is cleared only when a listener is set; the posted arg1
        			// carries the tab index from runThumbAnimation.
        			isAnimationRunning = false;
			    }
			} else if (msg.what == MSG_CLICK_AGAIN) {
			    //not used
			} else if (msg.what == MSG_SHOW_THUMB_VIEW) {
                // Shows the thumb that createThumbView left INVISIBLE, once the first slide has
                // placed it.
                if (mThumbView != null && mThumbView.getVisibility() != View.VISIBLE) {
        	        mThumbView.setVisibility(View.VISIBLE);
        	    }
			}
		}
	};

}
