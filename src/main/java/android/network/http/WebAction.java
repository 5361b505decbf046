package android.network.http;

import android.bus.EventBusUtils;

/**
 * Web页面事件
 */
public enum WebAction {

    /** 重新加载Web页面 */
    RELOAD,

    /** 停止加载Web页面 */
    STOP,

    /** 开始加载Web页面 */
    START_LOADING,

    /** 停止加载Web页面 */
    STOP_LOADING,

    /** 完成关闭页面操作 */
    FINISH;

    /** 日志输出标志 */
    public static final String TAG = "WebAction";

    /**
     * Subscription监听事件(标记接口)
     */
    public static interface OnWebActionListener {
    }

    /**
     * 添加指定Tag事件监听器
     * 
     * @param tag
     *            事件监听器的Tag标记
     * @param subscriber
     *            事件监听器
     */
    public static void register(String tag, OnWebActionListener subscriber) {
        // Delegates to EventBusUtils under the given tag; the same tag string must be passed to
        // unregister for this subscriber.
        EventBusUtils.register(tag, subscriber);
    }

    /**
     * 删除指定Tag事件监听器
     * 
     * @param tag
     *            事件监听器的Tag标记
     * @param subscriber
     *            事件监听器
     */
    public static void unregister(String tag, OnWebActionListener subscriber) {
        EventBusUtils.unregister(tag, subscriber);
    }

    /**
     * 发送指定Web事件
     * 
     * @param tag
     *            事件监听器的Tag标记
     * @param action
     *            Web事件
     */
    public static void post(String tag, WebAction action) {
        // The enum constant itself is the event object, so listeners receive one of the five
        // WebAction values.
        EventBusUtils.post(tag, action);
    }

}
