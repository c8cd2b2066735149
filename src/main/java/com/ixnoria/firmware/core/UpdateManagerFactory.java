/*
 * Picks and drives an IUpdateManager implementation for whichever supported glass device attaches.
 * init starts a DeviceManager without auto permission and asks for an already connected device,
 * and the first attach chooses the implementation from that device's protocol and initialises it.
 * Public calls forward to that manager when one exists and otherwise return null, false or
 * nothing. Serial number and version reads are cached until the update manager reports a detach,
 * which destroys it and clears the caches so the next attach builds a new one.
 */
package com.ixnoria.firmware.core;

import android.content.Context;
import android.text.TextUtils;

import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.bean.UpdateParams;
import com.ixnoria.firmware.core.listener.SimpleDeviceListener;
import com.ixnoria.firmware.core.listener.UpdateListener;
import com.ixnoria.firmware.core.p6.P6UpdateManager;
import com.ixnoria.firmware.core.p6s.P6SUpdateManager;
import com.ixnoria.firmware.core.r6.R6UpdateManager;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.util.FwConstant;

import java.util.List;

public class UpdateManagerFactory {
    public static final String TAG = "UpdateManagerFactory";

    /**
     * Null until a supported device attaches and again after a detach or destroy; every forwarding
     * method checks it.
     */
    private IUpdateManager mUpdateManager;
    private DeviceManager mDeviceManager;
    private String mSN = null;
    private String mVersion = null;
    private String mDpVersion = null;
    private int mOsdVersion = FwConstant.OSD_VERSION_UNKNOWN;

    public void init(Context context, List<GlassDevice> supportList, UpdateListener listener) {
        mDeviceManager = new DeviceManager();
        // Only onAttached is overridden here; detach is handled through the update manager's own
        // connect listener.
        mDeviceManager.init(context, supportList, false, new SimpleDeviceListener() {
            @Override
            public void onAttached(GlassUsbDevice device) {
                VLog.d(TAG, "onAttached: " + device);
                initUpdateManager(device, context, supportList, listener);
            }
        });
        // Covers a device plugged in before init, which sends no attach broadcast.
        mDeviceManager.requestDevice();
    }

    private void initUpdateManager(GlassUsbDevice device, Context context, List<GlassDevice> supportList,
                                   UpdateListener listener) {
        // Later attaches are ignored while a manager exists, so a second glass device does not
        // replace the one in use.
        if (mUpdateManager != null) {
            VLog.w(TAG, "mUpdateManager has been init, pls destroy first");
            return;
        }

        VLog.d(TAG, "initUpdateManager, protocol = " + device.getGlassDevice().getProtocol());
        switch (device.getGlassDevice().getProtocol()) {
            case GlassDevice.PROTOCOL.N6_P6:
                mUpdateManager = new P6UpdateManager();
                break;
            case GlassDevice.PROTOCOL.P6S:
                mUpdateManager = new P6SUpdateManager();
                break;
            case GlassDevice.PROTOCOL.R6:
                mUpdateManager = new R6UpdateManager();
                break;
            // Unknown protocols fall back to the P6S implementation.
            default:
                mUpdateManager = new P6SUpdateManager();
        }

        // A detach reported by the update manager tears it down here, and its permission prompts
        // are passed on to the caller's UpdateListener.
        mUpdateManager.setConnectListener(new SimpleDeviceListener() {
            @Override
            public void onDetached(GlassUsbDevice device) {
                VLog.d(TAG, "onDetached: " + device);
                destroyUpdateManager();
            }

            @Override
            public void onRequestUsbPermission(GlassUsbDevice device) {
                VLog.d(TAG, "onRequestUsbPermission");
                if (listener != null) {
                    listener.onRequestUsbPermission(device);
                }
            }
        });

        // mUpdateManager stays set even when init returns false, so later attaches are ignored
        // until a detach or destroy clears it.
        if (mUpdateManager.init(context, supportList, listener)) {
            VLog.d(TAG, "init update manager successfully");
        } else {
            VLog.e(TAG, "init update manager failed");
        }
    }

    private void destroyUpdateManager() {
        VLog.d(TAG, "destroyUpdateManager");

        if (mUpdateManager != null) {
            mUpdateManager.destroy();
            mUpdateManager.setConnectListener(null);
            mUpdateManager = null;
        }

        mSN = null;
        mVersion = null;
        mDpVersion = null;
        mOsdVersion = FwConstant.OSD_VERSION_UNKNOWN;
    }

    private void destroyDeviceManager() {
        VLog.d(TAG, "destroyDeviceManager");

        if (mDeviceManager != null) {
            mDeviceManager.destroy();
            mDeviceManager = null;
        }
    }

    /**
     * The device manager is destroyed first, which unregisters its receiver, so no attach
     * broadcast can reach initUpdateManager after the update manager is cleared.
     */
    public void destroy() {
        destroyDeviceManager();
        destroyUpdateManager();
    }

    public boolean openDevice() {
        return mUpdateManager != null && mUpdateManager.openDevice();
    }

    public void closeDevice() {
        if (mUpdateManager != null) {
            mUpdateManager.closeDevice();
        }
    }

    public void startUpdate(UpdateParams params) {
        if (mUpdateManager != null) {
            mUpdateManager.startUpdate(params);
        }
    }

    public void stopUpdate() {
        if (mUpdateManager != null) {
            mUpdateManager.stopUpdate();
        }
    }

    public boolean isUpdating() {
        return mUpdateManager != null && mUpdateManager.isUpdating();
    }

    public String readSN() {
        // Only a non-empty value is cached; a null or empty read is tried again on the next call,
        // and the two version readers below work the same way.
        if (!TextUtils.isEmpty(mSN)) {
            return mSN;
        }
        if (mUpdateManager != null) {
            mSN = mUpdateManager.readSN();
            return mSN;
        }
        return null;
    }

    public String readVersion() {
        if (!TextUtils.isEmpty(mVersion)) {
            return mVersion;
        }
        if (mUpdateManager != null) {
            mVersion = mUpdateManager.readVersion();
            return mVersion;
        }
        return null;
    }

    public String readDpVersion() {
        if (!TextUtils.isEmpty(mDpVersion)) {
            return mDpVersion;
        }
        if (mUpdateManager != null) {
            mDpVersion = mUpdateManager.readDpVersion();
            return mDpVersion;
        }
        return null;
    }

    public int readOsdVersion() {
        // Only a positive version counts as cached, so an unknown or zero result is read again
        // next time.
        if (mOsdVersion > 0) {
            return mOsdVersion;
        }
        if (mUpdateManager != null) {
            mOsdVersion = mUpdateManager.readOsdVersion();
            return mOsdVersion;
        }
        return FwConstant.OSD_VERSION_UNKNOWN;
    }

    /**
     * True only while a P6UpdateManager is in use, which the N6_P6 protocol selects.
     */
    public boolean isP6() {
        return mUpdateManager instanceof P6UpdateManager;
    }

    public GlassUsbDevice getOpenedDevice() {
        return mUpdateManager == null ? null : mUpdateManager.getOpenedDevice();
    }

    public GlassUsbDevice getConnectedDevice() {
        return mUpdateManager == null ? null : mUpdateManager.getConnectedDevice();
    }

    public List<GlassDevice> getSupportList() {
        // Null until a device has attached, even though init already received a list.
        return mUpdateManager == null ? null : mUpdateManager.getSupportList();
    }
}
