/*
 * Validates a resident ID number in stages: length and format, then region prefix, then birth
 * date, then, for 18-character numbers, the weighted check digit. The first failure is returned as
 * an INVALID ResultMessage with a reason. Input is trimmed and upper-cased first, so surrounding
 * blanks and a lowercase x are accepted.
 */
package android.assist;

import android.framework.ResultMessage;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 身份证号校验 (GB 11643): 18 characters (17 digits and a check digit or X), or the older 15 digits.
 */
public final class IDCardUtil {

    /** 无效 */
    public static final int INVALID = 0;
    /** 有效 */
    public static final int VALID = 1;

    /** 加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /** 校验码, indexed by the weighted sum mod 11 */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** 省级行政区划代码 */
    private static final int[] PROVINCE_CODES = {11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82};

    private IDCardUtil() {
    }

    /**
     * 校验身份证号
     * @return result {@link #VALID}, or {@link #INVALID} with the reason in message
     */
    public static ResultMessage validate(String idCard) {
        if (Assert.isEmpty(idCard)) {
            return ResultMessage.create(INVALID, "empty id card number");
        }
        String id = idCard.trim().toUpperCase();
        int length = id.length();
        if (length == 18) {
            if (!id.matches("^\\d{17}[\\dX]$")) {
                return ResultMessage.create(INVALID, "an 18-character number holds 17 digits and a digit or X");
            }
        } else if (length == 15) {
            if (!id.matches("^\\d{15}$")) {
                return ResultMessage.create(INVALID, "a 15-character number holds only digits");
            }
        } else {
            return ResultMessage.create(INVALID, "the number has 15 or 18 characters");
        }

        // The regex checks above guarantee digits here, so parseInt cannot fail. Only the first
        // two digits are checked, though six are shown in the message.
        if (!isProvince(Integer.parseInt(id.substring(0, 2)))) {
            return ResultMessage.create(INVALID, "unknown region code " + id.substring(0, 6));
        }

        // A 15-digit number stores a two-digit year, which is taken as 19xx: digits 850312 become
        // 19850312.
        String birth = length == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        if (!isBirthday(birth)) {
            return ResultMessage.create(INVALID, "invalid birth date " + birth);
        }

        if (length == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // X can only sit at the last position, so each of these 17 chars is a digit.
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The sum modulo 11 indexes the check code table; for example, a sum of 200 gives
            // index 2.
            if (CHECK_CODES[sum % 11] != id.charAt(17)) {
                return ResultMessage.create(INVALID, "wrong check digit " + id.charAt(17));
            }
        }
        return ResultMessage.create(VALID);
    }

    private static boolean isProvince(int code) {
        for (int province : PROVINCE_CODES) {
            if (province == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * yyyyMMdd: a real date from 1900 up to today.
     */
    private static boolean isBirthday(String birth) {
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        // Month and day are range-checked before the calendar is built, since a lenient
        // GregorianCalendar would otherwise roll an out-of-range value into a neighbouring month.
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, 1);
        // Example: day 30 in February fails, because that month's actual maximum is 28 or 29.
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // The calendar stands at the start of the birth day, so today's date passes and only
        // future dates fail.
        return !calendar.after(Calendar.getInstance());
    }

}
