/*
 * Drives HorizontalTabGroup, VerticalTabGroup and ITabWidget through clicks and direct selection
 * and records the listener callbacks. A new tab must give onPrepare then onTabChanged. A tap on
 * the selected tab must give onTabClickAgain, and a silent selection must give nothing. Only the
 * chosen tab view may be selected, and empty or fully hidden tab groups must set up without
 * throwing.
 */
package android.extend.view.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.framework.E;
import android.view.View;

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
public class TabGroupTest {

	@Test
	public void tappingATabChecksItAndTellsTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		E.sAppContext = activity.getApplicationContext();

		HorizontalTabGroup horizontal = new HorizontalTabGroup(activity);
		horizontal.setTabs(new TabGroup.Tab("Home"), new TabGroup.Tab("Gate"), new TabGroup.Tab("Me"));
		Recorder recorder = new Recorder();
		horizontal.setOnTabChangeListener(recorder);
		horizontal.getTabView(2).performClick();
		// A second click on the already selected tab reports "again" with no prepare or changed.
		horizontal.getTabView(2).performClick();
		assertEquals(Arrays.asList("prepare 2", "changed 2", "again 2"), recorder.events);
		assertEquals(2, horizontal.getSelectedTabIndex());
		assertTrue(horizontal.getTabView(2).isSelected());
		assertFalse(horizontal.getTabView(0).isSelected());
		// The two false flags suppress every callback, so the count stays at three.
		horizontal.setSelectedTabIndex(1, false, false);
		assertEquals("a silent selection tells no one", 3, recorder.events.size());
		assertTrue(horizontal.getTabView(1).isSelected());

		VerticalTabGroup vertical = new VerticalTabGroup(activity);
		vertical.setTabs(new TabGroup.Tab("Gates"), new TabGroup.Tab("Cameras"));
		recorder = new Recorder();
		vertical.setOnTabChangeListener(recorder);
		// The one-argument setSelectedTabIndex notifies the listener just as a click does.
		vertical.setSelectedTabIndex(1);
		vertical.getTabView(0).performClick();
		assertEquals(Arrays.asList("prepare 1", "changed 1", "prepare 0", "changed 0"), recorder.events);
		assertEquals(0, vertical.getSelectedTabIndex());
		assertTrue(vertical.getTabView(0).isSelected());
		assertFalse(vertical.getTabView(1).isSelected());

		ITabWidget twoTabs = new ITabWidget(activity);
		final List<Integer> changed = new ArrayList<Integer>();
		twoTabs.setOnTabChangedListener(new ITabWidget.OnTabChangedListener() {
			@Override
			public void onChanged(int index) {
				changed.add(index);
			}
		});
		twoTabs.getChildAt(1).performClick();
		// Clicking the already selected ITabWidget tab again adds nothing, so the list holds 1
		// only once.
		twoTabs.getChildAt(1).performClick();
		assertEquals(Arrays.asList(1), changed);
		assertEquals(1, twoTabs.getCurrentSelection());
	}

	// A screen with no tabs, or with every tab hidden, crashed on a divide by zero.
	@Test
	public void noTabsOrEveryTabHiddenDoesNotCrash() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		E.sAppContext = activity.getApplicationContext();

		// An empty tab array must be accepted.
		new HorizontalTabGroup(activity).setTabs(new TabGroup.Tab[0]);
		HorizontalTabGroup oneTab = new HorizontalTabGroup(activity);
		oneTab.setTabs(new TabGroup.Tab("Home"));
		// Hiding the only tab leaves no visible tab at all.
		oneTab.setTabVisibility(0, View.GONE);
		assertEquals(View.GONE, oneTab.getTabView(0).getVisibility());
	}

	/**
	 * Turns each callback into a short string so the whole sequence is compared in one assertion.
	 */
	private static class Recorder extends TabGroup.OnTabChangeListener {
		final List<String> events = new ArrayList<String>();

		@Override
		public void onPrepare(int newIndex) {
			events.add("prepare " + newIndex);
		}

		@Override
		public void onTabChanged(TabGroup tabGroup, int index) {
			events.add("changed " + index);
		}

		@Override
		public void onTabClickAgain(TabGroup tabGroup, int index) {
			events.add("again " + index);
		}
	}
}
