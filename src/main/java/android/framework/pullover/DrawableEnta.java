package android.framework.pullover;

import android.graphics.drawable.Drawable;

/**
 * 位图实体
 */
public class DrawableEnta extends Pullover.Enta<Drawable> {
	/**
	 * Callers set this field; the constructor leaves it null.
	 */
	public String prefix;

	public DrawableEnta(Drawable drawable,
			Pullover.OnPullListener<android.graphics.drawable.Drawable> listener) {
		super(drawable, listener);
	}
	
}
