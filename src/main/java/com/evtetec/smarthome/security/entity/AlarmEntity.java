/*
 * Holds one page of alarms, parsing each /datas array element into an AlarmMeta.
 */
package com.evtetec.smarthome.security.entity;

import android.framework.entity.FindJArray;
import android.framework.entity.PageEntity;

import java.util.ArrayList;

public class AlarmEntity extends PageEntity {
    @FindJArray(jpath = "/datas", meta = AlarmMeta.class)
    public ArrayList<AlarmMeta> dataList;
}
