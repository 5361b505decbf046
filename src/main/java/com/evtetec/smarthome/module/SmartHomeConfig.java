/*
 * Extends the app configuration loader with server, monitoring, LAN-monitor, image, key and app-id
 * settings, read once in onLoadProperties into fields that the getters return unchanged.
 */
package com.evtetec.smarthome.module;

import android.framework.AppConfigure;
import android.framework.builder.PropertiesBuilder;
import android.math.Maths;

public final class SmartHomeConfig extends AppConfigure {


    private String mWxAppid;// 微信 app id

    private String mMonitorHost; // 监控服务器 host
    private int    mMonitorPort; // 监控传输服务器 port
    private String mImageURI;
    private String mAesPwd;

    private String mServerCommHost;// comm 服务器
    private String mServerCommPort;// comm 服务器

    private String mMicroIP;// 局域网模式监控
    private int    mMicroPort;// 局域网模式监控

    private String mSecurityBaseURL;

    @Override
    protected void onLoadProperties(PropertiesBuilder properties) throws Exception {
        // Base loading runs first; each key below is then copied into a field, and only
        // monitor_host, monitor_port and micro_port have fallbacks.
        super.onLoadProperties(properties);

        mMonitorHost = get("monitor_host", "192.168.0.155");
        // Parsed to an int with 34567 passed as the fallback; micro_port below uses 0 the same
        // way, while the comm port stays a String.
        mMonitorPort = Maths.valueOf(get("monitor_port"), 34567);
        mImageURI = get("url_image");
        mAesPwd = get("aes_pwd");
        mServerCommPort = get("server_comm_port");
        mServerCommHost = get("server_comm_host");

        mWxAppid = get("wx_appid");

        mMicroIP = get("micro_ip");
        mMicroPort = Maths.valueOf(get("micro_port"), 0);

        mSecurityBaseURL = get("security_url");
    }


    public String getServerCommHost() {
        return this.mServerCommHost;
    }

    public String getServerCommPort() {
        return this.mServerCommPort;
    }


    public String getAesPwd() { return this.mAesPwd; }


    public String getMonitorHost() {
        return mMonitorHost;
    }

    public int getMonitorPort() {
        return mMonitorPort;
    }

    public String getImageURI() {
        return mImageURI;
    }

    public String getWxAppid() {
        return mWxAppid;
    }


    public String getMicroIP() {
        return mMicroIP;
    }

    public int getMicroPort() {
        return mMicroPort;
    }

    public String getSecurityBaseURL() {
        return mSecurityBaseURL;
    }
}
