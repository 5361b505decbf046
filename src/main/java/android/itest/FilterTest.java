/*
 * Each test encodes a public static filter string with toFake, logs the result, and asserts that
 * fromFake restores the original.
 */
package android.itest;

import android.assist.Assert;
import android.assist.TextUtilz;
import android.log.Log;

public class FilterTest extends SuperAndroidTestCase {

	public static String sPulledFilter;

	public static String sEventFilter;

	public void test_010_PulledFilter() {
		String des = TextUtilz.toFake(sPulledFilter);
		Log.e("## PulledFilter: " + des);
		// When the encoding is empty, fromFake is skipped and the empty string is expected to
		// equal the filter.
		assertEquals(sPulledFilter,
				(Assert.notEmpty(des) ? TextUtilz.fromFake(des) : ""));
	}

	public void test_020_EventFilter() {
		String des = TextUtilz.toFake(sEventFilter);
		Log.e("## EventFilter: " + des);
		assertEquals(sEventFilter,
				(Assert.notEmpty(des) ? TextUtilz.fromFake(des) : ""));
	}
}
