/*
 * Stand-in for the Android SDK's android.test.AndroidTestCase (the android.test.base library),
 * which android-all 15 does not carry. Only what android.itest uses: the JUnit 3 base and the
 * private field mTestContext (the test package's context, set by a test runner) that
 * SuperAndroidTestCase reads by reflection.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {

    private Context mTestContext;

}
