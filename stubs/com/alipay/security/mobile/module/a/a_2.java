/*
 * Stand-in for the Alipay security SDK's client api interface that the first-commit b_2 implements:
 * the app list query, the device data report and the log upload. Written from b_2.
 */
package com.alipay.security.mobile.module.a;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

public interface a_2 {
    AppListResult a(String os, String userId, String token, String apdid);

    DeviceDataReportResult a(DeviceDataReportRequest request);

    boolean a(String log);
}
