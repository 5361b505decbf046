/*
 * Extends CheckBox so check-change listeners learn whether a change came from a touch. The view
 * registers itself as the superclass listener and holds the app's listener separately, so every
 * change passes through onCheckedChanged and is forwarded to both. The flag is raised on
 * touch-down, dropped when the gesture yields no click, and dropped after each change.
 */
package android.extend.view.compound;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class ICheckBox extends CheckBox implements CompoundButton.OnCheckedChangeListener
{
    /**
     * Set on touch-down; cleared after the next check change, a cancel, an outside touch or a
     * release that gives no click.
     */
    private boolean mIsFromUser;

    /**
     * Optional listener that also receives the user flag; null skips it.
     */
    private OnICheckedChangeListener        mIOnCheckedChangeListener;
    /**
     * Listener given to the overridden setter, held here because the superclass slot holds this
     * view.
     */
    private OnCheckedChangeListener         mCompoundCheckedChangeListener;

    public ICheckBox(Context context)
    {
        super(context);
        init();
    }

    public ICheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ICheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (mIOnCheckedChangeListener != null)
        {
            mIOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked, mIsFromUser);
        }
        if (mCompoundCheckedChangeListener != null)
        {
            mCompoundCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
        // Resetting the flag after both calls makes a later change from code report false until
        // the next touch-down.
        mIsFromUser = false;
    }

    public void setOnICheckedChangeListener(OnICheckedChangeListener listener)
    {
        mIOnCheckedChangeListener = listener;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
    {
        mCompoundCheckedChangeListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Raised before super dispatches, so the flag is already set when the release toggles the
        // state.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if ( action == MotionEvent.ACTION_DOWN )
        {
            mIsFromUser = true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = super.onTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (    action == MotionEvent.ACTION_CANCEL
                ||
                action == MotionEvent.ACTION_OUTSIDE
                ||
                ( action == MotionEvent.ACTION_UP && !isPressed() )
                )
        {
            // A cancelled or outside gesture, or a release after dragging off (the view is no
            // longer pressed), gives no click, so nothing should count as user-made.
            mIsFromUser = false;
        }
        return result;
    }

    /**
     * Uses the superclass setter, since the override would only store this view as the plain
     * listener.
     */
    private void init()
    {
        super.setOnCheckedChangeListener(this);
    }

}
