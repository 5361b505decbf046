/*
 * Formats a date or epoch millis with a pattern in the default locale, building a new
 * SimpleDateFormat per call so no formatter is shared between threads.
 */
package android.assist;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化, with {@link SimpleDateFormat} patterns
 */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

}
