/*
 * Manages one glasses device through plug, permission, open and firmware update. init builds a
 * P6Driver, a P6Updater wrapping it and a DeviceManager whose callback tracks the permitted device
 * in mConnected and forwards events to the update listener and an optional connect listener. While
 * an update runs, a detach and the following permission grant are handled as a replug inside the
 * update: the updater is told of both, the device is reopened automatically, and outside listeners
 * hear nothing. openDevice needs a prior grant and startUpdate needs an open device; destroy tears
 * down in reverse order and allows init again.
 */
package com.ixnoria.firmware.core.p6;

import android.content.Context;

import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.core.DeviceManager;
import com.ixnoria.firmware.core.IUpdateManager;
import com.ixnoria.firmware.core.listener.DeviceListener;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.core.p6.driver.P6Driver;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.util.FwConstant;

import java.util.List;

/**
 * P6UpdateManager is a helper class which provide common use cases for others
 */
public class P6UpdateManager implements IUpdateManager {
    private static final String TAG = "P6UpdateManager";

    /**
     * Non-null exactly between init and destroy, so it works as the initialized flag that makes a
     * second init a no-op and an early destroy return.
     */
    private Context mContext;
    private DeviceManager mDeviceManager = null;
    private DeviceListener mConnectListener; // Connection status listener
    /**
     * Set on permission grant and cleared on denial, detach and destroy; openDevice opens this
     * device.
     */
    private GlassUsbDevice mConnected; // Connected device
    /**
     * Device currently open in mP6Driver; only one can be open at a time, and startUpdate requires
     * it.
     */
    private GlassUsbDevice mOpened; // Opened device

    private P6Driver mP6Driver = null;
    private P6Updater mP6Updater = null;

