/*
 * Manages the update lifecycle for P6S glasses behind IUpdateManager. init() wires a P6SDriver
 * into a P6SUpdater and starts a DeviceManager. The DeviceManager's USB events set mConnected and
 * the updater's mode, and are either forwarded to the listeners or, during an update, turned into
 * a reopen of the returning device. openDevice() needs a connected device and sets mOpened.
 * startUpdate() needs an opened device and hands over to the updater. While an update runs,
 * attach, grant and detach events are hidden from the outer listeners. destroy() tears everything
 * down so a later init() starts fresh.
 */
package com.ixnoria.firmware.core.p6s;

import android.content.Context;

import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.core.DeviceManager;
import com.ixnoria.firmware.core.IUpdateManager;
import com.ixnoria.firmware.core.listener.DeviceListener;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.core.p6s.driver.P6SDriver;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.util.FwConstant;

import java.util.List;

public class P6SUpdateManager implements IUpdateManager {
    private static final String TAG = "P6SUpdateManager";

    /**
     * Also serves as the initialised flag: init() returns early while it is set, and destroy()
     * returns early while it is null and clears it last.
     */
    private Context mContext;
    private DeviceManager mDeviceManager = null;
    private P6SUpdater mP6SUpdater = null;
    private P6SDriver mP6SDriver = null;
    /**
     * mConnected is the device whose USB permission was granted; mOpened is the device whose
     * driver connection is open, and is always set through performOpenDevice.
     */
    private GlassUsbDevice mConnected;
    private GlassUsbDevice mOpened;
    private DeviceListener mConnectListener;

    public P6SUpdateManager() {
    }

    @Override
    public boolean init(Context context, List<GlassDevice> supportList, UpdateListener updateListener) {
        VLog.d(TAG, "init");

        // A repeated init() returns true and ignores the new arguments, including a different
        // supportList or updateListener.
        if (mContext != null) {
            return true;
        }

        mContext = context;
        mP6SDriver = new P6SDriver();
        mP6SUpdater = new P6SUpdater(mP6SDriver);
        mP6SUpdater.setListener(updateListener);
        mDeviceManager = new DeviceManager();
        mDeviceManager.init(context, supportList, true, new DeviceListener() {
            @Override
            public void onAttached(GlassUsbDevice device) {
                // While an update runs, attach events are not passed on to the connect listener.
                boolean updating = isUpdating();
                VLog.d(TAG, "onAttached: " + device.getPid() + ", updating: " + updating);
                if (!updating) {
                    if (mConnectListener != null) {
                        mConnectListener.onAttached(device);
                    }
                }
            }

            @Override
            public void onPermissionGranted(GlassUsbDevice device) {
                boolean updating = isUpdating();
                VLog.d(TAG, "onPermissionGranted: " + device + ", updating: " + updating);
                // The device and its mode are recorded before the branch, so the updater knows the
                // mode of the returning device before it is told of the replug.
                mConnected = device;
                if (mP6SUpdater != null) {
                    mP6SUpdater.setMode(device.getMode());
                }
                // During an update a granted device is not announced to either listener. The
                // updater is told it was replugged, then the device is opened and offered back to
                // it.
                if (updating) {
                    if (mP6SUpdater != null) {
                        mP6SUpdater.replugged();
                    }
                    boolean result = openDeviceWhenUpdating(device);
                    VLog.d(TAG, "performOpenWhenUpdating: " + result);
                } else {
                    // This is the updateListener argument captured from init(), not the listener
                    // held by the updater.
                    if (updateListener != null) {
                        updateListener.onConnected(device);
                    }
                    if (mConnectListener != null) {
                        mConnectListener.onPermissionGranted(device);
                    }
                }
            }

            @Override
            public void onPermissionDenied(GlassUsbDevice device) {
                VLog.d(TAG, "onPermissionDenied: " + device.getPid());
                // A denied permission closes the driver and clears the device and mode, so
                // openDevice() fails until permission is granted again.
                closeDevice();
                mConnected = null;
                if (mP6SUpdater != null) {
                    mP6SUpdater.setMode(GlassDevice.MODE_UNKNOWN);
                }

                if (mConnectListener != null) {
                    mConnectListener.onPermissionDenied(device);
                }
            }

            @Override
            public void onDetached(GlassUsbDevice device) {
                // The flag is read before closeDevice(), because closeDevice() checks isUpdating()
                // again to decide about waking the updater.
                boolean updating = isUpdating();
                VLog.d(TAG, "onDetached: " + device.getPid() + ", updating: " + updating);
                closeDevice();
                if (mP6SUpdater != null) {
                    mP6SUpdater.setMode(GlassDevice.MODE_UNKNOWN);
                }
                mConnected = null;
                // During an update the detach is hidden from both listeners, but the device and
                // mode are still cleared.
                if (!updating) {
                    if (updateListener != null) {
                        updateListener.onDisconnected(device);
                    }
                    if (mConnectListener != null) {
                        mConnectListener.onDetached(device);
                    }
                }
            }

            @Override
            public void onRequestUsbPermission(GlassUsbDevice device) {
                if (mConnectListener != null) {
                    mConnectListener.onRequestUsbPermission(device);
                }
            }
        });
        // The device request is made only after the listener is registered, so a device found at
        // once is reported through it.
        mDeviceManager.requestDevice();

        return true;
    }

