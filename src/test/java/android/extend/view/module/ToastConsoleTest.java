/*
 * Covers two on-screen message outputs. ToastConsole.show must reuse one Toast and replace the
 * text in its view. Console must add a floating window only when the app configuration returns
 * "true" for show_console, and hide must remove it. The window is located by the console view id
 * among the window manager's root views. Static instances in IRuntime, RuntimeConfigure and
 * Console are reset by reflection so each test sees its own configuration.
 */
package android.extend.view.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.framework.AppConfigure;
import android.framework.E;
import android.framework.IRuntime;
import android.framework.R;
import android.framework.RuntimeConfigure;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastConsoleTest {

	@Before
	public void setUp() {
		// The code under test reads the application context from this static field.
		E.sAppContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Clears the cached configurations and console so the next test rebuilds them from its own
		// settings.
		ReflectionHelpers.setStaticField(IRuntime.class, "sAppConfigure", null);
		ReflectionHelpers.setStaticField(RuntimeConfigure.class, "sRuntimeConfigure", null);
		ReflectionHelpers.setStaticField(Console.class, "sConsole", null);
	}

	@Test
	public void toastConsoleReusesOneToastForEachMessage() {
		ToastConsole.show("Door opened");
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Door opened", findText(toast.getView()).getText().toString());

		ToastConsole.show("Door closed");
		shadowOf(Looper.getMainLooper()).idle();
		// The latest toast still holds the same view instance, so the second message reused the
		// first toast.
		assertEquals(toast.getView(), ShadowToast.getLatestToast().getView());
		assertEquals("Door closed", findText(toast.getView()).getText().toString());
	}

	@Test
	public void consoleFloatsOverTheScreenOnlyWhenTheSettingAsks() {
		// Reset again here so a console built under other settings cannot decide the first
		// assertion.
		ReflectionHelpers.setStaticField(Console.class, "sConsole", null);
		ReflectionHelpers.setStaticField(IRuntime.class, "sAppConfigure", null);
		ReflectionHelpers.setStaticField(RuntimeConfigure.class, "sRuntimeConfigure", null);
		Console.getInstance().show().append("no console");
		// Under the default configuration show() adds no window, so the lookup finds nothing.
		assertNull(consoleView());

		// show_console=true in the app settings
		ReflectionHelpers.setStaticField(IRuntime.class, "sAppConfigure", new AppConfigure() {
			@Override
			public String get(String key, String def) {
				return "show_console".equals(key) ? "true" : def;
			}
		});
		Console.getInstance().show().append("<< request: pull");
		shadowOf(Looper.getMainLooper()).idle();
		TextView console = consoleView();
		assertNotNull("the console window was added", console);
		// Only the end of the text is compared: each appended line ends with "]: ", the message
		// and a newline.
		assertTrue(console.getText().toString().endsWith("]: << request: pull\n"));

		Console.getInstance().hide();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the console window was removed", consoleView());
	}

	/**
	 * Searches each window root known to WindowManagerGlobal for the console id. null means the
	 * console window is not showing.
	 */
	private static TextView consoleView() {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			View view = root.findViewById(R.id.console);
			if (view instanceof TextView) {
				return (TextView) view;
			}
		}
		return null;
	}

	/**
	 * Depth-first search returning the first TextView found, since the toast's view may wrap its
	 * text inside layouts.
	 */
	private static TextView findText(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView text = findText(((ViewGroup) view).getChildAt(i));
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
