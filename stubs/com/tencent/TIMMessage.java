/*
 * Stand-in for the Tencent IM SDK's TIMMessage (com.tencent): a message of elements. Sending it through a
 * TIMConversation stores it in the in-process IM cloud (IMLocalServer) with its sender, conversation,
 * time (seconds) and id. Written from the app's callers (ChatNewActivity, IMIndexFragment, ...).
 */
package com.tencent;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TIMMessage {
    final ArrayList<TIMElem> elems = new ArrayList<>();
    /** 发送者，发出前为 null */
    String sender;
    TIMConversationType convType;
    /** 群 ID，或单聊的接收者 */
    String convPeer;
    long timestamp = System.currentTimeMillis() / 1000;
    String msgId = "";
    TIMMessageStatus status = TIMMessageStatus.Sending;
    /** 已存进云端会话 */
    boolean stored;
    /** 删除了这条消息的用户：只在他们各自看来是已删除 */
    final Set<String> deletedBy = ConcurrentHashMap.newKeySet();

    /** 添加元素，成功返回 0 */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return IMLocalServer.ERR_INVALID_PARAMETERS;
        }
        elems.add(elem);
        return 0;
    }

    public long getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long timestamp() {
        return timestamp;
    }

    public TIMMessageStatus status() {
        return deletedBy.contains(String.valueOf(TIMManager.getInstance().viewer())) ? TIMMessageStatus.HasDeleted : status;
    }

    /** 是否当前登录用户发的（未发出的消息算自己的） */
    public boolean isSelf() {
        return sender == null || sender.equals(TIMManager.getInstance().getLoginUser());
    }

    public String getSender() {
        return sender != null ? sender : TIMManager.getInstance().getLoginUser();
    }

    /** 从当前用户看的所在会话；未发出时为 null */
    public TIMConversation getConversation() {
        if (convType == null) {
            return null;
        }
        String peer = convPeer;
        if (convType == TIMConversationType.C2C && !isSelf()) {
            peer = sender;
        }
        return TIMManager.getInstance().getConversation(convType, peer);
    }

    public String getMsgId() {
        return msgId;
    }

    /** 当前用户把它标记为已删除；未存的消息返回 false */
    public boolean remove() {
        return IMLocalServer.removeMessage(this);
    }
}
