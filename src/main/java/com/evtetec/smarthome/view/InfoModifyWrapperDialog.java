/*
 * Wraps a styled Dialog whose content holds a title, a text input, an intro line and yes/cancel
 * buttons. Instances must come from newDialog, which creates the dialog and binds the child views
 * that every setter writes to. The setters return this so they can be chained, and show positions
 * the window from absY before displaying it.
 */
package com.evtetec.smarthome.view;

import android.app.Dialog;
import android.assist.Assert;
import android.content.Context;
import android.framework.E;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.smarthome.common.R;

public class InfoModifyWrapperDialog {
	public Dialog mAlertDialog;
	private TextView tvTitle;
	private EditText etInput;
	private TextView tvIntro;
	private Button btnYes;
	private Button btnCancel;
	/**
	 * when absY<0 dialog in vertical center else dialog below absY of screen
	 * heightPx
	 */
	private int absY = 400;

	private View showView;

	public static InfoModifyWrapperDialog newDialog(Context ctx) {
		InfoModifyWrapperDialog groupInfoModifyDialog = new InfoModifyWrapperDialog();
		// A plain new InfoModifyWrapperDialog() leaves this field and the views null, so the first
		// setter or show call would fail.
		groupInfoModifyDialog.mAlertDialog = new Dialog(ctx, R.style.modify_dialog);
		groupInfoModifyDialog.setView();
		return groupInfoModifyDialog;
	}

	private void setView() {
		// Content comes from the view_info_modify_dlg layout, and its children are looked up
		// before it is set on the dialog.
		showView = E.inflate(R.layout.view_info_modify_dlg);
		initShowView();
		mAlertDialog.setContentView(showView);
	}

	private void initShowView() {
		tvTitle = (TextView) showView.findViewById(R.id.tv_title);
		etInput = (EditText) showView.findViewById(R.id.et_input);
		tvIntro = (TextView) showView.findViewById(R.id.tv_intro);
		btnYes = (Button) showView.findViewById(R.id.btn_yes);
		btnCancel = (Button) showView.findViewById(R.id.btn_cancel);
	}

	/**
	 * set dialog in vertical center
	 * 
	 * @return
	 */
	public InfoModifyWrapperDialog setDialogCenterVertical() {
		this.absY = -1;
		return this;
	}

	/**
	 * if y is not set dialog will shown at y = 400px;
	 * 
	 * @param y
	 *            dialog position absolute y value
	 * @return InfoModifyWrapperDialog
	 */
	public InfoModifyWrapperDialog setDialogMarginTop(int y) {
		this.absY = y;
		return this;
	}

	public InfoModifyWrapperDialog setTitle(String title) {
		// An empty title, hint or intro, or a null listener, leaves whatever the layout already
		// holds. Repeated calls with empty values never clear earlier text.
		if (Assert.notEmpty(title)) {
			tvTitle.setText(title);
		}
		return this;
	}

	public InfoModifyWrapperDialog setInputHint(String inputHint) {
		if (Assert.notEmpty(inputHint)) {
			etInput.setHint(inputHint);
		}
		return this;
	}

	public String getInput() {
		return etInput.getText().toString();
	}

	public InfoModifyWrapperDialog setIntro(String intro) {
		if (Assert.notEmpty(intro)) {
			tvIntro.setText(intro);
		}
		return this;
	}

	public InfoModifyWrapperDialog setPositiveButtonClickListener(View.OnClickListener posClickListener) {
		if (posClickListener != null) {
			// The yes button does not dismiss the dialog itself, so the listener must call dismiss
			// when the input is accepted.
			btnYes.setOnClickListener(posClickListener);
		}
		return this;
	}

	public InfoModifyWrapperDialog setNegativeButtonClickListener(View.OnClickListener nvgClickListener) {
		if (nvgClickListener != null) {
			btnCancel.setOnClickListener(nvgClickListener);
		}
		return this;
	}

	public InfoModifyWrapperDialog initViewContent(String title, String inputHint, String intro, View.OnClickListener posClickListener,
			View.OnClickListener nvgClickListener) {
		setTitle(title);
		setInputHint(inputHint);
		setIntro(intro);
		setPositiveButtonClickListener(posClickListener);
		setNegativeButtonClickListener(nvgClickListener);
		return this;
	}

	public InfoModifyWrapperDialog initViewContent(String title, String inputHint, String intro, View.OnClickListener posClickListener) {
		setTitle(title);
		setInputHint(inputHint);
		setIntro(intro);
		setPositiveButtonClickListener(posClickListener);
		// Without a caller-supplied listener, cancel only dismisses the dialog.
		setNegativeButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		Window w = mAlertDialog.getWindow();
		WindowManager.LayoutParams wlp = w.getAttributes();
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		int gravity = Gravity.CENTER_HORIZONTAL;
		// Horizontal centering always applies. For example, absY 250 gives TOP plus
		// CENTER_HORIZONTAL with y = 250, and absY -1 gives a vertically centered dialog with y
		// reset to 0.
		if (this.absY < 0) {
			gravity = gravity | Gravity.CENTER_VERTICAL;
			wlp.y = 0;
		} else {
			gravity = gravity | Gravity.TOP;
			wlp.y = this.absY;
		}
		w.setGravity(gravity);
		w.setAttributes(wlp);
		mAlertDialog.show();
	}

	public void dismiss() {
		mAlertDialog.dismiss();
	}

}
