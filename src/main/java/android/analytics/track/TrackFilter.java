/*
 * Decides per event id whether TrackAgent suppresses a proxied listener call.
 */
package android.analytics.track;

/**
 * 自定义是否过滤统计用户事件
 */
public interface TrackFilter {

    boolean accept(String eventId);
}
