/*
 * Stand-in for the Tencent IM SDK's TIMGroupSystemElemType (com.tencent): the kind of a group system message to one user. Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE, TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE, TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE, TIM_GROUP_SYSTEM_REVOKE_GROUP_TYPE
}
