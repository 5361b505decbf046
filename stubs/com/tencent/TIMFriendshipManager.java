/*
 * Stand-in for the Tencent IM SDK's TIMFriendshipManager (com.tencent): user profiles from the in-process
 * IM cloud. Results come on the main thread. Written for what IMProxy reads (own and strangers'
 * profiles).
 */
package com.tencent;

import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager sInstance = new TIMFriendshipManager();

    private TIMFriendshipManager() {
    }

    public static TIMFriendshipManager getInstance() {
        return sInstance;
    }

    /** 用户资料；未知的用户不在结果里 */
    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (TIMManager.getInstance().loginUser() == null) {
            TIMManager.getInstance().postError(cb, IMLocalServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMManager.getInstance().postValue(cb, IMLocalServer.profiles(identifiers));
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> cb) {
        String me = TIMManager.getInstance().loginUser();
        if (me == null) {
            TIMManager.getInstance().postError(cb, IMLocalServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMManager.getInstance().postValue(cb, IMLocalServer.profiles(java.util.Collections.singletonList(me)).get(0));
    }
}
