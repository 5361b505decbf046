/*
 * Password EditText whose right compound drawable works as a button that flips the text between
 * hidden and visible. init records the drawable from the layout, and onTouchEvent hit-tests taps
 * against it. On a hit it calls setTextContentVisiable, which switches the input type and the icon
 * together and keeps mShowPwdDrawable pointing at the icon now shown.
 */
package com.evtetec.smarthome.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.math.Maths;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.evtetec.smarthome.R;

public class PwdEditText extends EditText {

    private Drawable mShowPwdDrawable;
    /**
     * Starts false, so the first tap reveals the text and shows btn_text_unsee; each later tap
     * switches back the other way.
     */
    private boolean isShow = false;
    
    public PwdEditText(Context context) {
        this(context, null);
    }
    
    public PwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PwdEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }
    
    private void init() {
    	// The layout may omit the right drawable (index 2); then there is nothing to size.
    	mShowPwdDrawable = getCompoundDrawables()[2];
    	if (mShowPwdDrawable != null) {
    		mShowPwdDrawable.setBounds(0, 0, mShowPwdDrawable.getIntrinsicWidth(), mShowPwdDrawable.getIntrinsicHeight());
    	}
    }
    
    private void setTextContentVisiable() {
        isShow = !isShow;

        if(isShow) {
        	setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示文字
            setSelection(getText().toString().length());// 每次输入完显示文字后重新插入光标到所有文字的最右端
            mShowPwdDrawable = getResources().getDrawable(R.drawable.btn_text_unsee);// 切换描述图片

            // setCompoundDrawables draws with the bounds already on the drawable, so bounds are
            // set for each new icon; the left, top and bottom drawables are passed back unchanged.
            mShowPwdDrawable.setBounds(0, 0, mShowPwdDrawable.getIntrinsicWidth(), mShowPwdDrawable.getIntrinsicHeight());
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mShowPwdDrawable, getCompoundDrawables()[3]);
        }
        else {
        	setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 隐藏文字
            setSelection(getText().toString().length());// 每次输入完显示文字后重新插入光标到所有文字的最右端
            mShowPwdDrawable = getResources().getDrawable(R.drawable.btn_text_see);// 切换描述图片
            		
            mShowPwdDrawable.setBounds(0, 0, mShowPwdDrawable.getIntrinsicWidth(), mShowPwdDrawable.getIntrinsicHeight());
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mShowPwdDrawable, getCompoundDrawables()[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(getCompoundDrawables()[2] != null) {
            // Only ACTION_UP toggles, so one tap switches once rather than on both press and lift.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                int srcw = getWidth();
                float touchX = event.getX();

                // The hit zone runs in from the right edge by paddingRight, the icon width and
                // Maths.dip(10). For a width of 300, padding 20, an icon 40 wide and a dip value
                // of 15, any x above 225 toggles.
                if(touchX > srcw - getPaddingRight() - mShowPwdDrawable.getIntrinsicWidth() - Maths.dip(10) 
                		&& touchX < srcw) {
                    // 设置按钮点击响应
                	setTextContentVisiable();
                }
            }
        }
        
        // The event always reaches EditText, so focus, cursor placement and the keyboard still
        // work after a toggle.
        return super.onTouchEvent(event);
    }
    

}
