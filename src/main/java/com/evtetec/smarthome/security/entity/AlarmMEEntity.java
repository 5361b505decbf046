/*
 * Carries a pushed alarm message, registered under message code 500. Its JSON fields fill the
 * alarm properties, and toAlarmMeta turns it into an AlarmMeta so pushed alarms share the type
 * used by the paged alarm list.
 */
package com.evtetec.smarthome.security.entity;

import android.framework.entity.FindJNode;
import android.framework.push.annotation.MECode;
import android.framework.push.entity.MessageMEEntity;

@MECode(code = 500)
public class AlarmMEEntity extends MessageMEEntity {
    @FindJNode
    public String                alarmCode;         // 报警码
    @FindJNode(jpath = "$alarmName")
    public String                title;             // 报警标题
    @FindJNode(jpath = "$alarmDesc")
    public String                description;       // 报警描述
    @FindJNode
    public AlarmMeta.AlarmLevel  level;             // 报警级别
    @FindJNode(jpath = "devId")
    public String                deviceId;          // 设备id
    @FindJNode(jpath = "devName")
    public String                deviceName;        // 设备名称
    @FindJNode(jpath = "$userName")
    public String                commercialTenant;  // 商户名称
    @FindJNode(jpath = "$createtime")
    public long                  alarmTime;

    /**
     * Copies each field one to one. AlarmMeta's own annotations expect lowercase keys such as
     * $alarmname and $dev_id, while this class reads $alarmName and devId, so this copy is what
     * carries pushed values across.
     */
    public AlarmMeta toAlarmMeta() {
        AlarmMeta meta = new AlarmMeta();
        meta.code = alarmCode;
        meta.title = title;
        meta.description = description;
        meta.level = level;
        meta.deviceId = deviceId;
        meta.deviceName = deviceName;
        meta.commercialTenant = commercialTenant;
        meta.alarmTime = alarmTime;
        return meta;
    }
}
