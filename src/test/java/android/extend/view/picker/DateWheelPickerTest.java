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
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		E.sAppContext = activity.getApplicationContext();
		DateWheelPicker picker = new DateWheelPicker(activity);
		picker.setStartYear(2010);
		picker.setDate(2020, 1, 10, 8, 30, 0);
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

		WheelView year = (WheelView) picker.getChildAt(0);
		assertEquals(10, year.getSelectedItemPosition());
		year.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		year.layout(0, 0, year.getMeasuredWidth(), year.getMeasuredHeight());
		int itemHeight = year.getMeasuredHeight() / 5;
		// finger moves up two rows, slowly, and lifts
		touch(year, MotionEvent.ACTION_DOWN, 0, 300);
		touch(year, MotionEvent.ACTION_MOVE, 500, 300 - itemHeight);
		touch(year, MotionEvent.ACTION_MOVE, 1000, 300 - 2 * itemHeight - itemHeight / 4);
		touch(year, MotionEvent.ACTION_UP, 2000, 300 - 2 * itemHeight - itemHeight / 4);

		assertEquals(12, year.getSelectedItemPosition());
		assertEquals("from 2020-02-10 08:30:00", events.get(0));
		assertEquals("to 2022-02-10 08:30:00", events.get(events.size() - 1));
		assertEquals(2, events.size());
	}

	private static void touch(View view, int action, long time, float y) {
		MotionEvent event = MotionEvent.obtain(0, time, action, 20, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
