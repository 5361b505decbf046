/*
 * StateBarDimension finds the status bar height once and caches it in a static field and in shared
 * preferences under status_bar_height. It tries these sources in order: the stored value, the
 * internal dimen resource found by reflection, the top of the activity window's visible display
 * frame, and a fixed value chosen by screen density. obtainDimension runs the whole chain at once.
 * measure acts only on the main thread with a non-null activity, defers the display-frame step by
 * 100 ms through a Handler, and reports the result through OnMeasureListener. In both paths the
 * density fallback is never written to preferences.
 */
package android.extend.view.module;

import android.app.Activity;
import android.assist.ThreadPoolManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.framework.E;
import android.framework.IRuntime;
import android.graphics.Rect;
import android.log.Log;
import android.math.Maths;
import android.os.Handler;
import android.os.Message;
import android.reflect.ClazzLoader;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class StateBarDimension {
	
	private static final String TAG = "StateBarDimension";
	
	public static final int DENSITY_XHIGH = 320;
	private static final int STATUS_BAR_HEIGHT_LOW_DPI = 19;
	private static final int STATUS_BAR_HEIGHT_MEDIUM_DPI = 25;
	private static final int STATUS_BAR_HEIGHT_HIGH_DPI = 38;
	private static final int STATUS_BAR_HEIGHT_XHIGH_DPI = 50;
	
	private static int sStatusBarHeight;
	
	/**
	 * 获取状态栏高度
	 */
	public static void measure(final Activity activity, final OnMeasureListener listener) {
		if (activity != null && IRuntime.isRunningInMainThread()) {
			if (sStatusBarHeight <= 0) {
				sStatusBarHeight = getLocalHeight();
				if (sStatusBarHeight <= 0) {
					sStatusBarHeight = getReflectHeight();
					if (sStatusBarHeight <= 0) {
						// In this branch the height is still 0, so the check below is skipped and
						// the listener is called only from here, once the delayed frame read has
						// run on the main thread.
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 4100) {
									sStatusBarHeight = getDisplayHeight(activity);
									if (sStatusBarHeight <= 0) {
										sStatusBarHeight = getSolidHeight();
									} else {
										saveHeightToLocal();
									}
									
									if (listener != null) {
										listener.onMeasured(sStatusBarHeight);
									}
								}
							}
						}.sendEmptyMessageDelayed(4100, 100L);
					}
				}
			}
			
			// This runs when the height was already cached, stored or found by reflection. The
			// listener is called at once and the value is saved again, even if it came from
			// preferences.
			if (sStatusBarHeight > 0) {
				if (listener != null) {
					listener.onMeasured(sStatusBarHeight);
				}
				saveHeightToLocal();
			}
		}
	}
	
	private static int getLocalHeight() {
		int height = 0;
		if (E.sAppContext != null) {
			SharedPreferences sharedPreferences = E.sAppContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
			height = sharedPreferences.getInt("status_bar_height", 0);
		}
		return height;
	}
	
	private static void saveHeightToLocal() {
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (E.sAppContext != null) {
					SharedPreferences sharedPreferences = E.sAppContext.getSharedPreferences("system_config", Context.MODE_PRIVATE);
					sharedPreferences.edit().putInt("status_bar_height", sStatusBarHeight).commit();
				}
			}
		});
	}
	
	/**
	 * 获取状态栏高度
	 */
	public static int obtainDimension(Activity activity) {
		if (sStatusBarHeight <= 0) {
			// This is cleared only when the density table supplies the value, so a guessed height
			// is never stored and a later process start retries the real sources.
			boolean isSaveStatusBarHeight = true;
			sStatusBarHeight = getLocalHeight();
			if (sStatusBarHeight <= 0) {
				sStatusBarHeight = getReflectHeight();
				if (sStatusBarHeight <= 0) {
					sStatusBarHeight = getDisplayHeight(activity);
					if (sStatusBarHeight <= 0) {
						isSaveStatusBarHeight = false;
						sStatusBarHeight = getSolidHeight();
					}
				}
				
				if (isSaveStatusBarHeight) {
					saveHeightToLocal();
				}
			}
		}
		return sStatusBarHeight;
	}
	
	private static int getDisplayHeight(Activity activity) {
		int statusBarHeight = 0;
		if (activity != null && IRuntime.isRunningInMainThread()) {
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			statusBarHeight = frame.top;
		}
		return statusBarHeight;
	}
	
	private static int getReflectHeight() {
		if (E.sAppContext != null) {
			try {
				Class<?> rClazz = ClazzLoader.forName("com.android.internal.R$dimen");
				if (rClazz != null) {
					Object rInstance = rClazz.newInstance();
					if (rInstance != null) {
						Field field = rClazz.getField("status_bar_height");
						if (field != null) {
							int resId = Maths.valueOf(field.get(rInstance).toString(), 0);
							// A resource id of 0 leaves the static field untouched, so the method
							// returns whatever it already held.
							if (resId != 0) {
								sStatusBarHeight = (int) E.getDimension(resId);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.v(e);
			}
		}
		return sStatusBarHeight;
	}
	
	private static int getSolidHeight() {
		DisplayMetrics  displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) E.sAppContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		// Each exact density bucket maps to its own constant. Other densities get the low value
		// below DENSITY_LOW, the extra-high value above 320, and the medium value otherwise; for
		// example, 213 dpi gives STATUS_BAR_HEIGHT_MEDIUM_DPI.
		switch (displayMetrics.densityDpi) { 
		case DisplayMetrics.DENSITY_HIGH: 
			sStatusBarHeight = STATUS_BAR_HEIGHT_HIGH_DPI; 
			break; 
		case DisplayMetrics.DENSITY_MEDIUM: 
			sStatusBarHeight = STATUS_BAR_HEIGHT_MEDIUM_DPI; 
			break; 
		case DisplayMetrics.DENSITY_LOW: 
			sStatusBarHeight = STATUS_BAR_HEIGHT_LOW_DPI; 
			break; 
		case DisplayMetrics.DENSITY_XHIGH: 
			sStatusBarHeight = STATUS_BAR_HEIGHT_XHIGH_DPI; 
			break; 
		default:
			if (displayMetrics.densityDpi < DisplayMetrics.DENSITY_LOW) {
				sStatusBarHeight = STATUS_BAR_HEIGHT_LOW_DPI;
			} else if (displayMetrics.densityDpi > DENSITY_XHIGH) {
				sStatusBarHeight = STATUS_BAR_HEIGHT_XHIGH_DPI;
			} else {
				sStatusBarHeight = STATUS_BAR_HEIGHT_MEDIUM_DPI;
			}
			Log.d(TAG, "displayMetrics.densityDpi: " + displayMetrics.densityDpi + 
					" statusBarHeight: " + sStatusBarHeight);
			break; 
		}
		return sStatusBarHeight;
	}
	
	public interface OnMeasureListener {
		void onMeasured(int statusBarHeight);
	}
}
