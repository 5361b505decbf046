/*
 * Gives subclasses a base FrameLayout for tab bars, together with the tab data model, styling
 * helpers and callback types. A Tab holds a title, an image resource id and optional TabParams,
 * and TabParams extends LinearLayout params with the icon side, text size and text style. The
 * protected helpers build layout params and dividers and apply style and icon to a Button, so a
 * subclass can turn each Tab into a Button. OnTabChangeListener is the callback shape for
 * selection changes.
 */
package android.extend.view.tab;

import android.content.Context;
import android.framework.E;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

/**
 * <p>
 * The Class TabGroup.
 */
public abstract class TabGroup extends FrameLayout {

	/**
	 * imgId 0 means no image, because setTabDrawable ignores ids that are not positive, and null
	 * params leave styling to the caller.
	 */
	public static class Tab {

		public CharSequence title;
		public int imgId;
		public TabParams params;

		public Tab(int titleId) {
			// The title string is looked up eagerly through a static context, so this constructor
			// needs no view or Context argument.
			this(E.sAppContext.getString(titleId), 0, null);
		}

		public Tab(CharSequence title) {
			this(title, 0, null);
		}

		public Tab(CharSequence title, int imgId) {
			this(title, imgId, null);
		}

		public Tab(CharSequence title, int imgId, TabParams params) {
			this.title = title;
			this.imgId = imgId;
			this.params = params;
		}

		public Tab setTabParams(TabParams params) {
			this.params = params;
			return this;
		}

	}

	/**
	 * Both constructors start from icon on TOP, TEXT_SIZE and NORMAL style.
	 */
	public static class TabParams extends LinearLayout.LayoutParams {

		public Compound compound;
		public int textSize;
		public TextStyle textStyle;

		public TabParams(int w, int h) {
			super(w, h);
			this.compound = Compound.TOP;
			this.textSize = TEXT_SIZE;
			this.textStyle = TextStyle.NORMAL;
		}

		public TabParams(int w, int h, float initWeight) {
			super(w, h, initWeight);
			this.compound = Compound.TOP;
			this.textSize = TEXT_SIZE;
			this.textStyle = TextStyle.NORMAL;
		}

		public TabParams setTextSize(int textSize) {
			this.textSize = textSize;
			return this;
		}

		public TabParams setCompound(Compound compound) {
			// Null becomes LEFT here, while the setTabDrawable helpers turn a null side into TOP.
			this.compound = compound == null ? Compound.LEFT : compound;
			return this;
		}

		public TabParams setTextStyle(TextStyle textStyle) {
			this.textStyle = textStyle;
			return this;
		}

	}

	/**
	 * Only onTabChanged must be implemented; it receives the previous index, and the other two
	 * hooks default to doing nothing.
	 */
	public static abstract class OnTabChangeListener {

		public void onPrepare(int newIndex) {
		}

		public abstract void onTabChanged(TabGroup tabGroup, int oldIndex);

		public void onTabClickAgain(TabGroup tabGroup, int index) {
		}
	}

	public enum Layer {
		TOPPER, LOWER;
	}

	public enum TextStyle {
		NORMAL, BOLD, ITALIC, BOLD_ITALIC;
	}

	public enum Compound {
		LEFT, TOP, RIGHT, BOTTOM;
	}

	private static final int TEXT_SIZE = 14;

	/**
	 * 创建一个分割图片。
	 * 
	 * @return the image view
	 */
	protected ImageView createDivider() {
		ImageView tmpView = new ImageView(getContext());
		tmpView.setScaleType(ScaleType.FIT_XY);
		tmpView.setVisibility(View.GONE);
		return tmpView;
	}

	public TabGroup(Context context) {
		super(context);
	}

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected TabParams createTabParams(int width, int height) {
		final TabParams params = new TabParams(width, height);
		// Weight 1 with centered gravity lets every tab built this way take an equal share of a
		// LinearLayout row.
		params.gravity = Gravity.CENTER;
		params.weight = 1;
		return params;
	}

	protected void setTabTextStyle(Button tab, TextStyle textStyle) {
		// A null Button or style leaves the typeface unchanged; NORMAL goes to the default branch.
		if (tab != null && textStyle != null) {
			switch (textStyle) {
			case BOLD:
				tab.setTypeface(null, Typeface.BOLD);
				break;
			case ITALIC:
				tab.setTypeface(null, Typeface.ITALIC);
				break;
			case BOLD_ITALIC:
				tab.setTypeface(null, Typeface.BOLD_ITALIC);
				break;
			default:
				tab.setTypeface(null, Typeface.NORMAL);
				break;
			}
		}

	}

	protected void setTabDrawable(Button tab, Compound comp, int tabResId) {
		// An id of 0 or less means no icon and leaves the Button untouched. Otherwise the icon
		// goes on exactly one side and the other three are cleared, with null defaulting to TOP.
		if (tabResId > 0 && tab != null) {
			if (comp == null)
				comp = Compound.TOP;
			switch (comp) {
			case LEFT:
				tab.setCompoundDrawablesWithIntrinsicBounds(tabResId, 0, 0, 0);
				break;
			case RIGHT:
				tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, tabResId, 0);
				break;
			case BOTTOM:
				tab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, tabResId);
				break;
			default:
				tab.setCompoundDrawablesWithIntrinsicBounds(0, tabResId, 0, 0);
				break;
			}
		}
	}

	protected void setTabDrawable(Button tab, Compound comp, Drawable drawable) {
		// A Drawable version of the id overload: a null drawable leaves the Button as it was, and
		// a null side means TOP.
		if (drawable != null && tab != null) {
			if (comp == null)
				comp = Compound.TOP;
			switch (comp) {
			case LEFT:
				tab.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				break;
			case RIGHT:
				tab.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				break;
			case BOTTOM:
				tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
				break;
			default:
				tab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				break;
			}
		}
	}

}
