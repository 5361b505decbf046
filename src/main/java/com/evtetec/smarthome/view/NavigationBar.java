/*
 * Builds a title bar from an inflated layout with a title, a left text button that can carry a
 * leading and a trailing drawable, and two right-hand slots that each hold a label and an icon.
 * Callers set text, icons, click listeners, animations and drop-down popups through public
 * methods, which null-check the looked-up views before touching them. The left button's drawables
 * are driven by two pairs of ints, the configured ids and the ids last shown, so hiding and
 * re-showing one drawable keeps the other. Until a caller replaces it, a left click finishes the
 * host Activity.
 */
package com.evtetec.smarthome.view;

import android.app.Activity;
import android.content.Context;
import android.extend.view.ViewUtils;
import android.framework.E;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.common.R;

public class NavigationBar extends FrameLayout {
    private View mRightLayout;
    private View mRightSecondLayout;

    private TextView titleText;

    private TextView mLeftButton;

    private TextView mRightLabel;

    private TextView mRightSecondLabel;
    private ImageView mRightIcon;
    private ImageView mRightSecondIcon;

    private View.OnClickListener defaultClickListener;

    /**
     * Configured leading and trailing drawable ids; they are kept while a drawable is hidden so
     * the show methods can restore them, and 0 means none.
     */
    private int mLeftIcon;
    private int mLeftExtraId;
    /**
     * Ids last passed to setCompoundDrawablesWithIntrinsicBounds; each left-side change reuses the
     * other half, so only one drawable changes at a time.
     */
    private int mLastLeftExtraId;
    private int mLastLeftIcon;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_navigation_bar, this);

        this.titleText = (TextView) findViewById(R.id.title_text);

        mRightLayout = findViewById(R.id.layout_right);
        mRightSecondLayout = findViewById(R.id.layout_right_second);

        this.mLeftButton = (TextView) findViewById(R.id.btn_left);

        mRightLabel = (TextView) findViewById(R.id.btn_layout_right_label);
        mRightSecondLabel = (TextView) findViewById(R.id.btn_layout_right_second_label);
        mRightIcon = (ImageView) findViewById(R.id.btn_layout_right_icon);

        mRightSecondIcon = (ImageView) findViewById(R.id.btn_layout_right_second_icon);

        defaultClickListener = new DefaultOnclickListener();
        // The left button is used here without a null check, so the layout must contain btn_left;
        // setOnLeftClickListener later replaces this default.
        mLeftButton.setOnClickListener(ViewUtils.proxy(defaultClickListener));
    }

    public CharSequence getTitle() {
        return titleText != null ? titleText.getText() : "";
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public CharSequence getLeftLabel() {
        return mLeftButton != null ? mLeftButton.getText() : "";
    }

    public void setLeftLabel(int resId) {
        setLeftLabel(E.getString(resId));
    }

    public void setLeftLabel(CharSequence leftBtnText) {
        if (mLeftButton != null) {
            mLeftButton.setVisibility(VISIBLE);
            mLeftButton.setText(leftBtnText);
        }
    }

    public void startLeftLabelAnimation(Animation animation) {
        if (mLeftButton != null) {
            mLeftButton.startAnimation(animation);
        }
    }

    public void clearLeftLabelAnimation() {
        if (mLeftButton != null) {
            mLeftButton.clearAnimation();
        }
    }

    public void showLeftLabel() {
        ViewUtils.visible(mLeftButton);
    }

    public void hideLeftLabel() {
        ViewUtils.invisible(mLeftButton);
    }

    public void setRightLabel(int resId) {
        setRightLabel(E.getString(resId));
    }

    /**
     * Makes the whole right slot visible and brings the label above the icon; the icon is not
     * hidden, so both can remain in the slot.
     */
    public void setRightLabel(CharSequence rightBtnText) {
        ViewUtils.visible(mRightLayout);

        if (mRightLabel != null) {
            mRightLabel.setText(rightBtnText);
            mRightLabel.bringToFront();
        }
    }

    public void showRightLayout() {
        ViewUtils.visible(mRightLayout);
    }

    public void hideRightLayout() {
        ViewUtils.invisible(mRightLayout);
    }

    public void setSecondRightLabel(int resId) {
        setSecondRightLabel(E.getString(resId));
    }

    /**
     * In the second right slot the label and the icon exclude each other: setting a label removes
     * the icon with ViewUtils.gone, and setRightSecondIcon does the reverse.
     */
    public void setSecondRightLabel(CharSequence rightBtnText) {
        ViewUtils.visible(mRightSecondLayout);
        ViewUtils.gone(mRightSecondIcon);
        if (mRightSecondLabel != null) {
            mRightSecondLabel.setText(rightBtnText);
            mRightSecondLabel.setVisibility(VISIBLE);
        }
    }

    /**
     * The left side is hidden by showing drawable 0, so the left button itself stays visible with
     * its text and trailing drawable.
     */
    public void hideAllButtonLauout() {
        hideLeftIcon();
        hideRightLayout();
        hideRightSecondLayout();
    }

    public void showRightSecondLayout() {
        ViewUtils.visible(mRightSecondLayout);
    }

    public void hideRightSecondLayout() {
        ViewUtils.invisible(mRightSecondLayout);
    }

    public void setOnLeftClickListener(View.OnClickListener clickListener) {
        if (mLeftButton != null) {
            mLeftButton.setOnClickListener(ViewUtils.proxy(clickListener));
        }
    }

    public void setOnRightClickListener(View.OnClickListener clickListener) {
        if (mRightLayout != null) {
            mRightLayout.setOnClickListener(ViewUtils.proxy(clickListener));
        }
    }

    public void setOnRightSecondClickListener(View.OnClickListener clickListener) {
        if (mRightSecondLayout != null) {
            mRightSecondLayout.setOnClickListener(ViewUtils.proxy(clickListener));
        }
    }

    public void startRightAnimation(Animation animation) {
        if (mRightIcon != null && animation != null) {
            mRightIcon.startAnimation(animation);
        }
    }

    public void clearRightAnimation() {
        if (mRightIcon != null) {
            mRightIcon.clearAnimation();
        }
    }

    public void startRightSecondAnimation(Animation animation) {
        if (mRightSecondIcon != null && animation != null) {
            mRightSecondIcon.startAnimation(animation);
        }
    }

    public void clearRightSecondAnimation() {
        if (mRightSecondIcon != null) {
            mRightSecondIcon.clearAnimation();
        }
    }

    public void clearAllButtonAnimation() {
        clearLeftLabelAnimation();
        clearRightAnimation();
        clearRightSecondAnimation();
    }

    /**
     * Example: setLeftIcon(A) shows A with trailing 0; setLeftExtra(B) shows A and B; hideLeftIcon
     * shows 0 and B; showLeftIcon shows A and B again because mLeftIcon still holds A.
     */
    public void setLeftIcon(int resId) {
        mLeftIcon = resId;
        showLeftIcon(mLeftIcon, mLastLeftExtraId);
    }

    public void showLeftIcon() {
        showLeftIcon(mLeftIcon, mLastLeftExtraId);
    }

    public void hideLeftIcon() {
        showLeftIcon(0, mLastLeftExtraId);
    }

    /**
     * Keeps the current leading drawable from mLastLeftIcon, so a leading icon hidden earlier
     * stays hidden while the trailing one changes.
     */
    public void setLeftExtra(@DrawableRes int resId) {
        mLeftExtraId = resId;
        showLeftIcon(mLastLeftIcon, mLeftExtraId);
    }

    /**
     * Restores mLeftExtraId after hideLeftExtraIcon, which set only mLastLeftExtraId to 0.
     */
    public void showLeftExtraIcon() {
        showLeftIcon(mLastLeftIcon, mLeftExtraId);
    }

    public void hideLeftExtraIcon() {
        showLeftIcon(mLastLeftIcon, 0);
    }

    /**
     * Every left-side drawable change goes through here; it also forces the button visible, even
     * when both ids are 0, and records the ids only if the button exists.
     */
    private void showLeftIcon(@DrawableRes int resId, @DrawableRes int extraId) {
        if (mLeftButton != null) {
            mLeftButton.setVisibility(VISIBLE);
            mLeftButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, extraId, 0);

            mLastLeftIcon = resId;
            mLastLeftExtraId = extraId;
        }
    }
    /**
     * Brings the icon above the label in the first right slot; the label keeps its text.
     */
    public void setRightIcon(int resId) {
        ViewUtils.visible(mRightLayout);
        if (mRightIcon != null) {
            mRightIcon.setImageResource(resId);
            mRightIcon.bringToFront();
        }
    }

    public void setRightSecondIcon(int resId) {
        ViewUtils.visible(mRightSecondLayout);
        ViewUtils.gone(mRightSecondLabel);
        if (mRightSecondIcon != null) {
            mRightSecondIcon.setVisibility(VISIBLE);
            mRightSecondIcon.setImageResource(resId);
        }
    }

    /**
     * Anchors the popup below the left button, shifted by x and y pixels, and ignores a null
     * popup; the right-hand variants anchor to the whole slot layout instead.
     */
    public void showAsLeftLabelDropDown(PopupWindow popupWindow, int x, int y) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(mLeftButton, x, y);
        }
    }

    public void showAsRightLabelDropDown(PopupWindow popupWindow, int x, int y) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(mRightLayout, x, y);
        }
    }

    public void showAsRightSecondLabelDropDown(PopupWindow popupWindow, int x, int y) {
        if (popupWindow != null) {
            popupWindow.showAsDropDown(mRightSecondLayout, x, y);
        }
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }


    /**
     * Default action of the left button; getContext() must be an Activity, or the cast throws
     * ClassCastException.
     */
    private class DefaultOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((Activity) getContext()).finish();
        }
    }
}
