/*
 * Keeps the signed-in user's IM state in one lazily created instance: the user id, the last
 * fetched self profile and a running unread total over joined groups. Most instance methods wrap
 * one Tencent IM SDK request and forward its result or error to a matching listener interface
 * declared at the end of the class. getJoinGroupListFromServer chains two requests, first the
 * joined-group list and then details for the requested ids that are joined. Static helpers choose
 * a group member's display name and avatar from member info and user profile with fallbacks, and
 * clearData resets the per-user fields on sign-out.
 */
package com.evtetec.smarthome.im;

import android.assist.Assert;
import android.util.Log;

import com.evtetec.smarthome.util.Utils;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupAssistant;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberSuccV2;
import com.tencent.TIMGroupSelfInfo;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IM 数据代理: 当前用户、未读总数, 以及群、群成员和用户资料的查询。
 * 回调都在主线程(SDK 的回调线程)上执行。
 */
public class IMProxy {
    private static final String TAG = "IMProxy";
    /** 群自定义字段: 热门群 */
    private static final String GROUP_CUSTOM_HOT = "hot";
    /** 群成员自定义字段: 头像 */
    private static final String MEMBER_CUSTOM_AVATAR = "avatar";
    /**
     * Decodes the custom fields, which the SDK returns as byte arrays, as UTF-8 text.
     */
    private static final Charset UTF_8 = Charset.forName("utf-8");

    /**
     * Created on the first getInstance call and kept for the process, so its state survives
     * sign-out unless clearData runs.
     */
    private static IMProxy instance = null;

    private String mMyUserId;
    /**
     * Set only when getSelfProfile succeeds; a failed fetch keeps the previous profile, and
     * clearData sets it back to null.
     */
    private TIMUserProfile mSelfProfile;
    /** 全部已加入群的未读消息总数 */
    private long mUnReadContactNum = 0;

    private IMProxy() {
    }

    /**
     * synchronized on the class so concurrent first calls cannot create two instances.
     */
    public static synchronized IMProxy getInstance() {
        if (instance == null) {
            instance = new IMProxy();
        }
        return instance;
    }

    public void setMyUserId(String userId) {
        mMyUserId = userId;
    }

    /**
     * userId 是否当前用户; 未设置用户时与 IM 登录用户比较
     */
    public boolean isSelf(String userId) {
        // An empty id is never the current user, even when no user id is known at all.
        if (Assert.isEmpty(userId)) {
            return false;
        }
        // The id set with setMyUserId wins; only when it is empty does the SDK's logged-in user
        // decide. Example: no id set and the SDK reports "u1", so isSelf("u1") is true.
        String myUserId = Assert.notEmpty(mMyUserId) ? mMyUserId : TIMManager.getInstance().getLoginUser();
        return userId.equals(myUserId);
    }

