/*
 * Stand-in for the Tencent IM SDK's TIMConversationType (com.tencent): the type of a conversation, one to one or a group. Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMConversationType {
    C2C, Group
}
