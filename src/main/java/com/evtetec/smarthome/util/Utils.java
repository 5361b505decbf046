/*
 * Small helpers that use the application context held in E.sAppContext: reading the Wi-Fi MAC
 * address, checking whether a package is installed, setting the audio mode and URL-decoding a
 * string. Each reaches a system service through that shared context.
 */
package com.evtetec.smarthome.util;

import android.assist.Assert;
import android.content.Context;
import android.content.pm.PackageManager;
import android.framework.E;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Returns null when the context, WifiManager, connection info or MAC value is missing;
     * otherwise it returns whatever getMacAddress reports.
     */
    public static String getMacAddress() {
        String macAddress = null;
        if (E.sAppContext != null) {
            final WifiManager wifiMan = (WifiManager) E.sAppContext
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                final WifiInfo wifiInf = wifiMan
                        .getConnectionInfo();
                if (wifiInf != null) {
                    if (wifiInf.getMacAddress() != null) {
                        macAddress = wifiInf.getMacAddress();
                    }
                }
            }
        }

        return macAddress;
    }

    /**
     * 检查该包名的应用是否安装在本机上
     *
     * @param packageName
     * @return
     */
    public static boolean checkInstallApp(String packageName) {
        PackageManager pm = E.sAppContext.getPackageManager();
        boolean installed = false;
        try {
            // A lookup that finds no package throws NameNotFoundException, and the catch turns
            // that into false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    /**
     * Set audio manager to the given mode.
     */
    public void setAudioMode(int mode) {
        if (E.sAppContext != null) {
            AudioManager am = (AudioManager) E.sAppContext
                    .getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.setMode(mode);
            }
        }
    }

    /**
     * 解码
     *
     * @param faceUrl
     * @return
     */
    public static String decodeUrl(String faceUrl) {
        String newFaceUrlString = "";
        try {
            // Null or empty input gives "" without decoding. Otherwise UTF-8 decoding turns
            // "a%20b" into "a b", and a '+' also becomes a space.
            if (Assert.notEmpty(faceUrl)) {
                newFaceUrlString = URLDecoder.decode(faceUrl, "utf-8");
            } else {
                newFaceUrlString = "";
            }
        } catch (UnsupportedEncodingException e) {
        }
        return newFaceUrlString;
    }
}
