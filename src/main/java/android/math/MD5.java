package android.math;

import android.log.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	private static final String TAG = "MD5";

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 16 raw digest bytes of the UTF-8 text; null for null text.
	 */
	public static byte[] encryptToByteArray(String src) {
		byte[] bytes = null;
		if (src != null) {
			try {
				bytes = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}
		return bytes;
	}

	/**
	 * 32 lowercase hex characters; null for null text.
	 */
	public static String encrypt(String src) {
		byte[] bytes = encryptToByteArray(src);
		if (bytes == null) {
			return null;
		}
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(hex);
	}

}
