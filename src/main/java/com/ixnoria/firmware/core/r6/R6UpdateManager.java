/*
 * Adapts the R6 update flow to the IUpdateManager contract. init builds one R6Driver, shared by an
 * R6Updater and by this class, and registers a DeviceManager listener that tracks which USB device
 * is connected and which is open. Device events are split by whether an update is running. Outside
 * an update they are forwarded to the caller's listeners; during one they tell the updater the
 * device came back and reopen it, so the waiting worker can continue. Callers call init, wait for
 * a connection, call openDevice, then startUpdate; destroy tears everything down and lets init run
 * again.
 */
package com.ixnoria.firmware.core.r6;

import android.content.Context;

import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.core.DeviceManager;
import com.ixnoria.firmware.core.IUpdateManager;
import com.ixnoria.firmware.core.listener.DeviceListener;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.core.r6.driver.R6Driver;
import com.ixnoria.firmware.framework.log.VLog;

import java.util.List;

public class R6UpdateManager implements IUpdateManager {
    private static final String TAG = "R6UpdateManager";
    private DeviceManager mDeviceManager = null;
    private Context mContext;
    private R6Updater mR6Updater = null;
    private R6Driver mR6Driver = null;
    /**
     * Device whose USB permission was last granted, and the only device openDevice will open; it
     * is cleared on permission denial or detach.
     */
    private GlassUsbDevice mConnected;
    /**
     * Device currently opened through the driver; while it is set, opening a device with a
     * different vid/pid fails until closeDevice clears it.
     */
    private GlassUsbDevice mOpened;
    /**
     * Optional caller listener: attach, grant and detach events reach it only when no update is
     * running, while denial and permission requests are always forwarded.
     */
    private DeviceListener mConnectListener;

    public R6UpdateManager() {
    }

