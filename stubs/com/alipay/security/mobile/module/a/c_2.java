/*
 * Stand-in for the Alipay security SDK's report thread that b_2 starts: it sends the device data through
 * b_2's report service and leaves the result in b_2.g, where b_2 waits for it. Written from b_2.
 */
package com.alipay.security.mobile.module.a;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

final class c_2 implements Runnable {
    private final b_2 a;
    private final DeviceDataReportRequest b;

    c_2(b_2 client, DeviceDataReportRequest request) {
        this.a = client;
        this.b = request;
    }

    @Override
    public void run() {
        try {
            DeviceDataReportResult result = a.d_4.reportData(b);
            b_2.g = result != null ? result : new DeviceDataReportResult();
        } catch (Throwable e) {
            com.alipay.security.mobile.module.commonutils.d.a(e);
            // A failed call still ends b_2's wait, with a result whose success is false.
            b_2.g = new DeviceDataReportResult();
        }
    }
}
