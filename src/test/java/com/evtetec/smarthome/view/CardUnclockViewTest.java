/*
 * Checks the drag-to-unlock view on its own inside a bare Robolectric activity. After a 400 by 800
 * layout, a 10-pixel drag of the card must leave the listener uncalled. A drag from 0 through 400
 * to 800 must call it exactly once and leave the card with a top above zero.
 */
package com.evtetec.smarthome.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.smarthome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardUnclockViewTest {

	@Test
	public void draggingTheCardOntoTheLockUnlocks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CardUnclockView view = new CardUnclockView(activity, null);
		activity.setContentView(view, new ViewGroup.LayoutParams(400, 800));
		// The explicit measure and layout give the view and its card real bounds straight away,
		// without waiting for a layout pass.
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 800);
		// A one-element array lets the anonymous listener count calls, because it can only capture
		// effectively final locals.
		final int[] unlocked = { 0 };
		view.setOnUnlockListener(new CardUnclockView.OnUnlockListener() {
			@Override
			public void onUnClock() {
				unlocked[0]++;
			}
		});
		View card = view.findViewById(R.id.fl_drag_unlock);
		touch(card, MotionEvent.ACTION_DOWN, 0);
		touch(card, MotionEvent.ACTION_UP, 10);
		assertEquals("a short drag leaves the door locked", 0, unlocked[0]);

		touch(card, MotionEvent.ACTION_DOWN, 0);
		touch(card, MotionEvent.ACTION_MOVE, 400);
		touch(card, MotionEvent.ACTION_UP, 800);
		assertEquals(1, unlocked[0]);
		assertTrue(card.getTop() > 0);
	}

	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 0, y, 0);
		event.setLocation(0, y);
		v.dispatchTouchEvent(event);
		// recycle hands the event back to Android's pool once it has been dispatched, so it must
		// not be used after this line.
		event.recycle();
	}
}
