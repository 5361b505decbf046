/*
 * Adds a horizontal ProgressBar as a child of the web view and, in onCreate, installs a
 * WebChromeClient that feeds it the load progress. The bar shows while progress is below 100 and
 * disappears at 100. Setting another WebChromeClient after onCreate replaces this one, and the bar
 * then stops updating.
 */
package com.evtetec.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A web view with a thin progress bar on top, hidden once the page has loaded.
 */
public class ProgressWebView extends IWebView {

    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 10px high.
        progressbar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
        addView(progressbar);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Each new load that reports progress below 100 makes the bar visible again.
                progressbar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
                progressbar.setProgress(newProgress);
            }
        });
    }
}
