/*
 * Stand-in for the Tencent IM SDK's TIMOfflinePushListener (com.tencent): a message for the user last
 * logged in on this device arrived while nobody is logged in. Written from the app's callers (App).
 */
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
