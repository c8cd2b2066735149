package com.zenvivik.bleclient.bean.dao;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.zenvivik.bleclient.core.BleDeviceUtil;
import com.ixnoria.blex.model.BleDevice;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Saved-device reads and writes. Writes run on the io scheduler, never on the main thread.
 */
public class BleDaoUtil {
    private static final String TAG = "BleDaoUtil";

    public static LiveData<List<BleMyDevice>> liveMyDeviceList(BleMyDeviceDao dao) {
        return dao.liveMyDeviceList();
    }

    //保存设备，已保存则更新名称和时间
    public static void insertMyDeviceAsync(BleMyDeviceDao dao, BleDevice bleDevice) {
        BleMyDevice device = new BleMyDevice(BleDeviceUtil.getUid(bleDevice), bleDevice.getBleName(),
                System.currentTimeMillis());
        runAsync(() -> dao.insert(device));
    }

    //更新已保存设备的名称
    public static void updateMyDeviceAsync(BleMyDeviceDao dao, BleDevice bleDevice) {
        String uid = BleDeviceUtil.getUid(bleDevice);
        String name = bleDevice.getBleName();
        runAsync(() -> dao.updateName(uid, name));
    }

    private static void runAsync(Runnable runnable) {
        Completable.fromRunnable(runnable)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> Log.e(TAG, "dao error: " + e));
    }
}
