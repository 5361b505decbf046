/*
 * Stand-in for the Tencent IM SDK's TIMLogLevel (com.tencent): the SDK log level (IMSdkHelper). Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMLogLevel {
    DEBUG
}
