// Stand-in for the BLE library's notification callback (library not served).
package com.ixnoria.blex.callback.wrapper;

import android.bluetooth.BluetoothGattCharacteristic;

import com.ixnoria.blex.model.BleDevice;

public abstract class NotifyWrapperCallback<T extends BleDevice> {

    public void onNotifySuccess(T device) {
    }

    public void onNotifyFailed(T device, int errorCode) {
    }

    public void onNotifyCanceled(T device) {
    }

    // A notification of the characteristic, its value already set.
    public void onChanged(T device, BluetoothGattCharacteristic characteristic) {
    }
}
