/*
 * Stand-in for the Tencent IM SDK's TIMValueCallBack (com.tencent): the result of a call with a value.
 * Written from the app's callers.
 */
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
