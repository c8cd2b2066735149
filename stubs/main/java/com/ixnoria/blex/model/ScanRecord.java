// Stand-in for the BLE library's parsed advertisement (library not served), over Android's ScanRecord.
package com.ixnoria.blex.model;

public class ScanRecord {
    private final android.bluetooth.le.ScanRecord mRecord;

    public ScanRecord(android.bluetooth.le.ScanRecord record) {
        mRecord = record;
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return mRecord == null ? null : mRecord.getManufacturerSpecificData(manufacturerId);
    }
}
