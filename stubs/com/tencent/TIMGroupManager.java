/*
 * Stand-in for the Tencent IM SDK's TIMGroupManager (com.tencent): the logged-in user's group calls,
 * which change the groups kept by the in-process IM cloud (IMLocalServer). Joining needs no approval;
 * the group's members then get a Join tips, a quit a Quit tips. Results come on the main thread. Written
 * from the app's callers (GroupListAdapter, GroupInfoActivity) and what IMProxy reads (joined groups,
 * group info, members, own membership).
 */
package com.tencent;

import java.util.List;

public class TIMGroupManager {
    /** getGroupMembersV2 每页成员数 */
    public static final int MEMBER_PAGE_SIZE = 100;
    private static final TIMGroupManager sInstance = new TIMGroupManager();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return sInstance;
    }

    /**
     * The reason argument is not used in this stub and the join succeeds at once with no approval
     * step, while the real SDK sends the reason with a join request that the group may have to
     * approve.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        String me = TIMManager.getInstance().loginUser();
        TIMManager.getInstance().postResult(cb, me == null ? IMLocalServer.ERR_NOT_LOGGED_IN
                : IMLocalServer.joinGroup(me, groupId));
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        String me = TIMManager.getInstance().loginUser();
        TIMManager.getInstance().postResult(cb, me == null ? IMLocalServer.ERR_NOT_LOGGED_IN
                : IMLocalServer.quitGroup(me, groupId));
    }

    /** 设置 identifier 的群名片（自己或群主可设） */
    public void modifyGroupMemberInfoSetNameCard(String groupId, String identifier, String nameCard, TIMCallBack cb) {
        String me = TIMManager.getInstance().loginUser();
        TIMManager.getInstance().postResult(cb, me == null ? IMLocalServer.ERR_NOT_LOGGED_IN
                : IMLocalServer.setNameCard(me, groupId, identifier, nameCard));
    }

    /** 设置 identifier 的群成员自定义字段 key（自己或群主可设） */
    public void modifyGroupMemberInfoSetCustomInfo(String groupId, String identifier, String key, byte[] value,
                                                   TIMCallBack cb) {
        String me = TIMManager.getInstance().loginUser();
        TIMManager.getInstance().postResult(cb, me == null ? IMLocalServer.ERR_NOT_LOGGED_IN
                : IMLocalServer.setMemberCustom(me, groupId, identifier, key, value));
    }

    /** 当前用户已加入的群（云端） */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        String me = TIMManager.getInstance().loginUser();
        if (me == null) {
            TIMManager.getInstance().postError(cb, IMLocalServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMGroupBaseInfo> result = new java.util.ArrayList<>();
        for (TIMGroupCacheInfo joined : IMLocalServer.joinedGroups(me, null, null)) {
            result.add(new TIMGroupBaseInfo(joined.getGroupInfo().getGroupId()));
        }
        TIMManager.getInstance().postValue(cb, result);
    }

    /** 群资料；不存在的群不在结果里 */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        if (TIMManager.getInstance().loginUser() == null) {
            TIMManager.getInstance().postError(cb, IMLocalServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMManager.getInstance().postValue(cb, IMLocalServer.details(groupIds,
                TIMManager.getInstance().groupSettings().getGroupInfoOptions().getCustomTags()));
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        getGroupMembersV2(groupId, -1, cb, null);
    }

    /** 从 nextSeq 起取一页成员（首页 nextSeq 为 0） */
    public void getGroupMembersV2(String groupId, long nextSeq, TIMValueCallBack<TIMGroupMemberSuccV2> cb) {
        getGroupMembersV2(groupId, nextSeq, null, cb);
    }

    private void getGroupMembersV2(String groupId, long nextSeq, TIMValueCallBack<List<TIMGroupMemberInfo>> all,
                                   TIMValueCallBack<TIMGroupMemberSuccV2> page) {
        TIMValueCallBack<?> cb = all != null ? all : page;
        String me = TIMManager.getInstance().loginUser();
        if (me == null) {
            TIMManager.getInstance().postError(cb, IMLocalServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMGroupMemberInfo> members = IMLocalServer.members(me, groupId,
                TIMManager.getInstance().groupSettings().getMemberInfoOptions().getCustomTags());
        if (members == null) {
            int code = IMLocalServer.groupError(me, groupId);
            TIMManager.getInstance().postError(cb, code, IMLocalServer.describe(code));
            return;
        }
        if (all != null) {
            TIMManager.getInstance().postValue(all, members);
            return;
        }
        // In this stub nextSeq is an index into the full member list, clamped to 0..size, so
        // nextSeq 100 gives members 100 to 199; in the real SDK nextSeq is a cursor from the
        // server.
        int from = (int) Math.max(0, Math.min(nextSeq, members.size()));
        int to = Math.min(members.size(), from + MEMBER_PAGE_SIZE);
        TIMManager.getInstance().postValue(page, new TIMGroupMemberSuccV2(
                new java.util.ArrayList<>(members.subList(from, to))));
    }

    /** 当前用户在群里的资料 */
    public void getSelfInfo(String groupId, TIMValueCallBack<TIMGroupSelfInfo> cb) {
        String me = TIMManager.getInstance().loginUser();
        if (me == null) {
            TIMManager.getInstance().postError(cb, IMLocalServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMGroupSelfInfo info = IMLocalServer.selfInfo(me, groupId);
        if (info == null) {
            int code = IMLocalServer.groupError(me, groupId);
            TIMManager.getInstance().postError(cb, code, IMLocalServer.describe(code));
        } else {
            TIMManager.getInstance().postValue(cb, info);
        }
    }
}
