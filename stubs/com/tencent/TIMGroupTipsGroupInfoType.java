/*
 * Stand-in for the Tencent IM SDK's TIMGroupTipsGroupInfoType (com.tencent): which group field a ModifyGroupInfo tips changed. Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMGroupTipsGroupInfoType {
    ModifyName, ModifyIntroduction, ModifyNotification, ModifyFaceUrl
}
