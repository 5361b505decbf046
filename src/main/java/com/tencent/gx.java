/*
 * Receives the result of storage initialization and logs both outcomes through QLog.e at level 1.
 * On success it marks IMCoreWrapper ready; on failure it passes the code and description to the
 * inherited a when a is not null.
 */
package com.tencent;

import com.tencent.imsdk.QLog;

final class gx extends au {

    gx(TIMManager manager, TIMCallBack timCallBack) {
        super(timCallBack);
    }

    @Override
    public final void a() {
        QLog.e("imsdk.TIMManager", 1, "initStorage succ");
        // setReady(true) runs before onSuccess, so a success handler already sees the wrapper
        // ready.
        IMCoreWrapper.get().setReady(true);
        if (this.a != null) {
            this.a.onSuccess();
        }
    }

    @Override
    public final void a(int errCode, String errDesc) {
        QLog.e("imsdk.TIMManager", 1, "initStorage failed|code: " + errCode + " desc: " + errDesc);
        if (this.a != null) {
            this.a.onError(errCode, errDesc);
        }
    }
}
