/*
 * One state update for the main screen: a state code and, for CONNECTED, the device and a ready
 * flag. MainModel creates a new instance for every post rather than changing one.
 */
package com.zenvivik.bleclient.model.main;

import com.ixnoria.blex.model.BleDevice;

public class MainViewData {
    public static final int SCANNING = 100;
    public static final int SCAN_FAILED = 101;
    public static final int CONNECTING = 102;
    public static final int CONNECTED = 103;
    public static final int DISCONNECTED = 104;
    public static final int CONNECT_FAILED = 105;

    /**
     * MainModel sets this to true only together with CONNECTED, both from onReady and from the
     * connected list found at startup.
     */
    private boolean ready = false;
    private final int state;
    /**
     * Stays null for every state other than CONNECTED.
     */
    private BleDevice device = null;

    public MainViewData(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }
}
