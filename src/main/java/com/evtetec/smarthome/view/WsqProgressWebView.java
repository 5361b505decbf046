/*
 * Web view subclass that shows a thin horizontal progress bar and trims loaded pages by injecting
 * JavaScript. onCreate installs a chrome client and a view client. The chrome client drives the
 * bar from load progress and runs the page-trimming scripts as progress arrives, and the view
 * client runs them again when the page finishes. The chrome client also answers file-upload
 * requests by handing the callback to the hosting WsqFuncActivity and starting an image picker, so
 * the context must be that activity.
 */
package com.evtetec.smarthome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.log.Log;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evtetec.smarthome.shell.WsqFuncActivity;

@SuppressLint("SetJavaScriptEnabled")
public class WsqProgressWebView extends IWebView {

    private String TAG = "ProgressWebView";
    private ProgressBar progressbar;
    private Context context;
    private AttributeSet attrs;

    public WsqProgressWebView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.attrs = attrs;
        this.context = context;
        // Both constructors create the progress bar, which onProgressChanged uses.
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar spans the full width, is 10 pixels tall and is added as a child at construction.
        progressbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
        addView(progressbar);
    }
    
    public WsqProgressWebView(Context context) {
    	super(context);
        this.context = context;
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
        addView(progressbar);
    }


    /**
     * Only the two-argument constructor stores attrs; a view built with the one-argument
     * constructor returns null.
     */
    public AttributeSet getAttributeSet() {
    	return attrs;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Progress display and page trimming both depend on these two clients, which this class
    	// installs only here.
    	setWebChromeClient(new ProgWebChromeClient());
        setWebViewClient(new ProgWebViewClient());
    }


    private void removeTopBar(WebView view) {
        // Sets the first body element's class to pb and removes its first div.topBar child;
        // loading a javascript: url runs the script in the current page.
        String jsStr = "var b=document.querySelectorAll('body');if(b){b[0].className='pb';var t=b[0].querySelectorAll('div.topBar');if(t){b[0].removeChild(t[0])}}";
        view.loadUrl("javascript:"+jsStr);
    }

    private void removeAd(WebView view) {
        // Removes the first div.topicM inside the first div.warp.
        String remove_js = "var p=document.querySelectorAll('div.warp');if(p){var s=p[0].querySelectorAll('div.topicM');if(s){p[0].removeChild(s[0])}}";
        view.loadUrl("javascript:"+remove_js);
    }

    private void removeTopicItem(WebView view) {
        // Removes the first div.detail inside the first div.warp.
        String remove_js = "var p=document.querySelectorAll('div.warp');if(p){var s=p[0].querySelectorAll('div.detail');if(s){p[0].removeChild(s[0])}}";
        view.loadUrl("javascript:"+remove_js);
    }



    private class ProgWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error is only logged; the default handling still runs.
            Log.e("ProgressWebView.onReceivedError", "invoked: onReceivedError() - " + errorCode + ":" + description + " - " + failingUrl, new Object[0]);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "ad onPageFinished", new Object[0]);
            // Runs the topicM and detail removals once more after loading finishes; the top bar is
            // not touched here.
            removeAd(view);
            removeTopicItem(view);
        }


    }


    private class ProgWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false leaves alert handling to the WebView's default behaviour.
            return false;
        }

        /**
         * The three openFileChooser overloads share one body and ignore acceptType and capture.
         * Each stores the callback in the activity's mUploadMessage and starts a chooser for
         * images only, with FILECHOOSER_RESULTCODE as the request code. The cast throws
         * ClassCastException if context is not a WsqFuncActivity.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            ((WsqFuncActivity)context).mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            ((WsqFuncActivity)context).startActivityForResult(Intent.createChooser(i, "File Chooser"), WsqFuncActivity.FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            ((WsqFuncActivity)context).mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            ((WsqFuncActivity)context).startActivityForResult(Intent.createChooser(i, "File Chooser"), WsqFuncActivity.FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            ((WsqFuncActivity)context).mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            ((WsqFuncActivity)context).startActivityForResult(Intent.createChooser(i, "File Chooser"), WsqFuncActivity.FILECHOOSER_RESULTCODE);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
	        // At 100 the bar hides and all three removals run. Below 100 the bar reappears if it
	        // was hidden and shows the value, and the top bar and detail removals run again on
	        // each update, so they repeat throughout loading.
	        if(newProgress==100) {
	            progressbar.setVisibility(GONE);
                Log.d(TAG, "ad onProgressChanged", new Object[0]);
                removeAd(view);
                removeTopBar(view);
                removeTopicItem(view);
	        }
	        else {
                Log.d(TAG, "ad "+newProgress, new Object[0]);
	            if(progressbar.getVisibility()== GONE)
	                progressbar.setVisibility(VISIBLE);

	            progressbar.setProgress(newProgress);
                removeTopBar(view);
                removeTopicItem(view);
	        }
        }

    }

}
