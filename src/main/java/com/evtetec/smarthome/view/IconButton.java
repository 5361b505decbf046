package com.evtetec.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A share button with an icon drawn beside its text (the layout gives the drawable).
 */
public class IconButton extends Button {

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
