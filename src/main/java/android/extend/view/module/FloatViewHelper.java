/*
 * FloatViewHelper adds one view to the window manager as a floating, non-focusable overlay and
 * tracks whether it is attached. The constructor builds layout params with RGBA_8888, TYPE_PHONE,
 * centred gravity and wrap-content size, and createFloatViewHelper then overwrites width and
 * height. show and hide only add or remove the view when the attached flag allows it, and
 * setLayoutParams and invalidate push params to the window manager only while attached. destroy
 * removes the view and nulls the manager, params and view, after which show, hide, setGravity and
 * invalidate do nothing and setLayoutParams only stores the size.
 */
package android.extend.view.module;

import android.content.Context;
import android.framework.E;
import android.graphics.PixelFormat;
import android.log.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class FloatViewHelper {
	
	private static final String TAG = "FloatViewHelper";
	
	private boolean mIsViewShowed;
	
	/**
	 * Public and mutable; changes made here reach an attached window only through invalidate or
	 * setLayoutParams.
	 */
	public WindowManager.LayoutParams mWindowLayoutParams;
	
	private WindowManager mWindowManager;
	
	private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Read when the object is constructed, and the constructor asks it for the window service
	 * straight away.
	 */
	private Context mContext = E.sAppContext;
	private View mView;
	
	private FloatViewHelper(View view) {
		this.mView = view;
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mWindowLayoutParams = new WindowManager.LayoutParams();
		initWindowManagerParams();
	}
	
	public static FloatViewHelper createFloatViewHelper(View view, int width, int height) {
		FloatViewHelper floatViewHelper = new FloatViewHelper(view);
		// This overrides the wrap-content size that initWindowManagerParams copied from mWidth and
		// mHeight, which keep their defaults.
		floatViewHelper.mWindowLayoutParams.width = width;
		floatViewHelper.mWindowLayoutParams.height = height;
		return floatViewHelper;
	}
	
	public void setLayoutParams(int width, int height) {
		mWidth = width;
		mHeight = height;
		if (mWindowLayoutParams != null && mView != null) {
			mWindowLayoutParams.width = mWidth;
			mWindowLayoutParams.height = mHeight;
			// only an attached view can be relaid out
			if (mIsViewShowed) {
				mWindowManager.updateViewLayout(mView, mWindowLayoutParams);
			}
		}
	}
	
	/**
	 * 显示view
	 */
	public FloatViewHelper show() {
		if (!mIsViewShowed && mWindowManager != null && mView != null) {
			try {
				mWindowManager.addView(mView, mWindowLayoutParams);
				// Set only once the view is attached, so a failed add leaves later relayouts alone.
				mIsViewShowed = true;
			} catch (Exception e) {
				Log.v(TAG, e);
			}
		}
		return this;
	}
	
	public FloatViewHelper hide() {
		if (mIsViewShowed && mWindowManager != null && mView != null) {
			try {
				// The flag is cleared even if removal throws, so a later show tries to add the
				// view again.
				mWindowManager.removeView(mView);
			} catch (Exception e) {
				Log.v(TAG, e);
			}
			mIsViewShowed = false;
		}
		return this;
	}
	
	public FloatViewHelper setGravity(int gravity) {
		if (mWindowLayoutParams != null) {
			mWindowLayoutParams.gravity = gravity;
		}
		return this;
	}
	
	public FloatViewHelper invalidate() {
		if (mIsViewShowed && mWindowLayoutParams != null && mView != null) {
			mWindowManager.updateViewLayout(mView, mWindowLayoutParams);
		}
		return this;
	}
	
	/**
	 * 初始化windowManager
	 */
	private void initWindowManagerParams() {
		if (mWindowLayoutParams != null) {
			mWindowLayoutParams.format = PixelFormat.RGBA_8888;
			mWindowLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					;
			mWindowLayoutParams.gravity = Gravity.CENTER;
			mWindowLayoutParams.width = mWidth;
			mWindowLayoutParams.height = mHeight;
		}
	}
	
	public void destroy() {
		if (mWindowManager != null && mView != null) {
			try {
				mWindowManager.removeView(mView);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		mWindowManager = null;
		mWindowLayoutParams = null;
		mView = null;
	}
}