    @Override
    public void destroy() {
        if (mContext == null) {
            return;
        }

        VLog.d(TAG, "destroy");
        // The device manager is torn down first, then the updater is stopped and its listener
        // cleared, then the driver is closed; every reference is set to null so a later init()
        // builds new ones.
        if (mDeviceManager != null) {
            mDeviceManager.destroy();
            mDeviceManager = null;
        }

        if (mP6SUpdater != null) {
            mP6SUpdater.stop();
            mP6SUpdater.setListener(null);
            mP6SUpdater = null;
        }

        if (mP6SDriver != null) {
            mP6SDriver.close();
            mP6SDriver = null;
        }

        mOpened = null;
        mConnected = null;
        mContext = null;
    }

    @Override
    public void setConnectListener(DeviceListener connectListener) {
        mConnectListener = connectListener;
    }

    @Override
    public boolean openDevice() {
        VLog.d(TAG, "openDevice");

        if (mConnected == null) {
            VLog.e(TAG, "mConnectedDevice cannot be null");
            return false;
        }

        return performOpenDevice(mConnected);
    }

    private boolean performOpenDevice(GlassUsbDevice device) {
        VLog.d(TAG, "performOpenDevice: " + device.getPid());

        if (mContext == null) {
            VLog.e(TAG, "mContext cannot be null, pls init first");
            return false;
        }

        // Opening is idempotent by vid and pid: opening the same device twice returns true without
        // reopening it. A different device is refused until closeDevice() clears mOpened.
        if (mOpened != null) {
            if (mOpened.getVid() == device.getVid() && mOpened.getPid() == device.getPid()) {
                VLog.d(TAG, "Device[" + device.getPid() + "] already opened, no need to open again");
                return true;
            } else {
                VLog.e(TAG, "Device[" + mOpened.getPid() + "] already opened, pls close it first");
                return false;
            }
        }

        // A missing driver, as after destroy(), fails the same way as a failed driver open.
        if (mP6SDriver == null || !mP6SDriver.open(mContext, device.getUsbDevice())) {
            VLog.e(TAG, "Failed to open device");
            return false;
        }

        VLog.d(TAG, "Open device successfully");
        mOpened = device;
        return true;
    }

    private boolean openDeviceWhenUpdating(GlassUsbDevice device) {
        if (performOpenDevice(device)) {
            // The updater decides whether to take the reopened device; if it declines, the
            // connection is closed again.
            if (mP6SUpdater != null && mP6SUpdater.dispatchDeviceOpenedWhenUpdating(device)) {
                return true;
            }

            // Opened, but the updater did not take the device: close it again
            closeDevice();
        }
        return false;
    }

    @Override
    public void closeDevice() {
        VLog.d(TAG, "closeDevice");

        if (!isUpdating()) {
            // no need to wake up device when under update
            if (mP6SUpdater != null) {
                mP6SUpdater.wakeupUpdate(true);
            }
        }

        if (mP6SDriver != null) {
            mP6SDriver.close();
        }

        // mOpened is cleared even without a driver, so the next open always goes through the
        // driver again.
        mOpened = null;
    }

    @Override
    public void startUpdate(UpdateParams updateParams) {
        VLog.d(TAG, "startUpdate");

        if (mP6SUpdater == null) {
            VLog.e(TAG, "mP6SUpdater cannot be null");
            return;
        }

        // Missing prerequisites are only logged; no listener is notified and no update starts.
        if (mOpened == null) {
            VLog.e(TAG, "Device not opened");
            return;
        }

        mP6SUpdater.start(updateParams);
    }

    @Override
    public void stopUpdate() {
        VLog.d(TAG, "stopUpdate");
        if (mP6SUpdater != null) {
            mP6SUpdater.stop();
        }
    }

    @Override
    public boolean isUpdating() {
        // Reports false before init() and after destroy(), when there is no updater.
        return mP6SUpdater != null && mP6SUpdater.isUpdating();
    }

    @Override
    public String readSN() {
        // The read methods give null, or OSD_VERSION_UNKNOWN for the OSD version, when there is no
        // driver, that is before init() or after destroy().
        return mP6SDriver != null ? mP6SDriver.readSN() : null;
    }

    @Override
    public String readVersion() {
        return mP6SDriver != null ? mP6SDriver.readMcuVersion() : null;
    }

    @Override
    public String readDpVersion() {
        return mP6SDriver != null ? mP6SDriver.readDpVersion() : null;
    }

    @Override
    public int readOsdVersion() {
        return mP6SDriver != null ? mP6SDriver.readOsdVersion() : FwConstant.OSD_VERSION_UNKNOWN;
    }

    @Override
    public GlassUsbDevice getConnectedDevice() {
        return mConnected;
    }

    @Override
    public GlassUsbDevice getOpenedDevice() {
        return mOpened;
    }

    @Override
    public List<GlassDevice> getSupportList() {
        return mDeviceManager != null ? mDeviceManager.getSupportList() : null;
    }

    @Override
    public int getProtocol() {
        return GlassDevice.PROTOCOL.P6S;
    }
}
