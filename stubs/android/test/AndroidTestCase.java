/*
 * Stand-in for the Android SDK's android.test.AndroidTestCase (the android.test.base library),
 * which android-all 15 does not carry. Only the members android.itest uses: the JUnit 3 base,
 * the context the test runner hands in, and the private field mTestContext that
 * SuperAndroidTestCase reads by reflection.
 */
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {

    protected Context mContext;
    private Context mTestContext;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The context of the test package; set by the test runner.
     */
    public void setTestContext(Context context) {
        mTestContext = context;
    }

}
