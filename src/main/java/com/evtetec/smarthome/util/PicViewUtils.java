package com.evtetec.smarthome.util;

import android.framework.Shape;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片查看: decodes local pictures at a size that fits the screen.
 */
public class PicViewUtils {

    /**
     * Decodes the file, sampled down by powers of two while it is larger than the screen; null if
     * the file cannot be decoded.
     */
    public static Bitmap decodeFitBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        Shape shape = Shape.getShape();
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= shape.width && options.outHeight / (sampleSize * 2) >= shape.height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
