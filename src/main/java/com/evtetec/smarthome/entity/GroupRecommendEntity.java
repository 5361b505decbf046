/*
 * Declares only a serial version ID, so every other member comes from PullEntity.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.PullEntity;

public class GroupRecommendEntity extends PullEntity {
    private static final long serialVersionUID = 1L;
}
