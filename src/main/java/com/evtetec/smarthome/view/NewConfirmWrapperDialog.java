/*
 * Wraps a styled Dialog whose content view holds a title, a message and confirm and cancel
 * buttons. newDialog builds the Dialog and inflates and binds the views, so instances exist only
 * through it. Callers then fill in text and listeners, one by one or with a single initViewContent
 * call, and call show, which sets the window's gravity and vertical offset from absY before
 * displaying.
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

public class NewConfirmWrapperDialog {

    /** 对话框  */
    public Dialog mAlertDialog;
    /** 展示的View  */
    private View showView;
    /** 标题、内容、按钮  */
    private TextView tvTitle, tvContent;
    private Button btnYes, btnCancel;
    /** 对话框距顶部的位置，负值代表竖直居中展示  */
    private int absY = 120;

    private NewConfirmWrapperDialog() {
    }

    /**
     * 创建NewConfirmWrapperDialog
     **/
    public static NewConfirmWrapperDialog newDialog(Context ctx) {
        // The constructor is private; binding the views here lets every setter below use the view
        // fields, as long as the layout has these ids.
        NewConfirmWrapperDialog groupInfoModifyDialog = new NewConfirmWrapperDialog();
        groupInfoModifyDialog.mAlertDialog = new Dialog(ctx, R.style.modify_dialog);
        groupInfoModifyDialog.setView();
        return groupInfoModifyDialog;
    }

    /**
     * 设置View
     */
    private void setView() {
        showView = E.inflate(R.layout.view_new_confirm_dlg);
        initShowView();
        mAlertDialog.setContentView(showView);

    }

    /** 初始化展示的View */
    private void initShowView() {

        tvTitle = (TextView) showView.findViewById(R.id.tv_title);
        tvContent = (TextView) showView.findViewById(R.id.tv_content);
        btnYes = (Button) showView.findViewById(R.id.btn_yes);
        btnCancel = (Button) showView.findViewById(R.id.btn_cancel);
    }

    /**
     * 设置标题
     **/
    public void setTitle(String title) {
        // Skipped when Assert.notEmpty rejects the title, which leaves the text the layout already
        // had.
        if(Assert.notEmpty(title)) tvTitle.setText(title);
    }

    /**
     * 设置Content
     **/
    public void setContent(String content) {
        if (Assert.notEmpty(content)) tvContent.setText(content);
    }

    /**
     * 设置该Dialog竖直居中显示
     */
    public void setDialogCenterVertical() {
        absY = -1;
    }

    public void setPositiveButtonClickListener(View.OnClickListener posClickListener) {
        // A null listener is ignored, so an earlier listener stays in place.
        if (posClickListener != null) btnYes.setOnClickListener(posClickListener);
    }

    public void setNegativeButtonClickListener(View.OnClickListener nvgClickListener) {
        if (nvgClickListener != null) btnCancel.setOnClickListener(nvgClickListener);
    }

    /**
     * 快捷的初始化Dialog内容
     **/
    public void initViewContent(final String title, final String content, String yesStr, String noStr,
                    View.OnClickListener posClickListener, View.OnClickListener nvgClickListener) {
        setTitle(title);
        setContent(content);
        setYesStr(yesStr);
        setNoStr(noStr);
        setPositiveButtonClickListener(posClickListener);
        setNegativeButtonClickListener(nvgClickListener);
    }

    /**
     * 快捷的初始化Dialog内容，取消按钮默认关闭对话框
     **/
    public void initViewContent(final String title, final String content, String yesStr, String noStr,
                    View.OnClickListener posClickListener) {
        // Same as the six-argument form, except that cancel always gets a listener that dismisses
        // the dialog.
        setTitle(title);
        setContent(content);
        setYesStr(yesStr);
        setNoStr(noStr);
        setPositiveButtonClickListener(posClickListener);
        setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Unlike setTitle and setContent, the button texts are set without an emptiness check.
     */
    private void setYesStr(String yesStr) {
        btnYes.setText(yesStr);
    }

    private void setNoStr(String noStr) {
        btnCancel.setText(noStr);
    }

    /**
     * 显示Dlg，水平居中；
     * 位置：absY为负时竖直居中，否则距顶部absY
     */
    public void show() {

        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        int gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Gravity is a bit mask: it always centres horizontally, then adds either vertical
        // centring with no offset or top alignment, where y is the distance from the top.
        if (absY < 0) {
            gravity |= Gravity.CENTER_VERTICAL;
            layoutParams.y = 0;
        } else {
            gravity |= Gravity.TOP;
            layoutParams.y = absY;
        }

        window.setGravity(gravity);
        // The changed attributes are written back to the window before show, so the dialog first
        // appears in this placement.
        window.setAttributes(layoutParams);

        mAlertDialog.show();

    }

    public void dismiss(){
        mAlertDialog.dismiss();
    }


}
