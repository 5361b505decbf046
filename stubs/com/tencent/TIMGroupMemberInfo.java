/*
 * Stand-in for the Tencent IM SDK's TIMGroupMemberInfo (com.tencent): one member of a group at the time
 * it was read. getCustomInfo holds the member's custom fields named in the member settings' custom tags
 * (the app keeps "avatar" there). Written from the app's callers (GroupInfoActivity, GroupMemberInfo,
 * IMProxy's needs).
 */
package com.tencent;

import java.util.Collections;
import java.util.Map;

public class TIMGroupMemberInfo {
    private final String mUser;
    private final TIMGroupMemberRoleType mRole;
    private final String mNameCard;
    private final Map<String, byte[]> mCustomInfo;

    TIMGroupMemberInfo(String user, TIMGroupMemberRoleType role, String nameCard, Map<String, byte[]> customInfo) {
        mUser = user;
        mRole = role;
        mNameCard = nameCard;
        mCustomInfo = Collections.unmodifiableMap(customInfo);
    }

    public String getUser() {
        return mUser;
    }

    public TIMGroupMemberRoleType getRole() {
        return mRole;
    }

    public String getNameCard() {
        return mNameCard;
    }

    public Map<String, byte[]> getCustomInfo() {
        return mCustomInfo;
    }
}
