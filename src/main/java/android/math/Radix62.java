/*
 * Converts a non-negative long to base 62 by repeated division by 62, collecting the lowest digit
 * first and reversing at the end.
 */
package android.math;

/**
 * 62进制: digits 0-9, then a-z, then A-Z.
 */
public class Radix62 {

	public static final char[] ELEMENTS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private static final int RADIX = ELEMENTS.length;

	/**
	 * @param decimal non-negative value
	 */
	public static String fromDecimal(long decimal) {
		if (decimal == 0) {
			return new String(ELEMENTS, 0, 1);
		}
		StringBuilder des = new StringBuilder();
		long value = decimal;
		while (value > 0) {
			// Example: 62 gives remainder 0, then 1, so des is "01" and the reversed result is
			// "10".
			des.append(ELEMENTS[(int) (value % RADIX)]);
			value /= RADIX;
		}
		return des.reverse().toString();
	}

}
