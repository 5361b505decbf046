/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): a billing service. No payment can be made
 * here, so every order is answered unpaid (resultStatus 6001, the user did not complete the payment).
 * Written from the app's caller (JSApiWebView.alipay).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask";
    /** 用户未完成支付 */
    private static final String STATUS_UNPAID = "6001";

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * 支付订单（在子线程调用），返回 resultStatus={..};memo={..};result={..}
     */
    public String pay(String orderInfo, boolean showLoading) {
        Log.d(TAG, "pay from " + (mActivity == null ? "null" : mActivity.getClass().getSimpleName())
                + ", order length " + (orderInfo == null ? 0 : orderInfo.length()) + ": unpaid");
        return "resultStatus={" + STATUS_UNPAID + "};memo={payment not completed};result={}";
    }
}
