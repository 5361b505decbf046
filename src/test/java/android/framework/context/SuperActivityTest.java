/*
 * Checks what SuperActivity does around onCreate for its subclasses. @FindView fields are filled
 * when the content view is set, and a class-level @SetOnClickListener wires the listed views to
 * the activity when it is a View.OnClickListener. onPrepareData then onPrepareView run with the
 * launch extras. A second test saves state from one instance and builds another from it, so
 * onPrepareData sees the saved keys next to the extras, with fromInstanceState true.
 */
package android.framework.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.content.Intent;
import android.framework.R;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 框架自己的 Application(启动时调用 IRuntime.onInit) */
@Config(application = SuperApplication.class)
@RunWith(RobolectricTestRunner.class)
public class SuperActivityTest {

	/**
	 * Both listed ids get this activity as their click listener, and the private mLabel field is
	 * injected as well.
	 */
	@SetOnClickListener({ R.id.mHeaderTextView, R.id.mHeaderImageView })
	public static class LabelActivity extends SuperActivity implements View.OnClickListener {
		@FindView(R.id.mHeaderTextView)
		private TextView mLabel;
		@FindView(R.id.mHeaderImageView)
		ImageView mImage;
		final List<String> mCalls = new ArrayList<>();
		View mClicked;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The AppCompat theme is set before super.onCreate so it is already in place when the
			// base onCreate runs.
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.panel_refresh_header);
			// mLabel is recorded right after setContentView, which shows that injection happens
			// during that call.
			mCalls.add("content, label " + (mLabel != null));
		}

		@Override
		public void onPrepareData(Bundle extraBundle, boolean fromInstanceState) throws Exception {
			super.onPrepareData(extraBundle, fromInstanceState);
			// The bundle holds the intent extras plus any saved keys on restore, and an absent key
			// reads as null.
			mCalls.add("data " + extraBundle.getString("account") + " " + extraBundle.getString("typed") + " " + fromInstanceState);
		}

		@Override
		public void onPrepareView() throws Exception {
			super.onPrepareView();
			mLabel.setText("ready");
			mCalls.add("view");
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// This is put after the base save so that the restored instance finds it in
			// onPrepareData.
			outState.putString("typed", "bob");
		}

		@Override
		public void onClick(View v) {
			mClicked = v;
		}
	}

	/** 有 @SetOnClickListener 但不是点击监听器: 跳过 */
	@SetOnClickListener(R.id.mHeaderTextView)
	public static class PlainActivity extends SuperActivity {
		@FindView(R.id.mHeaderTextView)
		TextView mLabel;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.panel_refresh_header);
		}
	}

	private static Intent intent(Class<?> clazz) {
		return new Intent(RuntimeEnvironment.getApplication(), clazz).putExtra("account", "alice");
	}

	@Test
	public void viewsAreInjectedThenDataAndViewArePreparedWithTheExtras() {
		LabelActivity activity = Robolectric.buildActivity(LabelActivity.class, intent(LabelActivity.class)).setup().get();

		assertEquals(Arrays.asList("content, label true", "data alice null false", "view"), activity.mCalls);
		assertEquals("ready", activity.mLabel.getText().toString());
		activity.mImage.performClick();
		assertSame(activity.mImage, activity.mClicked);
		activity.mLabel.performClick();
		assertSame(activity.mLabel, activity.mClicked);

		PlainActivity plain = Robolectric.buildActivity(PlainActivity.class).setup().get();
		assertNotNull(plain.mLabel);
		// The field is still injected even though no listener is set on it.
		assertEquals(false, plain.mLabel.hasOnClickListeners());
	}

	@Test
	public void savedStateReachesPrepareDataTogetherWithTheExtras() {
		ActivityController<LabelActivity> first = Robolectric.buildActivity(LabelActivity.class, intent(LabelActivity.class)).setup();
		Bundle saved = new Bundle();
		first.saveInstanceState(saved);

		LabelActivity restored = Robolectric.buildActivity(LabelActivity.class, intent(LabelActivity.class)).setup(saved).get();

		// Entry 0 comes from onCreate, and entry 1 is the onPrepareData record.
		assertEquals("data alice bob true", restored.mCalls.get(1));
	}
}
