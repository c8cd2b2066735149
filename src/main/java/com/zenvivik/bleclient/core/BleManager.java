/*
 * Process-wide singleton that owns the Bluetooth LE client: it configures and creates the Ble
 * instance, runs scans, connects and disconnects, and passes library callbacks on to registered
 * listeners. init must succeed before connect does anything, because the single-thread connect
 * executor is created only in the init success callback. Scan results are tagged by BleDeviceUtil
 * and kept in a map keyed by uid, and connect looks devices up in that map. Connection work runs
 * on the executor. Init results, scan restarts and every ConnectListener callback reach the main
 * thread through mMainHandler, and mConnectingUid links a connect request to its later outcome.
 */
package com.zenvivik.bleclient.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenvivik.common.util.CollectionUtil;
import com.zenvivik.protocol.UUIDS;
import com.ixnoria.blex.Ble;
import com.ixnoria.blex.callback.BleScanCallback;
import com.ixnoria.blex.callback.wrapper.BleWrapperCallback;
import com.ixnoria.blex.callback.wrapper.NotifyWrapperCallback;
import com.ixnoria.blex.model.BleDevice;
import com.ixnoria.blex.model.ScanRecord;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleManager {
    private static final String TAG = "BleManager";

    /**
     * Holder idiom: class loading creates the instance once, on the first call to instance().
     */
    private static class Holder {
        private static final BleManager INSTANCE = new BleManager();
    }

    private BleManager() {
    }

    public static BleManager instance() {
        return Holder.INSTANCE;
    }

    private static final int MSG_INIT_SUCCESS = 100;
    private static final int MSG_INIT_FAILURE = 101;
    private static final int MSG_START_SCAN = 102;

    /**
     * When the library is already initialized and the adapter is on, this reports success at once
     * on the caller's thread. Otherwise it re-creates the Ble instance and opens the saved-device
     * store, and the result arrives later on the main thread.
     */
    public void init(Context context, Ble.InitCallback callback) {
        boolean bleInit = isBleInit();
        boolean bleEnable = isBleEnable();
        Log.d(TAG, "bleInit: " + bleInit + ", bleEnable: " + bleEnable);
        if (bleInit && bleEnable) {
            if (callback != null) {
                callback.success();
            }
            return;
        }
        initBle(context, callback);
        MyDeviceManager.instance().init(context);
    }

    /**
     * Set only by the library's init callbacks and cleared by release; isBleInit also requires
     * mBle to be non-null.
     */
    private boolean mBleInit = false;
    /**
     * Kept so the main-thread handler can deliver the init result later; each init call replaces
     * it.
     */
    private Ble.InitCallback mInitCallback = null;

    @SuppressLint("MissingPermission")
    private void initBle(Context context, Ble.InitCallback callback) {
        mInitCallback = callback;
        // Scan results are limited to devices that advertise this service UUID.
        final ScanFilter scanFilter = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("b8e4f3a9-5445-4907-a324-b200f571f4cc"))
                .build();
        // Only one connection is allowed here, which is why getConnected only reads the first
        // connected device. setParseScanData is what routes decoded ScanRecords to onParsedData.
        mBle = Ble.options()
                .setLogBleEnable(false)//设置是否输出打印蓝牙日志
                .setThrowBleException(true)//设置是否抛出蓝牙异常
                .setIgnoreRepeat(true)//设置是否过滤扫描到的设备(已扫描到的不会再次扫描)
                .setParseScanData(true)//解析广播数据
                .setScanFilter(scanFilter)
                .setMaxConnectNum(1)//最大连接数量
                .setUuidService(UUIDS.SERVICE)//设置全局服务UUID
                .setUuidWriteCha(UUIDS.CHAR_WRITE)//设置全局写特征UUID
                .setUuidReadCha(UUIDS.CHAR_READ)//设置全局读特征UUID
                .setBleWrapperCallback(mWrapperCallback)
                .create(context.getApplicationContext(), new Ble.InitCallback() {
                    @Override
                    public void success() {
                        Log.d(TAG, "ble init success");
                        //初始化成功
                        mBleInit = true;
                        // Posting the result keeps the caller's callback on the main thread, 50 ms
                        // after the library reports success.
                        Message message = Message.obtain(mMainHandler, MSG_INIT_SUCCESS);
                        mMainHandler.sendMessageDelayed(message, 50);
                        //初始化线程池，用于处理连接操作
                        if (mConnectExecutor == null || mConnectExecutor.isShutdown()) {
                            mConnectExecutor = Executors.newSingleThreadExecutor();
                        }
                    }

                    @Override
                    public void failed(int failedCode) {
                        Log.e(TAG, "ble init failed: " + failedCode);
                        mBleInit = false;
                        // The failure code is boxed into msg.obj and read back in handleMessage.
                        Message message = Message.obtain(mMainHandler, MSG_INIT_FAILURE, failedCode);
                        mMainHandler.sendMessageDelayed(message, 50);
                    }
                });
    }

    ///////////////////////////蓝牙核心实例///////////////////////////
    private Ble<BleDevice> mBle;

    public Ble<BleDevice> ble() {
        return mBle;
    }

    ///////////////////////////蓝牙初始化状态///////////////////////////
    public boolean isInit() {
        // True only when the library has finished initializing and the adapter is switched on.
        return isBleInit() && isBleEnable();
    }

    private boolean isBleInit() {
        return mBleInit && mBle != null;
    }

    //蓝牙开关状态
    @SuppressLint("MissingPermission")
    private boolean isBleEnable() {
        return mBle != null && mBle.isBleEnable();
    }

    ///////////////////////////蓝牙扫描相关///////////////////////////
    private final ConcurrentHashMap<String, BleDevice> mScanMap = new ConcurrentHashMap<>();

    //开始扫描
    public void startScan() {
        // Does nothing before init; results arrive on mScanCallback.
        if (mBle != null) {
            mBle.startScan(mScanCallback);
        }
    }

    //结束扫描
    public void stopScan() {
        if (mBle != null) {
            mBle.stopScan();
        }
    }

    //扫描状态
    public boolean isScanning() {
        return mBle != null && mBle.isScanning();
    }

    /**
     * Returns a live view of the scan map's values, so later scans change its contents; the map is
     * emptied each time a scan starts.
     */
    public Collection<BleDevice> getScanList() {
        return mScanMap.values();
    }

    private class BleScanCallbackProxy extends BleScanCallback<BleDevice> {
        @Override
        public void onStart() {
            Log.d(TAG, "onScanStart");
            // Each new scan starts from an empty map, so devices that stopped advertising drop out
            // of getScanList and of connect lookups.
            mScanMap.clear();
        }

        @Override
        public void onLeScan(final BleDevice bleDevice, final int rssi, final byte[] scanRecord) {

        }

        /**
         * Runs for each parsed advertisement. It tags the device with ID, RSSI and type, stores it
         * under its uid (replacing any entry with the same uid), and lets MyDeviceManager update a
         * saved copy.
         */
        @Override
        public void onParsedData(BleDevice bleDevice, ScanRecord scanRecord, int rssi) {
            //解析设备
            BleDeviceUtil.packageBleDevice(bleDevice, scanRecord, rssi);
            //保存设备
            mScanMap.put(BleDeviceUtil.getUid(bleDevice), bleDevice);
            //更新我的设备列表
            MyDeviceManager.instance().updateMyDevice(bleDevice);
        }

        @Override
        public void onStop() {
            Log.d(TAG, "onScanStop");
        }

        @Override
        public void onScanFailed(int errorCode) {
            //2020、2021：扫描已开始或已停止
            if (errorCode == Ble.SCAN_ALREADY_STARTED
                    || errorCode == Ble.SCAN_ALREADY_STOPPED) {
                // These two codes only mean the scan is already in the requested state, so they
                // are logged as warnings and not as errors.
                Log.w(TAG, "onScanAlready");
                return;
            }
            Log.e(TAG, "onScanFailed: " + errorCode);
        }
    }

    private final BleScanCallbackProxy mScanCallback = new BleScanCallbackProxy();


    ///////////////////////////蓝牙连接相关///////////////////////////
    //正在连接的设备
    private String mConnectingUid = null;
    /**
     * Used only as a timed sleep in waitingForConnect; nothing in this class notifies it, so each
     * wait runs its full timeout unless interrupted.
     */
    private final Object mConnectLock = new Object();

    //连接设备
    public void connect(final String uid) {
        // Before a successful init, or after release, the request is dropped without any listener
        // callback.
        if (mConnectExecutor == null) {
            return;
        }
        //确保在子线程中处理蓝牙连接
        mConnectExecutor.execute(() -> {
            //通知正在连接
            mWrapperCallback.notifyConnecting(uid);
            // An existing connection is dropped first and given 2000 ms to close, since only one
            // connection is allowed.
            if(isConnected()) {
                disconnectAll();
                waitingForConnect(2000);
                innerConnect(uid);
            } else {
                innerConnect(uid);
            }
        });
    }

    /**
     * Connects to the device with this uid found by the current scan; devices seen only in earlier
     * scans are gone from the map.
     */
    private void innerConnect(final String uid) {
        if (mBle != null) {
            BleDevice bleDevice = mScanMap.get(uid);
            Log.d(TAG, "innerConnect: " + uid + ", found: " + bleDevice);
            if (bleDevice == null) {
                //如果设备不在扫描列表中，则主动扫描一次
                if (!isScanning()) {
                    Log.d(TAG, "scan for connecting");
                    // The scan is started through the main handler, so startScan runs on the main
                    // thread and not on the executor thread.
                    mMainHandler.sendEmptyMessage(MSG_START_SCAN);
                }
                //等待一下
                waitingForConnect(3000);
                // After the 3000 ms wait the map is checked again, so a device found by that scan
                // can still be used.
                bleDevice = mScanMap.get(uid);
            }
            if (bleDevice == null) {
                Log.e(TAG, "Cannot find device in scan map: " + uid);
                // notifyConnectFailed also clears mConnectingUid if it still holds this uid from
                // an earlier attempt.
                mWrapperCallback.notifyConnectFailed(uid, 2034);
            } else {
                // Recorded before connecting, so if this device reports DISCONNECTED before
                // CONNECTED it counts as a failed connect and not as a disconnect.
                mConnectingUid = BleDeviceUtil.getUid(bleDevice);
                mBle.connect(bleDevice, null);
            }
        }
    }

    /**
     * Blocks the calling thread, which is the connect executor, for up to millis.
     */
    private void waitingForConnect(long millis) {
        synchronized (mConnectLock) {
            try {
                mConnectLock.wait(millis);
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the connect sequence goes on at once.
                Log.e(TAG, "connect wait error", e);
            }
        }
    }

    //是否已连接
    @SuppressLint("MissingPermission")
    private boolean isConnected() {
        // True when the library reports at least one connected device, whatever its uid.
        return mBle != null && !CollectionUtil.isEmpty(mBle.getConnectedDevices());
    }

    public boolean isConnected(String uid) {
        return getConnectedDevice(uid) != null;
    }

    //返回已连接设备，若未连接则为null
    @SuppressLint("MissingPermission")
    private BleDevice getConnectedDevice(String uid) {
        // Matching is by uid, so a device is found by its manufacturer ID or, when it has none, by
        // its address.
        if (mBle != null) {
            List<BleDevice> connectedList = mBle.getConnectedDevices();
            if (connectedList == null) {
                return null;
            }
            for (BleDevice connectedDevice : connectedList) {
                if (TextUtils.equals(BleDeviceUtil.getUid(connectedDevice), uid)) {
                    //找到连接的设备
                    return connectedDevice;
                }
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public List<BleDevice> getConnectedList() {
        if (mBle != null) {
            // Returns the library's list as it is; the result is null before init or after
            // release.
            return mBle.getConnectedDevices();
        }
        return null;
    }

    /**
     * Searches only the current scan results, not the connected devices.
     */
    public BleDevice findDevice(String uid) {
        return mScanMap.get(uid);
    }

    public BleDevice getConnected() {
        List<BleDevice> connectedList = getConnectedList();
        if (connectedList == null || connectedList.isEmpty()) {
            return null;
        }
        // The first entry is enough because the library allows only one connection.
        return connectedList.get(0);
    }

    public boolean isP8Connected() {
        BleDevice connected = getConnected();
        // packageBleDevice sets type "P8" only when a device ID was parsed.
        return connected != null && TextUtils.equals(BleDeviceUtil.getDeviceType(connected), "P8");
    }

    //断开设备
    public void disconnect(final String uid) {
        // A uid that is unknown or already disconnected drops every connection instead of doing
        // nothing.
        BleDevice bleDevice = getConnectedDevice(uid);
        if (bleDevice == null) {
            disconnectAll();
        } else {
            if (mBle != null) {
                mBle.disconnect(bleDevice);
            }
        }
    }

    //断开全部连接
    @SuppressLint("MissingPermission")
    public void disconnectAll() {
        if (mBle != null) {
            mBle.disconnectAll();
        }
    }

    //连接状态监听回调列表
    private final CopyOnWriteArrayList<ConnectListener> mConnectListenerList = new CopyOnWriteArrayList<>();

    public void addConnectListener(ConnectListener listener) {
        // Duplicates are ignored, so each listener hears each event once; the copy-on-write list
        // allows adding and removing during a callback loop.
        if (!mConnectListenerList.contains(listener)) {
            mConnectListenerList.add(listener);
        }
    }

    public void removeConnectListener(ConnectListener listener) {
        mConnectListenerList.remove(listener);
    }

    ///////////////////////////蓝牙数据传输相关///////////////////////////
    //用于处理连接操作
    private ExecutorService mConnectExecutor = null;
    //读写数据回调列表
    private final CopyOnWriteArrayList<NotifyWrapperCallback<BleDevice>> mNotifyCallbackList = new CopyOnWriteArrayList<>();

    /**
     * Duplicates are ignored here too. These callbacks are called directly from the library
     * callback and are not posted to the main thread.
     */
    public void addNotifyCallback(NotifyWrapperCallback<BleDevice> callback) {
        if (!mNotifyCallbackList.contains(callback)) {
            mNotifyCallbackList.add(callback);
        }
    }

    public void removeNotifyCallback(NotifyWrapperCallback<BleDevice> callback) {
        mNotifyCallbackList.remove(callback);
    }

    private class BleWrapperCallbackProxy extends BleWrapperCallback<BleDevice> {
        @Override
        public void onConnectionChanged(BleDevice device) {
            Log.d(TAG, "onConnectionChanged: " + device);
            switch (device.getConnectionState()) {
                case BleDevice.CONNECTING:
                    //正在连接
                    notifyConnecting(BleDeviceUtil.getUid(device));
                    break;
                case BleDevice.CONNECTED:
                    //连接成功
                    MyDeviceManager.instance().insertMyDevice(device);
                    if (TextUtils.equals(BleDeviceUtil.getUid(device), mConnectingUid)) {
                        mConnectingUid = null;
                    }
                    notifyConnected(device);
                    break;
                case BleDevice.DISCONNECTED: {
                    //连接断开
                    String uid = BleDeviceUtil.getUid(device);
                    // A disconnect from the device still being connected means the attempt failed,
                    // so listeners get onFailed with 2032 instead of onDisconnected.
                    if (TextUtils.equals(uid, mConnectingUid)) {
                        mConnectingUid = null;
                        mWrapperCallback.onConnectFailed(device, 2032);
                    } else {
                        notifyDisconnected(uid);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onReady(BleDevice device) {
            if (mBle != null) {
                try {
                    // Turns on notifications for the read characteristic, so incoming data reaches
                    // onChanged.
                    mBle.enableNotifyByUuid(device, true, UUIDS.SERVICE, UUIDS.CHAR_READ, null);
                } catch (UndeclaredThrowableException e) {
                    //打开notify失败
                    Log.e(TAG, "enableNotifyByUuid exception", e);
                }
            }
            // Listeners get onReady even when enabling notify threw.
            notifyReady(device);
        }

        @Override
        public void onConnectFailed(BleDevice device, int errorCode) {
            Log.e(TAG, "onConnectFailed: " + device + ", errorCode: " + errorCode);
            notifyConnectFailed(BleDeviceUtil.getUid(device), errorCode);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onServicesDiscovered(BleDevice bleDevice, BluetoothGatt gatt) {
            //服务发现成功，请求高优先级连接
            try {
                // A SecurityException is logged and the connection continues.
                gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            } catch (SecurityException e) {
                Log.e(TAG, "requestConnectionPriority failed", e);
            }
        }

        @Override
        public void onMtuChanged(BleDevice bleDevice, int mtu, int status) {
            Log.d(TAG, "onMtuChanged: " + bleDevice.getBleName() + ", mtu: " + mtu);
        }

        //打开Notify失败
        @Override
        public void onNotifyFailed(BleDevice bleDevice, int reason) {
            Log.e(TAG, "onNotifyFailed " + bleDevice + ", reason: " + reason);
            // Each registered callback is called in registration order on the library's callback
            // thread.
            for (NotifyWrapperCallback<BleDevice> callback : mNotifyCallbackList) {
                callback.onNotifyFailed(bleDevice, reason);
            }
        }

        //连接成功，收到读ble数据
        @Override
        public void onChanged(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
            for (NotifyWrapperCallback<BleDevice> callback : mNotifyCallbackList) {
                callback.onChanged(bleDevice, characteristic);
            }
        }

        /**
         * Each notify method posts to the main thread, so listeners run there in registration
         * order even when this is called from the connect executor.
         */
        public void notifyConnecting(final String uid) {
            mMainHandler.post(() -> {
                for (ConnectListener connectListener : mConnectListenerList) {
                    connectListener.onConnecting(uid);
                }
            });
        }

        public void notifyConnected(BleDevice bleDevice) {
            mMainHandler.post(() -> {
                for (ConnectListener connectListener : mConnectListenerList) {
                    connectListener.onConnected(bleDevice);
                }
            });
        }

        private void notifyReady(BleDevice bleDevice) {
            mMainHandler.post(() -> {
                for (ConnectListener connectListener : mConnectListenerList) {
                    connectListener.onReady(bleDevice);
                }
            });
        }

        public void notifyDisconnected(final String uid) {
            mMainHandler.post(() -> {
                for (ConnectListener connectListener : mConnectListenerList) {
                    connectListener.onDisconnected(uid);
                }
            });
        }

        public void notifyConnectFailed(final String uid, final int errorCode) {
            // The uid is cleared on the calling thread before the post, so a later DISCONNECTED
            // for the same uid is treated as a plain disconnect.
            if (TextUtils.equals(uid, mConnectingUid)) {
                mConnectingUid = null;
            }
            mMainHandler.post(() -> {
                for (ConnectListener connectListener : mConnectListenerList) {
                    connectListener.onFailed(uid, errorCode);
                }
            });
        }
    }

    private final BleWrapperCallbackProxy mWrapperCallback = new BleWrapperCallbackProxy();

    ///////////////////////////主线程///////////////////////////
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Runs on the main looper, so init results and scan restarts reach callers on the main
            // thread.
            switch (msg.what) {
                case MSG_INIT_SUCCESS: {
                    //蓝牙初始化成功
                    if (mInitCallback != null) {
                        mInitCallback.success();
                    }
                    break;
                }
                case MSG_INIT_FAILURE: {
                    //蓝牙初始化失败
                    if (mInitCallback != null) {
                        // 0 is passed when msg.obj holds no Integer.
                        int errorCode = 0;
                        if (msg.obj instanceof Integer) {
                            errorCode = (Integer) msg.obj;
                        }
                        mInitCallback.failed(errorCode);
                    }
                    break;
                }
                case MSG_START_SCAN: {
                    startScan();
                    break;
                }
            }
        }
    };

    /**
     * Stops the saved-device observer, drops every listener and scan result, shuts down the
     * executor and releases the library. A later init then rebuilds everything, because isBleInit
     * turns false.
     */
    public void release() {
        MyDeviceManager.instance().release();
        mConnectListenerList.clear();
        mNotifyCallbackList.clear();
        mScanMap.clear();
        if (mConnectExecutor != null) {
            if (!mConnectExecutor.isShutdown()) {
                mConnectExecutor.shutdown();
            }
            mConnectExecutor = null;
        }
        if (mBle != null) {
            mBle.released();
            mBle = null;
            mBleInit = false;
        }
    }

}
