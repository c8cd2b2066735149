package com.zenvivik.bleclient.bean.event;

/**
 * Posted when the glasses are connected and ready; neckband is the device type ("P8" or "N8").
 */
public class ConnectEvent {
    private final boolean connected;
    private String neckband;

    public ConnectEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getNeckband() {
        return neckband;
    }

    public void setNeckband(String neckband) {
        this.neckband = neckband;
    }
}
