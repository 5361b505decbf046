/*
 * Holds one default-gate row as public fields with bean-style getters and setters, and turns it
 * into a GateMeta for code that works with gate lists. The fields can be read or set directly or
 * through the accessors, and both reach the same storage.
 */
package com.evtetec.smarthome.database;

import com.evtetec.smarthome.entity.GetGateListEntity;

/**
 * 默认网关: one row of t_def_gate, the default gate of a home. id stays null until the row is
 * inserted.
 */
public class TDefGate {
    public Long id;
    public String home_id;
    public String home_name;
    public String gate_id;
    public String gate_name;
    public String ssid;
    public String sn;
    /**
     * A primitive int, so the no-argument constructor leaves type at 0 while every other field
     * starts as null.
     */
    public int type;

    public TDefGate() {}

    /**
     * Arguments are assigned one to one with no checks, so null or empty strings are stored
     * exactly as given.
     */
    public TDefGate(Long id, String home_id, String home_name, String gate_id, String gate_name, String ssid, String sn, int type) {
        this.id = id;
        this.home_id = home_id;
        this.home_name = home_name;
        this.gate_id = gate_id;
        this.gate_name = gate_name;
        this.ssid = ssid;
        this.sn = sn;
        this.type = type;
    }

    /**
     * The inverse of GateMeta.toTDefGate(): the gate's id, name, sn, ssid and type.
     */
    public GetGateListEntity.GateMeta toGateMeta() {
        // Only the five gate fields are copied; id, home_id and home_name stay behind, so a
        // GateMeta built here cannot say which home or row it came from.
        GetGateListEntity.GateMeta gateMeta = new GetGateListEntity.GateMeta();
        gateMeta.gateId = gate_id;
        gateMeta.gateName = gate_name;
        gateMeta.sn = sn;
        gateMeta.ssid = ssid;
        gateMeta.type = type;
        return gateMeta;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHome_id() {
        return home_id;
    }

    public void setHome_id(String home_id) {
        this.home_id = home_id;
    }

    public String getHome_name() {
        return home_name;
    }

    public void setHome_name(String home_name) {
        this.home_name = home_name;
    }

    public String getGate_id() {
        return gate_id;
    }

    public void setGate_id(String gate_id) {
        this.gate_id = gate_id;
    }

    public String getGate_name() {
        return gate_name;
    }

    public void setGate_name(String gate_name) {
        this.gate_name = gate_name;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
