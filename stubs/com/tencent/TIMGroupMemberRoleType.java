/*
 * Stand-in for the Tencent IM SDK's TIMGroupMemberRoleType (com.tencent): the role of a group member. Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMGroupMemberRoleType {
    Normal, Owner
}
