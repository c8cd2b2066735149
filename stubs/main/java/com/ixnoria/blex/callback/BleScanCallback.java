// Stand-in for the BLE library's scan callback (library not served).
package com.ixnoria.blex.callback;

import com.ixnoria.blex.model.BleDevice;
import com.ixnoria.blex.model.ScanRecord;

public abstract class BleScanCallback<T extends BleDevice> {

    public void onStart() {
    }

    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);

    // Called after onLeScan when the options ask for parsed scan data.
    public void onParsedData(T device, ScanRecord scanRecord, int rssi) {
    }

    public void onStop() {
    }

    public void onScanFailed(int errorCode) {
    }
}
