/*
 * Stand-in for the Tencent IM SDK's TIMGroupEventListener (com.tencent): group tips (joins, quits, kicks,
 * group info changes) of the logged-in user's groups. Written from the app's callers (GroupEvent).
 */
package com.tencent;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
