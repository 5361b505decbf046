/*
 * Gives fragments a NavigationBar reference and wraps its setters so that each acts only while the
 * fragment counts as visible to the user and a bar has been set. Visibility comes from
 * setUserVisibleHint, or is assumed in onCreateView when the container is not inside a ViewPager
 * layout. When the hint changes, the bar is reset and, for a visible fragment,
 * onPrepareNavigationBar is called so the subclass can configure it; for a hidden one the left
 * label text is saved in mLastTitle for later. setNavigationBar must run before these points for
 * the calls to reach a bar.
 */
package com.evtetec.smarthome.view;

import android.extend.view.ViewUtils;
import android.framework.fragment.AttachFragment;
import android.log.Log;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * 提供基本的导航栏操作
 */
public class NavigationFragment extends AttachFragment {
    /**
     * Log tag for the visibility changes logged in setUserVisibleHint.
     */
    public static String TAG_NAVIGATION_ACTION = "__navigation_action";

    /**
     * Left label text saved when the fragment becomes hidden and written back on the next visible
     * reset; it is null until the first save.
     */
    protected CharSequence mLastTitle;

    /**
     * Whether onCreateView found the container inside a ViewPager layout.
     */
    protected boolean mInViewPaper;
    /**
     * Gate for every bar setter below; it is true from onCreateView outside a ViewPager, otherwise
     * only after setUserVisibleHint(true).
     */
    protected boolean mIsVisibleToUser;
    protected NavigationBar mNavigationBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pages inside a ViewPager get their visibility from setUserVisibleHint, so the flag is
        // forced here only for the non-pager case.
        mInViewPaper = ViewUtils.isInViewPagerLayout(container);
        if(mInViewPaper == false){
            //如果不在ViewPaper中，一定是可见的
            mIsVisibleToUser = true;
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The hook runs only when visible, so a pager page not yet shown defers its bar setup to
        // setUserVisibleHint(true).
        if(mIsVisibleToUser){
            onPrepareNavigationBar();
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Final, so subclasses share this single assignment point; while it is null, every wrapper
     * below does nothing.
     */
    public final void setNavigationBar(NavigationBar navigationBar) {
        mNavigationBar = navigationBar;
    }

    /**
     * Empty hooks for subclasses; nothing in this class wires them to the bar's click listeners.
     */
    public void onLeftClicked(View v) {
    }

    public void onRightClicked(View v) {
    }

    public void onRightSecondClicked(View v) {
    }

    /**
     * Unlike the setters, showing and hiding the bar ignore mIsVisibleToUser; hiding uses GONE, so
     * the bar takes no layout space.
     */
    protected void showNavigationBar() {
        if (mNavigationBar != null && mNavigationBar.getVisibility() != View.VISIBLE) {
            mNavigationBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideNavigationBar() {
        if (mNavigationBar != null && mNavigationBar.getVisibility() == View.VISIBLE) {
            mNavigationBar.setVisibility(View.GONE);
        }
    }

    protected CharSequence getTitle() {
        return mNavigationBar != null ? mNavigationBar.getTitle() : "";
    }

    /**
     * The setters from here on share one gate: if the fragment is hidden or no bar is set, the
     * call is dropped, not queued, so a hidden page cannot change the bar through these wrappers.
     */
    protected void setTitle(String title) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setTitle(title);
        }
    }

    protected CharSequence getLeftLabel() {
        return mNavigationBar != null ? mNavigationBar.getLeftLabel() : "";
    }

    protected void setLeftLabel(int resId) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setLeftLabel(resId);
        }
    }

