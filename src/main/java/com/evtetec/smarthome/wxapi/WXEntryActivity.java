/*
 * Receives callbacks from WeChat. The intent that opens this activity, or a later one delivered to
 * the running instance, is handed to WeiXinHelper, which reports back through onReq or onResp.
 * onResp turns the share result into a toast and a value under the session key "wechat_share_res",
 * which VisitorPassActivity reads on resume, and then closes the activity. The requests handled in
 * onReq are only logged.
 */
package com.evtetec.smarthome.wxapi;

import android.annotation.inject.SetOnClickListener;
import android.content.Intent;
import android.extend.view.module.ToastConsole;
import android.framework.E;
import android.log.Log;
import android.os.Bundle;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.Session;
import com.evtetec.smarthome.shell.MainManagerActivity;
import com.evtetec.smarthome.util.WeiXinHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

@SetOnClickListener({ R.id.ll_sel_contact, R.id.btn_share_wechat,
		R.id.btn_share_message })
public class WXEntryActivity extends MainManagerActivity implements
		IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wx_entry);
		WeiXinHelper.getInstance().createWXAPI(this);
		WeiXinHelper.getInstance().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// setIntent makes getIntent() return the newest intent after a redelivery.
			setIntent(intent);
			WeiXinHelper.getInstance().handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3:
			goToGetMsg();
			break;
		case 4:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResp(BaseResp resp) {
		// Stays 0 only when resp is null, and then no toast is shown.
		int result = 0;
		if (resp != null) {
			Log.i(TAG, "receive wechat response,response code="
					+ resp.errCode);
			// OK stores 2, which VisitorPassActivity.onResume treats as a successful share. Auth
			// denied and unrecognised codes store 1. Cancel leaves the stored value unchanged.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				Session.setAppSessionByKey("wechat_share_res", 2);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				Session.setAppSessionByKey("wechat_share_res", 1);
				break;
			default:
				result = R.string.errcode_unknown;
				Session.setAppSessionByKey("wechat_share_res", 1);
				break;
			}
			Log.i(TAG,
					"receive wechat response,parse msg = "
							+ ((result != 0) ? E.getString(result)
									: "null msg"));
			ToastConsole.show(result);
		}
		// Finishes even with a null response, so the user is back on the screen below this one.
		finish();
	}

	private void goToGetMsg() {
		Log.d(TAG, "goToGetMsg");
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		Log.d(TAG, "goToShowMsg");
	}

}
