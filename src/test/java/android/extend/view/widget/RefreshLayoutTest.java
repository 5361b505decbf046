/*
 * Sends drag gestures to a RefreshLayout around a ScrollView whose single short row cannot scroll,
 * so every pull reaches the layout. In BOTH mode, a long enough pull down starts a header refresh.
 * The layout then holds scrollY at minus the header height and shows the loading hint until
 * doHeaderViewRefreshComplete. A shorter pull springs back, and a pull up starts a footer refresh.
 * In the default mode an upward drag at the bottom must not be intercepted.
 */
package android.extend.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.framework.E;
import android.framework.R;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefreshLayoutTest {

	@Test
	public void pullingDownRefreshesAndPullingUpLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		E.sAppContext = activity.getApplicationContext();
		RefreshLayout layout = layoutWithAShortList(activity);
		layout.setMode(RefreshLayout.RefreshMode.BOTH);
		Recorder header = new Recorder();
		Recorder footer = new Recorder();
		layout.setOnHeaderViewRefreshListener(header);
		layout.setOnFooterViewRefreshListener(footer);
		// Each drag first moves just past the touch slop, so the gesture counts as a drag, then
		// jumps to its final position.
		int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
		int height = layout.getHeaderViewHeight();
		assertTrue(height > 0);
		TextView headerLabel = (TextView) layout.findViewById(R.id.mHeaderTextView);

		// One and a half header heights is not enough: the layout springs back to scrollY 0
		// without refreshing.
		drag(layout, 200, 200 + slop + 5, 200 + height * 3 / 2);
		assertEquals("a short pull springs back", 0, header.refreshes);
		assertEquals(0, layout.getScrollY());

		// Three header heights plus 30 pixels starts the refresh. The layout then rests at minus
		// the header height, negative because the header sits above the content.
		drag(layout, 200, 200 + slop + 5, 200 + height * 3 + 30);
		assertEquals(1, header.refreshes);
		assertTrue(layout.isHeaderViewRefresh());
		assertEquals(-height, layout.getScrollY());
		assertEquals(-height, header.offset);
		// The label reads hint_loading while refreshing and returns to hint_scroll_down once the
		// refresh completes.
		assertEquals(activity.getString(R.string.hint_loading), headerLabel.getText().toString());
		layout.doHeaderViewRefreshComplete();
		assertFalse(layout.isHeaderViewRefresh());
		assertEquals(activity.getString(R.string.hint_scroll_down), headerLabel.getText().toString());

		// From y 600, dragging up by half the 800 pixel height, to about 200, starts the footer
		// refresh while the header count stays at 1.
		drag(layout, 600, 600 - slop - 5, 600 - layout.getHeight() / 2);
		assertEquals(1, footer.refreshes);
		assertTrue(layout.isFooterViewRefresh());
		assertTrue(layout.getScrollY() > 0);
		// The footer listener's last offset matches the layout's positive scrollY.
		assertEquals(layout.getScrollY(), footer.offset);
		assertEquals(1, header.refreshes);
	}

	// In the usual pull-down-only mode, dragging up at the end of a list took the gesture away from the list.
	@Test
	public void aDragUpAtTheBottomStaysWithTheListWhenOnlyPullingDownRefreshes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		E.sAppContext = activity.getApplicationContext();
		RefreshLayout layout = layoutWithAShortList(activity);
		int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
		long start = SystemClock.uptimeMillis();
		// onInterceptTouchEvent is called directly, outside dispatch, so only the layout's
		// interception decision is tested.
		layout.onInterceptTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100, 600, 0));
		// An upward move just past the slop in the default mode returns false, leaving the gesture
		// with the list.
		assertFalse(layout.onInterceptTouchEvent(
				MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, 100, 600 - slop - 5, 0)));
	}

	/** A 480x800 layout, in its default mode, around a ScrollView with one short row. */
	private static RefreshLayout layoutWithAShortList(Activity activity) {
		RefreshLayout layout = new RefreshLayout(activity);
		ScrollView list = new ScrollView(activity);
		TextView item = new TextView(activity);
		item.setText("Gate 1");
		list.addView(item);
		layout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Measured exactly and laid out at 480x800 so the header height and touch positions are
		// real.
		layout.layout(0, 0, 480, 800);
		return layout;
	}

	/**
	 * The first y becomes the down and the rest become moves; the up repeats the last y, and every
	 * event shares one down time.
	 */
	private static void drag(View view, int... ys) {
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			send(view, start, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, ys[i]);
		}
		send(view, start, MotionEvent.ACTION_UP, ys[ys.length - 1]);
	}

	private static void send(View view, long start, int action, int y) {
		// x stays at 100 throughout; only y changes.
		MotionEvent event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, 100, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Counts onRefresh calls and keeps the last offset passed to onScrollChanged.
	 */
	private static class Recorder implements RefreshLayout.OnRefreshListener {
		int refreshes;
		int offset;

		@Override
		public void onRefresh() {
			refreshes++;
		}

		@Override
		public void onScrollChanged(int offset) {
			this.offset = offset;
		}
	}
}
