/*
 * Builds a DateWheelPicker, sets a date and drags one wheel up two rows with synthetic touches. It
 * then checks the wheel selection and the dates sent to OnDateChangedListener. onDateChanged is
 * logged as "from" and onScrolled as "to", so a drag yields the starting date first and the picked
 * date last. Child 0 is the year wheel and child 2 the day wheel.
 */
package android.extend.view.picker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.extend.view.wheel.WheelView;
import android.framework.E;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateWheelPickerTest {

	@Test
	public void draggingTheYearWheelPicksANewDate() {
		DateWheelPicker picker = newPicker();
		// Month is zero-based: 1 is printed as 02.
		picker.setDate(2020, 1, 10, 8, 30, 0);
		List<String> events = record(picker);

		WheelView year = (WheelView) picker.getChildAt(0);
		// With the start year 2010, 2020 sits at position 10 of the year wheel.
		assertEquals(10, year.getSelectedItemPosition());
		dragUpTwoRows(year);

		// Two rows up moves position 10 to 12, which is 2022.
		assertEquals(12, year.getSelectedItemPosition());
		assertEquals("from 2020-02-10 08:30:00", events.get(0));
		assertEquals("to 2022-02-10 08:30:00", events.get(events.size() - 1));
		// The drag produces exactly one "from" at its start and one "to" at its end.
		assertEquals(2, events.size());
	}

	// A user who turns the day wheel, or moves 29 Feb into a non-leap year, got back a date they did not pick.
	@Test
	public void draggingTheDayWheelAndLeavingALeapYearPickTheShownDate() {
		DateWheelPicker picker = newPicker();
		picker.setDate(2020, 1, 10, 8, 30, 0);
		List<String> events = record(picker);
		dragUpTwoRows((WheelView) picker.getChildAt(2));
		assertEquals("to 2020-02-12 08:30:00", last(events));

		// 29 February 2020. Moving to 2022, which has no 29 February, must give the 28th.
		picker.setDate(2020, 1, 29, 8, 30, 0);
		dragUpTwoRows((WheelView) picker.getChildAt(0));
		assertEquals("to 2022-02-28 08:30:00", last(events));
	}

	private static DateWheelPicker newPicker() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		E.sAppContext = activity.getApplicationContext();
		DateWheelPicker picker = new DateWheelPicker(activity);
		// Year wheel position 0 stands for 2010, which the position checks above rely on.
		picker.setStartYear(2010);
		return picker;
	}

	private static List<String> record(DateWheelPicker picker) {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final List<String> events = new ArrayList<String>();
		picker.setOnDateChangedListener(new DateWheelPicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(long date) {
				events.add("from " + format.format(new Date(date)));
			}

			@Override
			public void onScrolled(long date) {
				events.add("to " + format.format(new Date(date)));
			}
		});
		return events;
	}

	private static String last(List<String> events) {
		return events.isEmpty() ? null : events.get(events.size() - 1);
	}

	private static void dragUpTwoRows(WheelView wheel) {
		// The wheel has no window, so it is measured unbounded and laid out by hand, and its
		// height is taken as five rows.
		wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		int itemHeight = wheel.getMeasuredHeight() / 5;
		// finger moves up two rows, slowly, and lifts
		touch(wheel, MotionEvent.ACTION_DOWN, 0, 300);
		touch(wheel, MotionEvent.ACTION_MOVE, 500, 300 - itemHeight);
		touch(wheel, MotionEvent.ACTION_MOVE, 1000, 300 - 2 * itemHeight - itemHeight / 4);
		touch(wheel, MotionEvent.ACTION_UP, 2000, 300 - 2 * itemHeight - itemHeight / 4);
	}

	private static void touch(View view, int action, long time, float y) {
		// Every event shares down time 0 and a fixed x of 20; the timestamps passed in set the
		// drag speed.
		MotionEvent event = MotionEvent.obtain(0, time, action, 20, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
