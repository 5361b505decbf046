package android.math;

import android.assist.Assert;

public class ShortDigest {

	/**
	 * Folds the MD5 bytes of the text into a non-negative long and renders it
	 * in radix 62.
	 */
	public static String encrypt(String src) {
		String des = "";

		byte bytes[] = MD5.encryptToByteArray(src);
		if (Assert.notEmpty(bytes)) {
			long value = 0;
			final long magic = 31;
			for (int i = 0; i < bytes.length; i++) {
				value = magic * value + bytes[i];
				// Masking the sign bit keeps value non-negative even when the multiply overflows.
				value = value & 0x7FFFFFFFFFFFFFFFL;
			}
			des = Radix62.fromDecimal(value);
		} else {
			// Without digest bytes, returns the single character ELEMENTS[0].
			des = new String(Radix62.ELEMENTS, 0, 1);
		}

		return des;
	}

}
