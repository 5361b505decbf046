/*
 * Handles a sound element's fetch result. With the URL list it starts
 * IMMsfCoreProxy.downloadToFile into the stored file path, handing over the inherited a and the
 * quality report.
 */
package com.tencent;

import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.imsdk.util.QualityReportHelper;

import java.util.List;

final class hj extends bh<TIMCallBack> {
    private String b;
    private QualityReportHelper c;

    hj(TIMSoundElem timSoundElem, TIMCallBack timCallBack,
            String filePath, QualityReportHelper qualityReport) {
        super(timCallBack);
        this.b = filePath;
        this.c = qualityReport;
    }

    @Override
    public final void a(int errCode, String errDesc) {
        this.a.onError(errCode, errDesc);
        // init runs before report so the sent report describes this failure; a is told of the
        // error first.
        c.init(errCode, errDesc);
        c.report();
    }

    @Override
    public final void a(List<String> urls) {
        IMMsfCoreProxy.get().downloadToFile(urls, b, this.a, c);
    }
}
