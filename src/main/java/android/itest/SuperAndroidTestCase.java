/*
 * Base for Android instrumentation tests that pauses in setUp before each test and lets subclasses
 * reach the test context and its resources by reflection.
 */
package android.itest;

import android.assist.Utility;
import android.content.Context;
import android.content.res.Resources;
import android.reflect.ClazzLoader;
import android.test.AndroidTestCase;

public class SuperAndroidTestCase extends AndroidTestCase {

	public static String TAG = SuperAndroidTestCase.class.getSimpleName();

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Runs after super.setUp(), so the pause comes once the base fixture is ready.
		Utility.sleepThread(200);
	}

	protected Resources getTestResource() {
		Context test = getTestContext();
		Resources res = null;
		// Returns null when the reflective read yields no context.
		if (test != null) {
			res = test.getResources();
		}

		return res;
	}

	/** Reads the hidden test context of {@link AndroidTestCase} by reflection. */
	protected Context getTestContext() {
		return (Context) ClazzLoader.getFieldValue(AndroidTestCase.class, this,
				"mTestContext");
	}
}
