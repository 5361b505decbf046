/*
 * Sends real touch events and setChecked calls to ICheckBox, IRadioButton and ICompoundButton.
 * OnICheckedChangeListener must learn whether each change came from the user or from code, and a
 * plain OnCheckedChangeListener on the same button must still fire. Only a down and up inside the
 * view that produce a click count as the user's. A cancelled touch, or a release after dragging
 * outside, leaves the following changes marked as code.
 */
package android.extend.view.compound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ICompoundButtonTest {

	@Test
	public void listenersLearnWhetherTheUserMadeTheChange() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		ICheckBox checkBox = new ICheckBox(activity);
		IRadioButton radioButton = new IRadioButton(activity);
		ICompoundButton compoundButton = new ICompoundButton(activity);
		// a bare CompoundButton takes taps only when its layout makes it clickable
		compoundButton.setClickable(true);
		for (CompoundButton button : new CompoundButton[] { checkBox, radioButton, compoundButton }) {
			// At 200 by 100 pixels, the touch point 10,10 lies inside each button and 1000,1000
			// lies outside.
			root.addView(button, new LinearLayout.LayoutParams(200, 100));
		}
		activity.setContentView(root);
		// Runs pending layout so the buttons have their size before any touch is dispatched.
		shadowOf(Looper.getMainLooper()).idle();

		for (CompoundButton button : new CompoundButton[] { checkBox, radioButton, compoundButton }) {
			final List<String> events = new ArrayList<String>();
			OnICheckedChangeListener listener = new OnICheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked, boolean fromUser) {
					events.add(isChecked + (fromUser ? " by user" : " by code"));
				}
			};
			CompoundButton.OnCheckedChangeListener plain = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					events.add("plain " + isChecked);
				}
			};
			if (button instanceof ICheckBox) {
				((ICheckBox) button).setOnICheckedChangeListener(listener);
			} else if (button instanceof IRadioButton) {
				((IRadioButton) button).setOnICheckedChangeListener(listener);
			} else {
				((ICompoundButton) button).setOnICheckedChangeListener(listener);
			}
			// The expected list shows the I-listener entry before the plain entry for every
			// change.
			button.setOnCheckedChangeListener(plain);

			touch(button, MotionEvent.ACTION_DOWN);
			touch(button, MotionEvent.ACTION_UP);
			// The click from down plus up is posted, so the looper is idled to let it check the
			// button.
			shadowOf(Looper.getMainLooper()).idle();
			button.setChecked(false);
			touch(button, MotionEvent.ACTION_DOWN);
			// Cancel produces no click, so the setChecked(true) that follows is reported as code.
			touch(button, MotionEvent.ACTION_CANCEL);
			button.setChecked(true);
			// pressed, dragged off and released: no click, so the next change is the code's
			button.setChecked(false);
			touch(button, MotionEvent.ACTION_DOWN);
			touch(button, MotionEvent.ACTION_MOVE, 1000);
			touch(button, MotionEvent.ACTION_UP, 1000);
			shadowOf(Looper.getMainLooper()).idle();
			// After the drag-out release the looper is idled, yet no click ran, so this change is
			// still reported as code.
			button.setChecked(true);
			assertEquals(button.getClass().getSimpleName(), Arrays.asList("true by user", "plain true",
					"false by code", "plain false", "true by code", "plain true", "false by code", "plain false",
					"true by code", "plain true"), events);
		}
	}

	/**
	 * Touches at 10,10, inside the 200 by 100 button.
	 */
	private static void touch(View view, int action) {
		touch(view, action, 10);
	}

	private static void touch(View view, int action, float at) {
		long now = SystemClock.uptimeMillis();
		// x and y take the same value, so 1000 is outside in both directions.
		MotionEvent event = MotionEvent.obtain(now, now, action, at, at, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
