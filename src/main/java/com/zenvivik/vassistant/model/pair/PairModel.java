/*
 * Drives device discovery and connection for the pairing screen and exposes the result as a
 * PairViewData state stream. onCreate initialises BLE, creates a single worker thread and seeds
 * the state from any device that is already connected. search and connect then queue scan or
 * connect jobs on that worker, while a BLE connect listener turns connection callbacks into
 * states. onDestroy unregisters the listener and stops the worker, after which search and connect
 * do nothing.
 */
package com.zenvivik.vassistant.model.pair;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.zenvivik.bleclient.bean.dao.BleMyDevice;
import com.zenvivik.bleclient.bean.item.BleDeviceItem;
import com.zenvivik.bleclient.core.BleDeviceUtil;
import com.zenvivik.bleclient.core.BleManager;
import com.zenvivik.bleclient.core.ConnectListener;
import com.zenvivik.bleclient.core.MyDeviceManager;
import com.zenvivik.bleclient.model.BaseBleModel;
import com.zenvivik.common.util.CollectionUtil;
import com.ixnoria.blex.Ble;
import com.ixnoria.blex.model.BleDevice;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PairModel extends BaseBleModel {
    private static final String TAG = "PairModel";
    /**
     * Length in milliseconds of one scan round spent waiting for results.
     */
    private static final long SCAN_PERIOD = 1000L;
    /**
     * Maximum number of rounds that returned devices before the search stops looking for a saved
     * device.
     */
    private static final int SEARCH_MAX_COUNT = 4;
    private static final Object SEARCH_LOCK = new Object();
    private final MutableLiveData<PairViewData> mLiveData = new MutableLiveData<>();
    /**
     * A single thread, so a search and a connect queued together run one after the other, never at
     * once.
     */
    private ExecutorService mExecutor;
    /**
     * These flags are set and cleared on the worker thread but read on the caller's thread. A
     * second call made before the queued job starts is therefore not rejected by them.
     */
    private boolean mSearching = false;
    private boolean mConnecting = false;
    
    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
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
        
        // Setup init data
        List<BleDevice> connectedDevices = BleManager.instance().getConnectedList();
        // setValue applies the seed state at once, so isConnectingOrConnected sees CONNECTED right
        // after onCreate when a device is already connected. Only the first connected device is
        // reported.
        if (CollectionUtil.isEmpty(connectedDevices)) {
            mLiveData.setValue(new PairViewData(PairViewData.DISCONNECTED));
        } else {
            PairViewData viewData = new PairViewData(PairViewData.CONNECTED);
            viewData.setDevice(connectedDevices.get(0));
            mLiveData.setValue(viewData);
        }
        
        BleManager.instance().addConnectListener(mConnectListener);
    }
    
    @Override
    protected String tag() {
        return TAG;
    }
    
    private final ConnectListener mConnectListener = new ConnectListener() {
        @Override
        public void onConnecting(String address) {
            mLiveData.postValue(new PairViewData(PairViewData.CONNECTING));
        }
        
        @Override
        public void onReady(BleDevice device) {
            // Check uid
            String uid = BleDeviceUtil.getUid(device);
            // A ready device without a readable uid counts as a failed connection rather than a
            // connected one.
            if (TextUtils.isEmpty(uid)) {
                mLiveData.postValue(new PairViewData(PairViewData.CONNECT_FAILED));
            } else {
                PairViewData viewData = new PairViewData(PairViewData.CONNECTED);
                viewData.setDevice(device);
                mLiveData.postValue(viewData);
            }
        }
        
        // Posts nothing; CONNECTED is reported only from onReady after the uid check.
        @Override
        public void onConnected(BleDevice device) {
        
        }
        
        @Override
        public void onDisconnected(String address) {
            mLiveData.postValue(new PairViewData(PairViewData.DISCONNECTED));
        }
        
        @Override
        public void onFailed(String address, int errorCode) {
            mLiveData.postValue(new PairViewData(PairViewData.CONNECT_FAILED));
        }
    };
    
    /**
     * Starts a background search unless one is running or the last state is CONNECTED or
     * CONNECTING. It posts SEARCHING, then either SEARCHED with the matching BleDevice or
     * SEARCH_FAILED when nothing is found, BLE is not initialised or an exception occurs.
     */
    public void search() {
        if (mSearching) {
            Log.w(TAG, "Now is searching");
            return;
        }
        if (isConnectingOrConnected()) {
            Log.w(TAG, "connecting or connected");
            return;
        }
        Log.d(TAG, "search");
        // Read once into a local; a null executor after onDestroy makes the call do nothing.
        ExecutorService executor = mExecutor;
        if (executor != null) {
            executor.execute(() -> {
                mSearching = true;
                mLiveData.postValue(new PairViewData(PairViewData.SEARCHING));
                try {
                    if (!checkInit()) {
                        throw new IllegalStateException("BLE has not been initialized yet");
                    }
                    BleManager.instance().startScan();
                    BleDeviceItem deviceItem = findConnectDevice();
                    // Set when findConnectDevice was interrupted, as shutdownNow in onDestroy
                    // does. The job then exits without posting a result.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if (deviceItem == null) {
                        mLiveData.postValue(new PairViewData(PairViewData.SEARCH_FAILED));
                    } else {
                        PairViewData viewData = new PairViewData(PairViewData.SEARCHED);
                        // The state carries the device looked up again in BleManager by the
                        // scanned item's uid.
                        viewData.setDevice(BleManager.instance().findDevice(deviceItem.getUid()));
                        mLiveData.postValue(viewData);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "search error: " + e);
                    mLiveData.postValue(new PairViewData(PairViewData.SEARCH_FAILED));
                } finally {
                    mSearching = false;
                }
            });
        }
    }
    
    /**
     * Reads the latest applied LiveData value. A state posted by postValue but not yet dispatched
     * to the main thread is not seen yet, and no value at all counts as not connected.
     */
    private boolean isConnectingOrConnected() {
        boolean res;
        PairViewData viewData = mLiveData.getValue();
        if (viewData == null) {
            res = false;
        } else {
            res = viewData.getState() == PairViewData.CONNECTED || viewData.getState() == PairViewData.CONNECTING;
        }
        return res;
    }
    
    /**
     * Queues a connect to the given address on the worker. It posts CONNECTING, and CONNECT_FAILED
     * if BLE is not initialised or the connect call throws. Later states come from the connect
     * listener.
     */
    @Override
    public void connect(String address) {
        if (mConnecting) {
            Log.w(TAG, "Now is connecting");
            return;
        }
        ExecutorService executor = mExecutor;
        if (executor != null) {
            executor.execute(() -> {
                mConnecting = true;
                mLiveData.postValue(new PairViewData(PairViewData.CONNECTING));
                try {
                    if (!checkInit()) {
                        throw new IllegalStateException("BLE has not been initialized yet");
                    }
                    BleManager.instance().connect(address);
                } catch (Exception e) {
                    Log.e(TAG, "connect error: " + e);
                    PairViewData failViewData = new PairViewData(PairViewData.CONNECT_FAILED);
                    mLiveData.postValue(failViewData);
                } finally {
                    mConnecting = false;
                }
            });
        }
    }
    
    /**
     * Polls the scanner in rounds of up to SCAN_PERIOD for as long as it is still scanning. In
     * each round with results, it looks for a saved device whose uid matches a scanned one,
     * checking saved devices in list order so the earliest saved match wins. With no saved devices
     * it stops at once. Otherwise, after four non-empty rounds without a match, or when scanning
     * stops, it falls back to the first item of the most recent round, which is null if that round
     * was empty.
     */
    private BleDeviceItem findConnectDevice() {
        BleDeviceItem connectDevice = null;
        List<BleDeviceItem> scanDeviceItems = null;
        int searchCount = 0;
        
        // Only rounds that found devices count towards the limit
        while (BleManager.instance().isScanning() && searchCount < SEARCH_MAX_COUNT) {
            synchronized (SEARCH_LOCK) {
                try {
                    SEARCH_LOCK.wait(SCAN_PERIOD);
                } catch (InterruptedException e) {
                    Log.e(TAG, "search wait error: " + e);
                    // Restores the interrupt flag so that search sees it and returns without
                    // posting.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            scanDeviceItems = getScanDeviceList();
            if (!scanDeviceItems.isEmpty()) {
                List<BleMyDevice> myDevices = MyDeviceManager.instance().getMyDeviceList();
                Log.d(TAG, "find my device list: " + myDevices);
                if (myDevices.isEmpty()) {
                    break;
                } else {
                    for (BleMyDevice device : myDevices) {
                        for (BleDeviceItem scanItem : scanDeviceItems) {
                            if (TextUtils.equals(device.getUid(), scanItem.getUid())) {
                                connectDevice = scanItem;
                                break;
                            }
                        }
                        if (connectDevice != null) {
                            break;
                        }
                    }
                }
                if (connectDevice != null) {
                    break;
                }
                searchCount++;
            }
        }
        
        if (connectDevice == null && scanDeviceItems != null && !scanDeviceItems.isEmpty()) {
            connectDevice = scanDeviceItems.get(0);
        }
        
        return connectDevice;
    }
    
    public MutableLiveData<PairViewData> liveData() {
        return mLiveData;
    }
    
    /**
     * shutdownNow interrupts a running search so that its wait ends. Nulling the executor turns
     * later search and connect calls into no-ops.
     */
    @Override
    protected void onDestroy(Context context) {
        super.onDestroy(context);
        BleManager.instance().removeConnectListener(mConnectListener);
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        mSearching = false;
        mConnecting = false;
    }
}