    @Override
    public boolean init(Context context, List<GlassDevice> supportList, UpdateListener listener) {
        VLog.d(TAG, "init");
        // A non-null context marks this instance as initialized, so a repeated call returns true
        // without creating a second driver or device manager; destroy clears it so init can run
        // again.
        if (mContext != null) return true;

        mContext = context;
        // The same driver instance is handed to the updater, so the updater's flashing and this
        // class's open/close act on one connection.
        mR6Driver = new R6Driver();
        mR6Updater = new R6Updater(mR6Driver);
        mR6Updater.setListener(listener);
        mDeviceManager = new DeviceManager();
        mDeviceManager.init(context, supportList, true, new DeviceListener() {
            @Override
            public void onAttached(GlassUsbDevice device) {
                // During an app-to-boot switch the device leaves and returns, so an attach seen
                // mid-update is reported to the updater as a replug instead of to the caller.
                boolean updating = isUpdating();
                VLog.d(TAG, "onAttached: " + device.getPid() + ", updating: " + updating);

                if (updating) {
                    if (mR6Updater != null) {
                        mR6Updater.replugged();
                    }
                } else {
                    if (mConnectListener != null) {
                        mConnectListener.onAttached(device);
                    }
                }
            }

            @Override
            public void onPermissionGranted(GlassUsbDevice device) {
                boolean updating = isUpdating();
                VLog.d(TAG, "onPermissionGranted: " + device + ", updating: " + updating);
                mConnected = device;

                // The mode is passed on before the device is reopened below, so a worker woken by
                // that reopen sees the new mode when performUpdate checks for boot mode.
                if (mR6Updater != null) {
                    mR6Updater.setMode(device.getMode());
                }

                if (updating) {
                    if (mR6Updater != null) {
                        mR6Updater.replugged();
                    }
                    // Reopening during an update both opens the driver and wakes the waiting
                    // updater; if the updater rejects the device's mode, openDeviceWhenUpdating
                    // closes it again.
                    boolean opened = openDeviceWhenUpdating(device);
                    VLog.d(TAG, "performOpenWhenUpdating: " + opened);
                } else {
                    if (listener != null) {
                        listener.onConnected(device);
                    }

                    if (mConnectListener != null) {
                        mConnectListener.onPermissionGranted(device);
                    }
                }
            }

            @Override
            public void onPermissionDenied(GlassUsbDevice device) {
                VLog.d(TAG, "onPermissionDenied: " + device.getPid());
                closeDevice();
                mConnected = null;

                if (mR6Updater != null) {
                    mR6Updater.setMode(GlassDevice.MODE_UNKNOWN);
                }

                if (mConnectListener != null) {
                    mConnectListener.onPermissionDenied(device);
                }
            }

            @Override
            public void onDetached(GlassUsbDevice device) {
                // Read before closeDevice and the state resets, so the choice below reflects
                // whether an update was running at detach time.
                boolean updating = isUpdating();
                VLog.d(TAG, "onDetached: " + device.getPid() + ", updating: " + updating);
                closeDevice();
                if (mR6Updater != null) {
                    mR6Updater.setMode(GlassDevice.MODE_UNKNOWN);
                }
                mConnected = null;

                // A detach during an update is part of the mode switch, so the caller is not told
                // the device disconnected.
                if (!updating) {
                    if (listener != null) {
                        listener.onDisconnected(device);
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
        // Starts the device search; results arrive only through the listener registered above.
        mDeviceManager.requestDevice();
        return true;
    }

    @Override
    public void destroy() {
        if (mContext == null) return;

        VLog.d(TAG, "destroy");
        if (mDeviceManager != null) {
            mDeviceManager.destroy();
            mDeviceManager = null;
        }

        // The updater is stopped, and its worker cancelled, before the shared driver is closed and
        // destroyed below.
        if (mR6Updater != null) {
            mR6Updater.stop();
            mR6Updater.setListener(null);
            mR6Updater = null;
        }

        closeDevice();
        if (mR6Driver != null) {
            mR6Driver.destroy();
            mR6Driver = null;
        }
        mOpened = null;
        mConnected = null;
        mContext = null;
    }

    @Override
    public void setConnectListener(DeviceListener listener) {
        mConnectListener = listener;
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

        // Example: with pid X open, another open of pid X returns true without reopening, while
        // asking for pid Y returns false until closeDevice runs.
        if (mOpened != null) {
            if (mOpened.getVid() == device.getVid() && mOpened.getPid() == device.getPid()) {
                VLog.d(TAG, "Device[" + device.getPid() + "] already opened, no need to open again");
                return true;
            }

            VLog.e(TAG, "Device[" + mOpened.getPid() + "] already opened, pls close it first");
            return false;
        }

        if (mR6Driver != null && mR6Driver.open(mContext, device.getUsbDevice())) {
            VLog.d(TAG, "Open device successfully");
            mOpened = device;
            return true;
        }

        VLog.e(TAG, "Failed to open device");
        return false;
    }

    private boolean openDeviceWhenUpdating(GlassUsbDevice device) {
        if (performOpenDevice(device)) {
            // The device stays open only if the updater accepted it; otherwise it is closed so a
            // later open starts from a clean state.
            if (mR6Updater != null && mR6Updater.dispatchDeviceOpenedWhenUpdating(device)) {
                return true;
            }
            closeDevice();
        }
        return false;
    }

    @Override
    public void closeDevice() {
        VLog.d(TAG, "closeDevice");
        if (!isUpdating() && mR6Updater != null) {
            mR6Updater.wakeupUpdate(true);
        }
        if (mR6Driver != null) {
            mR6Driver.close();
        }
        // Cleared even when there is no driver, so a later performOpenDevice is not blocked by a
        // stale device.
        mOpened = null;
    }

    @Override
    public void startUpdate(UpdateParams params) {
        VLog.d(TAG, "startUpdate");
        if (mR6Updater == null) {
            VLog.e(TAG, "mR6Updater cannot be null");
            return;
        }

        // The updater does not check for an open device itself, so this guard is what keeps an
        // update from starting without one.
        if (mOpened == null) {
            VLog.e(TAG, "Device not opened");
            return;
        }

        mR6Updater.start(params);
    }

    @Override
    public void stopUpdate() {
        VLog.d(TAG, "stopUpdate");
        if (mR6Updater != null) {
            mR6Updater.stop();
        }
    }

    @Override
    public boolean isUpdating() {
        return mR6Updater != null && mR6Updater.isUpdating();
    }

    @Override
    public String readSN() {
        return mR6Driver != null ? mR6Driver.readSN() : null;
    }

    @Override
    public String readVersion() {
        if (mR6Updater == null || mR6Driver == null) {
            return null;
        }

        // The mode comes from the last permission grant; in boot mode, or after a detach reset it
        // to unknown, null is returned.
        if (mR6Updater.getMode() == GlassDevice.MODEL_APP) {
            return mR6Driver.readVersion();
        }

        VLog.w(TAG, "Reading the version is supported only in APP mode, but the current mode is " + mR6Updater.getMode());
        return null;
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
        return GlassDevice.PROTOCOL.R6;
    }
}
