/*
 * Checks that StateBarDimension.measure reports the platform status_bar_height dimension to its
 * listener. It must also save that height to the "system_config" preferences off the test thread.
 * Afterwards obtainDimension must prefer a saved height over measuring again. The static
 * sStatusBarHeight cache is reset to 0 before each step and at the end so no cached value carries
 * over.
 */
package android.extend.view.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.framework.E;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StateBarDimensionTest {

	@Test
	public void measuresTheStatusBarOnceAndReusesTheSavedHeight() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		E.sAppContext = activity.getApplicationContext();
		// Clears the static cache so a height from another test is not returned.
		ReflectionHelpers.setStaticField(StateBarDimension.class, "sStatusBarHeight", 0);
		int expected = (int) activity.getResources().getDimension(
				activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		assertTrue(expected > 0);

		final int[] measured = { 0 };
		StateBarDimension.measure(activity, new StateBarDimension.OnMeasureListener() {
			@Override
			public void onMeasured(int statusBarHeight) {
				measured[0] = statusBarHeight;
			}
		});
		assertEquals(expected, measured[0]);

		// saved on a pool thread for the next start
		SharedPreferences prefs = activity.getSharedPreferences("system_config", Context.MODE_PRIVATE);
		// Polls up to 100 times at 20 ms, roughly two seconds, because the write happens
		// asynchronously.
		for (int i = 0; i < 100 && prefs.getInt("status_bar_height", 0) == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(expected, prefs.getInt("status_bar_height", 0));

		// commit writes synchronously, so 61 is in place before obtainDimension reads it.
		prefs.edit().putInt("status_bar_height", 61).commit();
		ReflectionHelpers.setStaticField(StateBarDimension.class, "sStatusBarHeight", 0);
		// 61 is a planted value, so getting it back shows the saved height was used instead of a
		// new measurement.
		assertEquals("a saved height wins over measuring", 61, StateBarDimension.obtainDimension(activity));
		ReflectionHelpers.setStaticField(StateBarDimension.class, "sStatusBarHeight", 0);
	}
}
