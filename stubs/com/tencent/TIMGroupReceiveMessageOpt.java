/*
 * Stand-in for the Tencent IM SDK's TIMGroupReceiveMessageOpt (com.tencent): how a member receives the group's messages (ReceiveAndNotify is the default). Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify, ReceiveNotNotify
}
