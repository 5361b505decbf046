package android.assist;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public final class Regex {

    /** 手机号: 11 digits, starting with 1 and a second digit 3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 密码: 6-16 letters, digits or ASCII punctuation, no blanks */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    /** 特殊字符: anything but letters, digits, underscore and Chinese characters */
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[^a-zA-Z0-9_\\u4e00-\\u9fa5]");

    private Regex() {
    }

    public static boolean isMobile(String text) {
        return Assert.notEmpty(text) && MOBILE.matcher(text).matches();
    }

    public static boolean isPassword(String text) {
        return Assert.notEmpty(text) && PASSWORD.matcher(text).matches();
    }

    /**
     * 是否含有特殊字符
     */
    public static boolean hasSpecialCharStr(String text) {
        return Assert.notEmpty(text) && SPECIAL_CHAR.matcher(text).find();
    }

}
