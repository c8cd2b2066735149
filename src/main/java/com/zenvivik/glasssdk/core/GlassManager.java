/*
 * Drives firmware updates and control commands for a USB HID glasses device through native
 * methods, and relays device, permission and progress events to an update dialog on the main
 * thread. init attaches two listeners to singleton device and permission managers. An attached
 * device gets a USB permission check, and a granted permission opens a connection in initDevice,
 * which stores mDevice and mConnection. update submits runUpdate to a single-thread executor; it
 * moves the device between app mode (1) and boot mode (0) and blocks on UpdateLock until
 * initDevice signals each reconnection. All UI work goes through mMainHandler, and release must
 * run before init can take effect again.
 */
package com.zenvivik.glasssdk.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.p0_2;
import androidx.fragment.app.Fragment;

import callback.UpdateCallback;

import callbacks.ErrorConsumer;

import com.zenvivik.firmware.R;
import com.zenvivik.firmware.ui.dialog.UpdateState;
import com.zenvivik.glasssdk.bean.GlassDevice;
import com.zenvivik.glasssdk.bean.HidDevice;
import com.zenvivik.glasssdk.bean.UpdateType;
import com.google.android.gms.internal.measurement.l4_2;

import dialog.UpdateDialog;

import fragment.ProgressFragment;

import holder.FragmentHolder;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mainthread.MainSchedulers;

import presenter.FwModel;
import presenter.FwPresenter;

import reactive.ObservableStream;

import receiver.ReceiverRegistrar;

import request.DeviceInfoRequest;

import schedulers.SchedulerPool;

import text.StyledText;

import usb.UsbDeviceFinder;

import util.DisposableUtils;

public class GlassManager {
    private static final String TAG = "GlassManager";

    /**
     * Upper bound for each wait on a reconnection; waitUpdate also falls back to it when given a
     * timeout of zero or less.
     */
    private static final long WAIT_UPDATE_TIMEOUT = 60 * 1000L;

    /**
     * what codes for mMainHandler; the first eight drive the dialog and carry a HidDevice or
     * UpdateType in obj where needed, while 200 and 201 only toggle mInitMcu on the main thread.
     */
    private static final int MSG_DEVICE_CONNECTED = 100;
    private static final int MSG_DEVICE_DISCONNECTED = 101;
    private static final int MSG_PERMISSION_GRANTED = 102;
    private static final int MSG_PERMISSION_DENIED = 103;
    private static final int MSG_UPDATE_START = 104;
    private static final int MSG_UPDATE_PROGRESS = 105;
    private static final int MSG_UPDATE_SUCCESS = 106;
    private static final int MSG_UPDATE_FAILURE = 107;
    private static final int MSG_INIT_MCU = 200;
    private static final int MSG_RELEASE_MCU = 201;

    static {
        // Loads the native library during class initialization, so every native_ method below is
        // bound before the singleton exists; if loading fails, class initialization throws and
        // GlassManager cannot be used.
        System.loadLibrary("fwupdate");
    }

    /**
     * Synchronized because init and release fill and clear it, while getSupportList hands out the
     * live list rather than a copy.
     */
    private final List<GlassDevice> mSupportList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Exists only between init and release; update refuses to run without it, and isUpdating
     * treats a null or shut-down executor as idle.
     */
    private ExecutorService mUpdateExecutor = null;
    private Future<Boolean> mUpdateFuture = null;
    /**
     * Monitor the update thread waits on while the device reboots; wakeupUpdate notifies it and
     * sets terminated to tell the waiter to give up.
     */
    private final UpdateLock mUpdateLock = new UpdateLock();
    /**
     * Extra attempts after the first; with the default 3, runUpdate tries handleUpdate up to four
     * times.
     */
    private int mRetryCount = 3;
    /**
     * Set together with mConnection in initDevice and cleared together in releaseDevice; getMode
     * and getFileDescriptor return -1 while they are null.
     */
    private HidDevice mDevice;
    private UsbDeviceConnection mConnection;
    private File mMainBin = null;
    private File mOsdBin = null;
    private boolean mInit = false;
    /**
     * Written only on the main looper, through MSG_INIT_MCU and MSG_RELEASE_MCU; mcuCmd and
     * mcuCmdRsp refuse to talk to the device while it is false.
     */
    private boolean mInitMcu = false;

