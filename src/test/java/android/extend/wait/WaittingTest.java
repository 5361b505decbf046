/*
 * Checks the wait dialog that WaitUtils keeps for each activity class. obtain returns the same
 * instance for one activity, and nested show calls each need their own dismiss. hide closes the
 * dialog outright, and cancel reports to the cancel listener. destroy runs before and after the
 * test so no dialog carries over between tests.
 */
package android.extend.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.framework.E;
import android.framework.R;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaittingTest {

	@Test
	public void nestedShowsNeedAsManyDismissesAndCancelTellsTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		E.sAppContext = activity.getApplicationContext();
		WaitUtils.destroy(activity);
		Waitting waitting = WaitUtils.obtain(activity);
		assertSame("one dialog per activity class", waitting, WaitUtils.obtain(activity));

		waitting.show();
		waitting.show();
		assertTrue(waitting.isShowing());
		TextView message = waitting.findViewById(R.id.meaasge);
		assertEquals(activity.getString(R.string.hint_loading), message.getText().toString());
		waitting.dismiss();
		// Two shows and one dismiss leave one show open, and hide then closes it with that show
		// still counted.
		assertTrue("the inner dismiss keeps the outer wait", waitting.isShowing());
		waitting.hide();
		assertFalse(waitting.isShowing());

		final Waitting[] canceled = { null };
		waitting.setOnWaitCancelListener(new Waitting.OnWaitCancelListener() {
			@Override
			public void onCanceled(Waitting w) {
				canceled[0] = w;
			}
		});
		waitting.show();
		waitting.cancel();
		// The main looper is idled before the check, so a callback that cancel posted has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(waitting, canceled[0]);
		assertFalse(waitting.isShowing());
		WaitUtils.destroy(activity);
	}
}
