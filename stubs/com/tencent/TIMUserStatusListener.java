/*
 * Stand-in for the Tencent IM SDK's TIMUserStatusListener (com.tencent): the logged-in user is forced
 * offline or the signature expired. Written from the app's callers (IMSdkHelper).
 */
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
