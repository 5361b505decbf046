/*
 * Extends a linear layout with two pluggable hooks: a listener that can take over touch
 * interception and a listener told whenever the pressed state is dispatched to children. Color
 * filters passed to it are ignored.
 */
package android.extend.view.widget;

import android.content.Context;
import android.extend.view.OnDispatchSetPressedListener;
import android.extend.view.OnInterceptTouchListener;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ILinearLayout extends LinearLayout
{
    private OnInterceptTouchListener mInterceptTouchListener;
    private OnDispatchSetPressedListener mDispatchSetPressedListener;
    
    public ILinearLayout(Context context)
    {
        super(context);
    }
    
    public ILinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * 空实现，忽略颜色过滤器
     * @param filter
     */
    public void setColorFilter(ColorFilter filter)
    {
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // The listener gets the first say; returning true steals the rest of the gesture from the
        // children, otherwise the default rule applies.
        if (null != mInterceptTouchListener && mInterceptTouchListener.onInterceptTouchEvent(ev))
        {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    public void setOnInterceptTouchListener(OnInterceptTouchListener listener)
    {
        mInterceptTouchListener = listener;
    }
    
    public void setOnDispatchSetPressedListener(OnDispatchSetPressedListener listener)
    {
        mDispatchSetPressedListener = listener;
    }
    
    @Override
    protected void dispatchSetPressed(boolean pressed)
    {
        // Children get the pressed state first, then the listener is told with this layout as the
        // source.
        super.dispatchSetPressed(pressed);
        if (null != mDispatchSetPressedListener)
        {
            mDispatchSetPressedListener.onDispatchSetPressed(this, pressed);
        }
    }
}
