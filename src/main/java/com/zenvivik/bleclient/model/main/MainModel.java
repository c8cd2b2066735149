/*
 * Drives the main screen: it initializes BleManager, reports one connection state through
 * mLiveMain, and can scan and then connect automatically to a single device. onCreate sets
 * mLiveMain synchronously from the current connected list, then registers the connection and
 * app-lifecycle listeners. scanAndConnect runs execScanConnect on a single-thread executor. That
 * method starts a scan, polls through findAutoConnectDevice, and then either connects or posts
 * SCAN_FAILED; connection callbacks report every later state. After a background timeout
 * everything is disconnected, and a flag makes the return to the foreground call scanAndConnect
 * again.
 */
package com.zenvivik.bleclient.model.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.zenvivik.bleclient.bean.dao.BleMyDevice;
import com.zenvivik.bleclient.bean.item.BleDeviceItem;
import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.bleclient.core.ConnectListener;
import com.zenvivik.bleclient.core.MyDeviceManager;
import com.zenvivik.bleclient.model.BaseBleModel;
import com.zenvivik.common.observer.ActivityLifecycler;
import com.zenvivik.common.util.CollectionUtil;
import com.ixnoria.blex.Ble;
import com.ixnoria.blex.model.BleDevice;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainModel extends BaseBleModel {
    private static final String TAG = "MainModel";

    /**
     * Counts only polls that found devices but no saved match. Empty polls are not counted, so for
     * those only isScanning bounds the loop.
     */
    private static final int SCAN_MAX_COUNT = 4;
    private final static Object SCAN_LOCK = new Object();
    private static final long SCAN_PERIOD = 1000;

    private final MutableLiveData<MainViewData> mLiveMain = new MutableLiveData<>();

    /**
     * Set true on the calling thread before the task is queued, so a second call made before the
     * task starts returns early. The task clears it, including after a caught exception.
     */
    private boolean mScanning = false;
    /**
     * Set true on a background timeout. Nothing in this class sets it back to false, so every
     * later onForeground calls scanAndConnect, which returns early while connecting or connected.
     */
    private boolean mBackgroundTimeout = false;

    private ExecutorService mExecutor;

    private final ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onConnecting(String uid) {
            mLiveMain.postValue(new MainViewData(MainViewData.CONNECTING));
        }

        // Ignored here, because CONNECTED is posted only from onReady, together with the device
        // and ready set to true.
        @Override
        public void onConnected(BleDevice device) {

        }

        @Override
        public void onReady(BleDevice device) {
            MainViewData data = new MainViewData(MainViewData.CONNECTED);
            data.setDevice(device);
            data.setReady(true);
            mLiveMain.postValue(data);
        }

        @Override
        public void onDisconnected(String uid) {
            mLiveMain.postValue(new MainViewData(MainViewData.DISCONNECTED));
        }

        @Override
        public void onFailed(String uid, int errorCode) {
            mLiveMain.postValue(new MainViewData(MainViewData.CONNECT_FAILED));
        }
    };

    private final ActivityLifecycler.Listener mActivityLifecyclerListener = new ActivityLifecycler.Listener() {
        @Override
        public void onForeground() {
            if (mBackgroundTimeout) {
                Log.w(TAG, "App back foreground, auto connect the device which disconnected caused by background timeout");
                scanAndConnect();
            }
        }

        @Override
        public void onBackground() {

        }

        @Override
        public void onBackgroundTimeout() {
            Log.w(TAG, "App background timeout, disconnect all");
            disconnect(null);
            mBackgroundTimeout = true;
        }
    };

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        // The callbacks only log, and onCreate continues without waiting. The worker checks
        // checkInit() before it scans.
        BleManager.instance().init(context, new Ble.InitCallback() {
            @Override
            public void success() {
                Log.d(TAG, "ble init success");
            }

            @Override
            public void failed(int errorCode) {
                Log.d(TAG, "ble init failed: " + errorCode);
            }
        });
        mExecutor = Executors.newSingleThreadExecutor();

        // setValue is used rather than postValue, so the state is already set when onCreate
        // returns; LiveData's setValue must run on the main thread. With two connected devices,
        // only the first one is reported.
        List<BleDevice> connectedList = BleManager.instance().getConnectedList();
        if (CollectionUtil.isEmpty(connectedList)) {
            mLiveMain.setValue(new MainViewData(MainViewData.DISCONNECTED));
        } else {
            MainViewData data = new MainViewData(MainViewData.CONNECTED);
            data.setReady(true);
            data.setDevice(connectedList.get(0));
            mLiveMain.setValue(data);
        }

        BleManager.instance().addConnectListener(mConnectListener);
        ActivityLifecycler.instance().addListener(mActivityLifecyclerListener);
    }

    public void scanAndConnect() {
        Log.d(TAG, "scanAndConnect");
        if (mScanning) {
            Log.w(TAG, "scanning");
            return;
        }
        // Reads the last value that was delivered, so a CONNECTING or CONNECTED posted but not yet
        // delivered is not seen here.
        if (isConnectingOrConnected()) {
            Log.w(TAG, "connecting or connected");
            return;
        }
        ExecutorService executor = mExecutor;
        if (executor != null) {
            mScanning = true;
            executor.execute(() -> {
                try {
                    if (checkInit()) {
                        execScanConnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "exec scan and connect error: " + e);
                }
                mScanning = false;
            });
        }
    }

    private void execScanConnect() {
        Log.w(TAG, "execScanConnect");
        mLiveMain.postValue(new MainViewData(MainViewData.SCANNING));
        BleManager.instance().startScan();
        // Blocks the worker thread for at least one SCAN_PERIOD while it polls.
        BleDeviceItem autoItem = findAutoConnectDevice();
        if (autoItem == null) {
            mLiveMain.postValue(new MainViewData(MainViewData.SCAN_FAILED));
        } else {
            mLiveMain.postValue(new MainViewData(MainViewData.CONNECTING));
            // The outcome arrives through mConnectListener, which posts CONNECTED, CONNECT_FAILED
            // or DISCONNECTED.
            BleManager.instance().connect(autoItem.getUid());
        }
    }

    // prefers a scanned device from my device list, otherwise the only scanned device
    private BleDeviceItem findAutoConnectDevice() {
        // Once per SCAN_PERIOD it polls, and matching follows the saved-list order, so the first
        // saved device present in the scan wins. If there are no saved devices, it exits at once
        // to the single-device rule. Example: the scan finds X, and the only saved device A is
        // absent. After four non-matching polls, X is returned because it is the only device
        // found; had X and Y both been found, the result would be null.
        int pollsWithDevices = 0;
        List<BleDeviceItem> scanList = null;
        while (BleManager.instance().isScanning() && pollsWithDevices < SCAN_MAX_COUNT) {
            synchronized (SCAN_LOCK) {
                try {
                    SCAN_LOCK.wait(SCAN_PERIOD);
                } catch (InterruptedException e) {
                    Log.e(TAG, "scan wait error: " + e);
                    // Restores the interrupt flag, for example after shutdownNow from onDestroy.
                    // Returning null makes execScanConnect post SCAN_FAILED.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            scanList = getScanDeviceList();
            if (scanList.isEmpty()) {
                continue;
            }
            List<BleMyDevice> myDeviceList = MyDeviceManager.instance().getMyDeviceList();
            Log.d(TAG, "find my device list: " + myDeviceList);
            if (myDeviceList.isEmpty()) {
                break;
            }

            for (BleMyDevice myDevice : myDeviceList) {
                for (BleDeviceItem item : scanList) {
                    if (TextUtils.equals(myDevice.getUid(), item.getUid())) {
                        return item;
                    }
                }
            }
            ++pollsWithDevices;
        }
        // scanList is still null only if the loop never ran because no scan was in progress.
        return scanList != null && scanList.size() == 1 ? scanList.get(0) : null;
    }

    private boolean isConnectingOrConnected() {
        MainViewData data = mLiveMain.getValue();
        if (data == null) {
            return false;
        }
        return data.getState() == MainViewData.CONNECTING || data.getState() == MainViewData.CONNECTED;
    }

    public MutableLiveData<MainViewData> liveMain() {
        return mLiveMain;
    }

    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected void onDestroy(Context context) {
        super.onDestroy(context);
        BleManager.instance().removeConnectListener(mConnectListener);
        BleManager.instance().stopScan();
        BleManager.instance().release();
        // shutdownNow interrupts a worker that is waiting in findAutoConnectDevice.
        if (mExecutor != null) {
            if (!mExecutor.isShutdown()) {
                mExecutor.shutdownNow();
            }
            mExecutor = null;
        }
        mScanning = false;
        ActivityLifecycler.instance().removeListener(mActivityLifecyclerListener);
    }
}
