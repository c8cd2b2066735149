// Stand-in for the BLE library's core (library not served): scan, connect, notify and write over Android's BluetoothLeScanner and BluetoothGatt.
package com.ixnoria.blex;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ixnoria.blex.callback.BleScanCallback;
import com.ixnoria.blex.callback.BleWriteCallback;
import com.ixnoria.blex.callback.wrapper.BleWrapperCallback;
import com.ixnoria.blex.callback.wrapper.NotifyWrapperCallback;
import com.ixnoria.blex.model.BleDevice;
import com.ixnoria.blex.model.EntityData;
import com.ixnoria.blex.model.ScanRecord;
import com.ixnoria.blex.queue.RequestTask;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one BluetoothAdapter: init fails with NOT_SUPPORT_BLE or BLUETOOTH_NOT_AVAILABLE,
 * otherwise reports success. A scan puts each result into a shared device map by address and stops
 * itself after SCAN_PERIOD on the timer thread. connect opens a GATT link whose callback tracks
 * the state, discovers services and reports ready only when discovery succeeds and the configured
 * service is present. Events go to the global wrapper callback, then to any per-device connect
 * callback, with the notify callback added last; per-device callbacks are dropped on disconnect.
 * Writes go to the configured write characteristic one at a time under a lock, each waiting up to
 * WRITE_TIMEOUT for onCharacteristicWrite; queued tasks and entities run on one writer thread, and
 * released shuts down the timer and writer threads.
 */
@SuppressLint("MissingPermission")
public class Ble<T extends BleDevice> {
    private static final String TAG = "Ble";

    // init failures
    public static final int NOT_SUPPORT_BLE = 2005;
    public static final int BLUETOOTH_NOT_AVAILABLE = 2006;
    // scan failures: already started, already stopped, Bluetooth off
    public static final int SCAN_ALREADY_STARTED = 2020;
    public static final int SCAN_ALREADY_STOPPED = 2021;
    public static final int SCAN_FAILED = 2022;
    // connect failures
    public static final int CONNECT_MAX = 2031;
    public static final int CONNECT_EXCEPTION = 2033;
    // notify and write failures
    public static final int NOTIFY_FAILED = 2040;

    // a scan ends by itself after this period
    private static final long SCAN_PERIOD = 10000;
    // longest wait for a write's callback before the next write goes out
    private static final long WRITE_TIMEOUT = 300;
    // pause between packs of an entity written without auto write mode
    private static final long ENTITY_DELAY = 20;

    // Timers and writes run on threads of their own, in real time (not on a Handler).
    private static final ThreadFactory DAEMON = r -> {
        Thread thread = new Thread(r, "blex");
        thread.setDaemon(true);
        return thread;
    };

    public interface InitCallback {
        void success();

        void failed(int failedCode);
    }

    public static Options options() {
        return new Options();
    }

    public static class Options {
        private boolean mLogBleEnable;
        private boolean mThrowBleException;
        private boolean mIgnoreRepeat;
        private boolean mParseScanData;
        private ScanFilter mScanFilter;
        private int mMaxConnectNum = 7;
        private UUID mUuidService;
        private UUID mUuidWriteCha;
        private UUID mUuidReadCha;
        private BleWrapperCallback<? extends BleDevice> mBleWrapperCallback;

        public Options setLogBleEnable(boolean logBleEnable) {
            mLogBleEnable = logBleEnable;
            return this;
        }

        public Options setThrowBleException(boolean throwBleException) {
            mThrowBleException = throwBleException;
            return this;
        }

        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            mIgnoreRepeat = ignoreRepeat;
            return this;
        }

        public Options setParseScanData(boolean parseScanData) {
            mParseScanData = parseScanData;
            return this;
        }

        public Options setScanFilter(ScanFilter scanFilter) {
            mScanFilter = scanFilter;
            return this;
        }

        public Options setMaxConnectNum(int maxConnectNum) {
            mMaxConnectNum = maxConnectNum;
            return this;
        }

        public Options setUuidService(UUID uuidService) {
            mUuidService = uuidService;
            return this;
        }

        public Options setUuidWriteCha(UUID uuidWriteCha) {
            mUuidWriteCha = uuidWriteCha;
            return this;
        }

        public Options setUuidReadCha(UUID uuidReadCha) {
            mUuidReadCha = uuidReadCha;
            return this;
        }

