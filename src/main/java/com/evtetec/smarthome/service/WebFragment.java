/*
 * Shows a web page in a fragment under a navigation bar whose left button closes the hosting
 * activity. onPrepareView depends on the url and serviceName fields that onPrepareData reads from
 * the fragment arguments, so onPrepareData must run first. The back key steps back through the web
 * view's history before the key is reported as unhandled.
 */
package com.evtetec.smarthome.service;

import android.annotation.inject.FindView;
import android.assist.Assert;
import android.content.Context;
import android.framework.fragment.AttachFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.context.App;
import com.evtetec.smarthome.view.NavigationBar;
import com.evtetec.smarthome.view.ProgressWebView;

public class WebFragment extends AttachFragment implements View.OnClickListener
{
	@FindView(R.id.common_title)
	private NavigationBar mNavigationBar;
	@FindView(R.id.web_wsq)
	private ProgressWebView webView;
	private String url;
	private String serviceName;
	private App selfApp;
	private Context ctx;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		selfApp = (App) getActivity().getApplication();
		ctx = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_web, container, false);
		return view;
	}

	@Override
	public void onPrepareData(@NonNull Bundle extraBundle,
			boolean fromInstanceState) throws Exception
	{
		super.onPrepareData(extraBundle, fromInstanceState);
		Bundle bundle = getArguments();
		url = bundle.getString("url");
		serviceName = bundle.getString("serviceName");
	}

	@Override
	public void onPrepareView() throws Exception
	{
		super.onPrepareView();
		// An empty or missing service name hides the bar with INVISIBLE, so it still takes up its
		// layout space. The icon and click listener below are set in both cases.
		if(Assert.notEmpty(serviceName)){
			mNavigationBar.setLeftLabel(serviceName);
		}else{
			mNavigationBar.setVisibility(View.INVISIBLE);
		}
		mNavigationBar.setLeftIcon(R.drawable.icon_top_return_normal);
		mNavigationBar.setOnLeftClickListener(this);
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Returns true only for the back key when the web view has a page to go back to. Any other
		// key, or back on the first page, returns false so the caller can handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		// Only the bar's left button is handled, and it finishes the whole activity rather than
		// just this fragment.
		switch (v.getId())
		{
			case R.id.btn_left:
				getActivity().finish();
				break;
		}
		
	}
}
