/*
 * Holds one row of the per-group read-notice table as public fields with matching getters and
 * setters; TGroupNotifyDao builds it with the three-argument constructor and writes the generated
 * id back through setId.
 */
package com.evtetec.smarthome.database;

/**
 * 群公告: the MD5 of the last group notice the user has read, one row per group.
 */
public class TGroupNotify {
    public Long id;
    public String group_id;
    public String group_notify;

    public TGroupNotify() {}

    public TGroupNotify(Long id, String group_id, String group_notify) {
        this.id = id;
        this.group_id = group_id;
        this.group_notify = group_notify;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_notify() {
        return group_notify;
    }

    public void setGroup_notify(String group_notify) {
        this.group_notify = group_notify;
    }
}
