/*
 * Stand-in for com.dtr.zxing.encode.EncodeQrHandler, a QR code helper over zxing: createQRImage encodes the
 * content with the served zxing core (com.google.zxing:core) into a black-on-white Bitmap of the given
 * size. Written from the app's caller (VisitorPassActivity).
 */
package com.dtr.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class EncodeQrHandler {
    private static final String TAG = "EncodeQrHandler";

    private EncodeQrHandler() {
    }

    /**
     * 生成二维码图片
     *
     * @param content 二维码内容
     * @param width   宽（像素）
     * @param height  高（像素）
     * @param margin  四周留白（模块数）
     * @param logo    放在中间的图标（应用都传 null，本替身不画）
     * @return 二维码图片；内容为空或编码失败时为 null
     */
    public static Bitmap createQRImage(String content, int width, int height, int margin, Bitmap logo) {
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, Math.max(0, margin));
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            Log.e(TAG, "encode failed", e);
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
