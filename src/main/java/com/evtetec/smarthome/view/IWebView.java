/*
 * Extends the JS API web view so that http and https URLs pass through URLProvider.setToken and
 * then, when they carry no "ticket" parameter, wait for a service ticket fetched on a background
 * task before loading, while other URLs load directly. Each constructor's onCreate registers the
 * view on the event bus under "__APP_CLIENT_ACTION", and destroy unregisters it; a REFRESH_TOKEN
 * action sends the current URL through the same loading path again. Back navigation from the
 * bundled offline page moves two history entries at a time. The nested chrome client shows script
 * alerts and confirms in the app's own dialogs and passes file-chooser results from the host
 * activity back to the page.
 */
package com.evtetec.smarthome.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.bus.ThreadMode;
import android.bus.annotation.EventSubscribe;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.framework.E;
import android.framework.IRuntime;
import android.log.Log;
import android.net.Uri;
import android.network.NetUtils;
import android.network.http.SSOEntity;
import android.network.http.TokenUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.AppClientService;
import com.evtetec.smarthome.jsapi.JSApiWebView;
import com.evtetec.smarthome.util.URLProvider;

import java.util.Map;

public class IWebView extends JSApiWebView {

	private static final String TAG = "IWebView";

	/**
	 * {@link #canGoBackOrForward(int)}
	 * 
	 * <p>
	 * "file:///android_asset/html/offline/off_line.html"
	 * <p>
	 * h5's error page
	 */
	public static final String ERROR_PAGE = "file:///android_asset/html/offline/off_line.html";

	/**
	 * {@link #goBackOrForward(int)}
	 * <p>
	 * Indicate user can go back by navigate to {@link #ERROR_PAGE}
	 */
	public static final int STEP_CAN_GO_BACK_BY_ERROR_PAGE = -2;

	/**
	 * Runs on the main thread because of the subscription's thread mode. Action values other than
	 * REFRESH_TOKEN are ignored.
	 */
	private final OnEBArrivedListener mEBArrivedListener = new OnEBArrivedListener() {

		@EventSubscribe(tmode = ThreadMode.MainThread)
		public void onTokenChanged(AppClientService.AppClientAction action) {
			if (action == AppClientService.AppClientAction.REFRESH_TOKEN) {
				restart();
			}
		}
	};

	/**
	 * Taken from getSettings in every constructor before onCreate runs, because onCreate applies
	 * its configuration through this field.
	 */
	private final WebSettings mWebSettings;

	/**
	 * Check whether the {@link WebView}'s url doesn't end with the input title.
	 * 
	 * @param webView
	 *            {@link WebView}
	 * @param title
	 *            input title
	 * @return true if url and title are not empty and the url doesn't end
	 *         with the title.
	 */
	public static boolean checkWebViewTitle(WebView webView, String title) {
		boolean result = false;

		if (webView != null) {
			final String url = webView.getUrl();
			if (Assert.notEmpty(url) && Assert.notEmpty(title)) {
				result = !url.endsWith(title);
			} else {
				result = false;
			}
		}

		return result;
	}

	public IWebView(Context context) {
		super(context);
		mWebSettings = getSettings();

		onCreate();
	}

	public IWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebSettings = getSettings();

