/*
 * Keeps the saved devices as a sorted display list and updates each listed item's connection state
 * as connection events arrive. onCreate registers a saved-device listener and a connection
 * listener. Each saved-list change rebuilds mMyDeviceItemList and posts the new list through
 * mLiveMyDevice. Each connection callback finds the matching item by uid, changes its state in
 * place and posts that one item through mLiveConnect. onDestroy removes both listeners. The list
 * is a CopyOnWriteArrayList, so a lookup iterates a snapshot and never throws
 * ConcurrentModificationException while a rebuild clears and refills it.
 */
package com.zenvivik.bleclient.model.devicelist;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.zenvivik.bleclient.bean.dao.BleMyDevice;
import com.zenvivik.bleclient.bean.item.BleDeviceItem;
import com.zenvivik.bleclient.core.BleDeviceUtil;
import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.bleclient.core.ConnectListener;
import com.zenvivik.bleclient.core.MyDeviceListener;
import com.zenvivik.bleclient.core.MyDeviceManager;
import com.zenvivik.bleclient.model.BaseBleModel;
import com.zenvivik.common.util.CollectionUtil;
import com.ixnoria.blex.model.BleDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyDeviceModel extends BaseBleModel {
    private static final String TAG = "MyDeviceModel";

    /**
     * Receives the whole sorted list after each rebuild, or null when there are no saved devices,
     * so observers must handle null.
     */
    private final MutableLiveData<List<BleDeviceItem>> mLiveMyDevice = new MutableLiveData<>();
    /**
     * Receives the same item object that sits in mMyDeviceItemList, changed in place. The item in
     * the last posted list therefore changes state too, without the list being posted again.
     */
    private final MutableLiveData<BleDeviceItem> mLiveConnect = new MutableLiveData<>();

    /**
     * Lookup copy of the last built list, holding the same item objects that were posted.
     */
    private final CopyOnWriteArrayList<BleDeviceItem> mMyDeviceItemList = new CopyOnWriteArrayList<>();

    // item states: 0 disconnected, 1 connecting, 2 connected, 3 failed
    private final ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onConnecting(String uid) {
            notifyConnectChanged(uid, 1);
        }

        @Override
        public void onConnected(BleDevice device) {
            notifyConnectChanged(BleDeviceUtil.getUid(device), 2);
        }

        @Override
        public void onDisconnected(String uid) {
            notifyConnectChanged(uid, 0);
        }

        @Override
        public void onFailed(String uid, int errorCode) {
            notifyConnectChanged(uid, 3);
        }

        // Events for a uid not in the current saved list are dropped. State codes follow the
        // comment above: 1 on connecting, 2 on connected, 0 on disconnected, 3 on failure.
        private void notifyConnectChanged(String uid, int state) {
            BleDeviceItem item = findMyDeviceItem(uid);
            if (item != null) {
                item.setState(state);
                mLiveConnect.postValue(item);
            }

        }

        // Ignored here, because state 2 is already set from onConnected.
        @Override
        public void onReady(BleDevice device) {

        }
    };

    private final MyDeviceListener mMyDeviceListener = myDeviceList -> {
        Log.d(TAG, "onMyDeviceChanged: " + (myDeviceList == null ? 0 : myDeviceList.size()));
        handleMyDeviceListChanged(myDeviceList);
    };

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        MyDeviceManager.instance().addMyDeviceListener(mMyDeviceListener, true);
        BleManager.instance().addConnectListener(mConnectListener);
    }

    /**
     * Linear search that returns the first item whose uid matches, or null. TextUtils.equals also
     * treats two null uids as equal.
     */
    private BleDeviceItem findMyDeviceItem(String uid) {
        for (BleDeviceItem item : mMyDeviceItemList) {
            if (TextUtils.equals(item.getUid(), uid)) {
                return item;
            }
        }
        return null;
    }

    private void handleMyDeviceListChanged(List<BleMyDevice> myDeviceList) {
        // Cleared first so an emptied saved list leaves no stale items to be found. An event that
        // arrives between the clear and the refill finds no item and is dropped.
        mMyDeviceItemList.clear();
        if (CollectionUtil.isEmpty(myDeviceList)) {
            mLiveMyDevice.postValue(null);
            return;
        }
        int count = myDeviceList.size();
        List<BleDeviceItem> itemList = new ArrayList<>(count);
        for (BleMyDevice device : myDeviceList) {
            // A saved device with no name is shown as "IXNORIA".
            String name = device.getName() == null ? "IXNORIA" : device.getName();
            BleDeviceItem item = new BleDeviceItem(device.getUid(), name);
            item.setTimestamp(device.getTimestamp());
            // The starting state is read from BleManager, so a device that is already connected
            // shows as 2. Every other device starts at 0, even one that is in the middle of
            // connecting.
            if (BleManager.instance().isConnected(device.getUid())) {
                item.setState(2);
            } else {
                item.setState(0);
            }

            itemList.add(item);
        }

        // Sorted before positions are assigned, so each position type matches the order in which
        // the items are displayed.
        sortItemList(itemList);
        int index = 0;
        for (BleDeviceItem item : itemList) {
            // Gets the index from 0 to count-1 together with the total count; with three items the
            // calls are (0,3), (1,3) and (2,3).
            item.setPositionType(index, count);
            index++;
            mMyDeviceItemList.add(item);
        }
        // Posts the local ArrayList rather than the copy-on-write list, but both lists hold the
        // same item objects.
        mLiveMyDevice.postValue(itemList);
    }

    private void sortItemList(List<BleDeviceItem> itemList) {
        // connected devices first, then the most recent ones
        Collections.sort(itemList, (item1, item2) -> {
            boolean connected1 = item1.getState() == 2;
            boolean connected2 = item2.getState() == 2;
            if (connected1 != connected2) {
                return connected1 ? -1 : 1;
            }
            // The sign of the difference decides the order, newest first. With timestamps
            // item1=100 and item2=200, offset is 100, the result is 1, and item1 sorts after
            // item2.
            long offset = item2.getTimestamp() - item1.getTimestamp();
            if (offset > 0) {
                return 1;
            } else if (offset < 0) {
                return -1;
            }
            return 0;
        });
    }

    public MutableLiveData<List<BleDeviceItem>> liveMyDevice() {
        return mLiveMyDevice;
    }

    public MutableLiveData<BleDeviceItem> liveConnect() {
        return mLiveConnect;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onDestroy(Context context) {
        super.onDestroy(context);
        // Clears the last connection item for any observer that is still attached.
        mLiveConnect.postValue(null);
        BleManager.instance().removeConnectListener(mConnectListener);
        MyDeviceManager.instance().removeMyDeviceListener(mMyDeviceListener);
    }
}
