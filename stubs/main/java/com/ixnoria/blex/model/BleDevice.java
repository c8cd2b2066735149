// Stand-in for the BLE library's device model (library not served): address, name, connection state, properties.
package com.ixnoria.blex.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BleDevice {
    // connection states: 0 disconnected, 1 connecting, 2 connected
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private final String mBleAddress;
    private String mBleName;
    private volatile int mConnectionState = DISCONNECTED;
    private final Map<String, Object> mProperties = new ConcurrentHashMap<>();

    public BleDevice(String address, String name) {
        mBleAddress = address;
        mBleName = name;
    }

    public String getBleAddress() {
        return mBleAddress;
    }

    public String getBleName() {
        return mBleName;
    }

    public void setBleName(String name) {
        mBleName = name;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public void setConnectionState(int state) {
        mConnectionState = state;
    }

    public Object get(String key) {
        return mProperties.get(key);
    }

    // A null value removes the key (the map takes no nulls).
    public void put(String key, Object value) {
        if (value == null) {
            mProperties.remove(key);
        } else {
            mProperties.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "BleDevice{" + mBleName + ", " + mBleAddress + ", state=" + mConnectionState + ", " + mProperties + '}';
    }
}
