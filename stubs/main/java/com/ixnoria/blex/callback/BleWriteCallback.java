// Stand-in for the BLE library's write callback (library not served).
package com.ixnoria.blex.callback;

import android.bluetooth.BluetoothGattCharacteristic;

import com.ixnoria.blex.model.BleDevice;

public abstract class BleWriteCallback<T extends BleDevice> {

    public void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic) {
    }

    public void onWriteFailed(T device, int errorCode) {
    }
}
