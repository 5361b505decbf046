/*
 * Console keeps one lazily built floating log window, sized to a third of the screen width and
 * half its height and pinned to the bottom-right corner, and writes timestamped lines into its
 * scrolling text view. Showing and appending do nothing unless the runtime configuration enables
 * console output, while hiding and destroying act regardless. Callers chain show, append and
 * newLine on the instance returned by getInstance.
 */
package android.extend.view.module;

import android.framework.E;
import android.framework.R;
import android.framework.RuntimeConfigure;
import android.framework.Shape;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Console {
	
	private static final String TAG = "Console";
	
	private static Console sConsole;
	
	private final int mWidth;
	private final int mHeight;
	
	private View mPanelConsole;
	private FloatViewHelper mFloatViewHelper;
	private TextView mTVMessage;
	private SimpleDateFormat mDateFormat;
	
	private Console() {
		mPanelConsole = E.inflate(R.layout.win_console);
		mDateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		Shape shape = Shape.getShape();
		mWidth = shape.width / 3;
		mHeight = shape.height / 2;
		mFloatViewHelper = FloatViewHelper.createFloatViewHelper(mPanelConsole, mWidth, mHeight);
		// Gravity is set before any show, so invalidate pushes nothing now; the gravity takes
		// effect when the window is first added.
		mFloatViewHelper.setGravity(Gravity.RIGHT | Gravity.BOTTOM).invalidate();
		mTVMessage = (TextView) mPanelConsole.findViewById(R.id.console);
		mTVMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	public void destory() {
		if (mFloatViewHelper != null) {
			mFloatViewHelper.destroy();
		}
	}
	
	public static Console getInstance() {
		if (sConsole == null) {
			sConsole = new Console();
		}
		return sConsole;
	}
	
	public Console show() {
		if (RuntimeConfigure.obtain().isShowToConsole() && null != mFloatViewHelper) {
			mFloatViewHelper.show();
		}
		return this;
	}
	
	public Console hide() {
		if (null != mFloatViewHelper) {
			mFloatViewHelper.hide();
		}
		return this;
	}
	
	public Console append(String message) {
		if (RuntimeConfigure.obtain().isShowToConsole()) {
			if (mTVMessage != null) {
				String date = "";
				if (mDateFormat != null) {
					date = mDateFormat.format(new Date(System.currentTimeMillis()));
				}
				// Each message becomes, for example, "[14:03:07.250]: text"; the line break comes
				// from newLine, which checks the same flag again.
				mTVMessage.append(String.format("[%1$s]: %2$s", date, message));
			}
			newLine();
		}
		return this;
	}
	
	public Console newLine() {
		if (RuntimeConfigure.obtain().isShowToConsole()) {
			if (mTVMessage != null) {
				mTVMessage.append("\n");
			}
		}
		return this;
	}
}
