/*
 * ToastConsole shows short text messages in a toast-style view that is built once and reused. The
 * first non-empty message builds a LinearLayout around a centred TextView and hands it to the
 * shared ToastHandler with bottom, horizontally centred gravity and an 80 dip vertical offset.
 * Later messages post a runnable to that handler that swaps the text and calls show. The handler
 * and the views are static, so all callers share one toast.
 */
package android.extend.view.module;

import android.assist.Assert;
import android.framework.E;
import android.framework.R;
import android.log.Log;
import android.math.Maths;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ToastConsole {
	
	private static final String TAG = "ToastConsole";
	
	private static View mToastLayout;
	private static TextView mToastView;
	private static ToastHandler mToastHandler;
	
	public static ToastHandler obtainToastHandler() {
		if (mToastHandler == null) {
			synchronized (ToastConsole.class) {
				if (mToastHandler == null) {
					mToastHandler = new ToastHandler();
				}
			}
		}
		return mToastHandler;
	}
	
	public static synchronized void show(final String content) {
		if (Assert.notEmpty(content)) {
			// If building the view throws or returns null, mToastLayout stays null and the next
			// call tries to build it again.
			if (mToastLayout == null) {
				try {
					mToastLayout = createToastView(content);
				} catch (Exception e) {
					Log.d(TAG, e);
				}
				if (mToastLayout != null) obtainToastHandler().toastView(mToastLayout, 
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 
						Maths.dipInt(80.0f),
						0.0f, 0.0f,
						0);
			} else {
				ToastConsole.obtainToastHandler().post(new Runnable() {
					@Override
					public void run() {
						if (mToastView != null) {
							mToastView.setText(content);
						}
						ToastConsole.obtainToastHandler().show();
					}
				});
			}
		}
	}
	
	public static void show(int resId, Object...args) {
		// A resId of 0 becomes a null message; otherwise the string resource is used as a format
		// pattern for args.
		show(resId != 0 ? String.format(E.sAppContext.getString(resId), args) : null);
	}
	
	private static View createToastView(String content) throws Exception {
		LinearLayout panel = null;
		if (E.sAppContext != null && Assert.notEmpty(content)) {
			panel = new LinearLayout(E.sAppContext);
			panel.setBackgroundResource(R.drawable.console_bg);
			mToastView = new TextView(E.sAppContext);
			mToastView.setGravity(Gravity.CENTER);
			mToastView.setTextColor(-986896);
			mToastView.setTextSize(TypedValue.COMPLEX_UNIT_PX, E.getDimension(R.dimen.toast_console_textsize));
			mToastView.setText(content);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			panel.addView(mToastView,  params);
		}
		return panel;
	}
}
