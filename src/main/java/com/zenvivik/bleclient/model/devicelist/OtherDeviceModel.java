/*
 * Runs a repeated scan on a single background thread, filters out saved devices, and posts
 * progress and results through mLiveScan as ScanViewData. Connection events for listed items are
 * posted through mLiveConnect. startScan queues execScan on the executor that onCreate creates.
 * execScan starts a BleManager scan, then rebuilds mOtherDeviceItemList from getScanDeviceList
 * once every SCAN_PERIOD. It keeps going until mScanning is cleared or BleManager stops scanning,
 * and then posts a final result. Before onCreate and after onDestroy the executor is null, so
 * startScan does nothing.
 */
package com.zenvivik.bleclient.model.devicelist;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.zenvivik.bleclient.bean.item.BleDeviceItem;
import com.zenvivik.bleclient.core.BleDeviceUtil;
import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.bleclient.core.ConnectListener;
import com.zenvivik.bleclient.core.MyDeviceManager;
import com.zenvivik.bleclient.model.BaseBleModel;
import com.zenvivik.common.util.CollectionUtil;
import com.ixnoria.blex.model.BleDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OtherDeviceModel extends BaseBleModel {
    private static final String TAG = "OtherDeviceModel";

    /**
     * A single thread, so queued scan tasks run one after another, never in parallel.
     */
    private ExecutorService mScanExecutor;
    /**
     * A synchronized list whose own monitor is held for the clear-and-refill and for iteration, so
     * a lookup sees either the whole old list or the whole new list.
     */
    private final List<BleDeviceItem> mOtherDeviceItemList = Collections.synchronizedList(new ArrayList<>());
    private final MutableLiveData<BleDeviceItem> mLiveConnect = new MutableLiveData<>();
    private final MutableLiveData<ScanViewData> mLiveScan = new MutableLiveData<>();
    /**
     * Volatile so that a false written by stopScan, connect or onDestroy on another thread is seen
     * at the loop's next check. It is set true only inside the executor task.
     */
    private volatile boolean mScanning = false;

    /**
     * Static, so it is shared by every instance. It serves only as a timed wait of SCAN_PERIOD
     * milliseconds between polls.
     */
    private final static Object SCAN_LOCK = new Object();
    private static final long SCAN_PERIOD = 1000;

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

        // Only items in the latest filtered scan list are updated. Connection events for other
        // uids are dropped.
        private void notifyConnectChanged(String uid, int state) {
            BleDeviceItem item = findOtherDeviceItem(uid);
            if (item != null) {
                item.setState(state);
                mLiveConnect.postValue(item);
            }
        }

        @Override
        public void onReady(BleDevice device) {

        }
    };

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        mScanExecutor = Executors.newSingleThreadExecutor();
        BleManager.instance().addConnectListener(mConnectListener);
    }

    public void startScan() {
        if (mScanning) {
            Log.w(TAG, "scanning");
            return;
        }
        ExecutorService executor = mScanExecutor;
        if (executor != null) {
            executor.execute(() -> {
                try {
                    mScanning = true;
                    execScan();
                } catch (Exception e) {
                    Log.e(TAG, "exec scan error: " + e);
                    postScanComplete();
                } finally {
                    mScanning = false;
                }
            });
        }
    }

    /**
     * Only clears the flag and does not call BleManager.stopScan. The loop notices within one
     * SCAN_PERIOD (1000 ms) and then posts the completion result.
     */
    public void stopScan() {
        mScanning = false;
    }

    private void execScan() {
        mLiveScan.postValue(new ScanViewData(ScanViewData.SCANNING));
        BleManager.instance().startScan();
        while (mScanning && BleManager.instance().isScanning()) {
            synchronized (SCAN_LOCK) {
                try {
                    SCAN_LOCK.wait(SCAN_PERIOD);
                } catch (InterruptedException e) {
                    Log.e(TAG, "scan wait error: " + e);
                }
            }
            // Checked again after the wait, so a stop during the wait does not produce one more
            // interim list.
            if (!mScanning || !BleManager.instance().isScanning()) {
                break;
            }
            // Interim updates are SUCCESS with finish left false. Only postScanComplete sets
            // finish to true.
            List<BleDeviceItem> itemList = filterOutOtherDeviceList(getScanDeviceList());
            ScanViewData scanViewData = new ScanViewData(ScanViewData.SUCCESS);
            scanViewData.setDeviceList(itemList);
            mLiveScan.postValue(scanViewData);
        }
        postScanComplete();
    }

    private void postScanComplete() {
        // FAILURE only when both the filtered list and the raw scan list are empty. If the scan
        // found only saved devices, the raw list is not empty, so the result is SUCCESS with
        // finish true and an empty device list.
        if (CollectionUtil.isEmpty(mOtherDeviceItemList) && BleManager.instance().getScanList().isEmpty()) {
            mLiveScan.postValue(new ScanViewData(ScanViewData.FAILURE));
        } else {
            ScanViewData scanViewData = new ScanViewData(ScanViewData.SUCCESS);
            scanViewData.setFinish(true);
            // Hands over mOtherDeviceItemList itself, so a later filter pass changes the list this
            // result refers to.
            scanViewData.setDeviceList(mOtherDeviceItemList);
            mLiveScan.postValue(scanViewData);
        }
    }

    /**
     * Example: the scan returns A, B and C, and B is saved. The result is [A, C], with position
     * calls (0,2) and (1,2), and the same two items replace the contents of mOtherDeviceItemList.
     */
    private List<BleDeviceItem> filterOutOtherDeviceList(List<BleDeviceItem> scanList) {
        List<BleDeviceItem> itemList = new ArrayList<>(scanList.size());
        synchronized (mOtherDeviceItemList) {
            mOtherDeviceItemList.clear();
            for (BleDeviceItem item : scanList) {
                if (MyDeviceManager.instance().isMyDevice(item.getUid())) {
                    continue;
                }
                itemList.add(item);
            }

            int index = 0;
            for (BleDeviceItem item : itemList) {
                item.setPositionType(index, itemList.size());
                mOtherDeviceItemList.add(item);
                ++index;
            }
        }
        return itemList;
    }

    public MutableLiveData<BleDeviceItem> liveConnect() {
        return mLiveConnect;
    }

    public MutableLiveData<ScanViewData> liveScan() {
        return mLiveScan;
    }

    /**
     * The list's monitor is held during iteration, as a synchronized list requires, so the lookup
     * cannot overlap a refill.
     */
    private BleDeviceItem findOtherDeviceItem(String uid) {
        synchronized (mOtherDeviceItemList) {
            for (BleDeviceItem item : mOtherDeviceItemList) {
                if (TextUtils.equals(item.getUid(), uid)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void connect(String uid) {
        if (BleManager.instance().isConnected(uid)) {
            return;
        }
        stopScan();
        BleManager.instance().connect(uid);
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onDestroy(Context context) {
        super.onDestroy(context);
        BleManager.instance().removeConnectListener(mConnectListener);
        // Clearing the flag and calling shutdownNow together end a loop that is waiting. Setting
        // the executor to null makes later startScan calls do nothing.
        mScanning = false;
        if (mScanExecutor != null) {
            if (!mScanExecutor.isShutdown()) {
                mScanExecutor.shutdownNow();
            }
            mScanExecutor = null;
        }
    }
}
