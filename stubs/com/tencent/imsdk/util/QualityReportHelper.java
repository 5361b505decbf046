/*
 * Stand-in for the Tencent IM SDK's quality report (com.tencent.imsdk.util.QualityReportHelper): one
 * report of a request's result, init(code, desc) then report(). With no quality service here, the report
 * goes to the log.
 */
package com.tencent.imsdk.util;

import com.tencent.imsdk.QLog;

public class QualityReportHelper {
    private static final String TAG = "imsdk.QualityReport";
    private int mCode;
    private String mDesc = "";
    private boolean mInited;

    public void init(int code, String desc) {
        mCode = code;
        mDesc = desc != null ? desc : "";
        mInited = true;
    }

    public void report() {
        if (!mInited) {
            return;
        }
        QLog.d(TAG, 1, "report code: " + mCode + " desc: " + mDesc);
        mInited = false;
    }
}
