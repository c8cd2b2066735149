/*
 * Receives USB attach and detach broadcasts as one shared receiver and turns them into
 * DeviceListener callbacks. onReceive takes the UsbDevice from the intent, and notifyAttached or
 * notifyDetached runs it through matchGlassDevice. Only a device that yields a GlassDevice is
 * wrapped in a HidDevice and passed on, so other USB devices produce no callback. The listener
 * list is shared between threads and is locked while it is walked.
 */
package com.zenvivik.glasssdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenvivik.glasssdk.bean.GlassDevice;
import com.zenvivik.glasssdk.bean.HidDevice;
import com.google.android.gms.internal.measurement.l4_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * description:  HidDeviceManager, 设备管理类，管理设备的插入和拔出
 */
public class HidDeviceManager extends BroadcastReceiver {

    public static final int NO_FLAGS = 0;

    public interface DeviceListener {

        void onDeviceAttached(Context context, HidDevice hidDevice);

        void onDeviceDetached(HidDevice hidDevice);
    }

    /**
     * The synchronized list guards single adds and removes, but iterating it still needs the
     * explicit lock that the notify methods take.
     */
    public final List<DeviceListener> listeners = Collections.synchronizedList(new ArrayList<>());

    public boolean registered = false;

    private HidDeviceManager() {

    }

    public static final class DeviceManagerHolder {

        /**
         * The instance is created when DeviceManagerHolder is first used, and the private
         * constructor keeps it the only instance.
         */
        public static final HidDeviceManager INSTANCE = new HidDeviceManager();
    }


    /**
     * Device added or removed.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("HidDeviceManager", "onReceive: " + action);
        // A broadcast with no action, with any other action, or with no device extra is ignored.
        if (action == null) return;
        switch (action) {
            case UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    notifyAttached(context, usbDevice);
                }
            }
            case UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (usbDevice != null) {
                    notifyDetached(usbDevice);
                }

            }
        }
    }


    public static GlassDevice matchGlassDevice(UsbDevice usbDevice) {
        Log.d("HidDeviceManager", "matchGlassMode");
        // Only vendor ID 13770 passes; any other vendor returns null before the product ID is
        // used.
        boolean isVidAvailable = usbDevice.getVendorId() == 13770;
        Log.w("HidDeviceManager", "onReceive isVidAvailable: " + isVidAvailable);
        if (!isVidAvailable) {
            return null;
        }
        // Only the product ID is passed to l4_2.u, and its result is returned unchanged.
        GlassDevice glassMode = l4_2.u(usbDevice.getProductId());
        Log.d("HidDeviceManager", "onReceive glassMode: " + glassMode);
        return glassMode;
    }

    public final void notifyAttached(Context context, @NonNull UsbDevice usbDevice) {
        Log.d("HidDeviceManager", "notifyAttached: " + usbDevice.getVendorId() + "-" + usbDevice.getProductId());
        GlassDevice glassDevice = matchGlassDevice(usbDevice);
        HidDevice hidDevice = glassDevice == null ? null : new HidDevice(usbDevice, glassDevice);
        // Matching runs again on every event, so a device that yields no GlassDevice reaches no
        // listener.
        if (hidDevice != null) {
            synchronized (listeners) {
                for (DeviceListener listener : listeners) {
                    listener.onDeviceAttached(context, hidDevice);
                }
            }
        }

    }

    private void notifyDetached(UsbDevice usbDevice) {
        Log.d("HidDeviceManager", "notifyDetached: " + usbDevice.getVendorId() + "-" + usbDevice.getProductId());
        GlassDevice glassDevice = matchGlassDevice(usbDevice);
        // A detach event re-runs the same vendor and product match, so listeners get a newly built
        // HidDevice rather than the one sent on attach.
        HidDevice hidDevice = glassDevice == null ? null : new HidDevice(usbDevice, glassDevice);
        if (hidDevice != null) {
            synchronized (listeners) {
                for (DeviceListener listener : listeners) {
                    listener.onDeviceDetached(hidDevice);
                }
            }
        }
    }

}
