/*
 * Wraps listener objects in dynamic proxies so that each call through them counts as a user event,
 * and maps event ids to readable names for AnalyticsUtils. Filters registered beforehand can
 * suppress the real listener call. After every proxied call, the invoked listener is told and
 * AnalyticsUtils.logEvent runs. initEventNameMapping, which AnalyticsUtils.onInit calls, must run
 * before getEventName can return anything but NONE_EVENT_NAME.
 */
package android.analytics.track;

import android.analytics.AnalyticsUtils;
import android.assist.Assert;
import android.collection.IProperties;
import android.framework.E;
import android.framework.R;
import android.framework.builder.PropertiesBuilder;
import android.support.v4.util.ArrayMap;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 统计跟踪器，只简单用于事件统计
 *
 */
public final class TrackAgent {

    /**
     * getEventName returns this for unmapped ids, and AnalyticsUtils checks for it before adding
     * an event_name parameter.
     */
    public static final String NONE_EVENT_NAME = "----";
    public static final String TAG = "EventAgent";

    /**
     * Created lazily by registerFilter; while null or empty, no call is ever suppressed.
     */
    private static ArrayList<TrackFilter> sEventFilters;
    /**
     * Null until initEventNameMapping runs; a later source overwrites earlier entries that have
     * the same key.
     */
    private static ArrayMap<String, String> mEventNameMappingMap;

    private static OnTrackInvokedListener sInvokedListener;

    /**
     * Filters accumulate across calls, duplicates are kept and none are removed here; calling with
     * no filters still creates the list.
     */
    public static void registerFilter(TrackFilter... filters) {
        if (sEventFilters == null) {
            sEventFilters = new ArrayList<TrackFilter>();
        }
        if (Assert.notEmpty(filters)) {
            sEventFilters.addAll(Arrays.asList(filters));
        }
    }

    public static void setInvokedListener(OnTrackInvokedListener invokedListener) {
        sInvokedListener = invokedListener;
    }

    /**
     * The null event id is passed on unchanged to the filters and to AnalyticsUtils.logEvent.
     */
    public static <L> L wrap(L listener) {
        return wrap(listener, null);
    }

    /**
     * Only interfaces the listener's own class declares directly are proxied (getInterfaces skips
     * superclass ones), so cast the result to one of those; a null listener or a class with none
     * comes back unwrapped.
     */
    public static <L> L wrap(L listener, String eventId) {
        L wrapped = listener;
        if (Assert.notNull(listener)) {
            Class<?> clazz = listener.getClass();
            Class<?>[] interfaces = clazz.getInterfaces();
            if (Assert.notEmpty(interfaces)) {
                Object proxyInstance = Proxy.newProxyInstance(clazz.getClassLoader(), interfaces, new Track<L>(listener, eventId));
                if (proxyInstance != null) {
                    wrapped = (L) proxyInstance;
                }
            }
        }
        return wrapped;
    }

    /**
     * Called by Track after every proxied call, filtered or not; the listener is notified before
     * the event is logged.
     */
    protected static void onPostInvoked(String eventId) throws Throwable {
        if (sInvokedListener != null) {
            sInvokedListener.onPostTouched(eventId);
        }
        //统计用户操作事件
        AnalyticsUtils.logEvent(eventId);
    }

    /**
     * Stops at the first non-null filter that accepts the id, so filters are asked in registration
     * order and a true from accept suppresses the listener call.
     */
    protected static <L> boolean onEventFilter(String eventId) {
        boolean filter = false;
        if (Assert.notEmpty(sEventFilters)) {
            Iterator<TrackFilter> it = sEventFilters.iterator();
            while (it.hasNext()) {
                TrackFilter trackFilter = it.next();
                if (trackFilter != null && trackFilter.accept(eventId)) {
                    filter = true;
                    break;
                }
            }
        }
        return filter;
    }

    /**
     * 根据事件ID获取事件名称
     */
    public static String getEventName(String eventId) {
        // Example: with mapping {click_buy=Buy}, click_buy gives Buy and any other id gives
        // NONE_EVENT_NAME.
        return Assert.containsKey(mEventNameMappingMap, eventId) ? mEventNameMappingMap.get(eventId) : NONE_EVENT_NAME;
    }

    /**
     * 加载Event_name属性，单独保存K、V键值对
     */
    public static void initEventNameMapping() {
        // A new map discards earlier entries, so each call reloads both sources from scratch.
        mEventNameMappingMap = new ArrayMap<String, String>();
        // The bundled raw resource loads first and the assets file second, so an assets entry with
        // the same key overrides the raw one.
        InputStream in = E.getInputStreamFromRaw(R.raw.event_name);
        loadEventNameMapping(in);
        //外层配置，查看assets目录中的event_name.ppm文件
        in = E.getInputStreamFromAssets("event_name.ppm");
        loadEventNameMapping(in);
    }

    private static void loadEventNameMapping(InputStream in) {
        // A missing stream is skipped, and entries with an empty key or value are dropped.
        if (in != null && mEventNameMappingMap != null) {
            PropertiesBuilder build = PropertiesBuilder.create(in);
            IProperties properties = build.getProperties();
            if (Assert.notEmpty(properties)) {
                Set<Map.Entry<String, String>> entrys = properties.entrySet();
                for (Map.Entry<String, String> entry : entrys) {
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (Assert.notEmpty(key) && Assert.notEmpty(value)) {
                            mEventNameMappingMap.put(key, value);
                        }
                    }
                }
            }
        }
    }
}
