package android.analytics;

import android.analytics.track.TrackAgent;
import android.app.Activity;
import android.assist.Assert;
import android.framework.IRuntime;
import android.network.http.HTTPUtils;
import android.reflect.ClazzLoader;
import android.support.v4.util.ArrayMap;

import java.util.Map;

/***
 * 日志统计工具类
 */
public final class AnalyticsUtils {

    /**
     * Null until onInit creates it. While null, every method here does nothing and the create
     * methods return a NetworkAnalytics that is never collected.
     */
    private static Analytics mAnalytics;

    /**
     * 初始化Analytics
     *
     * @param clz 用实际集成类初始化
     */
    public static void onInit(Class<? extends Analytics> clz) {
        // In debug mode no instance is created, so analytics stays off. An instance that already
        // exists is kept. A repeat call re-runs its onInit and reloads the name mapping.
        if (mAnalytics == null && !IRuntime.isDebugMode()) {
            mAnalytics = ClazzLoader.newInstance(clz);
        }
        if (mAnalytics != null) {
            mAnalytics.onInit();
            TrackAgent.initEventNameMapping();
        }
    }

    /**
     * 注册用户ID
     *
     * @param nick 用户标识
     */
    public static void register(String nick) {
        if (mAnalytics != null) {
            mAnalytics.register(nick);
        }
    }

    /**
     * 用户登录
     *
     * @param nick     用户标识
     * @param userInfo 用户信息
     */
    public static void login(String nick, String userInfo) {
        if (mAnalytics != null) {
            mAnalytics.login(nick, userInfo);
        }
    }

    /**
     * 用户注销
     *
     * @param nick     用户标识
     * @param userInfo 用户信息
     */
    public static void logout(String nick, String userInfo) {
        if (mAnalytics != null) {
            mAnalytics.logout(nick, userInfo);
        }
    }

    /**
     * 开始页面统计
     */
    public static void startPageTracking(Activity activity) {
        if (mAnalytics != null) {
            mAnalytics.startPageTracking(activity);
        }
    }

    /**
     * 结束页面统计
     */
    public static void stopPageTracking(Activity activity) {
        if (mAnalytics != null) {
            mAnalytics.stopPageTracking(activity);
        }
    }

    /**
     * 创建网络统计
     *
     * @param tag     网络标识
     * @param reqType 网络请求类型
     */
    public static NetworkAnalytics createNetworkAnalytics(String tag, String reqType) {
        // Without an instance a NetworkAnalytics that nothing collects is returned, because
        // HTTPUtils calls it without a null check.
        return mAnalytics != null ? mAnalytics.createNetworkAnalytics(tag, reqType) : new NetworkAnalytics(tag, reqType);
    }

    public static NetworkAnalytics createNetworkAnalytics(String tag, HTTPUtils.HttpType httpType) {
        return mAnalytics != null ? mAnalytics.createNetworkAnalytics(tag, httpType) : new NetworkAnalytics(tag, httpType != null ? httpType.typeName : null);
    }

    /**
     * 网络统计访问结束
     */
    public static void completeNetworkAnalytics(NetworkAnalytics analytics) {
        if (mAnalytics != null) {
            mAnalytics.completeNetworkAnalytics(analytics);
        }
    }

    /**
     * 记录用户事件
     *
     * @param eventId 事件标识Id
     */
    public static void logEvent(String eventId) {
        if (mAnalytics != null && Assert.notEmpty(eventId)) {
            logEvent(eventId, (ArrayMap<String, String>) null);
        }
    }

    /**
     * 记录用户事件
     *
     * @param eventId 事件标识Id
     * @param key     事件参数名
     * @param value   事件参数值
     */
    public static void logEvent(String eventId, String key, String value) {
        // A null or empty key or value drops the pair, so the event is then logged with no
        // parameters.
        logEvent(eventId, new String[][]{{key, value}});
    }

    /**
     * 记录用户事件
     *
     * @param eventId 事件标识Id
     * @param params  事件参数
     */
    public static void logEvent(String eventId, String[][] params) {
        logEvent(eventId, getParameterMap(params));
    }

    /**
     * 将键值对数组转换为参数表,忽略不完整的项
     */
    private static ArrayMap<String, String> getParameterMap(String[][] params) {
        // Always returns a map, never null. Rows shorter than two, or with an empty name or value,
        // are skipped. Items past the second are ignored. A duplicate name keeps the last value.
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        if (Assert.notEmpty(params)) {
            for (String[] element : params) {
                if (Assert.notEmpty(element) && element.length >= 2 && Assert.notEmpty(element[0]) && Assert.notEmpty(element[1])) {
                    map.put(element[0], element[1]);
                }
            }
        }
        return map;
    }

    /**
     * 记录用户事件
     *
     * @param eventId 事件标识Id
     * @param params  事件参数
     */
    private static void logEvent(String eventId, ArrayMap<String, String> params) {
        // Empty ids are ignored. A null map is replaced by an empty one, so the backend always
        // receives a map.
        if (mAnalytics != null && Assert.notEmpty(eventId)) {
            if (params == null) {
                params = new ArrayMap<String, String>();
            }
            String name = TrackAgent.getEventName(eventId);
            // event_name is set only for ids found in the mapping, and it overwrites any
            // event_name the caller passed. The placeholder for unknown ids is not sent.
            if (Assert.notEmpty(name) && !TrackAgent.NONE_EVENT_NAME.endsWith(name)) {
                params.put(A.event.event_name, name);
            }
            mAnalytics.logEvent(eventId, params);
        }
    }

    /**
     * 记录计时用户事件
     */
    public static void logEvent(String eventId, boolean isStart) {
        if (mAnalytics != null && Assert.notEmpty(eventId)) {
            mAnalytics.logEvent(eventId, isStart);
        }
    }

    /**
     * 记录计时用户事件
     *
     * @param eventId 事件标识Id
     * @param key     事件参数名
     * @param value   事件参数值
     */
    public static void logEvent(String eventId, String key, String value, boolean isStart) {
        logEvent(eventId, new String[][]{{key, value}}, isStart);
    }

    /**
     * 记录计时用户事件
     *
     * @param params  事件参数
     */
    public static void logEvent(String eventId, String[][] params, boolean isStart) {
        // Parameters are filtered the same way as for untimed events.
        logEvent(eventId, getParameterMap(params), isStart);
    }

    /**
     * 记录计时用户事件
     *
     * @param eventId 事件标识Id
     * @param params  事件参数
     */
    private static void logEvent(String eventId, Map<String, String> params, boolean isStart) {
        // The same id check and event_name rule as the untimed overload.
        if (mAnalytics != null && Assert.notEmpty(eventId)) {
            if (params == null) {
                params = new ArrayMap<String, String>();
            }
            String name = TrackAgent.getEventName(eventId);
            if (Assert.notEmpty(name) && !TrackAgent.NONE_EVENT_NAME.endsWith(name)) {
                params.put(A.event.event_name, name);
            }
            mAnalytics.logEvent(eventId, params, isStart);
        }
    }

    /**
     * 上报错误日志
     */
    public static void onError(String errorId, String type, Throwable errorData) {
        // Forwarded with no check on any argument.
        if (mAnalytics != null) {
            mAnalytics.onError(errorId, type, errorData);
        }
    }

    /**
     * No range is enforced here. The value goes to the backend as given.
     */
    public static void setAge(int age) {
        if (mAnalytics != null) {
            mAnalytics.setAge(age);
        }
    }

    public static void setGender(byte gender) {
        if (mAnalytics != null) {
            mAnalytics.setGender(gender);
        }
    }
}
