/*
 * One scan update for the device list screen: a state of SCANNING, SUCCESS or FAILURE, the devices
 * for a SUCCESS, and finish, which is true only on the last SUCCESS of a scan.
 */
package com.zenvivik.bleclient.model.devicelist;

import com.zenvivik.bleclient.bean.item.BleDeviceItem;

import java.util.List;

public class ScanViewData {
    public static final int SCANNING = 100;
    public static final int SUCCESS = 101;
    public static final int FAILURE = 102;

    private final int state;
    /**
     * Stays null for SCANNING and FAILURE, which OtherDeviceModel posts without a list.
     */
    private List<BleDeviceItem> mDeviceList = null;
    private boolean finish = false;

    public ScanViewData(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public List<BleDeviceItem> getDeviceList() {
        return mDeviceList;
    }

    public void setDeviceList(List<BleDeviceItem> list) {
        mDeviceList = list;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
