/*
 * Static helpers shared by the security screens: a named event-bus channel for delivering alarms
 * to listeners, builders for the camera and alarm request URLs, starters for the alarm and monitor
 * screens, and a status-bar notification for a new alarm. Each URL builder reads the security base
 * URL from the app config on every call and adds the request's action and query values. The
 * activity starters and notice do nothing when given a null context or entity, and the
 * notification opens AlarmDetailActivity with its list button turned on.
 */
package com.evtetec.smarthome.security;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.assist.Assert;
import android.bus.EventBusUtils;
import android.bus.OnEBArrivedListener;
import android.content.Context;
import android.content.Intent;
import android.framework.E;
import android.framework.IRuntime;
import android.graphics.Color;
import android.log.Log;
import android.network.http.URLBuilder;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.module.SmartHomeConfig;
import com.evtetec.smarthome.plugin.Host;
import com.evtetec.smarthome.security.entity.AlarmMeta;
import com.evtetec.smarthome.security.entity.MonitorEntity;

/**
 * @ClassName com.evtetec.smarthome.security.SecurityUtils
 * <p>
 * <b>A Util Class for Security Manage and handle something.</b>
 *
 */
public final class SecurityUtils {
    private static final String TAG = "SecurityUtils"; //TAG
    //spname
    private static final String SP_CAMERA = "camera.sp"; //camera relate
    private static final String SP_ALARM = "alarm.sp"; //alarm relate
    // ///////////////////////////////////////////////////////////////////////////
    // // Constant
    // ///////////////////////////////////////////////////////////////////////////
    private static final String EB_SECURITY = "__Security"; //event bus

    //actions
    private static final String ACTION_CONTROL = "control";
    private static final String ACTION_CANCEL_SHARED = "cancelShared";
    private static final String ACTION_PLAY = "getPlayurl";
    private static final String ACTION_SHARE = "share";
    private static final String ACTION_LIST = "list";

    /**
     * Listeners join the EB_SECURITY channel; AlarmListActivity registers here and takes the
     * AlarmMeta objects that post publishes on the same channel.
     */
    public static void register(OnEBArrivedListener listener) {
        EventBusUtils.register(EB_SECURITY, listener);
    }

    public static void unregister(OnEBArrivedListener listener) {
        EventBusUtils.unregister(EB_SECURITY, listener);
    }

    public static <V> void post(V object) {
        EventBusUtils.post(EB_SECURITY, object);
    }
    /*
        * camera.sp?code=123456&action=getPlayurl
        * 功能    获取直播/回放源
        * 参数    code:设备序列号
    * */


    public static String getMonitorNewPLayUrl(String code) {
        // The cast requires the runtime app config to be a SmartHomeConfig, otherwise a
        // ClassCastException is thrown; every builder below repeats it.
        SmartHomeConfig shc = (SmartHomeConfig) IRuntime.obtainAppConfig();
        return URLBuilder.create(shc.getSecurityBaseURL()).path(SP_CAMERA).action(ACTION_PLAY).append("code", code).toURL();
    }

    /*
     *    撤防
     *   camera.sp?code=xxx&action=control&action=2
     */
    public static String getCancleDeployCameraURL(String code) {
        SmartHomeConfig shc = (SmartHomeConfig) IRuntime.obtainAppConfig();
        // Differs from getDeployCameraURL only in the second action value, 2 instead of 1, which
        // follows the control action in the query.
        return URLBuilder.create(shc.getSecurityBaseURL()).path(SP_CAMERA).action(ACTION_CONTROL).append("code", code).append("action", String.valueOf(2)).toURL();
    }
    /*
     *   布防
     *   camera.sp?code=xxx&action=control&action=1
     */

    public static String getDeployCameraURL(String code) {
        SmartHomeConfig shc = (SmartHomeConfig) IRuntime.obtainAppConfig();
        return URLBuilder.create(shc.getSecurityBaseURL()).path(SP_CAMERA).action(ACTION_CONTROL).append("code", code).append("action", String.valueOf(1)).toURL();
    }

    public static String getMonitorListURL(int type, String areaId, int pi) {
        SmartHomeConfig shc = (SmartHomeConfig) IRuntime.obtainAppConfig();
        // Unlike the alarm list, no page size is sent; only the page index pi travels with the
        // area and type.
        return URLBuilder.create(shc.getSecurityBaseURL()).path(SP_CAMERA).action(ACTION_LIST).append("areaId", areaId).append("mMonitorType", type).append("pi", pi).toURL();
    }

