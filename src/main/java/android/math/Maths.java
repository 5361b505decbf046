package android.math;

import android.assist.Regex;
import android.content.res.Resources;
import android.util.TypedValue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

/**
 * 数值工具: unit conversion, safe parsing and small number helpers.
 */
public class Maths {

	private static final Random sRandom = new Random();

	/****************************************************************************************************
	 * 单位换算
	 ****************************************************************************************************/
	public static float dip(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * dp to px, rounded.
	 */
	public static int dipInt(float dp) {
		return Math.round(dip(dp));
	}

	public static float sp(float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				Resources.getSystem().getDisplayMetrics());
	}

	/****************************************************************************************************
	 * 解析
	 ****************************************************************************************************/
	public static int valueOf(String text, int def) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long valueOf(String text, long def) {
		return valueOf(text, def, 10);
	}

	public static long valueOf(String text, long def, int radix) {
		try {
			return Long.parseLong(text.trim(), radix);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * "true" (any case) or "1" is true, anything else false.
	 */
	public static boolean valueOf(String text) {
		if (text == null) {
			return false;
		}
		String value = text.trim();
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/****************************************************************************************************
	 * 其他
	 ****************************************************************************************************/
	/**
	 * 某月天数
	 * @param month 0-based, as {@link Calendar#MONTH}
	 */
	public static int getDayInMonth(int year, int month) {
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 时间戳文本 (yyyyMMddHHmmssSSS), e.g. for file names.
	 */
	public static String getTimeShortText() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/**
	 * 隐藏手机号中间四位: 13812341234 gives 138****1234; other text is returned as it is.
	 */
	public static String hidePhoneNum(String phone) {
		if (Regex.isMobile(phone)) {
			return phone.substring(0, 3) + "****" + phone.substring(7);
		}
		return phone;
	}

	/**
	 * @return a random int from min to max, both included
	 */
	public static int random(int min, int max) {
		return min + sRandom.nextInt(max - min + 1);
	}

}
