/*
 * Keeps one shared waiting dialog per context class, created on first request and reused until
 * destroy removes it, and supplies the message text the dialog displays.
 */
package android.extend.wait;

import android.assist.Assert;
import android.content.Context;
import android.framework.E;
import android.framework.R;
import android.support.v4.util.ArrayMap;
import android.view.View;

public class WaitUtils {
	private static CharSequence mWaittingMessage;
	private static View mWaittingView;
	
	/**
	 * Returns the stored message when it is not empty, otherwise the loading hint string resource.
	 */
	public static CharSequence obtainWaittingMessage() {
		CharSequence val = Assert.notEmpty(mWaittingMessage) ? 
				mWaittingMessage : E.getString(R.string.hint_loading);
		return val;
	}
	
	private static ArrayMap<String, Waitting> sWaittingMap;
	
	public static Waitting obtain(Context context) {
		Waitting val = null;
		if (context != null) {
			if (sWaittingMap == null) {
				sWaittingMap = new ArrayMap<>();
			}
			// Keyed by class name, so two instances of the same Activity class share one dialog,
			// built with whichever instance asked first.
			String key = context.getClass().getName();
			if (Assert.containsKey(sWaittingMap, key)) {
				val = sWaittingMap.get(key);
			} else {
				val = new Waitting(context);
				sWaittingMap.put(key, val);
			}
		}
		return val;
	}
	
	public static void destroy(Context context) {
		if (context != null) {
			String key = context.getClass().getName();
			if (Assert.containsKey(sWaittingMap, key)) {
				sWaittingMap.remove(key);
			}
		}
	}
}