    private UpdateCallback mCallback = null;

    /**
     * Runs on the main looper, so the update thread, the progress methods and the USB listeners
     * only post messages, and all dialog and view work happens on the UI thread. Each UI case does
     * nothing when mCallback is null, which is how release quiets messages still in the queue.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEVICE_CONNECTED:
                    if (msg.obj instanceof HidDevice && mCallback != null) {
                        HidDevice d = (HidDevice) msg.obj;
                        Log.d(((UpdateDialog)mCallback).getLogTag(), "onConnected: " + d);
                    }
                    break;
                case MSG_DEVICE_DISCONNECTED:
                    if (msg.obj instanceof HidDevice && mCallback != null) {
                        HidDevice d = (HidDevice) msg.obj;
                        UpdateDialog dialog = (UpdateDialog) mCallback;
                        Log.d(dialog.getLogTag(), "onDisconnected: " + d);
                        // Only modes 0 and 1 reset the dialog; a device reporting any other mode
                        // is logged and otherwise ignored.
                        switch (d.getMode()) {
                            case 0:
                            case 1:
                                dialog.connectedDevice = null;
                                dialog.setUpdateState(UpdateState.DISCONNECTED, false);
                                dialog.onDeviceDisconnected();
                                break;
                        }
                    }
                    break;
                case MSG_PERMISSION_GRANTED:
                    if (msg.obj instanceof HidDevice && mCallback != null) {
                        HidDevice d = (HidDevice) msg.obj;
                        UpdateDialog dialog = (UpdateDialog) mCallback;
                        Log.d(dialog.getLogTag(), "onPermissionGranted " + d);
                        dialog.connectedDevice = d;
                        switch (d.getMode()) {
                            case 0:
                            case 1:
                                FwPresenter presenter = dialog.presenter;
                                // only request when no device info request is running
                                if (presenter != null && presenter.model != null
                                        && DisposableUtils.isDisposed(presenter.deviceInfoDisposable)) {
                                    Log.d("FwPresenter", "request deviceInfo");
                                    ObservableStream stream = ((FwModel) presenter.model)
                                            .requestDeviceInfo(DeviceInfoRequest.DEFAULT)
                                            .subscribeOnScheduler(SchedulerPool.WORKER)
                                            .observeOnScheduler(MainSchedulers.main());
                                    // The stream is subscribed on the worker scheduler and
                                    // delivered on the main thread. Storing the observer in
                                    // deviceInfoDisposable makes the isDisposed check above block
                                    // more requests until this one ends, and addDisposable
                                    // registers it with the presenter.
                                    LambdaObserver observer = new LambdaObserver<>(new p0_2(presenter, 4),
                                            new ErrorConsumer(presenter, 5),
                                            Functions.EMPTY_ACTION, Functions.emptyConsumer());
                                    stream.subscribe(observer);
                                    presenter.deviceInfoDisposable = observer;
                                    presenter.addDisposable(observer);
                                }
                                break;
                        }
                    }
                    break;
                case MSG_PERMISSION_DENIED:
                    if (msg.obj instanceof HidDevice && mCallback != null) {
                        HidDevice d = (HidDevice) msg.obj;
                        Log.d(((UpdateDialog)mCallback).getLogTag(), "onPermissionDenied " + d);
                    }
                    break;
                case MSG_UPDATE_START:
                    if (mCallback != null) {
                        mCallback.onUpdateStart();
                    }
                    break;
                case MSG_UPDATE_PROGRESS:
                    if (mCallback != null) {
                        // arg1 carries the progress value and obj the stage, as posted by the
                        // java_on_*_update_progress methods; a message without an UpdateType is
                        // dropped.
                        if (msg.obj instanceof UpdateType) {
                            UpdateType t = (UpdateType) msg.obj;
                            int progress = msg.arg1;
                            FragmentHolder holder = ((UpdateDialog) mCallback).fragmentHolder;
                            Fragment fragment = holder.progressFragment;
                            // Views are only touched while a progress fragment is present and
                            // passes this guard; each view is null-checked separately, so a
                            // missing view is skipped without affecting the others.
                            if (fragment != null && fragment.E()) {
                                ProgressFragment progressFragment = holder.progressFragment;
                                TextView title = progressFragment.titleText;
                                if (title != null) {
                                    title.setText(progressFragment.getString(R.string.fw_dialog_updating,
                                            t.getType().toUpperCase()));
                                }
                                TextView titleAgain = progressFragment.titleText;
                                if (titleAgain != null) {
                                    titleAgain.setText(progressFragment.getString(R.string.fw_dialog_updating,
                                            t.getType().toUpperCase()));
                                }
                                TextView tip = progressFragment.tipText;
                                if (tip != null) {
                                    // The MCU stage joins an extra-step notice to the unplug
                                    // warning and renders it through StyledText.fromMarkup; the DP
                                    // and OSD stages show the plain unplug warning.
                                    if (t == UpdateType.MCU) {
                                        String s = progressFragment.getString(R.string.fw_dialog_one_more_step) + ""
                                                + progressFragment.getString(R.string.fw_dialog_dont_unplug);
                                        progressFragment.tipText.setText(StyledText.fromMarkup(s, 0));
                                    } else {
                                        tip.setText(progressFragment.getString(R.string.fw_dialog_dont_unplug));
                                    }
                                }
                                ProgressBar progressBar = progressFragment.progressBar;
                                if (progressBar != null) {
                                    // The bar is animated to the raw value received; for example,
                                    // a progress of 42 moves the bar to 42 and formats 42 into
                                    // fw_dialog_progress.
                                    progressBar.setProgress(progress, true);
                                }
                                TextView progressText = progressFragment.progressText;
                                if (progressText != null) {
                                    progressText.setText(progressFragment.getString(R.string.fw_dialog_progress,
                                            Integer.valueOf(progress)));
                                }
                            }
                        }
                    }
                    break;
                // runUpdate posts success or failure once, after all retries, so the dialog
                // receives a single final state per update.
                case MSG_UPDATE_SUCCESS:
                    if (mCallback != null) {
                        UpdateDialog dialog = (UpdateDialog) mCallback;
                        Log.i(dialog.getLogTag(),"onUpdateSuccess");
                        dialog.setUpdateState(UpdateState.SUCCESS,false);
                    }
                    break;
                case MSG_UPDATE_FAILURE:
                    if (mCallback != null) {
                        UpdateDialog dialog = (UpdateDialog) mCallback;
                        Log.i(dialog.getLogTag(),"onUpdateFailure");
                        dialog.setUpdateState(UpdateState.FAILURE,false);
                    }
                    break;
                case MSG_INIT_MCU:
                    // Toggled here rather than in initDevice or releaseDevice, so mInitMcu is only
                    // ever written on the main thread.
                    mInitMcu = true;
                    break;
                case MSG_RELEASE_MCU:
                    mInitMcu = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles USB attach and detach reported by HidDeviceManager. The connection state is updated
     * in every case, but the dialog is only told when no update is running, because an update
     * makes the device detach and reattach each time it switches mode.
     */
    private final HidDeviceManager.DeviceListener mDeviceListener = new HidDeviceManager.DeviceListener() {
        @Override
        public final void onDeviceDetached(HidDevice device) {
            Log.d(TAG, "onDetached: " + device);
            // Closes the connection even in the middle of an update; an update in progress relies
            // on the next attach and initDevice to get a new connection.
            releaseDevice();
            if (!isUpdating()) {
                Message.obtain(mMainHandler, GlassManager.MSG_DEVICE_DISCONNECTED, device).sendToTarget();
            }
        }

        @Override
        public final void onDeviceAttached(Context context, HidDevice device) {
            Log.d(TAG, "onAttached: " + device);
            HidPermissionManager permissionManager = HidPermissionManager.InstanceHolder.instance;
            Log.d("HidPermissionManager", "request usb permission: " + device);
            // A device with no UsbDevice skips the permission step but still gets the connected
            // message below.
            if (device.getDevice() != null) {
                UsbDevice usbDevice = device.getDevice();
                if (((UsbManager) context.getSystemService(Context.USB_SERVICE)).hasPermission(usbDevice)) {
                    Log.d("HidPermissionManager", "usb permission is ok");
                    // When permission is already held, every registered permission listener,
                    // including the one added by init, is called directly on this thread instead
                    // of through a broadcast.
                    for (HidPermissionManager.PermissionListener listener : permissionManager.listeners) {
                        listener.onPermissionGranted(context, device);
                    }
                } else {
                    Log.d("HidPermissionManager", "need to request usb permission from user");
                    // The HidDevice travels in the extras under key_hid_device, so the permission
                    // broadcast can name the device it answers; its action matches the filter
                    // registered in init, and setPackage keeps it inside this app.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("key_hid_device", device);
                    UsbDevice requestDevice = device.getDevice();
                    UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                    Intent intent = new Intent("com.zenvivik.firmware.action.HID_USB_PERMISSION");
                    intent.setPackage(context.getPackageName());
                    intent.putExtras(bundle);
                    // From SDK 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
                    // is used there; older releases get FLAG_UPDATE_CURRENT.
                    usbManager.requestPermission(requestDevice,
                            PendingIntent.getBroadcast(context, 0, intent,
                                    Build.VERSION.SDK_INT >= 31
                                            ? PendingIntent.FLAG_IMMUTABLE
                                            : PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
            if (!isUpdating()) {
                Message.obtain(mMainHandler, GlassManager.MSG_DEVICE_CONNECTED, device).sendToTarget();
            }
        }
    };

    /**
     * A grant opens the connection before the dialog hears of it, so mDevice may already be set
     * when MSG_PERMISSION_GRANTED is handled. A denial drops any connection and MCU state already
     * held.
     */
    private final HidPermissionManager.PermissionListener mPermissionListener = new HidPermissionManager.PermissionListener() {
        @Override
        public final void onPermissionGranted(Context context, HidDevice device) {
            Log.w(TAG, "onPermissionGranted: " + device);
            initDevice(context, device);
            if (!isUpdating()) {
                Message.obtain(mMainHandler, GlassManager.MSG_PERMISSION_GRANTED, device).sendToTarget();
            }
        }

        @Override
        public final void onPermissionDenied(HidDevice device) {
            Log.w(TAG, "onPermissionDenied: " + device);
            releaseDevice();
            if (!isUpdating()) {
                Message.obtain(mMainHandler, GlassManager.MSG_PERMISSION_DENIED, device).sendToTarget();
            }
        }
    };



    /**
     * The JVM creates the instance the first time the holder class is touched, and class
     * initialization runs once, so only one GlassManager exists.
     */
    public final static class InstanceHolder {
        public final static GlassManager instance = new GlassManager();
    }

    public static GlassManager instance() {
        return InstanceHolder.instance;
    }

    private GlassManager() {

    }

    private int getFileDescriptor() {
        return mConnection != null ? mConnection.getFileDescriptor() : -1;
    }

    private int getMode() {
        return mDevice != null ? mDevice.getMode() : -1;
    }

    /**
     * Runs one full attempt on the update thread and returns true only if every stage succeeded.
     * In app mode the device is first rebooted to boot mode, and the thread waits for initDevice
     * to report the reattach. In boot mode the main bin is flashed and the device is sent back to
     * app mode, followed by another wait. Back in app mode the DP stage runs, then the OSD stage
     * if an OSD file exists. The mode is read again after each wait because a reattach replaces
     * mDevice.
     */
    private boolean handleUpdate() {
        // app mode -> boot mode
        if (getMode() == 1) {
            Log.d(TAG, "Now in app mode, try to reboot to boot mode");
            if (!native_app_to_boot(getFileDescriptor())) {
                Log.e(TAG, "Send cmd [reboot to boot] failed");
                return false;
            }
            Log.d(TAG, "Send cmd [reboot to boot] successful, waiting for the device to reconnect");
            // True means release or an unknown mode terminated the wait, so the attempt stops. A
            // timeout returns false and falls through to the mode check, which fails with -1 if no
            // device came back.
            if (waitUpdate()) return false;
        }

        // boot mode -> main cmd -> app mode
        final int bootMode = getMode();
        if (bootMode != 0) {
            Log.e(TAG, "The expected mode is boot[0], but the mode is " + bootMode);
            return false;
        }
        Log.d(TAG, "Now in boot mode, start to update mcu");
        if (mMainBin == null || !mMainBin.exists()) {
            Log.e(TAG, "Main bin does not exist");
            return false;
        }
        // Read once and reused for the reboot command, since both run over the connection opened
        // in boot mode.
        final int fd = getFileDescriptor();
        if (!native_update_mcu(fd, mMainBin.getPath())) {
            Log.e(TAG, "Update mcu failed");
            return false;
        }
        Log.d(TAG, "Update mcu successful");
        if (!native_boot_to_app(fd)) {
            Log.e(TAG, "Send cmd [reboot to app] failed");
            return false;
        }
        Log.d(TAG, "Send cmd [reboot to app] successful, waiting for the device to reconnect");
        if (waitUpdate()) return false;

        // app mode -> app cmd
        final int appMode = getMode();
        if (appMode == 1) {
            Log.d(TAG, "Now in app mode, start to update dp");
            // native_update_dp receives the negation of needOsd: true when there is no OSD file,
            // false when an OSD stage follows.
            boolean needOsd = mOsdBin != null && mOsdBin.exists();
            if (!native_update_dp(getFileDescriptor(), !needOsd)) return false;
            Log.d(TAG, "Update dp successful");
            if (needOsd) {
                Log.d(TAG, "Need to update osd");
                if (!native_update_osd(getFileDescriptor(), mOsdBin.getPath())) {
                    Log.e(TAG, "update osd failed");
                    return false;
                }
                Log.w(TAG, "Update osd successful, Congratulations, update completed!");
            } else {
                Log.w(TAG, "No need to update osd! Congratulations, update completed!");
            }
        } else {
            Log.e(TAG, "The expected mode is app[1]," +
                    " but the mode is " + appMode);
            return false;
        }
        return true;
    }

    private boolean waitUpdate() {
        return waitUpdate(WAIT_UPDATE_TIMEOUT);
    }

    /**
     * Returns true only when the wait ended with terminated set; a timeout or a plain wakeup
     * returns false. For example, waitUpdate(0) and waitUpdate(-5) both wait up to 60000 ms. An
     * interrupt, such as the one from cancel(true) in releaseExecutor, is rethrown unchecked and
     * ends the task.
     */
    private boolean waitUpdate(long timeout) {
        //wait device connected or timeout
        synchronized (mUpdateLock) {
            try {
                mUpdateLock.wait(timeout <= 0 ? WAIT_UPDATE_TIMEOUT : timeout);
                if (mUpdateLock.terminated) {
                    Log.e(TAG, "Update terminated");
                    return true;
                }
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
            return false;
        }
    }

    /**
     * Signals only while an update task is live; notify wakes the one update thread, and a
     * terminate of true makes its waitUpdate report termination.
     */
    private void wakeupUpdate(boolean terminate) {
        if (isUpdating()) {
            synchronized (mUpdateLock) {
                mUpdateLock.terminated = terminate;
                mUpdateLock.notify();
            }
        }
    }

    /**
     * Opens the connection for a device that has permission, then acts on its mode. Boot mode
     * wakes a waiting update. App mode wakes a waiting update or, when idle, initializes the MCU
     * so commands work. Any other mode terminates an update. If the open fails it returns early
     * and leaves the previous mDevice and mConnection in place.
     */
    private void initDevice(Context context, HidDevice device) {
        Log.d(TAG, "initDevice: " + device.getPid());
        if (device.getDevice() == null) {
            Log.e(TAG, "usb device is null");
            return;
        }
        final UsbDevice usbDevice = device.getDevice();
        Log.d("GlassUtil", "openDevice: " + usbDevice.getProductId());
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        final UsbDeviceConnection conn;
        if (usbManager.hasPermission(usbDevice)) {
            Log.d("GlassUtil", "usb permission ok");
            conn = usbManager.openDevice(usbDevice);
        } else {
            Log.e("GlassUtil", "has no usb permission, open device failed");
            conn = null;
        }
        if (conn == null) {
            Log.e(TAG, "open connection failed");
            return;
        }
        mConnection = conn;
        mDevice = device;

        switch (device.getMode()) {
            case 0:
                Log.d(TAG, "in boot mode");
                wakeupUpdate(false);
                break;
            case 1:
                {
                    Log.d(TAG, "in app mode");
                    // During an update the MCU is not initialized here; only the waiting update
                    // thread is woken so it can continue.
                    if (isUpdating()) {
                        Log.d(TAG, "Now is updating, don't init app mcu");
                        wakeupUpdate(false);
                        break;
                    }
                    // On failure native_release_mcu is called and mInitMcu stays false, so mcuCmd
                    // keeps refusing, while the opened connection stays stored.
                    if (!native_init_mcu(getFileDescriptor(), device.getMode())) {
                        native_release_mcu();
                        Log.e(TAG, "init mcu failed, stop update");
                        return;
                    } else {
                        Log.d(TAG, "init mcu successful");
                        mMainHandler.sendEmptyMessage(MSG_INIT_MCU);
                    }
                }
                break;
            default:
                Log.e(TAG, "unknown mode: " + device.getMode());
                wakeupUpdate(true);
                break;
        }

    }

    /**
     * mConnection is null-checked, so with no connection this only releases the MCU, posts
     * MSG_RELEASE_MCU and clears mDevice.
     */
    private void releaseDevice() {
        native_release_mcu();
        mMainHandler.sendEmptyMessage(MSG_RELEASE_MCU);
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        mDevice = null;
    }

    /**
     * The order matters: wakeupUpdate acts only while isUpdating is true, and cancelling the
     * future ends that. After this, update refuses to run until init creates a new executor.
     */
    private void releaseExecutor() {
        wakeupUpdate(true);
        if (mUpdateFuture != null) {
            mUpdateFuture.cancel(true);
            mUpdateFuture = null;
        }
        if (mUpdateExecutor != null) {
            mUpdateExecutor.shutdown();
            mUpdateExecutor = null;
        }
    }

    /**
     * Static entry point called by the lambda that update submits.
     */
    public static Boolean runUpdateTask(GlassManager instance) {
        return instance.runUpdate();
    }

    /**
     * Posts MSG_UPDATE_START, then tries handleUpdate up to mRetryCount + 1 times, pausing between
     * attempts. On success it sends rebootApp, whose result is ignored, and posts
     * MSG_UPDATE_SUCCESS; otherwise it posts MSG_UPDATE_FAILURE. For example, mRetryCount 0 gives
     * one attempt, and a negative count gives none and reports failure at once.
     */
    private Boolean runUpdate() {
        mMainHandler.sendEmptyMessage(MSG_UPDATE_START);
        boolean result = false;
        for (int retry = 0; retry <= mRetryCount; retry++) {
            if (handleUpdate()) {
                rebootApp();
                result = true;
                break;
            }
            Log.w(TAG, "update failed, retry: " + (retry + 1));
            // Pauses up to 3000 ms before the next attempt; it ends early when UpdateLock is
            // signalled, and its return value is not checked.
            waitUpdate(3000);
        }
        if (result) {
            mMainHandler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
        } else {
            mMainHandler.sendEmptyMessage(MSG_UPDATE_FAILURE);
        }
        return result;
    }

    /**
     * True only while a submitted task is queued or running on a live executor. The listeners use
     * it to hide mode-switch reconnects from the dialog, and update uses it to reject a second
     * request.
     */
    private boolean isUpdating() {
        return mUpdateExecutor != null
                && !mUpdateExecutor.isShutdown()
                && mUpdateFuture != null
                && !mUpdateFuture.isCancelled()
                && !mUpdateFuture.isDone();
    }

    /**
     * Returns at once until release clears mInit. It registers both listeners with the shared
     * managers and registers each manager's receiver only when its flag shows it is not yet
     * registered. It also passes a device found at startup through onUsbDeviceAttached before
     * listening for later attach and detach broadcasts.
     */
    public void init(Context context, List<GlassDevice> supportList) {
        if (mInit) return;
        mInit = true;

        Log.d(TAG, "init");
        mSupportList.clear();
        mSupportList.addAll(supportList);

        // A failed native HID init is only logged; init carries on and still creates the executor.
        if (!native_init_hid()) {
            Log.e(TAG, "init hid failed");
        }

        mUpdateExecutor = Executors.newSingleThreadExecutor();

        HidPermissionManager permissionManager = HidPermissionManager.InstanceHolder.instance;
        permissionManager.listeners.add(mPermissionListener);
        if (!permissionManager.registered) {
            permissionManager.registered = true;
            // This receiver gets the permission broadcasts whose PendingIntent is built in
            // onDeviceAttached.
            ReceiverRegistrar.register(context, permissionManager,
                    new IntentFilter("com.zenvivik.firmware.action.HID_USB_PERMISSION"), 4);
        }

        HidDeviceManager deviceManager = HidDeviceManager.InstanceHolder.instance;
        deviceManager.listeners.add(mDeviceListener);
        if (!deviceManager.started) {
            Log.d("HidDeviceManager", "start, immediate = true");
            deviceManager.started = true;
            // handle a device that is already plugged in
            UsbDevice attached = UsbDeviceFinder.findDevice(context);
            if (attached != null) {
                deviceManager.onUsbDeviceAttached(context, attached);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            context.registerReceiver(deviceManager, filter);
        }
    }

    /**
     * Undoes init: unregisters the receivers and clears their listener lists, which removes every
     * listener and not only this class's two. It drops the callback so queued UI messages do
     * nothing, stops the executor, closes the device and forgets the bin files.
     */
    public void release(Context context) {
        if (!mInit) return;
        mInit = false;

        Log.d(TAG, "release");

        HidPermissionManager permissionManager = HidPermissionManager.InstanceHolder.instance;
        if (permissionManager.registered) {
            permissionManager.registered = false;
            context.unregisterReceiver(permissionManager);
            permissionManager.listeners.clear();
        }
        HidDeviceManager deviceManager = HidDeviceManager.InstanceHolder.instance;
        if (deviceManager.started) {
            Log.d("HidDeviceManager", "stop");
            deviceManager.started = false;
            context.unregisterReceiver(deviceManager);
            deviceManager.listeners.clear();
        }

        mSupportList.clear();
        setCallback(null);

        // The executor is stopped first, so a waiting update thread is terminated before its
        // connection is closed and the HID layer released.
        releaseExecutor();
        releaseDevice();
        native_release_hid();

        mMainBin = null;
        mOsdBin = null;
    }

    /**
     * Stores the bin files for handleUpdate and submits runUpdate. It does nothing before init,
     * after release, or while another update runs. mainBin must not be null because its path is
     * read for the log; osdBin may be null, which skips the OSD stage. The device argument is only
     * logged, since handleUpdate works on mDevice.
     */
    public void update(HidDevice device, File mainBin, File osdBin) {
        Log.d(TAG, "update " + device
                + ", mainBin = " + mainBin.getPath() + "" + (osdBin == null ? null : (osdBin.getPath())));
        if (mUpdateExecutor == null || mUpdateExecutor.isShutdown()) {
            Log.e(TAG, "please init update first");
            return;
        }
        if (isUpdating()) {
            Log.e(TAG, "update in progress");
            return;
        }

        mMainBin = mainBin;
        mOsdBin = osdBin;

        mUpdateFuture = mUpdateExecutor.submit(() -> runUpdateTask(this));
    }

    /**
     * Each progress method posts its value and stage to the main handler, so they can be called
     * from any thread; arg1 holds the progress and obj the UpdateType read by MSG_UPDATE_PROGRESS.
     */
    public void java_on_mcu_update_progress(int progress) {
        Message.obtain(mMainHandler, GlassManager.MSG_UPDATE_PROGRESS, progress, 0,UpdateType.MCU).sendToTarget();
    }

    public void java_on_dp_update_progress(int progress) {
        Message.obtain(mMainHandler, GlassManager.MSG_UPDATE_PROGRESS, progress, 0,UpdateType.DP).sendToTarget();
    }

    public void java_on_osd_update_progress(int progress) {
        Message.obtain(mMainHandler, GlassManager.MSG_UPDATE_PROGRESS, progress, 0,UpdateType.OSD).sendToTarget();
    }

    public List<GlassDevice> getSupportList() {
        return mSupportList;
    }

    public HidDevice getConnectedDevice() {
        return mDevice;
    }

    public boolean isConnected() {
        return getConnectedDevice() != null;
    }

    public boolean needOsd() {
        return mOsdBin != null && mOsdBin.exists();
    }

    /**
     * The command helpers go through mcuCmd or mcuCmdRsp, so until MSG_INIT_MCU sets mInitMcu they
     * return false, an empty string or -1 without touching the device.
     */
    public boolean rebootApp() {
        return mcuCmd(0x0d, null);
    }

    /**
     * The flag is sent as one byte: 1 for true, 0 for false.
     */
    public boolean setFilm(boolean status) {
        return mcuCmd(0x0e, new byte[]{(byte) (status ? 1 : 0)});
    }

    public boolean setScreen(boolean status) {
        return mcuCmd(0x0107, new byte[]{(byte) (status ? 1 : 0)});
    }

    /**
     * A null response becomes an empty string; otherwise the bytes are passed to l4_2.d, as in
     * getSN and the 7911 getters below.
     */
    public String getVersionFromDevice() {
        byte[] bytes = mcuCmdRsp(0x01);
        if (bytes == null) {
            Log.w(TAG, "getVersionFromDevice, version bytes is null");
            return "";
        }
        return l4_2.d(bytes);
    }

    public String getSN() {
        byte[] bytes = mcuCmdRsp(0x10);
        if (bytes == null) {
            Log.w(TAG, "getSn, bytes is null");
            return "";
        }
        return l4_2.d(bytes);
    }

    /**
     * Returns the second response byte, or -1 when there is no response or it has fewer than two
     * bytes; the byte is signed, so a raw 0xFF also reads as -1.
     */
    public int getDisplay2D3D() {
        byte[] rsp = mcuCmdRsp(0x07);
        if (rsp == null || rsp.length <= 1)
            return -1;
        return rsp[1];
    }

    /**
     * The mode is sent as the ASCII character '1' (byte 0x31), not the number 1; setDisplay3D
     * sends '2'.
     */
    public boolean setDisplay2D() {
        return mcuCmd(0x08, new byte[]{'1'});
    }

    public boolean setDisplay3D() {
        return mcuCmd(0x08, new byte[]{'2'});
    }


    public int getBrightness() {
        byte[] rsp = mcuCmdRsp(0x05);
        if (rsp == null || rsp.length <= 1)
            return -1;
        return rsp[1];
    }

    /**
     * Clamps to 1..6 before sending a single byte: 9 becomes 6, 0 or -3 becomes 1, and 4 is sent
     * unchanged.
     */
    public boolean setBrightness(int brightness) {
        if (brightness > 6) brightness = 6;
        else if (brightness < 1)
            brightness = 1;
        return mcuCmd(0x06, new byte[]{(byte)brightness});
    }

    public String get7911VersionFromDevice() {
        byte[] bytes = mcuCmdRsp(0x16);
        if (bytes == null) {
            Log.w(TAG, "get7911VersionFromDevice, version bytes is null");
            return "";
        }
        return l4_2.d(bytes);
    }

    public String get7911VersionFromBin() {
        byte[] bytes = mcuCmdRsp(0x0b);
        if (bytes == null) {
            Log.w(TAG, "get7911VersionFromBin, version bytes is null");
            return "";
        }
        return l4_2.d(bytes);
    }

    /**
     * Counts extra attempts after the first, so 0 means a single try.
     */
    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    /**
     * Most handler cases cast the callback to UpdateDialog, so they expect an UpdateDialog here;
     * null makes every UI message a no-op.
     */
    public void setCallback(UpdateCallback callback) {
        mCallback = callback;
    }

    /**
     * Gated on mInitMcu, which only the main thread writes; mcuCmdRsp always sends null data.
     */
    public boolean mcuCmd(int cmd, byte[] data) {
        if (!mInitMcu) return false;
        return native_mcu_cmd(cmd, data);
    }

    public byte[] mcuCmdRsp(int cmd) {
        if (!mInitMcu) return null;
        return native_mcu_cmd_rsp(cmd,null);
    }

    /**
     * Native entry points; those taking a file descriptor get the value from getFileDescriptor,
     * which is -1 when there is no connection.
     */
    private native boolean native_init_hid();
    private native boolean native_release_hid();
    private native boolean native_init_mcu(int fileDescriptor, int mode);
    private native void native_release_mcu();
    private native boolean native_app_to_boot(int fileDescriptor);
    private native boolean native_boot_to_app(int fileDescriptor);
    private native boolean native_update_mcu(int fileDescriptor, String binPath);
    private native boolean native_update_dp(int fileDescriptor, boolean useOsd);
    private native boolean native_update_osd(int fileDescriptor, String osdBintPath);
    private native boolean native_mcu_cmd(int cmd, byte[] data);
    private native byte[] native_mcu_cmd_rsp(int cmd, byte[] data);

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lock object for waitUpdate and wakeupUpdate; terminated is only written and read while its
     * monitor is held.
     */
    public static final class UpdateLock {
        public boolean terminated = false;
    }

}
