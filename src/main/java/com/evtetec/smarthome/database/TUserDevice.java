/*
 * Plain entity that pairs a login name with a device MAC, plus a row id; DBHelper checks for and
 * inserts these pairs through TUserDeviceDao.
 */
package com.evtetec.smarthome.database;

public class TUserDevice {
    public Long id;
    public String login_name;
    public String mac;

    public TUserDevice() {}

    /**
     * Fields the constructor does not receive stay null.
     */
    public TUserDevice(Long id) {
        this.id = id;
    }

    public TUserDevice(Long id, String login_name) {
        this.id = id;
        this.login_name = login_name;
    }

    public TUserDevice(Long id, String login_name, String mac) {
        this.id = id;
        this.login_name = login_name;
        this.mac = mac;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getMac() {
        return mac;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
