/*
 * Carries one saved device entry as plain mutable fields filled through setters, with no
 * constructor arguments or checks. Each field keeps whatever was last set, including null, and its
 * id, display name, SSID and password are all set independently of one another.
 */
package com.example.truelike.vo;

/**
 * One row of the deviceinfo table.
 */
public class DeviceListViewEntity {
    private int id;
    private String deviceName;
    private String SSID;
    private String passWord;

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
}
