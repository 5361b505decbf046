/*
 * Stand-in for the Tencent IM SDK's TIMConversation (com.tencent): a group or one-to-one conversation as
 * the logged-in user sees it. Messages are kept in the in-process IM cloud (IMLocalServer): sending
 * stores the message and delivers it to the other members' message listeners; reads give the newest
 * first. Results come on the main thread. Written from the app's callers (ChatNewActivity,
 * IMIndexFragment, GroupInfoActivity, TransmitMessageActivity).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType mType;
    private final String mPeer;

    TIMConversation(TIMConversationType type, String peer) {
        mType = type;
        mPeer = peer;
    }

    public TIMConversationType getType() {
        return mType;
    }

    public String getPeer() {
        return mPeer;
    }

    /** 别人发来、未读的消息数 */
    public long getUnreadMessageNum() {
        String viewer = TIMManager.getInstance().viewer();
        return viewer == null ? 0 : IMLocalServer.unread(viewer, mType, mPeer);
    }

    public void setReadMessage() {
        String viewer = TIMManager.getInstance().viewer();
        if (viewer != null) {
            IMLocalServer.markRead(viewer, mType, mPeer);
        }
    }

    /** 本地存储里 last 之前（last 为 null 时从最新起）的最多 count 条，新的在前 */
    public void getLocalMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        String viewer = TIMManager.getInstance().viewer();
        if (viewer == null || !IMCoreWrapper.get().isReady()) {
            TIMManager.getInstance().postError(cb, IMLocalServer.ERR_STORAGE_NOT_READY, "local storage not ready");
            return;
        }
        TIMManager.getInstance().postValue(cb, IMLocalServer.list(viewer, mType, mPeer, count, last));
    }

    /** 同 getLocalMessage，但需已登录（从云端取） */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        String me = TIMManager.getInstance().loginUser();
        if (me == null) {
            TIMManager.getInstance().postError(cb, IMLocalServer.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMManager.getInstance().postValue(cb, IMLocalServer.list(me, mType, mPeer, count, last));
    }

    /** 最新的最多 count 条，新的在前 */
    public List<TIMMessage> getLastMsgs(long count) {
        String viewer = TIMManager.getInstance().viewer();
        if (viewer == null) {
            return new ArrayList<>();
        }
        return IMLocalServer.list(viewer, mType, mPeer, (int) Math.min(count, Integer.MAX_VALUE), null);
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        String me = TIMManager.getInstance().loginUser();
        int code;
        if (me == null) {
            code = IMLocalServer.ERR_NOT_LOGGED_IN;
            if (msg != null) {
                msg.status = TIMMessageStatus.SendFail;
            }
        } else if (msg == null) {
            code = IMLocalServer.ERR_INVALID_PARAMETERS;
        } else {
            code = IMLocalServer.send(me, mType, mPeer, msg);
        }
        if (code == 0) {
            TIMManager.getInstance().postValue(cb, msg);
        } else {
            TIMManager.getInstance().postError(cb, code, IMLocalServer.describe(code));
        }
    }

    /** 把本会话的消息都标为已删除 */
    public void deleteLocalMessage(TIMCallBack cb) {
        String viewer = TIMManager.getInstance().viewer();
        if (viewer == null) {
            TIMManager.getInstance().postResult(cb, IMLocalServer.ERR_STORAGE_NOT_READY);
            return;
        }
        IMLocalServer.deleteAll(viewer, mType, mPeer);
        TIMManager.getInstance().postResult(cb, 0);
    }

    @Override
    public String toString() {
        return mType + "/" + mPeer;
    }
}
