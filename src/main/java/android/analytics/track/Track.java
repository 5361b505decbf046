/*
 * Invocation handler behind TrackAgent.wrap proxies: each interface call reaches the wrapped
 * listener unless a registered filter accepts the event id, in which case null is returned.
 */
package android.analytics.track;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 用户操作事件统计接管类
 *
 */
class Track<L> implements InvocationHandler {

    private L mEventListener;
    private String eventId;

    protected Track(L listener, String eventId) {
        this.mEventListener = listener;
        this.eventId = eventId;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] params) throws Throwable {
        Object result = null;
        if (!TrackAgent.onEventFilter(eventId)) {
            result = method.invoke(mEventListener, params);
        }
        // Runs even for filtered calls, so those are still reported to the listener and logged.
        TrackAgent.onPostInvoked(eventId);
        return result;
    }
}
