/*
 * Empty marker event that signals the Bluetooth device list was updated.
 */
package com.zenvivik.bleclient.bean.event;

public class BleDeviceListEvent {
    //蓝牙设备列表更新事件
}
