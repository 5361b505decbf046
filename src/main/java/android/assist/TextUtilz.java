package android.assist;

import android.log.Log;
import android.math.ShortDigest;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 文本工具
 */
public final class TextUtilz {

    private static final String TAG = "TextUtilz";

    private TextUtilz() {
    }

    /**
     * 字符串总长度: null counts as 0.
     */
    public static int getLength(String... texts) {
        int length = 0;
        if (texts != null) {
            for (String text : texts) {
                if (text != null) {
                    length += text.length();
                }
            }
        }
        return length;
    }

    /**
     * 混淆: each UTF-8 byte is xored with its position, the bytes are reversed and written as
     * Base64.
     * {@link #fromFake} undoes it; empty input gives "".
     */
    public static String toFake(String src) {
        String des = "";
        if (Assert.notEmpty(src)) {
            byte[] bytes = src.getBytes(StandardCharsets.UTF_8);
            des = Base64.getEncoder().encodeToString(reverse(xorByPosition(bytes)));
        }
        return des;
    }

    /**
     * 反混淆: the inverse of {@link #toFake}; empty or malformed input gives "".
     */
    public static String fromFake(String src) {
        String des = "";
        if (Assert.notEmpty(src)) {
            try {
                byte[] bytes = Base64.getDecoder().decode(src.trim());
                des = new String(xorByPosition(reverse(bytes)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e);
            }
        }
        return des;
    }

    /**
     * Xors each byte with its position (0-127, repeating), in place; applying it twice restores it.
     */
    private static byte[] xorByPosition(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ (i & 0x7F));
        }
        return bytes;
    }

    private static byte[] reverse(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte temp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = temp;
        }
        return bytes;
    }

    /**
     * 短摘要: see {@link ShortDigest#encrypt}.
     */
    public static String toTrim(String src) {
        return ShortDigest.encrypt(src);
    }

}
