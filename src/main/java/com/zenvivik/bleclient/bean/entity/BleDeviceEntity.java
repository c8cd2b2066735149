/*
 * Holds one Bluetooth device's address, name, connection state and RSSI, built either from two
 * strings or from a BleDevice. Integer states from BluetoothProfile go through convertState, so
 * the int setter and the BleDevice constructor only ever store CONNECTING, CONNECTED or
 * DISCONNECTED.
 */
package com.zenvivik.bleclient.bean.entity;

import android.bluetooth.BluetoothProfile;

import com.zenvivik.bleclient.bean.state.ConnectState;
import com.zenvivik.blex.model.BleDevice;

import support.BaseEntity;

public class BleDeviceEntity extends BaseEntity {
    private String address;
    private String name;
    /**
     * Starts as DISCONNECTED, so an entity built from strings alone has a defined state before any
     * update.
     */
    private ConnectState connectState = ConnectState.DISCONNECTED;

    /**
     * STATE_DISCONNECTING and any unknown code both fall to DISCONNECTED; for example,
     * STATE_CONNECTED gives CONNECTED while 99 gives DISCONNECTED.
     */
    public static ConnectState convertState(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTING:
                return ConnectState.CONNECTING;
            case BluetoothProfile.STATE_CONNECTED:
                return ConnectState.CONNECTED;
            case BluetoothProfile.STATE_DISCONNECTING:
            case BluetoothProfile.STATE_DISCONNECTED:
            default:
                return ConnectState.DISCONNECTED;
        }
    }

    /**
     * Holds Integer.MIN_VALUE until setRssi is called, so an unset reading compares below any real
     * value.
     */
    private int rssi = Integer.MIN_VALUE;

    public BleDeviceEntity(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public void setConnectState(ConnectState connectState) {
        this.connectState = connectState;
    }

    public void setConnectState(int state) {
        setConnectState(convertState(state));
    }

    /**
     * Takes address and name through the two-argument constructor, then maps the device's int
     * connection state with convertState.
     */
    public BleDeviceEntity(BleDevice bleDevice) {
        this(bleDevice.getBleAddress(), bleDevice.getBleName());
        setConnectState(bleDevice.getConnectionState());
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "BleDeviceEntity{" +
                "address='" + address + '\'' +
                ", name='" + name + '\'' +
                ", connectState=" + connectState +
                ", rssi=" + rssi +
                '}';
    }
}
