/*
 * Default analytics backend: each user, page, event, network and error call is written to the
 * debug or error log instead of being sent anywhere. Page tracking reuses the timed event path,
 * keyed by the Activity class name. The only state is the map of start times for timed events,
 * guarded by its own lock. A network request is measured by a NetworkAnalytics object created
 * here, filled in by the caller, then handed back to completeNetworkAnalytics for output.
 */
package android.analytics;

import android.app.Activity;
import android.log.Log;
import android.network.http.HTTPUtils;
import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * 统计后台，AnalyticsUtils把所有统计转发到这里。
 * <p>
 * 默认实现把用户、页面、事件和网络统计写到日志；接入统计SDK时继承本类覆盖各方法，
 * 并把子类交给AnalyticsUtils.onInit（需要无参构造函数）。
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * 计时事件的开始时间，key为事件标识Id
     */
    private final ArrayMap<String, Long> mEventStartTimes = new ArrayMap<String, Long>();

    public Analytics() {
    }

    /**
     * 初始化统计后台
     */
    public void onInit() {
        Log.d(TAG, "AA: onInit: %s", getClass().getName());
    }

    /**
     * 注册用户ID
     */
    public void register(String nick) {
        Log.d(TAG, "AA: [REGISTER]: %s", nick);
    }

    /**
     * 用户登录
     */
    public void login(String nick, String userInfo) {
        Log.d(TAG, "AA: [LOGIN]: %s: %s", nick, userInfo);
    }

    /**
     * 用户注销
     */
    public void logout(String nick, String userInfo) {
        Log.d(TAG, "AA: [LOGOUT]: %s: %s", nick, userInfo);
    }

    /**
     * 开始页面统计
     */
    public void startPageTracking(Activity activity) {
        if (activity != null) {
            // The class name is the event key, so two live instances of the same Activity class
            // share one start time, and a second start overwrites the first.
            logEvent(activity.getClass().getName(), true);
        }
    }

    /**
     * 结束页面统计
     */
    public void stopPageTracking(Activity activity) {
        if (activity != null) {
            logEvent(activity.getClass().getName(), false);
        }
    }

    /**
     * 创建一次网络请求的统计
     *
     * @param tag     网络标识（主机名）
     * @param reqType 请求类型，如GET
     */
    public NetworkAnalytics createNetworkAnalytics(String tag, String reqType) {
        return new NetworkAnalytics(tag, reqType);
    }

    public NetworkAnalytics createNetworkAnalytics(String tag, HTTPUtils.HttpType httpType) {
        // A null type falls back to the NONE type's name rather than passing null on.
        return createNetworkAnalytics(tag, httpType != null ? httpType.typeName : HTTPUtils.HttpType.NONE.typeName);
    }

    /**
     * 网络统计结束，输出本次请求的统计
     */
    public void completeNetworkAnalytics(NetworkAnalytics analytics) {
        if (analytics != null) {
            Log.d(TAG, "AA: [NET]: %s", analytics);
        }
    }

    /**
     * 记录用户事件
     */
    public void logEvent(String eventId) {
        Log.d(TAG, "AA: [EVENT]: %s", eventId);
    }

    /**
     * 记录带参数的用户事件
     */
    public void logEvent(String eventId, Map<String, String> params) {
        Log.d(TAG, "AA: [EVENT]: %s: %s", eventId, params);
    }

    /**
     * 记录计时用户事件，isStart为false时输出距开始的耗时
     */
    public void logEvent(String eventId, boolean isStart) {
        logEvent(eventId, null, isStart);
    }

    /**
     * 记录带参数的计时用户事件
     */
    public void logEvent(String eventId, Map<String, String> params, boolean isStart) {
        // ArrayMap is not thread-safe, so the put and remove below are serialized on the map
        // itself.
        synchronized (mEventStartTimes) {
            if (isStart) {
                mEventStartTimes.put(eventId, System.currentTimeMillis());
                Log.d(TAG, "AA: [EVENT-START]: %s: %s", eventId, params);
            } else {
                // remove clears the entry, so each start is matched by at most one end, and an end
                // with no prior start logs a duration of -1. Example: a start at 10,000 ms and an
                // end at 10,350 ms logs 350ms.
                Long start = mEventStartTimes.remove(eventId);
                long duration = start != null ? System.currentTimeMillis() - start : -1;
                Log.d(TAG, "AA: [EVENT-END]: %s: %dms: %s", eventId, duration, params);
            }
        }
    }

    /**
     * 上报错误日志
     */
    public void onError(String errorId, String type, Throwable errorData) {
        Log.e(TAG, String.format("AA: [ERROR]: %s: %s", errorId, type), errorData);
    }

    public void setAge(int age) {
        Log.d(TAG, "AA: [AGE]: %d", age);
    }

    public void setGender(byte gender) {
        Log.d(TAG, "AA: [GENDER]: %d", gender);
    }
}
