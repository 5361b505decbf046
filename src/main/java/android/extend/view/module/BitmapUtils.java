package android.extend.view.module;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers. A null drawable or bitmap counts as recycled, so callers can treat it as a
 * cache miss; drawables that are not bitmap-backed never count as recycled.
 */
public final class BitmapUtils {
	
	private static final String TAG = "BitmapUtils";
	
	public static boolean isRecycled(Drawable drawable) {
		if (drawable == null) {
			return true;
		}
		if (drawable instanceof BitmapDrawable) {
			return isRecycled(((BitmapDrawable) drawable).getBitmap());
		}
		return false;
	}
	
	public static boolean isRecycled(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled();
	}
	
	/**
	 * 回收BitmapDrawable中的图片，其它Drawable不处理
	 */
	public static void recycle(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			recycle(((BitmapDrawable) drawable).getBitmap());
		}
	}
	
	public static void recycle(Bitmap bitmap) {
		if (!isRecycled(bitmap)) {
			bitmap.recycle();
		}
	}
	
	/**
	 * Returns a new width x height bitmap holding src cut to the largest centred circle. The source
	 * is drawn stretched to that size and left as it is.
	 */
	public static Bitmap drawCircle(Bitmap src, int width, int height) {
		if (isRecycled(src) || width <= 0 || height <= 0) {
			return src;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// 先画圆作为遮罩，再以SRC_IN画入原图
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, width, height), paint);
		return output;
	}
}
