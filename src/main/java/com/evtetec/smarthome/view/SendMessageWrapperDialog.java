/*
 * Confirmation dialog with a title, an avatar, content text and yes/cancel buttons, built only
 * through newDialog. newDialog creates the Dialog, inflates the layout into it and caches the
 * child views, so every setter and initViewContent overload can run before show. initViewContent
 * fills the views and wires the buttons. show then places the window by absY, which
 * setDialogCenterVertical or setDialogMarginTop change beforehand. The avatar is fetched
 * asynchronously through drawablePullover and set when it arrives.
 */
package com.evtetec.smarthome.view;

import android.app.Dialog;
import android.assist.Assert;
import android.content.Context;
import android.framework.E;
import android.framework.pullover.DrawablePullover;
import android.framework.pullover.Pullover;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.im.IMProxy;
import com.evtetec.smarthome.view.roundedimageview.RoundedImageView;

/**
 * 聊天群信息编辑弹出框
 */
public class SendMessageWrapperDialog {

    /**
     * dialog
     */
    public Dialog mAlertDialog;
    private View showView;

    private TextView tvTitle, tvContent;
    private RoundedImageView rivHeader;
    private Button btnYes, btnCancel;
    
    /**
     * Pixel offset from the top, used by show; any negative value centres the dialog vertically
     * instead.
     */
    private int absY = 400; // 绝对位置（如果要居中，则-1）

    private DrawablePullover drawablePullover;

    /**
     * Private, so instances only come from newDialog, which leaves the views and the pullover set
     * up.
     */
    private SendMessageWrapperDialog() {

    }

    public static SendMessageWrapperDialog newDialog(Context ctx) {
        SendMessageWrapperDialog groupInfoModifyDialog = new SendMessageWrapperDialog();
        groupInfoModifyDialog.mAlertDialog = new Dialog(ctx, R.style.modify_dialog);
        // setView needs mAlertDialog, so the Dialog is created first; drawablePullover is only
        // used once loadFace runs.
        groupInfoModifyDialog.setView();
        groupInfoModifyDialog.drawablePullover = new DrawablePullover();
        return groupInfoModifyDialog;
    }

    private void setView() {
        showView = E.inflate(R.layout.view_send_dlg);
        initShowView();
        mAlertDialog.setContentView(showView);
    }

    /**
     * Both position setters return this for chaining and take effect only on the next show.
     */
    public SendMessageWrapperDialog setDialogCenterVertical() {
        absY = -1;
        return this;
    }
    
    public SendMessageWrapperDialog setDialogMarginTop(int y) {
        absY = y;
        return this;
    }
    
    private void initShowView() {
    	tvTitle = (TextView) showView.findViewById(R.id.tv_title);
    	tvContent = (TextView) showView.findViewById(R.id.tv_content);
    	rivHeader = (RoundedImageView) showView.findViewById(R.id.img_avatar);
        btnYes = (Button) showView.findViewById(R.id.btn_yes);
        btnCancel = (Button) showView.findViewById(R.id.btn_cancel);
    }

    /**
     * 设置弹框title
     *
     * @param title
     */
    public void setTitle(String title) {
        // When Assert.notEmpty rejects the title, the layout's title text stays.
        if (Assert.notEmpty(title))
            tvTitle.setText(title);
    }

    /**
     * 设置确定按钮的点击监听
     */
    public void setPositiveButtonClickListener(View.OnClickListener posClickListener) {
        // A null listener is ignored, so any listener set earlier stays attached.
        if (posClickListener != null) {
            btnYes.setOnClickListener(posClickListener);
        }
    }

    /**
     * 设置取消按钮的点击监听
     */
    public void setNegativeButtonClickListener(View.OnClickListener nvgClickListener) {
        if (nvgClickListener != null) {
            btnCancel.setOnClickListener(nvgClickListener);
        }
    }

    /**
     * 初始化
     *
     * @param title              标题
     * @param content            内容，一般是群名称
     */
    public void initViewContent(String title, String iconUrl, String content, View.OnClickListener posClickListener) {
        // Cancel is always rebound to dismiss, replacing any listener set before; the confirm
        // button keeps its earlier listener when posClickListener is null.
        setTitle(title);
        setContent(content);
        loadFace(iconUrl, rivHeader);
        setPositiveButtonClickListener(posClickListener);
        setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }


    /**
     * 初始化
     *
     * @param title              标题
     * @param content            内容，一般是群名称
     */
    public void initViewContent(String title, String iconUrl, String content, String yesStr, View.OnClickListener posClickListener) {
        // Same as the four-argument form, plus the confirm label. Cancel always dismisses.
        setTitle(title);
        // When Assert.notEmpty rejects yesStr, the button keeps the layout's label.
        if (Assert.notEmpty(yesStr))
            btnYes.setText(yesStr);
        setContent(content);
        loadFace(iconUrl, rivHeader);
        setPositiveButtonClickListener(posClickListener);
        setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * 初始化
     *
     * @param title              标题
     * @param content            内容，一般是群名称
     */
    public void initViewContent(String title, String iconUrl, String content, String yesStr) {
        setTitle(title);
        if (Assert.notEmpty(yesStr))
            btnYes.setText(yesStr);
        setContent(content);
        loadFace(iconUrl, rivHeader);
        // With no listener from the caller, both buttons here only dismiss the dialog.
        setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    
    private void setContent(String content) {
    	// Unlike the title, content is set unconditionally, so null clears the text.
    	tvContent.setText(content);
    }

    public void show() {
        // Gravity is rebuilt from absY on every show. lp.y is absY in the top-aligned case and
        // 0 when centred. For example, absY 400 gives TOP | CENTER_HORIZONTAL, 400px down.
        Window win = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.CENTER_HORIZONTAL;
        if (absY < 0) {
             gravity |= Gravity.CENTER_VERTICAL;
             lp.y = 0;
        } else {
             gravity |= Gravity.TOP;
             lp.y = absY;
        }
        win.setGravity(gravity);
        win.setAttributes(lp);
        mAlertDialog.show();
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }
    
    /**
     * 加载头像
     *
     * @param faceUrl
     */
    private void loadFace(String faceUrl, final ImageView ivHead) {
        // An empty url falls straight back to icon_group_portrait with no fetch. Otherwise the url
        // is passed through IMProxy.decodeFaceUrl, and the same drawable is given to the pull as
        // its fallback resource.
        if (Assert.isEmpty(faceUrl)) {
            ivHead.setImageResource(R.drawable.icon_group_portrait);
        } else {
            drawablePullover.pullDrawable(null, IMProxy.getInstance().decodeFaceUrl(faceUrl),
                    R.drawable.icon_group_portrait,new Pullover.OnPullListener<Drawable>() {
                        @Override
                        public void onPulled(int position, Drawable data, String tag) {
                            // A null result leaves whatever image the view already shows; errors
                            // are ignored the same way.
                            if (data != null) {
                                ivHead.setImageDrawable(data);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    });
        }
    }
}
