/*
 * Holds one pairing screen state code and, for search and connect results, the BLE device it
 * refers to.
 */
package com.zenvivik.vassistant.model.pair;

import com.ixnoria.blex.model.BleDevice;

public class PairViewData {
    /**
     * Codes 100 to 102 describe searching and 103 to 106 describe connection; PairModel attaches a
     * device only for SEARCHED and CONNECTED.
     */
    public static final int SEARCHING = 100;
    public static final int SEARCHED = 101;
    public static final int SEARCH_FAILED = 102;
    public static final int CONNECTING = 103;
    public static final int CONNECTED = 104;
    public static final int DISCONNECTED = 105;
    public static final int CONNECT_FAILED = 106;
    private final int state;
    private BleDevice device;
    
    public PairViewData(int state) {
        this.state = state;
    }
    
    public int getState() {
        return state;
    }
    
    public BleDevice getDevice() {
        return device;
    }
    
    public void setDevice(BleDevice device) {
        this.device = device;
    }
}
