/*
 * Shows one web page in an embedded web view, optionally under a navigation bar with back, reload
 * and close buttons. Its static helpers build the launching intent or post a notification that
 * opens it. Callers put the page address and an optional view mode in a bundle stored under
 * "web_args". onPrepareData copies that bundle into fields, and onPrepareView relies on those
 * fields to set up the bar, load the page and install the chrome and page clients. Page progress
 * drives the waiting indicator, page titles replace the bar label, and load errors switch to a
 * bundled offline page.
 */
package com.evtetec.smarthome.shell;

import android.annotation.SuppressLint;
import android.annotation.inject.FindView;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.assist.Assert;
import android.content.Context;
import android.content.Intent;
import android.extend.view.module.BitmapUtils;
import android.framework.E;
import android.framework.pullover.DataPullover;
import android.graphics.Bitmap;
import android.log.Log;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.webkit.WebView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.jsapi.JSApiWebView;
import com.evtetec.smarthome.jsapi.jsbridge.BridgeWebViewClient;
import com.evtetec.smarthome.me.NotifyWebMEEntity;
import com.evtetec.smarthome.plugin.Host;
import com.evtetec.smarthome.view.IWebView;
import com.evtetec.smarthome.view.NavigationBar;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.lang.ref.SoftReference;

/**
 * @Description: 基于WebView,带有自定义功能入口的Activity
 *
 */

@SuppressLint("JavascriptInterface")
public class WebViewActivity extends SuperForegroundActivity {

    private static final String TAG = "WebViewActivity";
    

    /**
     * Bundle key for the view mode inside "web_args"; when it is absent, onPrepareData falls back
     * to SHOW_NAVIGATION_BAR.
     */
    public static final String TAG_MODE_VIEW = "__view_mode";

    /**
     * onPrepareView compares only against SHOW_NAVIGATION_BAR, so any other value, including this
     * one, hides the bar.
     */
    public static final int MODE_FLUSHBONADING = 1;	//打开指定URL处理刷一刷
    public static final int SHOW_NAVIGATION_BAR = 2;	//显示标题栏(可刷新)
    

    /**
     * Passes a null bundle, so the three-argument create allocates a fresh one holding only the
     * url.
     */
    public static Intent create (Context context, String url) {
        return create(context, url, null);
    }

    /**
     * Writes the url into the caller's bundle, replacing any url already there, and nests that
     * bundle under "web_args", the only extra onPrepareData reads. For example, create(ctx, u)
     * gives web_args with url=u and no view mode, so the page opens with the navigation bar shown.
     */
    public static Intent create (Context context, String url, Bundle b) {
        if (b == null)
            b = new Bundle();
        b.putString("url", url);
        Intent intent = new Intent(context, WebViewActivity.class);
        //Add flag, 确保可在不同都可以进行,如进入Notify栈,带着栈进入栈中
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("web_args", b);
        return intent;
    }

    /**
     * 加载http url
     * @param url
     */
    public static void loadUrl (Context context, String url) {
        // A null context makes the call do nothing, so nothing is thrown back to the caller.
        if (context != null) {
            Intent intent = create(context, url);
            context.startActivity(intent);
        }
    }

    public static void loadUrl (Context context, String url, Bundle b) {
        if (context != null) {
            Intent i = create(context, url, b);
            context.startActivity(i);
        }
    }

    /**
     * 真正进入消息中心
     * @param context
     * @param meMesssge
     */
    public static void notice (Context context, NotifyWebMEEntity meMesssge) {
        // Nothing is posted unless the message passes Assert.check and a context is supplied.
        if (Assert.check(meMesssge) && context != null) {
            Intent ecIntent = WebViewActivity.create(context, meMesssge.uri);
            // Request code 0 with FLAG_UPDATE_CURRENT makes each later notice reuse the same
            // pending intent and replace its extras, so tapping opens the uri of the most recent
            // message.
            PendingIntent pendingIntent = PendingIntent.getActivity(E.sAppContext, 0, ecIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // An empty message title falls back to the app name; only the default sound is
            // requested, so the light settings are written directly onto the built notification.
            Notification n = new NotificationCompat.Builder(context).setSmallIcon(Host.getDrawableId("me_message"))
                    .setContentTitle(Assert.notEmpty(meMesssge.title) ? meMesssge.title : E.getString(R.string.app_name))
                    .setContentText(meMesssge.summary).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND).build();

            //呼吸灯提示
            n.ledARGB = 0xFF00FF00;
            n.ledOnMS = 300;
            n.ledOffMS = 1000;

            // FLAG_SHOW_LIGHTS is required for the led fields above to apply; FLAG_AUTO_CANCEL
            // removes the notification once it is tapped.
            n.flags |= (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);

            try {
                NotificationManager manager  = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed tag and id mean each new notice replaces the previous one instead of
                // stacking; a failure to post is only logged.
                manager.notify("com.evtetec.smarthome.NOTIFY_BY_ME", R.id.notify_by_me, n);
            } catch (Exception e) {
                Log.e(TAG, e);
            }
        }
    }

    private SoftReference<Bitmap> bmpRef;

    //WebView 加载链接数据
    private String mUrl;

    private String mWebAction;

    /**
     * Read once in onPrepareData and used by onPrepareView to decide whether the bar is shown.
     */
    private int mViewMode;

    @FindView(R.id.web_view)
    private IWebView mWebView;

    @FindView(R.id.navigation_bar)
    private NavigationBar mNavigationBar;

