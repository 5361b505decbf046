/*
 * Wraps a Dialog holding a title and yes/cancel buttons. It is created through the newDialog
 * factory and configured with chainable setters before show. The content view is inflated and its
 * widgets are bound once, at creation, so every setter can rely on them existing. show reapplies
 * the window gravity and vertical offset from absY each time, and the positioning setters change
 * absY.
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
import android.widget.TextView;

import com.smarthome.common.R;

/**
 * 统一的确认的dlg类
 */
public class ConfirmWrapperDialog {

	// Widgets
	private TextView tvTitle;
	private Button btnYes,btnCancel;
	
	public Dialog mAlertDialog;
	// View
	private View showView;
	
	/**
	 * Vertical offset from the top in pixels; any negative value means center vertically instead,
	 * as decided in show.
	 */
	private int absY = 600;
	
	/**
	 * Private so instances come only from newDialog, which also creates the Dialog and binds the
	 * views.
	 */
	private ConfirmWrapperDialog() {}
	
	public static ConfirmWrapperDialog newDialog(Context ctx) {
		ConfirmWrapperDialog groupInfoModifyDialog = new ConfirmWrapperDialog();
		groupInfoModifyDialog.mAlertDialog = new Dialog(ctx, R.style.modify_dialog);
		groupInfoModifyDialog.setView();
		return groupInfoModifyDialog;
	}
	
	private void setView() {
		showView = E.inflate(R.layout.view_confirm_dlg);
		initShowView();
		mAlertDialog.setContentView(showView);
	}
	
	private void initShowView() {
		tvTitle = (TextView) showView.findViewById(R.id.tv_title);
		btnYes  = (Button)   showView.findViewById(R.id.btn_yes);
		btnCancel = (Button) showView.findViewById(R.id.btn_cancel);
	}
	
	public void setTitle(String title) {
		// A title that Assert.notEmpty rejects leaves the current title text in place.
		if (Assert.notEmpty(title)) {
			tvTitle.setText(title);
		}
	}
	
	public ConfirmWrapperDialog setDialogCenterVertical() {
		absY = -1;
		return this;
	}
	
	public ConfirmWrapperDialog setDialogMarginTop(int y) {
		absY = y;
		return this;
	}
	
	public ConfirmWrapperDialog setPositiveButtonClickListener(View.OnClickListener posClickListener) {
		// A null listener keeps whatever listener the button had before.
		if (posClickListener != null) {
			// Nothing here dismisses the dialog after a yes click; the given listener must call
			// dismiss if that is wanted.
			btnYes.setOnClickListener(posClickListener);
		}
		return this;
	}
	
	public ConfirmWrapperDialog setNegativeButtonClickListener(View.OnClickListener nvgClickListener) {
		if (nvgClickListener != null) {
			btnCancel.setOnClickListener(nvgClickListener);
		}
		return this;
	}
	
	public ConfirmWrapperDialog initViewContent(String title, String yesStr, String noStr, 
				View.OnClickListener posClickListener, View.OnClickListener nvgClickListener) {
		setTitle(title);
		setYesStr(yesStr);
		setNoStr(noStr);
		setPositiveButtonClickListener(posClickListener);
		setNegativeButtonClickListener(nvgClickListener);
		return this;
	}
	
	public ConfirmWrapperDialog initViewContent(String title, String yesStr, String noStr, 
			View.OnClickListener posClickListener) {
		setTitle(title);
		setYesStr(yesStr);
		setNoStr(noStr);
		setPositiveButtonClickListener(posClickListener);
		// When no cancel listener is supplied, the cancel button simply dismisses the dialog.
		setNegativeButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		return this;
	}
	
	private void setYesStr(String yesStr) {
		btnYes.setText(yesStr);
	}

	private void setNoStr(String noStr) {
		btnCancel.setText(noStr);
	}

	public void show() {
		Window window = mAlertDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		int gravity = Gravity.CENTER_HORIZONTAL;
		// For example, setDialogMarginTop(-5) also centers the dialog, while the default of 600
		// places it 600 pixels below the top.
		if (absY < 0) {
			gravity |= Gravity.CENTER_VERTICAL;
			layoutParams.y = 0;
		} else {
			gravity |= Gravity.TOP;
			layoutParams.y = absY;
		}
		window.setGravity(gravity);
		window.setAttributes(layoutParams);
		mAlertDialog.show();
	}
	
	public void dismiss() {
		mAlertDialog.dismiss();
	}
	
}