    protected void setLeftLabel(CharSequence leftBtnText) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setLeftLabel(leftBtnText);
        }
    }

    protected void startLeftLabelAnimation(Animation animation) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.startLeftLabelAnimation(animation);
        }
    }

    protected void clearLeftLabelAnimation() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.clearLeftLabelAnimation();
        }
    }

    protected void showLeftLabel() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.showLeftLabel();
        }
    }

    protected void hideLeftLabel() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.hideLeftLabel();
        }
    }

    protected void setRightLabel(int resId) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setRightLabel(resId);
        }
    }

    protected void setRightLabel(CharSequence rightBtnText) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setRightLabel(rightBtnText);
        }
    }

    protected void setSecondRightLabel(int resId) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setSecondRightLabel(resId);
        }
    }

    protected void setSecondRightLabel(CharSequence rightBtnText) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setSecondRightLabel(rightBtnText);
        }
    }

    protected void setLeftIcon(int resId) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setLeftIcon(resId);
        }
    }

    protected void showLeftIcon() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.showLeftIcon();
        }
    }

    protected void hideLeftIcon() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.hideLeftIcon();
        }
    }

    protected void setLeftExtra(@DrawableRes int resId) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setLeftExtra(resId);
        }
    }

    protected void hideLeftExtraIcon() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.hideLeftExtraIcon();
        }
    }

    protected void showLeftExtraIcon() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.showLeftExtraIcon();
        }
    }

    protected void setRightIcon(int resId) {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.setRightIcon(resId);
        }
    }

    protected void setRightSecondIcon(int resId) {
        if(mIsVisibleToUser &&  mNavigationBar != null ){
            mNavigationBar.setRightSecondIcon(resId);
        }
    }

    protected void showRightLayout() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.showRightLayout();
        }
    }

    protected void hideRightLayout() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.hideRightLayout();
        }
    }

    protected void showRightSecondLayout() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.showRightSecondLayout();
        }
    }

    protected void hideRightSecondLayout() {
        if(mIsVisibleToUser && mNavigationBar != null ){
            mNavigationBar.hideRightSecondLayout();
        }
    }

    /**
     * The animation is also null-checked here, as NavigationBar.startRightAnimation does.
     */
    protected void startRightAnimation(Animation animation) {
        if(mIsVisibleToUser && mNavigationBar != null && animation != null){
            mNavigationBar.startRightAnimation(animation);
        }
    }

    protected void clearRightAnimation() {
        if(mIsVisibleToUser && mNavigationBar != null){
            mNavigationBar.clearRightAnimation();
        }
    }

    protected void startRightSecondAnimation(Animation animation) {
        if(mIsVisibleToUser && mNavigationBar != null && animation != null){
            mNavigationBar.startRightSecondAnimation(animation);
        }
    }

    protected void clearRightSecondAnimation() {
        if(mIsVisibleToUser && mNavigationBar != null){
            mNavigationBar.clearRightSecondAnimation();
        }
    }

    protected void clearAllButtonAnimation() {
        if(mIsVisibleToUser && mNavigationBar != null){
            mNavigationBar.clearAllButtonAnimation();
        }
    }

    protected void hideAllButtonLauout() {
        if(mIsVisibleToUser && mNavigationBar != null){
            mNavigationBar.hideAllButtonLauout();
        }
    }

    protected void showAsRightLabelDropDown(PopupWindow popupWindow, int x, int y) {
        if(mIsVisibleToUser && mNavigationBar != null){
            this.mNavigationBar.showAsRightLabelDropDown(popupWindow, x, y);
        }
    }

    protected void showAsRightSecondLabelDropDown(PopupWindow popupWindow, int x, int y) {
        if(mIsVisibleToUser &&mNavigationBar != null){
            this.mNavigationBar.showAsRightSecondLabelDropDown(popupWindow, x, y);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        Log.d(TAG_NAVIGATION_ACTION, "setUserVisibleHint: %s, isAdd: %s, isVisibleToUser: %s", getClass().getName(), isAdded(), mIsVisibleToUser);
        // The block runs when the fragment is added or is becoming visible, whichever way the hint
        // changed.
        if(isAdded() || isVisibleToUser == true){
            showNavigationBar();

            // These resets go through the gated wrappers, so they take effect only when becoming
            // visible: the left label gets mLastTitle back, and the extra icon, all button slots
            // and animations are cleared before the hook fills them again. showNavigationBar is
            // not gated and runs either way.
            setLeftLabel(mLastTitle);
            hideLeftExtraIcon();
            hideAllButtonLauout();
            clearAllButtonAnimation();

            // Example: a page hides while its left label reads "Back", so the resets are skipped
            // and mLastTitle becomes "Back"; when the page is visible again, the label is set to
            // "Back" before onPrepareNavigationBar runs.
            if(mIsVisibleToUser){
                onPrepareNavigationBar();
            }else{
                mLastTitle = getLeftLabel();
            }
        }
    }

    /**
     * Hook for subclasses to configure the bar through the wrappers; it is called only while
     * mIsVisibleToUser is true, so those calls take effect whenever a bar is set.
     */
    public void onPrepareNavigationBar() {
    }

}
