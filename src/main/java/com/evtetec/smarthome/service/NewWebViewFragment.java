/*
 * Hosts a web page inside a fragment with a navigation bar whose back, refresh and close buttons
 * drive the web view. On creation it reads the page URL and a view-mode flag from the arguments,
 * then in onPrepareView wires the bar and calls initWebView before loading the URL. The chrome and
 * page clients it installs in initWebView feed back into the bar: page start and finish toggle the
 * refresh spinner through showWaitting and hideWaitting, and titles and history update the left
 * label and back icon. The fragment also registers itself with the page's JavaScript and passes
 * picked or captured images back to the web view.
 */
package com.evtetec.smarthome.service;

import android.annotation.inject.FindView;
import android.app.Activity;
import android.assist.Assert;
import android.content.Intent;
import android.extend.view.ViewUtils;
import android.extend.view.module.BitmapUtils;
import android.framework.module.VersionUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.jsapi.JSApiWebView;
import com.evtetec.smarthome.jsapi.jsbridge.BridgeWebViewClient;
import com.evtetec.smarthome.view.IWebView;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.NavigationFragment;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.lang.ref.SoftReference;

public class NewWebViewFragment extends NavigationFragment {

    private static final String TAG = NewWebViewFragment.class.getSimpleName();

    /**
     * Argument key under which callers pass the view-mode flags; onPrepareData falls back to
     * SHOW_NAVIGATION_BAR when it is absent.
     */
    public static final String TAG_MODE_VIEW = "__view_mode";

    public static final int MODE_FLUSHBONADING = 1;

    /**
     * Equals 2, so it occupies a separate bit from MODE_FLUSHBONADING (1).
     */
    public static final int SHOW_NAVIGATION_BAR = 1 << 1;

    private String url;

    private int mViewMode;

    @FindView(R.id.web_view)
    private IWebView mWebView;

    private IWebView.IWebChromeClient mIWebChromeClient;

    /**
     * Text that, when found inside a page title, makes onReceivedTitle request a token refresh.
     */
    private String mTitleTokenExpiration;

    /**
     * Guard flag that makes showWaitting and hideWaitting no-ops when the spinner is already in
     * the requested state.
     */
    private boolean mIsShowLoading;

    private Animation mIBRefreshAnimation;

    private SoftReference<Bitmap> bmpRef;