    @Override
    public boolean init(Context context, List<GlassDevice> supportList, UpdateListener updateListener) {
        VLog.d(TAG, "init");
        // A repeated init returns true without changes, so the supportList and updateListener
        // passed the second time are ignored.
        if (mContext != null) {
            return true;
        }

        mContext = context;
        mP6Driver = new P6Driver();
        mP6Updater = new P6Updater(mP6Driver);
        mP6Updater.setListener(updateListener);
        mDeviceManager = new DeviceManager();
        mDeviceManager.init(context, supportList, true, new DeviceListener() {
            @Override
            public void onAttached(GlassUsbDevice device) {
                // An attach during an update belongs to the replug, so only attaches outside an
                // update reach the connect listener.
                boolean updating = isUpdating();
                VLog.d(TAG, "onAttached: " + device.getPid() + ", updating: " + updating);
                if (!updating && mConnectListener != null) {
                    mConnectListener.onAttached(device);
                }
            }

            @Override
            public void onPermissionGranted(GlassUsbDevice device) {
                boolean updating = isUpdating();
                VLog.d(TAG, "onPermissionGranted: " + device + ", updating: " + updating);
                // The updater gets the new device's mode in both branches, before any replug is
                // reported to it.
                mConnected = device;
                if (mP6Updater != null) {
                    mP6Updater.setMode(device.getMode());
                }
                // During an update the updater is told of the replug first, then the device is
                // reopened and handed back to it through openDeviceWhenUpdating.
                if (updating) {
                    if (mP6Updater != null) {
                        mP6Updater.replugged();
                    }
                    boolean ok = openDeviceWhenUpdating(device);
                    VLog.d(TAG, "performOpenWhenUpdating: " + ok);
                } else {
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
                // Denial closes any open device and forgets the connected one, leaving the updater
                // with an unknown mode.
                closeDevice();
                mConnected = null;
                if (mP6Updater != null) {
                    mP6Updater.setMode(GlassDevice.MODE_UNKNOWN);
                }
                if (mConnectListener != null) {
                    mConnectListener.onPermissionDenied(device);
                }
            }

            @Override
            public void onDetached(GlassUsbDevice device) {
                boolean updating = isUpdating();
                VLog.d(TAG, "onDetached: " + device.getPid() + ", updating: " + updating);
                // The updater hears of the unplug before the driver is closed below; outside
                // listeners are told of the detach only when no update runs.
                if (updating && mP6Updater != null) {
                    mP6Updater.unplug();
                }

                closeDevice();
                if (mP6Updater != null) {
                    mP6Updater.setMode(GlassDevice.MODE_UNKNOWN);
                }
                mConnected = null;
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
        // Called only after the callback above is registered, so the manager's device events reach
        // it.
        mDeviceManager.requestDevice();
        return true;
    }

    @Override
    public void destroy() {
        if (mContext == null) {
            return;
        }
        VLog.d(TAG, "destroy");

        // Teardown runs manager, updater, driver, the reverse of creation, so the updater is
        // stopped and loses its listener before its driver closes.
        if (mDeviceManager != null) {
            mDeviceManager.destroy();
            mDeviceManager = null;
        }
        if (mP6Updater != null) {
            mP6Updater.stop();
            mP6Updater.setListener(null);
            mP6Updater = null;
        }
        if (mP6Driver != null) {
            mP6Driver.close();
            mP6Driver = null;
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
        // mConnected is set only by a permission grant, so opening before one fails.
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

        // The same device, matched by vendor and product id, counts as success without reopening;
        // a different device is refused until the open one is closed.
        if (mOpened != null) {
            if (mOpened.getVid() == device.getVid()
                    && mOpened.getPid() == device.getPid()) {
                VLog.d(TAG, "Device[" + device.getPid() + "] already opened, no need to open again");
            } else {
                VLog.e(TAG, "Device[" + mOpened.getPid() + "] already opened, pls close it first");
                return false;
            }
        } else {
            // On failure mOpened stays null, so a later call can retry.
            if (mP6Driver == null || !mP6Driver.open(mContext, device.getUsbDevice(), device.getMode())) {
                VLog.e(TAG, "Failed to open device");
                return false;
            }
            VLog.d(TAG, "Open device successfully");
            // The driver's N6 flag follows the manager's product-id check and is false when there
            // is no manager.
            mP6Driver.setN6(mDeviceManager != null && mDeviceManager.isN6Device(device.getPid()));
            mOpened = device;
        }
        return true;
    }

    private boolean openDeviceWhenUpdating(GlassUsbDevice device) {
        if (performOpenDevice(device)) {
            if (mP6Updater != null && mP6Updater.dispatchDeviceOpenedWhenUpdating(device)) {
                return true;
            }

            // If the updater rejects the reopened device, it is closed again so mOpened does not
            // keep a device the update is not using.
            closeDevice();
        }
        return false;
    }

    @Override
    public void closeDevice() {
        VLog.d(TAG, "closeDevice");
        // When no update runs, the updater is woken with true before the driver closes; during an
        // update the close skips this step.
        if (!isUpdating()) {
            if (mP6Updater != null) {
                mP6Updater.wakeupUpdate(true);
            }
        }

        if (mP6Driver != null) {
            mP6Driver.close();
        }
        mOpened = null;
    }

    @Override
    public void startUpdate(UpdateParams params) {
        VLog.d(TAG, "startUpdate");
        // Both the updater and an opened device are required; otherwise the call only logs and
        // returns, without notifying any listener.
        if (mP6Updater == null) {
            VLog.e(TAG, "mP6Updater cannot be null");
            return;
        } else if (mOpened == null) {
            VLog.e(TAG, "Device not opened");
            return;
        }

        mP6Updater.start(params);
    }

    @Override
    public void stopUpdate() {
        VLog.d(TAG, "stopUpdate");
        if (mP6Updater != null) {
            mP6Updater.stop();
        }
    }

    @Override
    public boolean isUpdating() {
        // False before init and after destroy, since the updater is null then.
        return mP6Updater != null && mP6Updater.isUpdating();
    }

    @Override
    public String readSN() {
        // These reads go straight to the driver and fall back to null or OSD_VERSION_UNKNOWN only
        // when there is no driver; they do not check that a device is open.
        if (mP6Driver != null) {
            return mP6Driver.readSN();
        }
        return null;
    }

    @Override
    public String readVersion() {
        if (mP6Driver != null) {
            return mP6Driver.readMcuVersion();
        }
        return null;
    }

    @Override
    public String readDpVersion() {
        if (mP6Driver != null) {
            return mP6Driver.readDpVersion();
        }
        return null;
    }

    @Override
    public int readOsdVersion() {
        if (mP6Driver != null) {
            return mP6Driver.readOsdVersion();
        }
        return FwConstant.OSD_VERSION_UNKNOWN;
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
        // Null before init and after destroy.
        if (mDeviceManager != null) {
            return mDeviceManager.getSupportList();
        }
        return null;
    }

    @Override
    public int getProtocol() {
        // Always reports N6_P6, whichever device is connected.
        return GlassDevice.PROTOCOL.N6_P6;
    }
}
