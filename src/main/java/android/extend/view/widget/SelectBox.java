package android.extend.view.widget;

import android.content.Context;
import android.framework.E;
import android.framework.R;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Image view that shows one of three drawables for NONE, PORTION or ALL and handles its own
 * clicks. A tap moves between NONE and ALL; PORTION can only be set in code.
 */
public class SelectBox extends ImageView implements View.OnClickListener {
    private static final String TAG = "SelectBox";
    
    public interface OnSelectedListener {
        /**
         * called when {@link SelectBox} selected
         * @param box
         *      {@link SelectBox} that click change flag
         * @param flag {@link SelectFlag}, state now
         * @param fromUser true if is click change flag, otherwise false
         */
        void onSelected(SelectBox box, SelectFlag flag, boolean fromUser);
    }
    
    public enum SelectFlag {
        /** nothing selected */
        NONE,
        /** partly selected */
        PORTION,
        /** all selected */
        ALL
    }
    
    private Drawable mDrawableAll;
    private Drawable mDrawablePortion;
    private Drawable mDrawableNone;
    private SelectFlag mSelectFlag = SelectFlag.NONE;
    private OnSelectedListener mSelectedListener;
    private OnClickListener mClickListener;
    
    public SelectBox(Context context) {
        this(context, null);
    }
    
    public SelectBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    /**
     * Set a OnSelectedListener used to listener click selectBox
     * @param selectedListener
     */
    public void setOnSelectedListener(OnSelectedListener selectedListener) {
        mSelectedListener = selectedListener;
    }
    
    /**
     * A selectBox the image to show flag
     * @param all set <i> {@link SelectFlag#ALL}</i> image
     * @param portion set <i> {@link SelectFlag#PORTION}</i> image
     * @param none set <i> {@link SelectFlag#NONE}</i> image
     */
    public void setSelectDrawable(Drawable all, Drawable portion, Drawable none) {
        mDrawableAll = all;
        mDrawablePortion = portion;
        mDrawableNone = none;
        setSelectDrawable();
    }
    
    /**
     * Set selectFlag, it will call OnSelectedListener if flag diff with old
     * @param flag
     */
    public void setSelectFlag(SelectFlag flag) {
        // Listeners are called only when the flag actually changes, with fromUser false. Setting
        // the same flag again redraws nothing and notifies no one.
        if (mSelectFlag != flag) {
            mSelectFlag = flag;
            setSelectDrawable();
            
            if (mSelectedListener != null) {
                mSelectedListener.onSelected(this, mSelectFlag, false);
            }
        }
    }
    
    /**
     * Get selectedFlag
     * @return selectFlag
     */
    public SelectFlag getSelectFlag() {
        return mSelectFlag;
    }
    
    @Override
    public void onClick(View v) {
        // A tap from PORTION or NONE goes to ALL, and a tap from ALL goes to NONE, so a tap never
        // produces PORTION.
        mSelectFlag = mSelectFlag == SelectFlag.ALL ? SelectFlag.NONE : SelectFlag.ALL;
        setSelectDrawable();

        // The selection listener runs before the outside click listener, so by the time onClick
        // runs the new flag is already readable through getSelectFlag.
        if (mSelectedListener != null) {
            mSelectedListener.onSelected(this, mSelectFlag, true);
        }
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }
    }
    
    @Deprecated
    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored instead of installed, so this view stays its own click handler
        // and still gets called after every toggle.
        mClickListener = l;
    }
    
    private void setSelectDrawable() {
        // Any flag other than ALL or PORTION, including null, shows the NONE drawable. A null
        // drawable leaves the view without an image.
        Drawable drawable = mSelectFlag == SelectFlag.ALL ? mDrawableAll : 
            mSelectFlag == SelectFlag.PORTION ? mDrawablePortion : mDrawableNone;
        setImageDrawable(drawable);
    }
    
    private void init() {
        // The super call is needed here because the overridden setOnClickListener only stores the
        // listener.
        super.setOnClickListener(this);
        setScaleType(ScaleType.CENTER);

        mDrawableAll = E.getDrawable(R.drawable.ic_select_all);
        mDrawablePortion = E.getDrawable(R.drawable.ic_select_portion);
        mDrawableNone = E.getDrawable(R.drawable.ic_select_none);
        setSelectDrawable();
    }
}