        public Options setBleWrapperCallback(BleWrapperCallback<? extends BleDevice> callback) {
            mBleWrapperCallback = callback;
            return this;
        }

        public <T extends BleDevice> Ble<T> create(Context context, InitCallback callback) {
            Ble<T> ble = new Ble<>(this);
            ble.init(context, callback);
            return ble;
        }
    }

    private final Options mOptions;
    private final BleWrapperCallback<T> mWrapperCallback;
    private Context mContext;
    private BluetoothAdapter mAdapter;

    // every device seen or connected, by address
    private final Map<String, T> mDevices = new ConcurrentHashMap<>();
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();
    private final Map<String, BleWrapperCallback<T>> mConnectCallbacks = new ConcurrentHashMap<>();
    private final Map<String, NotifyWrapperCallback<T>> mNotifyCallbacks = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mNotifyEnable = new ConcurrentHashMap<>();

    private final Set<String> mScanned = ConcurrentHashMap.newKeySet();
    private volatile boolean mScanning;
    private BleScanCallback<T> mScanCallback;
    private ScheduledFuture<?> mScanTimeout;

    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(DAEMON);
    // queued tasks and entities, one after another
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor(DAEMON);
    // one GATT write at a time, each waiting for its callback
    private final Object mWriteLock = new Object();
    private volatile CountDownLatch mWriteLatch;

    @SuppressWarnings("unchecked")
    private Ble(Options options) {
        mOptions = options;
        mWrapperCallback = (BleWrapperCallback<T>) options.mBleWrapperCallback;
    }

    private void init(Context context, InitCallback callback) {
        mContext = context.getApplicationContext();
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            callback.failed(NOT_SUPPORT_BLE);
            return;
        }
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        if (mAdapter == null) {
            callback.failed(BLUETOOTH_NOT_AVAILABLE);
            return;
        }
        callback.success();
    }

    public boolean isBleEnable() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    ///////////////////////////scan///////////////////////////
    public synchronized void startScan(BleScanCallback<T> callback) {
        if (mScanning) {
            callback.onScanFailed(SCAN_ALREADY_STARTED);
            return;
        }
        BluetoothLeScanner scanner = mAdapter == null ? null : mAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanFailed(SCAN_FAILED);
            return;
        }
        mScanCallback = callback;
        mScanned.clear();
        mScanning = true;
        // onStart comes before any result
        callback.onStart();
        List<ScanFilter> filters = mOptions.mScanFilter == null ? null : Collections.singletonList(mOptions.mScanFilter);
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(filters, settings, mLeScanCallback);
        mScanTimeout = mTimer.schedule(this::stopScan, SCAN_PERIOD, TimeUnit.MILLISECONDS);
        log("scan started");
    }

    public synchronized void stopScan() {
        BleScanCallback<T> callback = mScanCallback;
        if (!mScanning) {
            if (callback != null) {
                callback.onScanFailed(SCAN_ALREADY_STOPPED);
            }
            return;
        }
        mScanning = false;
        if (mScanTimeout != null) {
            mScanTimeout.cancel(false);
        }
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(mLeScanCallback);
        }
        log("scan stopped");
        callback.onStop();
    }

    public boolean isScanning() {
        return mScanning;
    }

    private final ScanCallback mLeScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            BleScanCallback<T> callback = mScanCallback;
            mScanning = false;
            if (mScanTimeout != null) {
                mScanTimeout.cancel(false);
            }
            if (callback != null) {
                callback.onScanFailed(errorCode);
            }
        }
    };

    @SuppressWarnings("unchecked")
    private void handleScanResult(ScanResult result) {
        BleScanCallback<T> callback = mScanCallback;
        if (!mScanning || callback == null) {
            return;
        }
        String address = result.getDevice().getAddress();
        // each device once per scan when repeats are ignored
        if (mOptions.mIgnoreRepeat && !mScanned.add(address)) {
            return;
        }
        android.bluetooth.le.ScanRecord record = result.getScanRecord();
        String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : result.getDevice().getName();
        T device = mDevices.get(address);
        if (device == null) {
            device = (T) new BleDevice(address, name);
            mDevices.put(address, device);
        } else if (name != null) {
            device.setBleName(name);
        }
        callback.onLeScan(device, result.getRssi(), record == null ? null : record.getBytes());
        if (mOptions.mParseScanData) {
            callback.onParsedData(device, new ScanRecord(record), result.getRssi());
        }
    }

    ///////////////////////////connection///////////////////////////
    public List<T> getConnectedDevices() {
        List<T> list = new ArrayList<>();
        for (T device : mDevices.values()) {
            if (device.getConnectionState() == BleDevice.CONNECTED) {
                list.add(device);
            }
        }
        return list;
    }

    // callback, when given, hears this device's events as well as the global callback
    public void connect(T device, BleWrapperCallback<T> callback) {
        String address = device.getBleAddress();
        if (callback != null) {
            mConnectCallbacks.put(address, callback);
        }
        if (getConnectedDevices().size() >= mOptions.mMaxConnectNum) {
            for (BleWrapperCallback<T> cb : callbacks(address)) {
                cb.onConnectFailed(device, CONNECT_MAX);
            }
            return;
        }
        mDevices.put(address, device);
        device.setConnectionState(BleDevice.CONNECTING);
        for (BleWrapperCallback<T> cb : callbacks(address)) {
            cb.onConnectionChanged(device);
        }
        log("connect " + address);
        BluetoothDevice remote = mAdapter.getRemoteDevice(address);
        BluetoothGatt gatt = remote.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            device.setConnectionState(BleDevice.DISCONNECTED);
            for (BleWrapperCallback<T> cb : callbacks(address)) {
                cb.onConnectFailed(device, CONNECT_EXCEPTION);
            }
        } else if (device.getConnectionState() != BleDevice.DISCONNECTED) {
            mGatts.put(address, gatt);
        }
    }

    public void disconnect(T device) {
        BluetoothGatt gatt = mGatts.get(device.getBleAddress());
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void disconnectAll() {
        for (BluetoothGatt gatt : mGatts.values()) {
            gatt.disconnect();
        }
    }

    public void released() {
        if (mScanning) {
            stopScan();
        }
        disconnectAll();
        for (BluetoothGatt gatt : mGatts.values()) {
            gatt.close();
        }
        mGatts.clear();
        mDevices.clear();
        mConnectCallbacks.clear();
        mNotifyCallbacks.clear();
        mTimer.shutdownNow();
        mWriter.shutdownNow();
    }

    private List<BleWrapperCallback<T>> callbacks(String address) {
        List<BleWrapperCallback<T>> list = new ArrayList<>(2);
        if (mWrapperCallback != null) {
            list.add(mWrapperCallback);
        }
        BleWrapperCallback<T> callback = mConnectCallbacks.get(address);
        if (callback != null) {
            list.add(callback);
        }
        return list;
    }

    private List<NotifyWrapperCallback<T>> notifyCallbacks(String address) {
        List<NotifyWrapperCallback<T>> list = new ArrayList<>(callbacks(address));
        NotifyWrapperCallback<T> callback = mNotifyCallbacks.get(address);
        if (callback != null) {
            list.add(callback);
        }
        return list;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            T device = mDevices.get(address);
            log("connection " + address + ": status " + status + ", state " + newState);
            if (device == null) {
                gatt.close();
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mGatts.put(address, gatt);
                device.setConnectionState(BleDevice.CONNECTED);
                for (BleWrapperCallback<T> cb : callbacks(address)) {
                    cb.onConnectionChanged(device);
                }
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mGatts.remove(address);
                gatt.close();
                device.setConnectionState(BleDevice.DISCONNECTED);
                for (BleWrapperCallback<T> cb : callbacks(address)) {
                    cb.onConnectionChanged(device);
                }
                mConnectCallbacks.remove(address);
                mNotifyCallbacks.remove(address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            T device = mDevices.get(address);
            if (device == null) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS || gatt.getService(mOptions.mUuidService) == null) {
                // without the service the link is of no use
                for (BleWrapperCallback<T> cb : callbacks(address)) {
                    cb.onConnectFailed(device, status);
                }
                gatt.disconnect();
                return;
            }
            for (BleWrapperCallback<T> cb : callbacks(address)) {
                cb.onServicesDiscovered(device, gatt);
            }
            for (BleWrapperCallback<T> cb : callbacks(address)) {
                cb.onReady(device);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            T device = mDevices.get(gatt.getDevice().getAddress());
            if (device != null) {
                for (BleWrapperCallback<T> cb : callbacks(device.getBleAddress())) {
                    cb.onMtuChanged(device, mtu, status);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            T device = mDevices.get(gatt.getDevice().getAddress());
            if (device != null) {
                for (NotifyWrapperCallback<T> cb : notifyCallbacks(device.getBleAddress())) {
                    cb.onChanged(device, characteristic);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // the callers read the value from the characteristic
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            CountDownLatch latch = mWriteLatch;
            if (latch != null) {
                latch.countDown();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String address = gatt.getDevice().getAddress();
            T device = mDevices.get(address);
            if (device == null) {
                return;
            }
            boolean enable = Boolean.TRUE.equals(mNotifyEnable.get(address));
            for (NotifyWrapperCallback<T> cb : notifyCallbacks(address)) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    cb.onNotifyFailed(device, status);
                } else if (enable) {
                    cb.onNotifySuccess(device);
                } else {
                    cb.onNotifyCanceled(device);
                }
            }
        }
    };

    ///////////////////////////notify///////////////////////////
    public void enableNotifyByUuid(T device, boolean enable, UUID serviceUuid, UUID characteristicUuid,
                                   NotifyWrapperCallback<T> callback) {
        String address = device.getBleAddress();
        if (callback != null) {
            mNotifyCallbacks.put(address, callback);
        }
        BluetoothGatt gatt = mGatts.get(address);
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
        if (characteristic == null && mOptions.mThrowBleException) {
            throw new UndeclaredThrowableException(new IllegalStateException("no characteristic " + characteristicUuid));
        }
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            for (NotifyWrapperCallback<T> cb : notifyCallbacks(address)) {
                cb.onNotifyFailed(device, NOTIFY_FAILED);
            }
            return;
        }
        mNotifyEnable.put(address, enable);
        byte[] value = enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        for (BluetoothGattDescriptor descriptor : descriptors) {
            if (Build.VERSION.SDK_INT >= 33) {
                gatt.writeDescriptor(descriptor, value);
            } else {
                descriptor.setValue(value);
                gatt.writeDescriptor(descriptor);
            }
        }
        if (descriptors.isEmpty()) {
            // nothing to write: the notifications are on already
            for (NotifyWrapperCallback<T> cb : notifyCallbacks(address)) {
                cb.onNotifySuccess(device);
            }
        }
    }

    ///////////////////////////write///////////////////////////
    public boolean write(T device, byte[] data, BleWriteCallback<T> callback) {
        return writeData(device, data);
    }

    // Each task waits its delay on the writer thread, then goes to its devices.
    @SuppressWarnings("unchecked")
    public void writeQueue(RequestTask task) {
        mWriter.execute(() -> {
            if (!sleep(task.getDelay())) {
                return;
            }
            for (BleDevice device : task.getDevices()) {
                writeData((T) device, task.getData());
            }
        });
    }

    // The data goes out in packs of the entity's pack length, on the writer thread.
    public void writeEntity(EntityData entity, BleWriteCallback<T> callback) {
        mWriter.execute(() -> {
            T device = mDevices.get(entity.getAddress());
            byte[] data = entity.getData();
            int packLength = entity.getPackLength();
            for (int start = 0; start < data.length; start += packLength) {
                byte[] pack = Arrays.copyOfRange(data, start, Math.min(data.length, start + packLength));
                if (device == null || !writeData(device, pack)) {
                    return;
                }
                if (!entity.isAutoWriteMode() && !sleep(ENTITY_DELAY)) {
                    return;
                }
            }
        });
    }

    private boolean writeData(T device, byte[] data) {
        BluetoothGatt gatt = mGatts.get(device.getBleAddress());
        BluetoothGattService service = gatt == null ? null : gatt.getService(mOptions.mUuidService);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(mOptions.mUuidWriteCha);
        boolean ok = false;
        if (characteristic != null) {
            synchronized (mWriteLock) {
                CountDownLatch latch = new CountDownLatch(1);
                mWriteLatch = latch;
                if (Build.VERSION.SDK_INT >= 33) {
                    ok = gatt.writeCharacteristic(characteristic, data, characteristic.getWriteType())
                            == BluetoothStatusCodes.SUCCESS;
                } else {
                    characteristic.setValue(data);
                    ok = gatt.writeCharacteristic(characteristic);
                }
                if (ok) {
                    try {
                        latch.await(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                mWriteLatch = null;
            }
        }
        return ok;
    }

    private static boolean sleep(long millis) {
        if (millis <= 0) {
            return true;
        }
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private void log(String msg) {
        if (mOptions.mLogBleEnable) {
            Log.d(TAG, msg);
        }
    }
}
