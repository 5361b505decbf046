/*
 * Carries a mall string plus a deprecated url string, both fields marked for FindJNode mapping.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

public class MallDataEntity extends PullEntity {
    private static final long serialVersionUID = 1L;

    @FindJNode
    @Deprecated
    public String url;

    @FindJNode
    public String mall;
}
