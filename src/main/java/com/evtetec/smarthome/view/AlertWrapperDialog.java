/*
 * Builds a one-button dialog by inflating the shared confirm layout and hiding its cancel button.
 * Callers get an instance only through newDialog, because the constructor is private, then call
 * initViewContent to fill the text and wire the button, then show. The Dialog field is public, so
 * callers can adjust the window further.
 */
package com.evtetec.smarthome.view;

import android.app.Dialog;
import android.assist.Assert;
import android.content.Context;
import android.framework.E;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.smarthome.common.R;

/**
 * A Dialog with a title, content and one button that closes it: the one-button form of
 * NewConfirmWrapperDialog, on the same layout with its cancel button gone.
 */
public class AlertWrapperDialog {

    /** 对话框  */
    public Dialog mAlertDialog;
    /** 标题、内容、按钮  */
    private TextView tvTitle, tvContent;
    private Button btnYes;

    private AlertWrapperDialog() {
    }

    /**
     * 创建AlertWrapperDialog
     **/
    public static AlertWrapperDialog newDialog(Context ctx) {
        AlertWrapperDialog dialog = new AlertWrapperDialog();
        dialog.mAlertDialog = new Dialog(ctx, R.style.modify_dialog);
        View showView = E.inflate(R.layout.view_new_confirm_dlg);
        dialog.tvTitle = (TextView) showView.findViewById(R.id.tv_title);
        dialog.tvContent = (TextView) showView.findViewById(R.id.tv_content);
        dialog.btnYes = (Button) showView.findViewById(R.id.btn_yes);
        // Hidden rather than removed from the shared layout; GONE also gives up the space the
        // button would take.
        showView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        dialog.mAlertDialog.setContentView(showView);
        return dialog;
    }

    /**
     * 快捷的初始化Dialog内容，按钮关闭对话框
     **/
    public void initViewContent(String title, String content, String yesStr) {
        // A null or empty title or content leaves the layout's own text in place, while yesStr is
        // always applied.
        if (Assert.notEmpty(title)) tvTitle.setText(title);
        if (Assert.notEmpty(content)) tvContent.setText(content);
        btnYes.setText(yesStr);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog is the button's only effect.
                mAlertDialog.dismiss();
            }
        });
    }

    public void show() {
        mAlertDialog.show();
    }
}
