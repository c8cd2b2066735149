/*
 * Singleton that keeps the user's saved devices in a Room database and mirrors them in memory.
 * init builds the database and observes its LiveData list until release. Each emission replaces
 * mMyDeviceList and is pushed to every MyDeviceListener. BleManager feeds this class: connected
 * devices are inserted, and scanned devices that match a saved uid are updated, both
 * asynchronously through BleDaoUtil. Calls made before init find no database and are skipped.
 */
package com.zenvivik.bleclient.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;

import com.zenvivik.bleclient.bean.dao.BleDaoUtil;
import com.zenvivik.bleclient.bean.dao.BleMyDevice;
import com.zenvivik.bleclient.bean.dao.BleMyDeviceDB;
import com.ixnoria.blex.model.BleDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyDeviceManager {
    private static final String TAG = "MyDeviceManager";

    private static class Holder {
        private static final MyDeviceManager INSTANCE = new MyDeviceManager();
    }

    private MyDeviceManager() {
    }

    public static MyDeviceManager instance() {
        return Holder.INSTANCE;
    }

    private BleMyDeviceDB mDB;
    private LiveData<List<BleMyDevice>> mLiveMyDevice;

    public void init(Context context) {
        //删除旧名称的数据库
        context.deleteDatabase("BleDataBase-name");
        mDB = Room.databaseBuilder(context, BleMyDeviceDB.class, "BleMyDeviceDB").build();
        // observeForever must be called on the main thread, and the observer stays attached until
        // release removes it.
        mLiveMyDevice = BleDaoUtil.liveMyDeviceList(mDB.deviceDao());
        //添加监听
        mLiveMyDevice.observeForever(mMyDeviceObserver);
    }

    private final CopyOnWriteArrayList<MyDeviceListener> mMyDeviceListenerList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<BleMyDevice> mMyDeviceList = new CopyOnWriteArrayList<>();

    /**
     * Searches the in-memory copy, so it matches the database only after LiveData has delivered.
     */
    public boolean isMyDevice(String uid) {
        for (BleMyDevice bleMyDevice : mMyDeviceList) {
            if (TextUtils.equals(bleMyDevice.getUid(), uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the internal list itself, which changes each time the database emits.
     */
    public List<BleMyDevice> getMyDeviceList() {
        return mMyDeviceList;
    }

    public void updateMyDevice(BleDevice bleDevice) {
        for (BleMyDevice bleMyDevice : mMyDeviceList) {
            // Each saved entry with the scanned uid triggers an update; when nothing matches,
            // nothing is written.
            if (TextUtils.equals(bleMyDevice.getUid(), BleDeviceUtil.getUid(bleDevice))) {
                //更新我的设备列表
                if (mDB != null) {
                    BleDaoUtil.updateMyDeviceAsync(mDB.deviceDao(), bleDevice);
                }
            }
        }
    }

    public void insertMyDevice(BleDevice bleDevice) {
        if (mDB != null) {
            BleDaoUtil.insertMyDeviceAsync(mDB.deviceDao(), bleDevice);
        }
    }

    /**
     * With notify true, the listener is called at once on the caller's thread with the current
     * list, even if it was already registered.
     */
    public void addMyDeviceListener(MyDeviceListener listener, boolean notify) {
        if (!mMyDeviceListenerList.contains(listener)) {
            mMyDeviceListenerList.add(listener);
        }
        if (notify) {
            listener.onMyDeviceChanged(mMyDeviceList);
        }
    }

    public void removeMyDeviceListener(MyDeviceListener listener) {
        mMyDeviceListenerList.remove(listener);
    }

    /**
     * Only detaches the observer and clears memory; mDB stays set, so inserts and updates still
     * reach the database.
     */
    public void release() {
        if (mLiveMyDevice != null) {
            mLiveMyDevice.removeObserver(mMyDeviceObserver);
        }
        mLiveMyDevice = null;
        mMyDeviceListenerList.clear();
        mMyDeviceList.clear();
    }

    ///////////////////监听我的设备更改///////////////////
    private final Observer<List<BleMyDevice>> mMyDeviceObserver = list -> {
        //处理数据库返回的全部数据
        mMyDeviceList.clear();
        // The list is replaced as a whole, and listeners then receive this same shared list
        // object.
        mMyDeviceList.addAll(list);
        for (MyDeviceListener listener : mMyDeviceListenerList) {
            listener.onMyDeviceChanged(mMyDeviceList);
        }
    };
}
