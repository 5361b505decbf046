/*
 * Checks the android.assist validators and text helpers on fixed samples: mobile numbers,
 * passwords and nicknames; ID card numbers with their result code and message; the reversible
 * fake-text encoding; the length sum; and the way TextLinker joins items.
 */
package android.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.framework.ResultMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegexTest {

    @Test
    public void phonePasswordAndNicknameChecks() {
        assertTrue(Regex.isMobile("13812341234"));
        // An 11-digit number passes and the same number with one more digit fails.
        assertFalse("12 digits", Regex.isMobile("138123412345"));
        assertFalse(Regex.isMobile("admin"));
        assertTrue(Regex.isPassword("abc_123"));
        assertFalse("too short", Regex.isPassword("ab1"));
        assertFalse(Regex.hasSpecialCharStr("小明_Ming2"));
        assertTrue(Regex.hasSpecialCharStr("Ming<script>"));
    }

    @Test
    public void idCardNumbersAreValidatedWithTheirReason() {
        // A lower-case x is accepted as the check digit; result 1 means valid and 0 invalid.
        assertEquals(1, IDCardUtil.validate("11010519491231002x").result);
        assertEquals(1, IDCardUtil.validate("440306199001011236").result);
        // The same number as the valid one above with only the last digit changed, so only the
        // check digit can fail.
        ResultMessage wrongCheckDigit = IDCardUtil.validate("440306199001011237");
        assertEquals(0, wrongCheckDigit.result);
        assertTrue(wrongCheckDigit.message.contains("check digit"));
        // The birth-date part is checked against the calendar, and April has only 30 days.
        assertEquals("no 31 April", 0, IDCardUtil.validate("440306199004311230").result);
        assertEquals(0, IDCardUtil.validate("99030619900101123X").result);
        // A 10-character number is rejected.
        assertEquals(0, IDCardUtil.validate("4403061990").result);
    }

    @Test
    public void fakeTextRoundTripsAndLinkerSkipsEmptyItems() {
        String src = "dlfbW,coAKrT,Uy6q1 门禁=1";
        String fake = TextUtilz.toFake(src);
        assertFalse(fake.contains("dlfbW"));
        assertEquals(src, TextUtilz.fromFake(fake));
        // A null input gives an empty string, not null.
        assertEquals("", TextUtilz.fromFake(null));
        // A null argument counts as length 0: 4 + 0 + 5 = 9.
        assertEquals(9, TextUtilz.getLength("abcd", null, "efghi"));

        // Null and empty items are skipped, and the default separator is a comma, so only "7" and
        // "9" are joined.
        TextLinker linker = TextLinker.create().append("7").append((String) null).append("", "9");
        assertEquals("7,9", linker.toString());
        linker.clear();
        assertEquals("", linker.toString());
        // A custom separator, with the null in the middle skipped.
        assertEquals("a-b", TextLinker.create("-").append("a", null, "b").toString());
    }
}
