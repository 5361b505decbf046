/*
 * Starts FragmentContainerActivity through toShow and builds it from the captured intent. It then
 * checks that the activity hosts the named FunctionFragment with its own arguments and takes its
 * title and subtitle from the ArgumentsBuilder bundle. The fragment must be registered with a
 * FunctionHolder keyed by the activity class name, then cleared and reported once to the state
 * listener on destroy. That holder map is static, so the entry is removed at the end.
 */
package android.extend.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.extend.function.FunctionFragment;
import android.extend.function.FunctionHolder;
import android.framework.E;
import android.framework.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentContainerActivityTest {

	/**
	 * Public, static and with a no-argument constructor so the container can create it from its
	 * class. It shows the "gate" argument to prove the fragment arguments arrived.
	 */
	public static class GateFragment extends FunctionFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView view = new TextView(inflater.getContext());
			view.setText("Gate " + getArguments().getString("gate"));
			return view;
		}
	}

	@Test
	public void hostsTheNamedFunctionFragmentWithTheActionBarArguments() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before ArgumentsBuilder.create, whose default title is expected to be the app_name
		// string.
		E.sAppContext = caller.getApplicationContext();
		assertEquals("the title falls back to app_name", caller.getString(com.evtetec.smarthome.R.string.app_name),
				ArgumentsBuilder.create().getTitle());

		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putString("gate", "East");
		FragmentContainerActivity.toShow(caller, GateFragment.class,
				ArgumentsBuilder.create().setTitle("Gates").setSubTitle("Building 3").toBundle(), fragmentArgs, 0);
		// toShow only starts an intent, which Robolectric records instead of launching, so the
		// activity is built from that intent below.
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());

		// The holder and its listener are set up before the activity is built, so both the
		// fragment's registration and its destruction are observed.
		FunctionHolder holder = FunctionHolder.registerFunctionHolder(FragmentContainerActivity.class.getName());
		final List<FunctionFragment> destroyed = new ArrayList<FunctionFragment>();
		holder.setOnFunctionStateListener(new FunctionHolder.OnFunctionStateListener() {
			@Override
			public void onFunctionDestry(FunctionFragment plagin) {
				destroyed.add(plagin);
			}
		});
		ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
		FragmentContainerActivity host = controller.get();
		ViewGroup panel = (ViewGroup) host.findViewById(R.id.panel_show_fragment);
		assertEquals("Gate East", ((TextView) panel.getChildAt(0)).getText().toString());
		assertEquals("Gates", host.getTitle().toString());
		assertEquals("Building 3", host.getSupportActionBar().getSubtitle().toString());

		// The container adds the fragment with its class name as the tag.
		GateFragment fragment = (GateFragment) host.getSupportFragmentManager().findFragmentByTag(GateFragment.class.getName());
		assertSame(fragment, holder.getLastFunctionFragment());
		// A title set on the fragment must show up as the host activity's title.
		fragment.setTitle("Gate East");
		assertEquals("Gate East", host.getTitle().toString());

		// Tearing the activity down must clear the holder's last fragment and fire the destroy
		// callback exactly once.
		controller.pause().stop().destroy();
		assertNull(holder.getLastFunctionFragment());
		assertEquals(1, destroyed.size());
		// Drops the static registration so later tests do not inherit this holder.
		FunctionHolder.sFunctionHoldMap.remove(FragmentContainerActivity.class.getName());
	}
}
