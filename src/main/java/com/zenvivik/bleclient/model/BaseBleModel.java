/*
 * Base view model for Bluetooth screens that hands all work to the BleManager singleton. It can
 * block the caller while polling until the module reports it is initialised. It turns the current
 * scan list into BleDeviceItem rows sorted for display, and it passes connect and disconnect
 * requests through. The only shared state is the static lock used for the timed waits, and
 * subclasses supply just a log tag.
 */
package com.zenvivik.bleclient.model;

import android.bluetooth.BluetoothProfile;
import android.text.TextUtils;
import android.util.Log;

import com.zenvivik.bleclient.bean.item.BleDeviceItem;
import com.zenvivik.bleclient.core.BleDeviceUtil;
import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.common.base.BaseViewModel;
import com.ixnoria.blex.Ble;
import com.ixnoria.blex.model.BleDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 蓝牙model基类
 */
public abstract class BaseBleModel extends BaseViewModel {

    /**
     * Used only as a monitor for timed waits. It is private and nothing in this class calls notify
     * on it, so each wait lasts its full period.
     */
    private static final Object CHECK_INIT_LOCK = new Object();
    /**
     * 16 checks of 250 each give the roughly 4 s upper bound stated for checkInit.
     */
    private static final long CHECK_INIT_COUNT = 16;
    private static final long CHECK_INIT_PERIOD = 250;

    /**
     * 检查模块初始化状态。阻塞最多4s。
     *
     * @return 返回是否初始化成功
     */
    protected boolean checkInit() {
        long count = 0;
        // Post-increment compares 0..15 against 16, so there are at most 16 waits before the final
        // check.
        while (count++ < CHECK_INIT_COUNT) {
            if (BleManager.instance().isInit()) {
                return true;
            }
            synchronized (CHECK_INIT_LOCK) {
                try {
                    CHECK_INIT_LOCK.wait(CHECK_INIT_PERIOD);
                } catch (InterruptedException e) {
                    // An interrupt ends polling early and keeps the thread's interrupt status.
                    Log.e(tag(), "check init wait error: " + e);
                    Thread.currentThread().interrupt();
                    return BleManager.instance().isInit();
                }
            }
        }
        // One more check after the last wait, so initialisation that finished during that wait
        // still returns true.
        return BleManager.instance().isInit();
    }

    /**
     * 获取扫描到的列表，经过排序
     * <p>
     * 已连接设备，然后已扫描设备rssi倒序
     *
     * @return 扫描设备列表
     */
    protected List<BleDeviceItem> getScanDeviceList() {
        Collection<BleDevice> scanList = BleManager.instance().getScanList();
        List<BleDeviceItem> scanItemList = new ArrayList<>(scanList.size());
        for (BleDevice device : scanList) {
            BleDeviceItem item = new BleDeviceItem(BleDeviceUtil.getUid(device), device.getBleName());
            item.setState(device.getConnectionState());
            item.setRssi(BleDeviceUtil.getRssi(device));
            scanItemList.add(item);
        }
        // Sorts the freshly built list in place, so the caller gets connected and connecting
        // devices first, then the strongest signal.
        sortDeviceList(scanItemList);
        return scanItemList;
    }

    /**
     * 列表排序
     *
     * @param list 设备列表
     */
    private void sortDeviceList(List<BleDeviceItem> list) {
        Collections.sort(list, (o1, o2) -> {
            int status1 = o1.getState();
            int status2 = o2.getState();
            // Connecting counts the same as connected, so a device keeps its place at the top
            // while its connection is being set up.
            boolean connected1 = status1 == BluetoothProfile.STATE_CONNECTING ||
                    status1 == BluetoothProfile.STATE_CONNECTED;
            boolean connected2 = status2 == BluetoothProfile.STATE_CONNECTING ||
                    status2 == BluetoothProfile.STATE_CONNECTED;
            if (connected1 != connected2) {
                return connected1 ? -1 : 1;
            }
            int rssi1 = o1.getRssi();
            int rssi2 = o2.getRssi();
            // Descending RSSI: for o1 = -40 and o2 = -70 this returns -70 - (-40) = -30, so the
            // stronger -40 device sorts first.
            return rssi2 - rssi1;
        });
    }

    /**
     * 连接设备
     *
     * @param uid 设备uid
     */
    public void connect(String uid) {
        // Skips a second connect request for a device that is already connected.
        if (BleManager.instance().isConnected(uid)) {
            return;
        }
        BleManager.instance().connect(uid);
    }

    /**
     * 断开设备
     *
     * @param uid 设备uid。为空，则断开所有设备
     */
    public void disconnect(String uid) {
        // Null or empty uid disconnects every device.
        if (TextUtils.isEmpty(uid)) {
            BleManager.instance().disconnectAll();
        } else {
            BleManager.instance().disconnect(uid);
        }
    }

    /**
     * 获取蓝牙连接模块
     *
     * @return 蓝牙连接模块
     */
    public Ble<BleDevice> ble() {
        return BleManager.instance().ble();
    }

    /**
     * Log tag used when checkInit is interrupted.
     */
    protected abstract String tag();

}
