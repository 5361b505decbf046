/*
 * Drives four custom widgets inside a Robolectric activity and checks what they show or report.
 * Each test builds its widget against the activity from setUp, then feeds it calls, clicks,
 * synthetic touches or main-looper time. It asserts on drawables, checked state, captured drawing
 * calls or visibility. setUp also stores the application context in E.sAppContext before any
 * widget is created.
 */
package android.extend.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.framework.E;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

	private Activity mActivity;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		E.sAppContext = mActivity.getApplicationContext();
	}

	@Test
	public void selectBoxTapsBetweenAllAndNone() {
		SelectBox box = new SelectBox(mActivity);
		assertNotNull("the NONE image shows at first", box.getDrawable());
		Drawable all = new ColorDrawable(Color.GREEN), portion = new ColorDrawable(Color.YELLOW), none = new ColorDrawable(Color.GRAY);
		box.setSelectDrawable(all, portion, none);
		final List<String> events = new ArrayList<String>();
		box.setOnSelectedListener(new SelectBox.OnSelectedListener() {
			@Override
			public void onSelected(SelectBox b, SelectBox.SelectFlag flag, boolean fromUser) {
				events.add(flag + (fromUser ? " by user" : " by code"));
			}
		});
		// Setting a flag from code also notifies the listener, with fromUser false, as the first
		// expected event shows.
		box.setSelectFlag(SelectBox.SelectFlag.PORTION);
		assertSame(portion, box.getDrawable());
		// Taps move PORTION to ALL, then ALL to NONE, and each tap reports fromUser true.
		box.performClick();
		assertSame(all, box.getDrawable());
		box.performClick();
		assertSame(none, box.getDrawable());
		box.setSelectFlag(SelectBox.SelectFlag.NONE);
		// No fourth event is expected, so setting NONE while the box already shows NONE must not
		// notify.
		assertEquals(Arrays.asList("PORTION by code", "ALL by user", "NONE by user"), events);
	}

	@Test
	public void slipButtonFlipsOnATapAndFollowsADrag() {
		SlipButton slip = new SlipButton(mActivity);
		slip.setDrawableResources(android.R.drawable.btn_star_big_on, android.R.drawable.btn_star_big_off, android.R.drawable.star_on);
		// A spec of 0 is UNSPECIFIED with size 0, so the button sizes itself from the drawables
		// just set. Its width then aims the touches at either end.
		slip.measure(0, 0);
		int width = slip.getMeasuredWidth();
		assertTrue(width > 0);
		final List<String> events = new ArrayList<String>();
		slip.setOnChangedListener("door_bell", new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(String name, boolean checkState) {
				events.add(name + " " + checkState);
			}
		});
		// A down and an up at the same x near the left edge are expected to flip the button on.
		touch(slip, MotionEvent.ACTION_DOWN, 2);
		touch(slip, MotionEvent.ACTION_UP, 2);
		assertTrue(slip.isChecked());
		// Pressing near the right edge, moving to the middle and releasing at x 1 is expected to
		// leave the button unchecked.
		touch(slip, MotionEvent.ACTION_DOWN, width - 2);
		touch(slip, MotionEvent.ACTION_MOVE, width / 2);
		touch(slip, MotionEvent.ACTION_UP, 1);
		assertFalse(slip.isChecked());
		// A short drag from x 1 to x 3 must neither change the state nor notify.
		touch(slip, MotionEvent.ACTION_DOWN, 1);
		touch(slip, MotionEvent.ACTION_UP, 3);
		assertEquals("a drag within the off half changes nothing", Arrays.asList("door_bell true", "door_bell false"), events);
	}

	@Test
	public void circleProgressBarSweepsItsShareOfTheRing() {
		CircleProgressBar progress = new CircleProgressBar(mActivity, null);
		// With a 90 by 90 size and progress 25, the expected sweeps are a full 360-degree ring and
		// then 25% of 360, which is 90 degrees.
		progress.layout(0, 0, 90, 90);
		progress.setProgress(25);
		RecordingCanvas canvas = new RecordingCanvas();
		progress.draw(canvas);
		assertEquals(Arrays.asList(360f, 90f), canvas.sweeps);
		assertEquals("25%", canvas.text);
	}

	@Test
	public void splashViewShowsEachFrameThenTakesTheFinishVisibility() {
		SplashView splash = new SplashView(mActivity);
		// Three frames over 300 ms: a new frame is expected by 100 ms and the finish visibility
		// once all 300 ms have passed.
		splash.setSplashName("android:drawable/stat_sys_download_anim");
		splash.setSplashCount(3);
		splash.setDuration(300);
		splash.setIsFinishVisibility(View.GONE);
		splash.start();
		shadowOf(Looper.getMainLooper()).idle();
		Drawable first = splash.getDrawable();
		assertNotNull(first);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotSame(first, splash.getDrawable());
		assertEquals(View.VISIBLE, splash.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, splash.getVisibility());

		// Frame names that resolve to no resource are passed over, so the finish visibility
		// arrives after one idle with no clock advance.
		SplashView missing = new SplashView(mActivity);
		missing.setSplashName("no_such_frame_");
		missing.setSplashCount(2);
		missing.setIsFinishVisibility(View.INVISIBLE);
		missing.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("missing frames are skipped", View.INVISIBLE, missing.getVisibility());
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, y is 1 and meta state is 0, so only the action
		// and x vary. Recycling after dispatch returns the event to the pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 1, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Only drawArc and drawText are overridden: each sweep angle is appended in draw order, and
	 * the last text drawn replaces the field.
	 */
	private static class RecordingCanvas extends Canvas {
		final List<Float> sweeps = new ArrayList<Float>();
		String text;

		@Override
		public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
			sweeps.add(sweepAngle);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			this.text = text;
		}
	}
}
