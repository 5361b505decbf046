/*
 * Stand-in for the Tencent IM SDK's TIMGroupTipsType (com.tencent): the kind of a group tips message to all members. Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMGroupTipsType {
    Join, Quit, Kick, ModifyGroupInfo
}
