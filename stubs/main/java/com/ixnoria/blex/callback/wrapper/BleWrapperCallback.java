// Stand-in for the BLE library's global callback (library not served): connection, services, MTU, notifications.
package com.ixnoria.blex.callback.wrapper;

import android.bluetooth.BluetoothGatt;

import com.ixnoria.blex.model.BleDevice;

public abstract class BleWrapperCallback<T extends BleDevice> extends NotifyWrapperCallback<T> {

    // The device's connection state changed (0, 1 or 2).
    public void onConnectionChanged(T device) {
    }

    // Services discovered: the device can be written to.
    public void onReady(T device) {
    }

    public void onConnectFailed(T device, int errorCode) {
    }

    public void onServicesDiscovered(T device, BluetoothGatt gatt) {
    }

    public void onMtuChanged(T device, int mtu, int status) {
    }
}