    /**
     * Set only in initWebView and kept so that onActivityResult can offer results to it first.
     */
    private IWebView.IWebChromeClient mIWebChromeClient;

    private DataPullover dataPullover;

    /**
     * 微信支付结果回调
     */
    private final IWXAPIEventHandler mIWXAPIEventHandler = new IWXAPIEventHandler() {

        // Incoming requests are ignored; only responses are acted on.
        @Override
        public void onReq(BaseReq baseReq) {

        }

        // Formats the numeric error code as text into the callback message string and hands it to
        // the page through doCallBack. Responses of other types are dropped.
        @Override
        public void onResp(BaseResp baseResp) {
            // 5: 微信支付响应
            if (baseResp.getType() == 5) {
                mWebView.doCallBack(E.getString(
                        R.string.pay_result_callback_msg
                        , String.valueOf(baseResp.errCode)));
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_vis_web);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean isRecreate) throws Exception {
        super.onPrepareData(extraBundle, isRecreate);
        dataPullover = new DataPullover(this);
        // Read from the intent rather than from extraBundle; the intent must carry "web_args",
        // which create always adds.
        final Bundle b = getIntent().getBundleExtra("web_args");
        mViewMode = b.getInt(TAG_MODE_VIEW, SHOW_NAVIGATION_BAR);
        mWebAction = b.getString("WebAction", "");
        mUrl = b.getString("url");
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();
        // If the layout has no bar, bar setup is skipped and the page still loads.
        if (mNavigationBar != null) {
            if (Assert.as(mViewMode, SHOW_NAVIGATION_BAR) ) {
                mNavigationBar.setVisibility(View.VISIBLE);
                mNavigationBar.setLeftLabel(R.string.app_name);
                mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
                // Back stops any pending load and then steps through the web history. The activity
                // finishes only when no history is left.
                mNavigationBar.setOnLeftClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (mWebView != null) {
                            mWebView.stopLoading();
                            if (mWebView.canGoBack()) {
                                mWebView.goBack();
                            } else {
                                WebViewActivity.this.finish();
                            }
                        }
                    }
                });
                mNavigationBar.setRightIcon(R.drawable.wifi_ding_shuaxin);
                // Reload stops the current load first, then reloads whatever page the view
                // currently holds.
                mNavigationBar.setOnRightClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (mWebView != null) {
                            mWebView.stopLoading();
                            mWebView.reload();
                        }
                    }
                });

                mNavigationBar.setRightSecondIcon(R.drawable.btn_top_cross);
                // Close finishes the activity at once, whatever the web history holds.
                mNavigationBar.setOnRightSecondClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.this.finish();
                    }
                });
            } else {
                mNavigationBar.setVisibility(View.GONE);
            }
        }

        mWebView.loadUrl(mUrl);
        initWebView();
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
    protected void onDestroy() {
        super.onDestroy();

        // Destroying the web view on teardown releases the page it holds.
        if(mWebView != null){
            mWebView.destroy();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The chrome client gets first claim on results; when it reports the result as handled,
        // image upload is skipped.
        if (mIWebChromeClient != null
                && mIWebChromeClient.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Any other successful result is treated as an image. A data Uri is used when present;
        // otherwise a bitmap is taken from the "data" extra.
        if (resultCode == RESULT_OK && data != null) {
            final Uri imageUri = data.getData();
            if (imageUri != null) {
                handleImage(requestCode, imageUri);
            } else {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    handleImage(requestCode, bitmap);
                }
            }
        }
    }

    /**
     * Only REQUEST_CODE_CAPTURE_IMAGE uploads; other codes are ignored. Both overloads always return
     * true.
     */
    private boolean handleImage (int requestCode, Uri bmpURI) {
        // A null uri, or any request code other than capture, leads to no upload.
        if (bmpURI != null) {
            switch (requestCode) {
                case JSApiWebView.REQUEST_CODE_CAPTURE_IMAGE:
                    // 上传
                    if (mWebView != null) {
                        mWebView.uploadImage(bmpURI);
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private boolean handleImage (int requestCode, Bitmap bitmap) {
        // A bitmap that BitmapUtils reports as recycled is not uploaded.
        if (!BitmapUtils.isRecycled(bitmap)) {
            switch (requestCode) {
                case JSApiWebView.REQUEST_CODE_CAPTURE_IMAGE:
                    // 上传
                    if (mWebView != null) {
                        mWebView.uploadImage(bitmap);
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private void initWebView() {
        // Kept in a field so onActivityResult can reach it. Reaching progress 100 hides the
        // waiting indicator, and a title accepted by checkWebViewTitle replaces the app name set
        // on the bar in onPrepareView.
        mIWebChromeClient = new IWebView.IWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if(newProgress == 100){
                    hideWaitting();
                }

            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (IWebView.checkWebViewTitle(view, title)
                        && mNavigationBar != null ) {
                    mNavigationBar.setLeftLabel(title);
                }
            }
        };

        mWebView.setWebChromeClient(mIWebChromeClient);
        // Each override calls the BridgeWebViewClient method first, so the bridge keeps its own
        // handling.
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at every page start and hidden by onPageFinished or by progress reaching
                // 100, whichever comes first.
                showWaitting();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaitting();
                if (mWebView != null) {
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mWebView != null) {
                    // Any load error replaces the page with the bundled offline asset; from then
                    // on the reload button reloads that asset, not the failing url.
                    mWebView.loadUrl("file:///android_asset/html/offline/off_line.html");
                }
            }
        });
    }
}
