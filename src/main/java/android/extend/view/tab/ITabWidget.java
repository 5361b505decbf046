/*
 * Draws a two-tab switch as a horizontal LinearLayout holding two equally weighted TextViews, and
 * reports the chosen index to an optional listener. Call initRes once after construction to set
 * texts, colors and backgrounds before use, because the views start with no text and tv1 and tv2
 * otherwise keep their default colors. Taps and setSelection both go through setSelection, which
 * stores the index, restyles the pair and notifies the listener.
 */
package android.extend.view.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <p>
 * The Class ITabWidget.
 * 
 * two tabs control
 */
public class ITabWidget extends LinearLayout {

	private int color1 = Color.BLACK;

	private int color2 = Color.WHITE;

	/**
	 * -1 means nothing is selected yet.
	 */
	private int position = -1;

	private TextView tv1;

	private TextView tv2;

	private Drawable selectedBg;

	private OnTabChangedListener listener;

	public ITabWidget(Context context) {
		super(context);
		initView(context);
	}

	public ITabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@SuppressWarnings("deprecation")
	private void initView(Context context) {
		setGravity(Gravity.CENTER_VERTICAL);
		// Both TextViews share these params with weight 1, so they split the row's width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		tv1 = new TextView(context);
		tv1.setGravity(Gravity.CENTER);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab that is already selected is ignored, so the listener is not
				// called again for it.
				if (position != 0)
					setSelection(0);
			}
		});
		addView(tv1, params);

		tv2 = new TextView(context);
		tv2.setGravity(Gravity.CENTER);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position != 1)
					setSelection(1);
			}
		});
		addView(tv2, params);

	}

	/**
	 * background2 is dereferenced for its intrinsic width, so it must be non-null; both tabs get
	 * that width. The views are styled as if tab 0 were selected, but position is not changed, so
	 * getCurrentSelection still returns -1 until setSelection runs.
	 */
	@SuppressWarnings("deprecation")
	public void initRes(float textSize, String text1, String text2, int color1, int color2, Drawable background1,
			Drawable background2) {
		int width = background2.getIntrinsicWidth();
		tv1.setText(text1);
		tv1.setWidth(width);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv2.setText(text2);
		tv2.setWidth(width);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		this.color1 = color1;
		this.color2 = color2;
		this.setBackgroundDrawable(background1);
		this.selectedBg = background2;
		tv1.setTextColor(color2);
		tv1.setBackgroundDrawable(selectedBg);
		tv2.setTextColor(color1);
		tv2.setBackgroundDrawable(null);
	}

	public int getCurrentSelection() {
		return position;
	}

	/**
	 * The selected tab gets color2 and selectedBg and the other gets color1 with no background.
	 * Any index other than 0 or 1 is stored but changes no view, and only a negative index skips
	 * the listener; for example setSelection(2) still calls onChanged(2).
	 */
	@SuppressWarnings("deprecation")
	public void setSelection(int pos) {
		this.position = pos;
		if (pos == 0) {
			tv1.setTextColor(color2);
			tv1.setBackgroundDrawable(selectedBg);
			tv2.setTextColor(color1);
			tv2.setBackgroundDrawable(null);
		} else if (pos == 1) {
			tv2.setTextColor(color2);
			tv2.setBackgroundDrawable(selectedBg);
			tv1.setTextColor(color1);
			tv1.setBackgroundDrawable(null);
		}
		if (listener != null && pos >= 0)
			listener.onChanged(pos);
	}

	public void setOnTabChangedListener(OnTabChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTabChangedListener {

		void onChanged(int index);

	}
}
