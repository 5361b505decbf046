/*
 * Stand-in for the Tencent IM SDK's TIMRefreshListener (com.tencent): the local data (groups,
 * conversations) is up to date after login. Written from the app's callers (MainActivity).
 */
package com.tencent;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
