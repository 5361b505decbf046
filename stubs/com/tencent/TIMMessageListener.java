/*
 * Stand-in for the Tencent IM SDK's TIMMessageListener (com.tencent): new messages for the logged-in user.
 * Returning true keeps the batch from the listeners added after this one. Written from the app's callers
 * (MessageEvent).
 */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
