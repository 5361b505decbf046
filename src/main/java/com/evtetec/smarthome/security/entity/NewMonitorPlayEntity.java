/*
 * Reads a monitor playback URL and its duration from the data object of a pull response.
 */
package com.evtetec.smarthome.security.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

public class NewMonitorPlayEntity extends PullEntity {
    @FindJNode(jpath = "/data/$url")
    public String newMonitorUrl;
    @FindJNode(jpath = "/data/$duration")
    public int duration;
}
