/*
 * Test helper that logs a named interface result as a warning, then asserts that the pulled entity
 * passes Assert.check.
 */
package android.itest;

import android.assist.Assert;
import android.framework.entity.PullEntity;
import android.log.Log;

public class AssertUtils {

	public static String TAG = AssertUtils.class.getSimpleName();

	public static void assertTrue(String interfaceName, PullEntity entity) {
		// The message is appended only when it is non-empty.
		Log.w(TAG, "## == " + interfaceName
				+ (Assert.notEmpty(entity.message) ? ": " + entity.message : "")
				+ " ==");
		junit.framework.Assert.assertTrue(Assert.check(entity));
	}
}
