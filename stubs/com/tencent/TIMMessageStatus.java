/*
 * Stand-in for the Tencent IM SDK's TIMMessageStatus (com.tencent): the state of a message. Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted
}
