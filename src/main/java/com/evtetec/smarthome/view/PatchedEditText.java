/*
 * An EditText that guards measuring, gravity changes and text setting: if the framework call
 * throws, the text is replaced by its plain String form, which drops any spans, and the call is
 * repeated once.
 */
package com.evtetec.smarthome.view;

import android.content.Context;
import android.log.Log;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 捕获测量、设置文本时的内部异常，改用纯文本重试
 */
public class PatchedEditText extends EditText {

    private static final String TAG = "PatchedTextView";

    public PatchedEditText(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public PatchedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PatchedEditText(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The retry is not guarded, so a second failure still propagates; the log lines run only
        // after the retry succeeds.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
            /** 转为纯文本后重试 **/
            setText();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            Log.e(TAG, "TV: Crash the exception");
            Log.i(TAG, e);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (Exception e) {
            /** 转为纯文本后重试 **/
            setText();
            super.setGravity(gravity);
            Log.e(TAG, "TV: Crash the exception");
            Log.i(TAG, e);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (Exception e) {
            /** 以纯文本重新设置 **/
            super.setText(text != null ? text.toString() : "", type);
            Log.e(TAG, "TV: Crash the exception");
            Log.i(TAG, e);
        }
    }

    /** 以纯文本重新设置当前内容（见{@link TextView#setText}），用于onMeasure、setGravity出错时 **/
    private void setText() {
        // Example: a spanned "abc" becomes the plain String "abc", and setText(CharSequence) then
        // ends in the override above.
        CharSequence text = this.getText();
        setText(text != null ? text.toString() : "");
    }
}
