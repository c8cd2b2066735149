/*
 * Callback that receives the whole saved-device list each time it changes.
 */
package com.zenvivik.bleclient.core;

import com.zenvivik.bleclient.bean.dao.BleMyDevice;

import java.util.List;

public interface MyDeviceListener {
    void onMyDeviceChanged(List<BleMyDevice> myDeviceList);
}
