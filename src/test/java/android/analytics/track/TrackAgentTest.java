/*
 * Checks that TrackAgent.wrap returns a Runnable that runs the wrapped one exactly once and
 * reports its event id to the listener installed with setInvokedListener. The listener is static
 * state, so tearDown clears it to keep it from reaching other tests.
 */
package android.analytics.track;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackAgentTest {

	@After
	public void tearDown() {
		TrackAgent.setInvokedListener(null);
	}

	/** A listener wrapped with an event id runs, and each call is reported under that id. */
	@Test
	public void aWrappedListenerReportsItsEventId() {
		final List<String> ids = new ArrayList<String>();
		TrackAgent.setInvokedListener(new OnTrackInvokedListener() {
			@Override
			public void onPostTouched(String eventId) {
				ids.add(eventId);
			}
		});
		// A one-element array lets the anonymous Runnable change the count, since it can only
		// capture final locals.
		final int[] runs = { 0 };
		Runnable wrapped = TrackAgent.wrap(new Runnable() {
			@Override
			public void run() {
				runs[0]++;
			}
		}, "open_gate");
		wrapped.run();
		assertEquals(1, runs[0]);
		assertEquals(Arrays.asList("open_gate"), ids);
	}
}