    /*
     * 分享
     */
    public static String getMonitorSharedURL(String monitorCode, String areaId) {
        SmartHomeConfig shc = (SmartHomeConfig) IRuntime.obtainAppConfig();
        return URLBuilder.create(shc.getSecurityBaseURL()).path(SP_CAMERA).action(ACTION_SHARE).append("code", monitorCode).append("areaId", areaId).toURL();
    }

    /*
     * 取消分享
     */
    public static String getMonitorCancelSharedURL(String monitorCode, String areaId) {
        SmartHomeConfig shc = (SmartHomeConfig) IRuntime.obtainAppConfig();
        // Takes the same parameters as getMonitorSharedURL and only swaps the action.
        return URLBuilder.create(shc.getSecurityBaseURL()).path(SP_CAMERA).action(ACTION_CANCEL_SHARED).append("code", monitorCode).append("areaId", areaId).toURL();
    }

    /*
     * 告警
     * */
    public static String getAlarmListURL(int pi, int ps) {
        //alarm.sp?pi=1&ps=100&action=list
        SmartHomeConfig shc = (SmartHomeConfig) IRuntime.obtainAppConfig();
        // AlarmListActivity passes its zero-based page index and a size of 10, so its third page
        // becomes pi=2&ps=10.
        return URLBuilder.create(shc.getSecurityBaseURL()).path(SP_ALARM).action(ACTION_LIST).append("pi", pi).append("ps", ps).toURL();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // // Activity Start
    // ///////////////////////////////////////////////////////////////////////////

    public static void startMonitorDetailActivity(Context context, MonitorEntity.MonitorMeta monitorMeta) {
        if (context != null && monitorMeta != null) {
            final Intent i = new Intent(context, MonitorDetailActivity.class);
            // The cast picks the Parcelable putExtra overload and throws if the meta is not
            // Parcelable; MonitorDetailActivity reads it back with getParcelable under the same
            // key.
            i.putExtra(MonitorDetailActivity.TAG_MONITOR_META, (Parcelable) monitorMeta);
            context.startActivity(i);
        }
    }

    public static void startAlarmDetailActivity(Context context, AlarmMeta alarmMeta) {
        if (context != null && alarmMeta != null) {
            final Intent i = new Intent(context, AlarmDetailActivity.class);
            // No list-button flag is added, so a detail opened this way shows no list button.
            i.putExtra(AlarmDetailActivity.TAG_ALARM_META, (Parcelable) alarmMeta);
            context.startActivity(i);
        }
    }

    public static void startAlarmListActivity(Context context) {
        if (context != null) {
            final Intent i = new Intent(context, AlarmListActivity.class);
            // No extras are passed; the list loads from page 0 on its own.
            context.startActivity(i);
        }
    }

    /**
     * notify stauts bar notify message
     *
     * @param context    context;
     * @param alarmMeta data that be notified;
     */
    public static void notice(Context context, AlarmMeta alarmMeta) {
        if (alarmMeta == null || context == null) {
            return;
        }

        // Built with the application context rather than the caller's, and flagged below so the
        // detail screen offers its list button.
        final Intent ecIntent = new Intent(E.sAppContext, AlarmDetailActivity.class);
        ecIntent.putExtra(AlarmDetailActivity.TAG_ALARM_META, (Parcelable) alarmMeta);
        ecIntent.putExtra(AlarmDetailActivity.TAG_IS_SHOW_ALARM_LIST_BUTTON, true);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse one PendingIntent and
        // overwrite its extras with the newest alarm.
        final PendingIntent notifyIntent = PendingIntent.getActivity(E.sAppContext, 0, ecIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        final Notification n = new NotificationCompat.Builder(context)
                .setSmallIcon(Host.getDrawableId("me_alarm", R.drawable.icon))
                .setContentTitle(Assert.notEmpty(alarmMeta.title) ? alarmMeta.title : E.getString(R.string.app_name))
                .setContentText(alarmMeta.description).setWhen(System.currentTimeMillis())
                .setContentIntent(notifyIntent).setDefaults(android.app.Notification.DEFAULT_SOUND).build();
        // Set LED
        n.ledARGB = Color.RED;
        // The LED blinks red, 300 ms on and 1000 ms off, once FLAG_SHOW_LIGHTS is set;
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        n.ledOnMS = 300;
        n.ledOffMS = 1000;
        n.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;


        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed tag and id mean each new alarm replaces the previous notification instead
            // of adding another.
            nm.notify("com.evtetec.smarthome.NOTIFY_BY_ME", R.id.notify_by_me, n);
        } catch (Exception ex) {
            // A failure to get the manager or post is logged here and does not propagate to the
            // caller.
            Log.e(TAG, ex);
        }
    }

}
