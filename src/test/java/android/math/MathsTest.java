/*
 * Checks hashing and number helpers: MD5 as hex and as bytes, base-62 digits, and the short digest
 * with its TextUtilz.toTrim counterpart. It then checks Maths parsing with fallback defaults and
 * boolean parsing. Month lengths, phone-number masking and the random range are covered last.
 */
package android.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.assist.TextUtilz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MathsTest {

    @Test
    public void md5AndShortDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encrypt("abc"));
        assertEquals("utf-8 bytes", "bcd10c560d39bf83646665061a457226", MD5.encrypt("门禁"));
        assertEquals(16, MD5.encryptToByteArray("").length);
        // 61 is the highest base-62 digit, "Z", and 62 carries over to "10".
        assertEquals("10", Radix62.fromDecimal(62));
        assertEquals("Z", Radix62.fromDecimal(61));
        String digest = ShortDigest.encrypt("308203eb3082");
        // The digest is 1 to 11 base-62 characters, and toTrim must give the same result for the
        // same input.
        assertTrue(digest.matches("[0-9a-zA-Z]{1,11}"));
        assertEquals(digest, TextUtilz.toTrim("308203eb3082"));
    }

    @Test
    public void parsingFallsBackToDefaultsAndHelpersKeepTheirRanges() {
        // The cast picks the String overload for a null argument.
        assertEquals(34567, Maths.valueOf((String) null, 34567));
        assertEquals(8, Maths.valueOf(" 8 ", 0));
        // Trailing letters make the whole parse fail, so the default 0 is returned.
        assertEquals(0, Maths.valueOf("8x", 0));
        assertEquals(1234567890L, Maths.valueOf("1234567890", 0L, 10));
        // Twenty digits overflow a long, so the default -1 is returned.
        assertEquals(-1L, Maths.valueOf("99999999999999999999", -1L));
        assertTrue(Maths.valueOf("1"));
        assertTrue(Maths.valueOf("TRUE"));
        assertFalse(Maths.valueOf("yes"));

        // Month 1 is February, and 2024 is a leap year.
        assertEquals("month is 0-based", 29, Maths.getDayInMonth(2024, 1));
        assertEquals(31, Maths.getDayInMonth(2023, 11));
        assertEquals("138****1234", Maths.hidePhoneNum("13812341234"));
        assertEquals("names pass unchanged", "张三", Maths.hidePhoneNum("张三"));
        for (int i = 0; i < 200; i++) {
            // Both bounds are inclusive, as the check below expects.
            int r = Maths.random(0, 59);
            assertTrue(r >= 0 && r <= 59);
        }
    }
}
