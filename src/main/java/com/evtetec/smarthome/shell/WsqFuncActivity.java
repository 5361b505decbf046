/*
 * Loads a page given by the "url" intent extra into a progress web view, under a title bar
 * labelled with the "name" extra. The back key walks the page history before leaving, while the
 * bar's left button finishes at once. A file chooser result with FILECHOOSER_RESULTCODE is passed
 * to mUploadMessage.
 */
package com.evtetec.smarthome.shell;

import android.annotation.inject.FindView;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.WsqProgressWebView;

/**
 * 微商圈入口
 *
 */

public class WsqFuncActivity extends SuperForegroundActivity implements View.OnClickListener {
    /**
     * 连接地址
     */
    private String url;
    /**
     * 标题
     */
    private String name;
    @FindView(R.id.web_wsq)
    private WsqProgressWebView webView;
    @FindView(R.id.common_title)
    private NavigationBar commonTitle;
    /**
     * One-shot callback for a file chooser result; onActivityResult clears it after delivering a
     * value.
     */
    public ValueCallback<Uri> mUploadMessage;
    public static final int FILECHOOSER_RESULTCODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wsq);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean isRecreate) throws Exception {
        super.onPrepareData(extraBundle, isRecreate);
        // Both values come straight from the launching intent, not from extraBundle, and are null
        // when missing.
        name = getIntent().getStringExtra("name");
        url = getIntent().getStringExtra("url");
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // The injected views are used without null checks, so the layout must supply web_wsq and
        // common_title.
        commonTitle.setLeftLabel(name);
        commonTitle.setLeftIcon(R.drawable.icon_top_return_normal);
        commonTitle.setOnLeftClickListener(this);
        webView.loadUrl(url);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 获取WebView是否可以后退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // 设置webView回退
            webView.goBack();
            // 禁止执行父onKeyUp方法
            return true;
        } else {
            // Any other key, or back with no history left, goes to the default handling.
            return super.onKeyUp(keyCode, event);
        }

    }

    @Override
    public void onClick(View v) {
        // This activity listens only to the left button; clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // On cancel or missing data the callback receives null, so the page is always answered.
        // Clearing it afterwards keeps a later result from reaching a callback that was already
        // used.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }
}
