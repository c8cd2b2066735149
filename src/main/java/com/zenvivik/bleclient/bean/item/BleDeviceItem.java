package com.zenvivik.bleclient.bean.item;

import com.zenvivik.common.base.BaseItem;

/**
 * One row of a device list. state: 0 disconnected, 1 connecting, 2 connected, 3 failed.
 */
public class BleDeviceItem extends BaseItem {
    private final String uid;
    private final String name;
    private int state;
    private int rssi = Integer.MIN_VALUE;
    private long timestamp;

    public BleDeviceItem(String uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