    private IWXAPIEventHandler mIWXAPIEventHandler = new IWXAPIEventHandler() {

        @Override
        public void onReq(BaseReq req) {
        }

        @Override
        public void onResp(BaseResp resp) {
            // 5: pay response
            if (resp.getType() == 5) {
                // Formats the response's errCode into the pay_result_callback_msg string and hands
                // it to the web view, so the page receives the payment outcome.
                mWebView.doCallBack(android.framework.E.getString(R.string.pay_result_callback_msg,
                        new Object[]{String.valueOf(resp.errCode)}));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
        url = getArgumentValueForString("url", "");
        // With no mode argument the bar is shown; MODE_FLUSHBONADING alone gives a mode without
        // the bar flag.
        mViewMode = getArgumentValue(TAG_MODE_VIEW, SHOW_NAVIGATION_BAR);
        mTitleTokenExpiration = android.framework.E.getString(R.string.title_token_expiration);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.act_vis_web, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here because it needs the attached activity; before this the spinner animation is
        // null.
        mIBRefreshAnimation = AnimationUtils.loadAnimation(getAttachedActivity(), R.anim.progress);
    }

    @Override
    public void onPrepareView() throws Exception {
        super.onPrepareView();

        final NavigationBar mNativeNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        // The bar from the layout becomes the shared mNavigationBar only when the mode carries
        // SHOW_NAVIGATION_BAR; otherwise the layout's bar is hidden.
        if (Assert.as(mViewMode, SHOW_NAVIGATION_BAR)) {
            mNavigationBar = mNativeNavigationBar;
        } else {
            ViewUtils.gone(mNativeNavigationBar);
        }

        if (mNavigationBar != null) {
            if (Assert.as(mViewMode, SHOW_NAVIGATION_BAR)) {
                mNavigationBar.setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLeftClicked(v);
                    }
                });

                mNavigationBar.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRightClicked(v);
                    }
                });

                mNavigationBar.setOnRightSecondClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRightSecondClicked(v);
                    }
                });
            } else {
                // Reached when the mode lacks the bar flag but a bar was already supplied from
                // elsewhere: its back icon and second right button are hidden instead of wired.
                hideLeftIcon();
                hideRightSecondLayout();
            }
        }

        // The clients and the JavaScript bridge must be installed before loadUrl, or the first
        // page's start, progress and title events would not reach the bar.
        initWebView();

        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Destroys the web view with the fragment so the page stops running after the screen
            // goes away.
            mWebView.destroy();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean r;
        // Back key walks the web history first; only when there is no earlier page does the
        // superclass handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            r = true;
        } else {
            r = super.onKeyUp(keyCode, event);
        }
        return r;
    }

    @Override
    public void finish() {
        // In MODE_FLUSHBONADING finish does nothing, so the hosting activity stays open; in any
        // other mode it closes the attached activity.
        if (Assert.as(mViewMode, MODE_FLUSHBONADING)) {
        } else if (getAttachedActivity() != null) {
            getAttachedActivity().finish();
        }
    }

    public ValueCallback<Uri> mUploadMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chrome client gets the first chance at every result; if it reports the result as
        // consumed, the image handling below is skipped.
        if (mIWebChromeClient != null && mIWebChromeClient.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            // A returned URI is preferred; otherwise the bitmap is taken from the extras' "data"
            // parcelable, where an image-capture intent without an output URI places its
            // thumbnail.
            Uri bitmapURI = data.getData();
            if (bitmapURI != null) {
                handleImage(requestCode, bitmapURI);
            } else {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
                    handleImage(requestCode, bitmap);
                }
            }
        }
    }

    /**
     * Only REQUEST_CODE_CAPTURE_IMAGE uploads the image; other codes are reported as handled
     * without doing anything.
     */
    private boolean handleImage(int requestCode, Uri bitmapURI) {
        boolean handled = true;
        if (bitmapURI != null) {
            switch (requestCode) {
                case JSApiWebView.REQUEST_CODE_CAPTURE_IMAGE:
                    if (mWebView != null) {
                        mWebView.uploadImage(bitmapURI);
                    }
                    break;

                default:
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    private boolean handleImage(int requestCode, Bitmap bitmap) {
        boolean handled = true;
        if (!BitmapUtils.isRecycled(bitmap)) {
            switch (requestCode) {
                case JSApiWebView.REQUEST_CODE_CAPTURE_IMAGE:
                    if (mWebView != null) {
                        mWebView.uploadImage(bitmap);
                    }
                    break;

                default:
                    handled = true;
                    break;
            }
        }
        return handled;
    }

    @Override
    public void onPrepareNavigationBar() {
        // Rebuilds the bar's icons and title; the second right button starts hidden.
        super.onPrepareNavigationBar();

        setRightIcon(R.drawable.wifi_ding_shuaxin);
        setRightSecondIcon(R.drawable.btn_top_cross);
        setLeftIcon(R.drawable.icon_top_return_normal);

        hideRightSecondLayout();

        String title = "";
        if (mWebView != null) {
            // The page title is used when present; if it is empty or the web view is missing, the
            // main_navigation_resident string is shown.
            title = mWebView.getTitle();
        }

        if (!Assert.notEmpty(title)) {
            title = android.framework.E.getString(R.string.main_navigation_resident);
        }
        setLeftLabel(title);
        setLeftIcon();

        // If a load is already flagged, the refresh animation is restarted on the rebuilt bar so
        // the spinner matches the loading state.
        if (isWaitting()) {
            startRightAnimation(mIBRefreshAnimation);
        }
    }


    @Override
    protected void hideLeftIcon() {
        super.hideLeftIcon();

        // Hiding the back icon also restores the label kept in the inherited mLastTitle, if there
        // is one.
        if (Assert.notEmpty(mLastTitle)) {
            setLeftLabel(mLastTitle);
        }

    }

    @Override
    public void onLeftClicked(View v) {
        super.onLeftClicked(v);
        if (mWebView != null) {
            // Stops any load in progress before navigating, so a pending page cannot finish on top
            // of the back step; with no earlier page the screen is finished through finish().
            mWebView.stopLoading();

            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }


    @Override
    public void onRightClicked(View v) {
        super.onRightClicked(v);

        if (mWebView != null) {
            // Refresh button: stops the current load and reloads the same page.
            mWebView.stopLoading();
            mWebView.reload();
        }
    }

    @Override
    public void onRightSecondClicked(View v) {
        super.onRightSecondClicked(v);
        // The second right button only stops loading in MODE_FLUSHBONADING and closes the screen
        // in every other mode, mirroring finish().
        if (Assert.as(mViewMode, MODE_FLUSHBONADING)) {
            if (mWebView != null) {
                mWebView.stopLoading();
            }
        } else {
            finish();
        }
    }

    @Override
    public void hideWaitting() {
        // Can be called twice per load, once at progress 100 and again in onPageFinished; the flag
        // turns the second call into a no-op.
        if (mIsShowLoading) {
            clearRightAnimation();
            if (mIBRefreshAnimation != null) {
                mIBRefreshAnimation.cancel();
            }
            mIsShowLoading = false;
        }
    }

    @Override
    public void showWaitting() {
        if (!mIsShowLoading) {
            startRightAnimation(mIBRefreshAnimation);
            mIsShowLoading = true;
        }
    }

    @Override
    public boolean isWaitting() {
        return mIsShowLoading;
    }

    @JavascriptInterface
    public String getAppVersion() {
        return VersionUtils.getAppVersionName();
    }

    private void initWebView() {
        // Registers the whole fragment object, but on the platform only methods annotated with
        // @JavascriptInterface, such as getAppVersion, are callable from the page.
        mWebView.addJavascriptInterface(this, "JSBridge");

        mIWebChromeClient = new IWebView.IWebChromeClient(this) {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    hideWaitting();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles are processed only when a non-empty URL was passed in;
                // IWebView.checkWebViewTitle decides whether the title replaces the left label.
                if (Assert.notEmpty(NewWebViewFragment.this.url)) {
                    setLeftIcon();
                    if (IWebView.checkWebViewTitle(view, title)) {
                        setLeftLabel(title);
                    }

                    // A title containing the token-expiration text triggers
                    // AppClientService.refreshToken(true).
                    if (Assert.notEmpty(title) && title.contains(mTitleTokenExpiration)) {
                        AppClientService.refreshToken(true);
                    }
                }
            }
        };
        mWebView.setWebChromeClient(mIWebChromeClient);

        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showWaitting();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaitting();
                setLeftIcon();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any load error replaces the page with the bundled offline page from the app's
                // assets.
                if (NewWebViewFragment.this.mWebView != null) {
                    NewWebViewFragment.this.mWebView.loadUrl("file:///android_asset/html/offline/off_line.html");
                }
            }

        });
    }

    /**
     * Shows the back icon only while the web view has history to go back to; it is called on each
     * title and page finish so the icon follows navigation.
     */
    private void setLeftIcon() {
        if (mWebView != null && mWebView.canGoBack()) {
            showLeftIcon();
        } else {
            hideLeftIcon();
        }
    }
}
