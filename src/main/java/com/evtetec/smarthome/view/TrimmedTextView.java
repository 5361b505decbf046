package com.evtetec.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for texts that are cut at the lines it may show (maxLines, set by its user): a span of
 * EllipsizeRange.ELLIPSIS_AT_END over the text asks for an ellipsis at its end.
 */
public class TrimmedTextView extends TextView {

	/** The span object that marks where the text is ellipsized. */
	public enum EllipsizeRange {
		ELLIPSIS_AT_END
	}

	public TrimmedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(android.text.TextUtils.TruncateAt.END);
	}
}
