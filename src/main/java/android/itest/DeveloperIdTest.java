/*
 * Device tests that log the app signature and check that a fixed string survives a toFake and
 * fromFake round trip.
 */
package android.itest;

import android.assist.TextUtilz;
import android.framework.IRuntime;
import android.log.Log;

public final class DeveloperIdTest extends SuperAndroidTestCase {

	public void test_010_GetDeveloperId() {
		// Only logs the signature; it asserts nothing.
		Log.e("## mine: " + TextUtilz.toTrim(IRuntime.getAppSignToCharsString()));
	}

	public void test_020_DLPS() {
		String dlps = "dlfbW,coAKrT,Uy6q1,cbHnXP,qCIi3,nlsNb";
		String toCry = TextUtilz.toFake(dlps);
		Log.e("TAG", "## DLPS: " + toCry);

		assertEquals(dlps, TextUtilz.fromFake(toCry));
	}

}
