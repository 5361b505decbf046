/*
 * Checks an AttachFragment added to a SuperActivity. The fragment is placed into the host's
 * container, and its @FindView fields are filled from the inflated view before onPrepareData.
 * onPrepareData and onPrepareView read the fragment arguments, and finish removes the fragment
 * without finishing the host. HostActivity's entire content is a FrameLayout with the panel id, so
 * add has a container to use.
 */
package android.framework.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.annotation.inject.FindView;
import android.framework.R;
import android.framework.context.SuperActivity;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.framework.context.SuperApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class AttachFragmentTest {

	public static class HostActivity extends SuperActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
			FrameLayout container = new FrameLayout(this);
			container.setId(R.id.panel_show_fragment);
			setContentView(container);
		}
	}

	public static class FooterFragment extends AttachFragment {
		@FindView(R.id.mFooterTextView)
		private TextView mLabel;
		final List<String> mCalls = new ArrayList<>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The base result is not used. The layout is inflated with attachToRoot false because
			// the fragment manager places the view into the container itself.
			super.onCreateView(inflater, container, savedInstanceState);
			return inflater.inflate(R.layout.panel_refresh_footer, container, false);
		}

		@Override
		public void onPrepareData(Bundle extraBundle, boolean fromInstanceState) throws Exception {
			super.onPrepareData(extraBundle, fromInstanceState);
			// count is read with a default of 0, so a missing argument would record 0; here it is
			// 3.
			mCalls.add("data " + extraBundle.getString("title") + " " + getArgumentValue("count", 0)
					+ " " + fromInstanceState + ", label " + (mLabel != null));
		}

		@Override
		public void onPrepareView() throws Exception {
			super.onPrepareView();
			mLabel.setText(getArgumentValueForString("title", ""));
			mCalls.add("view");
		}
	}

	@Test
	public void addedFragmentIsInjectedAndPreparedWithItsArguments() {
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		FooterFragment fragment = new FooterFragment();
		Bundle args = new Bundle();
		args.putString("title", "Gates");
		args.putInt("count", 3);
		fragment.setArguments(args);

		// add is expected to return true, and idling then runs the pending transaction so the
		// lifecycle callbacks fire before the checks.
		assertTrue(fragment.add(host, R.id.panel_show_fragment, "footer", false));
		fragment.setIsAttachToContainerView();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("data Gates 3 false, label true", "view"), fragment.mCalls);
		assertEquals("Gates", ((TextView) fragment.findViewById(R.id.mFooterTextView)).getText().toString());
		assertSame(host, fragment.getAttachedActivity());
		assertSame(host, fragment.getActivity(SuperActivity.class));
		// getFragments(null) is expected to list only this fragment.
		assertEquals(1, host.getFragments(null).size());

		fragment.finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fragment.isAdded());
		// finish removes only the fragment, and the host keeps running.
		assertFalse(host.isFinishing());
	}
}
