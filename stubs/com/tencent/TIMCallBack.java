/*
 * Stand-in for the Tencent IM SDK's TIMCallBack (com.tencent): the result of a call without a value.
 * Written from the app's callers.
 */
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
