/*
 * Holds one header string field, marked for FindJNode mapping; everything else comes from
 * PullEntity.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

public class UploadHeadImageEntity extends PullEntity {
    private static final long serialVersionUID = 1L;
    @FindJNode
    public String header;
}
