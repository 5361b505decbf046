/*
 * Process-wide static holders for the backend token and its expiry, the IM token, the channel flag
 * and related values. LoginEntity.parse overwrites sToken, sTokenExpiredTime and sChannelFlag on
 * every login response.
 */
package com.smarthome.common;

import android.framework.E;
import android.framework.entity.VersionEntity;

public class Environment extends E {
    /** 后台TOKEN */
    public static String sToken;
    /** TOKEN过期时间戳 */
    public static long sTokenExpiredTime;
    /** IM TOKEN */
    public static String sIMToken;
    /** IM TOKEN存活时间戳 */
    public static long sIMTokenSurvivalTime;
    /** 频道标识 */
    public static int sChannelFlag;
    /** CAPID */
    public static String sCapId = "abc";

    public static String sPGHostPort = "203.0.113.10:7781";

    /** 主页版本信息 */
    public static VersionEntity sVersionEntity;
    
    private Environment() {}
}
