package android.framework.pullover;

import android.framework.Shape;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageView;

/**
 * 位图持有者
 */
public class DrawableHolder {
	public static final int TYPE_AVATAR = -1001;
	public AbsListView absListView;
	public ImageView imageView;
	public String imageUrl;
	public int position;
	public boolean isDrawableShowed;
	public Shape imageShape;
	public int imageType;
	public Pullover.OnPullListener<Drawable> pullListener;
	public int defaultDrawableResId;
	
	public DrawableHolder() {
	}
	
	/**
	 * DrawableHolder
	 * @param absListView absListView
	 * @param position position
	 * @param imageView imageView
	 * @param isDrawableShowed isDrawableShowed
	 * @param imageUrl imageUrl
	 */
	public DrawableHolder(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed, String imageUrl) {
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}
	
	/**
	 * DrawableHolder
	 * @param absListView absListView
	 * @param position position
	 * @param imageView imageView
	 * @param isDrawableShowed isDrawableShowed
	 * @param imageUrl imageUrl
	 * @param imageType imageType
	 * @param imageShape imageShape 图形形状
	 */
	public DrawableHolder(AbsListView absListView, int position, ImageView imageView, boolean isDrawableShowed, String imageUrl, int imageType, Shape imageShape) {
		this.absListView = absListView;
		this.position = position;
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
		this.imageType = imageType;
		this.imageShape = imageShape;
	}
	
	/**
	 * DrawableHolder
	 * @param imageView imageView
	 * @param isDrawableShowed isDrawableShowed
	 * @param imageUrl imageUrl
	 */
	public DrawableHolder(ImageView imageView, boolean isDrawableShowed, String imageUrl) {
		this.imageView = imageView;
		this.isDrawableShowed = isDrawableShowed;
		this.imageUrl = imageUrl;
	}
}
