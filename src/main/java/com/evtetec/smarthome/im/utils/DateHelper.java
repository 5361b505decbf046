/*
 * Converts epoch seconds for chat display: it formats a timestamp as month, day, hour and minute,
 * reads the current time, and tests whether two times are over 300 seconds apart.
 */
package com.evtetec.smarthome.im.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateHelper {
    public static final long DIS_INTERVAL = 300;

    public static String GetStringFormat(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd HH:mm");
        // time is in seconds, so it is scaled to the milliseconds that Date expects.
        Date dt = new Date(time * 1000);
        return formatter.format(dt);
    }

    public static boolean LongInterval(long cmpTime, long baseTime) {
        return cmpTime - baseTime > DIS_INTERVAL;
    }

    public static long getDateSeconds() {
        long ds = new Date().getTime();
        ds /= 1000;
        return ds;
    }
}
