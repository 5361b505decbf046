/*
 * Holds a share link url and an expire value, mapped from the $url and $expire keys.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

public class ShareOpenEntity extends PullEntity {
    private static final long serialVersionUID = -37276739567536468L;

    @FindJNode(jpath = "$url")
    public String url;

    @FindJNode(jpath = "$expire")
    public long expire;
}
