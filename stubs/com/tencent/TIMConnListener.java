/*
 * Stand-in for the Tencent IM SDK's TIMConnListener (com.tencent): connection to the IM service. The
 * in-process service connects on login. Written from the app's callers (IMSdkHelper).
 */
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
