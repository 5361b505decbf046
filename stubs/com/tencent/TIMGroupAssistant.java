/*
 * Stand-in for the Tencent IM SDK's TIMGroupAssistant (com.tencent): the local cache of the groups the
 * user has joined, there once group info storage is enabled and a user's storage is open. Written from
 * the app's callers (MainActivity) and IMProxy's needs.
 */
package com.tencent;

import java.util.List;

public class TIMGroupAssistant {
    private static final TIMGroupAssistant sInstance = new TIMGroupAssistant();

    private TIMGroupAssistant() {
    }

    public static TIMGroupAssistant getInstance() {
        return sInstance;
    }

    /** 已加入的群（groupIds 为 null 时全部，否则只取其中的）；没有缓存时为 null */
    public List<TIMGroupCacheInfo> getGroups(List<String> groupIds) {
        TIMManager manager = TIMManager.getInstance();
        String viewer = manager.viewer();
        if (viewer == null || !manager.isGroupInfoStorageEnabled()) {
            return null;
        }
        return IMLocalServer.joinedGroups(viewer, groupIds,
                manager.groupSettings().getGroupInfoOptions().getCustomTags());
    }
}