		onCreate();
	}

	public IWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mWebSettings = getSettings();

		onCreate();
	}

	public void onCreate() {
		// Balanced by the unregister call in destroy. Calling onCreate again registers the same
		// listener again.
		EventBusUtils.register("__APP_CLIENT_ACTION", mEBArrivedListener);

		// Remove JavaScript interface existed from Google AOSP Bug.
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");

		// Hide scroll bar.
		setScrollBarStyle(IWebView.SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// Requests focus for this view as soon as it is created.
		requestFocus();

		// setSavePassword and setRenderPriority are deprecated from API 18, so they are only
		// applied on older versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			mWebSettings.setSavePassword(false);
			mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		}

		mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebSettings.setUseWideViewPort(false);
		mWebSettings.setLoadWithOverviewMode(false);
		mWebSettings.setDefaultTextEncodingName("utf-8");
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setSupportZoom(false);
		mWebSettings.setLoadsImagesAutomatically(true);
	}

	public void setJavaScriptEnabled(boolean flag) {
		if (mWebSettings != null) {
			mWebSettings.setJavaScriptEnabled(flag);
		}
	}

	@Override
	public void loadUrl(String url) {
		// URLUtil.isNetworkUrl accepts only http and https, so file, asset and javascript URLs
		// skip the token and ticket steps. For network URLs the load can start later, after this
		// call has returned.
		if (URLUtil.isNetworkUrl(url)) {
			final String desURL = URLProvider.setToken(url);
			loadUrlWithCAS(desURL, null);
		} else {
			loadUrlBySuper(url);
		}
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		// Same split as the single-argument loadUrl, with the headers carried through to whichever
		// load finally runs.
		if (URLUtil.isNetworkUrl(url)) {
			final String desURL = URLProvider.setToken(url);
			loadUrlWithCAS(desURL, additionalHttpHeaders);
		} else {
			loadUrlBySuper(url, additionalHttpHeaders);
		}
	}

	@Override
	public void reload() {
		super.reload();
	}

	public void restart() {
		// Goes through the overridden loadUrl, not reload, so a network URL is passed to
		// URLProvider.setToken and the ticket check again.
		loadUrl(getUrl());
	}

	@Override
	public void stopLoading() {
		super.stopLoading();
	}

	/**
	 * Load url by super.
	 * 
	 * @param url
	 */
	public void loadUrlBySuper(String url) {
		// A null or empty URL is dropped without loading anything.
		if (Assert.notEmpty(url)) {
			try {
				super.loadUrl(url);
			} catch (Throwable t) {
				// A failure inside the platform load is passed to Log.d and not rethrown, so
				// callers never see it.
				Log.d(t);
			}

			if (URLUtil.isNetworkUrl(url)) {
				Log.v(TAG, "NN: [WEB]: %s", url);
			}
		}
	}

	/**
	 * Load url by super.
	 * 
	 * @param url
	 * @param additionalHttpHeaders
	 */
	public void loadUrlBySuper(String url, Map<String, String> additionalHttpHeaders) {
		// Unlike the single-argument version, this does not catch exceptions from the platform
		// load or log the URL.
		if (Assert.notEmpty(url)) {
			super.loadUrl(url, additionalHttpHeaders);
		}
	}

	@Override
	public boolean canGoBack() {
		boolean result = false;

		final String url = getUrl();
		// startsWith also matches the offline page when a query or fragment follows it. From that
		// page, back is available only if an entry exists two steps back: with history [A, B,
		// offline], this checks for A.
		if (Assert.notEmpty(url) && url.startsWith(ERROR_PAGE)) {
			result = canGoBackOrForward(STEP_CAN_GO_BACK_BY_ERROR_PAGE);
		} else {
			result = super.canGoBack();
		}

		return result;
	}

	@Override
	public void goBack() {
		final String url = getUrl();
		// If the two-step jump is not possible from the offline page, this falls through to the
		// usual single step back.
		if (Assert.notEmpty(url) && url.startsWith(ERROR_PAGE)
				&& canGoBackOrForward(STEP_CAN_GO_BACK_BY_ERROR_PAGE)) {
			goBackOrForward(STEP_CAN_GO_BACK_BY_ERROR_PAGE);
		} else {
			super.goBack();
		}
	}

	@Override
	public void destroy() {
		// Tears the view down first, then detaches its children, and last stops receiving token
		// events so the listener no longer restarts a destroyed view.
		super.destroy();

		removeAllViews();

		EventBusUtils.unregister("__APP_CLIENT_ACTION", mEBArrivedListener);
	}

	/**
	 * Load url with CAS.
	 * 
	 * @param url
	 * @param additionalHttpHeaders
	 */
	private void loadUrlWithCAS(final String url, final Map<String, String> additionalHttpHeaders) {
		// The URL has already been through URLProvider.setToken, and it is checked again here
		// because this method receives it directly.
		if (URLUtil.isNetworkUrl(url)) {
			// With no ticket yet, TokenUtils.handleServiceTicket runs off the main thread and the
			// load waits for its result. A URL that already has a ticket loads at once.
			if (!NetUtils.hasKey(url, "ticket")) {
				new AsyncTask<Void, Void, SSOEntity>() {

					@Override
					protected SSOEntity doInBackground(Void... params) {
						return TokenUtils.handleServiceTicket(url);
					}

					@Override
					protected void onPostExecute(SSOEntity result) {
						super.onPostExecute(result);

						// When the ticket result fails Assert.check, nothing is loaded and the
						// page stays as it was. Otherwise result.st is set as the "ticket"
						// parameter.
						if (Assert.notEmpty(url) && Assert.check(result)) {
							final String desURL = NetUtils.setKVToURL(url, "ticket", result.st);
							if (additionalHttpHeaders == null) {
								loadUrlBySuper(desURL);
							} else {
								loadUrlBySuper(desURL, additionalHttpHeaders);
							}
						}
					}
				}.execute();
			} else if (additionalHttpHeaders == null) {
				loadUrlBySuper(url);
			} else {
				loadUrlBySuper(url, additionalHttpHeaders);
			}
		}
	}

	/**
	 * WebView chrome's client.
	 */
	public static class IWebChromeClient extends WebChromeClient {

		/**
		 * File chooser's result code.
		 */
		private static final int RESULT_CODE_FILE_CHOOSER = 10101;

		/**
		 * Activity hold
		 */
		private final Activity mActivity;

		/**
		 * Holds the page's pending upload callback between launching the chooser and the host
		 * activity's result. It is cleared once a value has been delivered.
		 */
		private ValueCallback<Uri> mUploadMessage;

		public IWebChromeClient(Activity activity) {
			super();

			mActivity = activity;
		}

		/**
		 * The activity is read once, when the client is constructed.
		 */
		public IWebChromeClient(Fragment fragment) {
			super();

			mActivity = fragment.getActivity();
		}

		/**
		 * Overridden with an empty body, so progress changes are not passed on to the base client.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult jsResult) {
			boolean result = false;
			// The custom dialog is used only while the activity is not finishing. Otherwise
			// handling falls back to the base client.
			if (!IRuntime.isFinishing(mActivity)) {
				final View dialogView = E.inflate(R.layout.dialog_alert);
				TextView tv = (TextView) dialogView.findViewById(R.id.tv_content);
				tv.setText(message);

				final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setView(dialogView).create();
				// Dismissing with back still confirms the result, so the page script resumes in
				// every case.
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (jsResult != null) {
							jsResult.confirm();
						}
					}
				});
				alertDialog.show();

				// The listener is attached after show() and works on the dialog view that is
				// already displayed.
				dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (jsResult != null) {
							jsResult.confirm();
						}
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
					}
				});
				// Returning true tells the WebView the alert is handled here and that jsResult
				// will be answered by one of the listeners above.
				result = true;
			}
			if (!result) {
				result = super.onJsAlert(view, url, message, jsResult);
			}
			return result;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
			boolean result = false;
			if (!IRuntime.isFinishing(mActivity)) {
				final View dialogView = E.inflate(R.layout.dialog_confirm);
				TextView tv = (TextView) dialogView.findViewById(R.id.tv_content);
				tv.setText(message);

				final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setView(dialogView).create();
				// Cancelling with back counts as a negative answer, so window.confirm returns
				// false.
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (jsResult != null) {
							jsResult.cancel();
						}
					}
				});
				alertDialog.show();

				dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (jsResult != null) {
							jsResult.cancel();
						}
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
					}
				});

				// Only this button makes the page receive true.
				dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (jsResult != null) {
							jsResult.confirm();
						}
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
					}
				});

				result = true;
			}
			if (!result) {
				result = super.onJsAlert(view, url, message, jsResult);
			}
			return result;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		/**
		 * Call onActivityResult to complete upload procedure.
		 * 
		 * @param requestCode
		 * @param resultCode
		 * @param data
		 */
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			boolean result = false;

			// Only the chooser request code is handled, and only while a callback is pending. A
			// false return lets the host activity treat the result itself.
			if (requestCode == RESULT_CODE_FILE_CHOOSER && mUploadMessage != null) {
				if (resultCode == Activity.RESULT_OK && data != null) {
					mUploadMessage.onReceiveValue(data.getData());
				} else {
					mUploadMessage.onReceiveValue(null);
				}
				// Cleared so the callback is answered once. A cancelled or empty result delivers
				// null, which also ends the page's pending request.
				mUploadMessage = null;
				result = true;
			}
			return result;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// When the activity is finishing, the callback is not stored and no chooser is
			// launched.
			if (!IRuntime.isFinishing(mActivity)) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				// This overload offers any file type, and acceptType does not change the intent.
				i.setType("*/*");
				mActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), RESULT_CODE_FILE_CHOOSER);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (!IRuntime.isFinishing(mActivity)) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// The acceptType and capture arguments are not used here, and the chooser is
				// limited to images.
				intent.setType("image/*");
				mActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), RESULT_CODE_FILE_CHOOSER);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			if (!IRuntime.isFinishing(mActivity)) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				mActivity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), RESULT_CODE_FILE_CHOOSER);
			}
		}
	}
}
