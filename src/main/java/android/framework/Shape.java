/*
 * Width and height holder in pixels; getShape fills it from the display metrics of the shared
 * resources.
 */
package android.framework;

import android.util.DisplayMetrics;

/**
 * 宽高(px)
 */
public class Shape {

	public int width;
	public int height;

	/**
	 * 屏幕尺寸(px); 应用上下文未设置时为 0x0
	 */
	public static Shape getShape() {
		Shape shape = new Shape();
		if (E.sAppContext != null) {
			DisplayMetrics dm = E.getResources().getDisplayMetrics();
			shape.width = dm.widthPixels;
			shape.height = dm.heightPixels;
		}
		return shape;
	}
}
