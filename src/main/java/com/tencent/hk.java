/*
 * Handles a sound element's fetch result by downloading the listed URLs into memory through
 * IMMsfCoreProxy.downloadToBuff, with no file path. On error it calls onError on the inherited a,
 * then fills in and sends the quality report.
 */
package com.tencent;

import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.util.QualityReportHelper;

import java.util.List;

final class hk extends bh<TIMValueCallBack<byte[]>> {
    private QualityReportHelper b;

    hk(TIMSoundElem timSoundElem,
            TIMValueCallBack<byte[]> timCallBack, QualityReportHelper qualityReport) {
        super(timCallBack);
        this.b = qualityReport;
    }

    @Override
    public final void a(int errCode, String errDesc) {
        this.a.onError(errCode, errDesc);
        b.init(errCode, errDesc);
        b.report();
    }

    @Override
    public final void a(List<String> urls) {
        IMMsfCoreProxy.get().downloadToBuff(urls, this.a, b);
    }
}
