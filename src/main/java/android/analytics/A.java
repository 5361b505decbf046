/*
 * Holds constant keys for custom analytics events, such as the event-name parameter key.
 */
package android.analytics;

/**
 * 数据统计常量类,定义const java 表，在有特殊自定义事件的情况下使用
 */
public class A {

    /**
     * 事件常量表
     */
    public static final class event {

        /**
         * 通用参数,表示事件名
         */
        public static final String event_name = "event_name";

        private event() {
        }
    }


}