    /**
     * 拉取自己的资料
     */
    public void getSelfProfile() {
        TIMFriendshipManager.getInstance().getSelfProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "get self profile failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess(TIMUserProfile profile) {
                // Replaces the cached profile even when the SDK hands back null.
                mSelfProfile = profile;
                Log.d(TAG, "get self profile: " + (profile != null ? profile.getIdentifier() : null));
            }
        });
    }

    /**
     * 以全部已加入群会话的未读数重算未读总数
     */
    public void initUnreadMessageNum() {
        // The total is rebuilt from zero, so calling this twice gives the same number; groups with
        // 2 and 5 unread messages give 7.
        long total = 0;
        List<TIMGroupCacheInfo> groups = TIMGroupAssistant.getInstance().getGroups(null);
        if (groups != null) {
            for (TIMGroupCacheInfo group : groups) {
                // Null entries and entries without group info add nothing.
                if (group != null && group.getGroupInfo() != null) {
                    total += TIMManager.getInstance().getConversation(TIMConversationType.Group,
                            group.getGroupInfo().getGroupId()).getUnreadMessageNum();
                }
            }
        }
        mUnReadContactNum = total;
        Log.d(TAG, "unread message num: " + mUnReadContactNum);
    }

    /**
     * 未读总数减去 num, 不小于 0
     */
    public void minusUnReadContactNum(long num) {
        // Clamped at zero: a total of 3 minus 5 becomes 0 instead of -2.
        mUnReadContactNum = Math.max(0, mUnReadContactNum - num);
    }

    /**
     * 注销时清除当前用户的数据
     */
    public void clearData() {
        // Clears only this object's fields; SDK sessions and caches are not touched here.
        mMyUserId = null;
        mSelfProfile = null;
        mUnReadContactNum = 0;
    }

    /**
     * 本地缓存中已加入的群; 未加入或没有缓存时为 null
     */
    public TIMGroupCacheInfo getJoinGroupInfo(String groupId) {
        // An empty or null id returns null before any cache lookup.
        if (Assert.isEmpty(groupId)) {
            return null;
        }
        // The loop keeps only an entry whose own group id equals groupId, so no other group can be
        // returned; an empty or non-matching result gives null.
        List<TIMGroupCacheInfo> groups = TIMGroupAssistant.getInstance().getGroups(Collections.singletonList(groupId));
        if (Assert.notEmpty(groups)) {
            for (TIMGroupCacheInfo group : groups) {
                if (group != null && group.getGroupInfo() != null && groupId.equals(group.getGroupInfo().getGroupId())) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * 从服务器取 groupIds 中当前用户已加入的群的资料(按 groupIds 的顺序)
     */
    public void getJoinGroupListFromServer(final List<String> groupIds, final OnGetJoinGroupListFromServerCallBack callBack) {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "get join group list failed: " + code + " " + desc);
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> baseInfos) {
                // Ids of every group the user has joined, as the server reports them.
                Set<String> joined = new HashSet<>();
                if (baseInfos != null) {
                    for (TIMGroupBaseInfo info : baseInfos) {
                        joined.add(info.getGroupId());
                    }
                }
                List<String> joinedIds = new ArrayList<>();
                if (groupIds != null) {
                    // Keeps the caller's order and drops ids not joined or seen before: groupIds
                    // [a, b, a, c] with joined {a, c} gives [a, c].
                    for (String id : groupIds) {
                        if (joined.contains(id) && !joinedIds.contains(id)) {
                            joinedIds.add(id);
                        }
                    }
                }
                // With nothing to look up, the callback gets an empty list at once and no detail
                // request is sent.
                if (joinedIds.isEmpty()) {
                    callBack.onFunish(new ArrayList<TIMGroupDetailInfo>());
                    return;
                }
                // A failure here, like one in the list request, reaches callBack.onError with the
                // SDK's code.
                TIMGroupManager.getInstance().getGroupDetailInfo(joinedIds, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "get join group details failed: " + code + " " + desc);
                        callBack.onError(code, desc);
                    }

                    @Override
                    public void onSuccess(List<TIMGroupDetailInfo> detailInfos) {
                        callBack.onFunish(detailInfos);
                    }
                });
            }
        });
    }

    /**
     * 从服务器取 groupIds 中各群(未加入的群)的资料
     */
    public void getStrangerGroupListFromServer(List<String> groupIds, final OnGetGroupListFromServerCallBack callBack) {
        TIMGroupManager.getInstance().getGroupDetailInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "get group list failed: " + code + " " + desc);
                // This listener's onError takes only the description, so the error code is logged
                // but not passed on.
                callBack.onError(desc);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> detailInfos) {
                callBack.onFunish(detailInfos);
            }
        });
    }

    /**
     * 群自定义字段 hot 为 "1" 或 "true" 时为热门群
     */
    public boolean isHotGroup(TIMGroupDetailInfo groupDetailInfo) {
        if (groupDetailInfo == null || groupDetailInfo.getCustom() == null) {
            return false;
        }
        // A missing custom map, a missing hot key or an empty value all mean not hot.
        byte[] hot = groupDetailInfo.getCustom().get(GROUP_CUSTOM_HOT);
        if (hot == null || hot.length == 0) {
            return false;
        }
        // Trimmed before comparing, so " TRUE " counts as hot while "2" or "yes" does not.
        String value = new String(hot, UTF_8).trim();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * 头像地址解码(保存时经过 URL 编码); 空值为 ""
     */
    public static String decodeFaceUrl(String faceUrl) {
        return Utils.decodeUrl(faceUrl);
    }

    /**
     * 显示的用户名: 有昵称用昵称, 否则用用户ID
     */
    public String getDisplayUserName(String userId, String nickName) {
        // Empty counts like missing: nickName "" gives the user id.
        return Assert.notEmpty(nickName) ? nickName : userId;
    }

    /**
     * 群名片, 没有时依次用昵称、用户ID; 两个参数都可为 null
     */
    public static String getGroupMemberNameCard(TIMGroupMemberInfo memberInfo, TIMUserProfile userProfile) {
        // Tried in order: name card, nickname, member user id, profile identifier; with both
        // arguments null the result is "". Example: a member with no name card whose profile
        // nickname is "nick" shows "nick".
        if (memberInfo != null && Assert.notEmpty(memberInfo.getNameCard())) {
            return memberInfo.getNameCard();
        }
        if (userProfile != null && Assert.notEmpty(userProfile.getNickName())) {
            return userProfile.getNickName();
        }
        if (memberInfo != null && Assert.notEmpty(memberInfo.getUser())) {
            return memberInfo.getUser();
        }
        return userProfile != null && userProfile.getIdentifier() != null ? userProfile.getIdentifier() : "";
    }

    /**
     * 群成员头像: 群成员自定义字段 avatar, 没有时用用户资料的头像; 都没有为 ""
     */
    public static String getGroupMemberAvatar(TIMGroupMemberInfo memberInfo, TIMUserProfile userProfile) {
        String avatar = getMemberCustomAvatar(memberInfo);
        if (Assert.notEmpty(avatar)) {
            return avatar;
        }
        // The profile face URL is returned as stored, without passing through decodeFaceUrl.
        return userProfile != null && userProfile.getFaceUrl() != null ? userProfile.getFaceUrl() : "";
    }

    /**
     * 群成员资料是否已全(有群名片和头像), 不全时需从服务器取用户资料
     */
    public static boolean isFullGroupMemberInfo(TIMGroupMemberInfo memberInfo) {
        // Both parts are needed: a name card without a custom avatar, or the reverse, gives false,
        // and so does a null member.
        return memberInfo != null && Assert.notEmpty(memberInfo.getNameCard())
                && Assert.notEmpty(getMemberCustomAvatar(memberInfo));
    }

    private static String getMemberCustomAvatar(TIMGroupMemberInfo memberInfo) {
        if (memberInfo == null) {
            return null;
        }
        Map<String, byte[]> custom = memberInfo.getCustomInfo();
        byte[] avatar = custom != null ? custom.get(MEMBER_CUSTOM_AVATAR) : null;
        // An empty byte array counts as no avatar and gives null, so callers fall back to the
        // profile.
        return avatar != null && avatar.length > 0 ? new String(avatar, UTF_8) : null;
    }

    /**
     * 从服务器取用户资料
     */
    public void getStrangerListFromServer(List<String> userIds, final OnGetUserListFromServerCallBack callBack) {
        TIMFriendshipManager.getInstance().getUsersProfile(userIds, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "get users profile failed: " + code + " " + desc);
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> profiles) {
                // The callback takes an ArrayList, so the result is copied into one; a null result
                // becomes an empty list.
                callBack.onFunish(profiles != null ? new ArrayList<>(profiles) : new ArrayList<TIMUserProfile>());
            }
        });
    }

    /**
     * 从 nextSeq 起取一页群成员(首页为 0)
     */
    public void getGroupMembersInfo(String groupId, long nextSeq, final OnGetGroupMembersCallBackV2 callBack) {
        // Results and errors are passed through unchanged, with no logging.
        TIMGroupManager.getInstance().getGroupMembersV2(groupId, nextSeq, new TIMValueCallBack<TIMGroupMemberSuccV2>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(TIMGroupMemberSuccV2 groupMemberSuccV2) {
                callBack.onFunish(groupMemberSuccV2);
            }
        });
    }

    /**
     * 取全部群成员
     */
    public void getAllGroupMembersInfo(String groupId, final OnGetGroupMembersCallBack callBack) {
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> members) {
                callBack.onFunish(members);
            }
        });
    }

    /**
     * 自己在群中的资料
     */
    public void getGroupSelfInfo(String groupId, final OnGetGroupSelfInfoCallBack callBack) {
        TIMGroupManager.getInstance().getSelfInfo(groupId, new TIMValueCallBack<TIMGroupSelfInfo>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(TIMGroupSelfInfo selfInfo) {
                callBack.onFunish(selfInfo);
            }
        });
    }

    /**
     * 从服务器取群资料
     */
    public void getGroupDetailInfo(final String groupId, final OnGetGroupDetailInfoCallBack callBack) {
        // The single id is wrapped in a list, and only the first detail entry is used.
        TIMGroupManager.getInstance().getGroupDetailInfo(Collections.singletonList(groupId), new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> detailInfos) {
                if (Assert.notEmpty(detailInfos) && detailInfos.get(0) != null) {
                    callBack.onFunish(detailInfos.get(0));
                } else {
                    // An empty result or a null first entry becomes onError with code -1, so
                    // onFunish never receives a null group.
                    callBack.onError(-1, "group not found: " + groupId);
                }
            }
        });
    }

    public interface OnGetJoinGroupListFromServerCallBack {
        void onFunish(List<TIMGroupDetailInfo> detailInfos);

        void onError(int code, String msg);
    }

    /**
     * The only listener here whose onError carries no error code.
     */
    public interface OnGetGroupListFromServerCallBack {
        void onFunish(List<TIMGroupDetailInfo> detailInfos);

        void onError(String msg);
    }

    /**
     * From getStrangerListFromServer it always receives a fresh ArrayList, never null.
     */
    public interface OnGetUserListFromServerCallBack {
        void onFunish(ArrayList<TIMUserProfile> userProfiles);

        void onError(int code, String msg);
    }

    public interface OnGetGroupMembersCallBackV2 {
        void onFunish(TIMGroupMemberSuccV2 groupMemberSuccV2);

        void onError(int code, String msg);
    }

    public interface OnGetGroupMembersCallBack {
        void onFunish(List<TIMGroupMemberInfo> members);

        void onError(int code, String msg);
    }

    public interface OnGetGroupSelfInfoCallBack {
        void onFunish(TIMGroupSelfInfo groupSelfInfo);

        void onError(int code, String msg);
    }

    public interface OnGetGroupDetailInfoCallBack {
        void onFunish(TIMGroupDetailInfo groupDetailInfo);

        void onError(int code, String msg);
    }
}
