/*
 * Handles the app's own USB permission broadcast: it works out which glass device the broadcast
 * concerns and reports the result to PermissionListeners. onReceive tries several sources in turn
 * until HidDeviceMatcher.match returns a HidDevice. It then asks UsbManager directly whether
 * permission is held and calls each listener's granted or denied method. Broadcasts with any other
 * action are ignored.
 */
package com.zenvivik.glasssdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenvivik.glasssdk.bean.HidDevice;

import java.util.HashSet;

import usb.HidDeviceMatcher;

/**
 * description:  HidPermissionManager, USB 硬件权限的授权广播接收
 */
public class HidPermissionManager extends BroadcastReceiver {

    public static final int NO_FLAGS = 0;
    /**
     * This is a plain HashSet, so a listener added twice is kept once and callbacks run in no
     * fixed order.
     */
    public final HashSet<PermissionListener> listeners = new HashSet<>();
    public boolean registered = false;

    private HidPermissionManager() {

    }

    public static final class PermissionManagerHolder {
        public static final HidPermissionManager INSTANCE = new HidPermissionManager();
    }


    /**
     * USB permission of target device requested or granted.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("HidPermissionManager", "onReceive: " + intent.getAction());
        // Only this custom action is handled, and system USB broadcasts pass through untouched.
        if (TextUtils.equals(intent.getAction(), "com.zenvivik.firmware.action.HID_USB_PERMISSION")) {
            HidDevice hidDevice = null;
            // The first source is the standard UsbManager.EXTRA_DEVICE extra.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice != null) {
                hidDevice = HidDeviceMatcher.match(usbDevice);
            }
            if (hidDevice == null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The second source reads the same key back through the extras Bundle.
                    usbDevice = (UsbDevice) bundle.getParcelable(UsbManager.EXTRA_DEVICE);
                    if (usbDevice != null) {
                        hidDevice = HidDeviceMatcher.match(usbDevice);
                    }
                }
            }
            if (hidDevice == null) {
                // 此处携带了匹配到的设备信息
                HidDevice extraHidDevice = intent.getParcelableExtra("key_hid_device");
                if (extraHidDevice != null && extraHidDevice.getDevice() != null) {
                    try {
                        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                        // The parceled device's name is looked up in the current device list, so
                        // matching uses the attached UsbDevice; a name that is no longer attached
                        // gives null.
                        usbDevice = usbManager.getDeviceList().get(extraHidDevice.getDevice().getDeviceName());
                        if (usbDevice != null) {
                            hidDevice = HidDeviceMatcher.match(usbDevice);
                        }
                    } catch (RuntimeException e) {
                        // Any RuntimeException here, including one caused by a null USB service,
                        // is printed and leaves hidDevice null, so the last fallback still runs.
                        e.printStackTrace();
                    }
                }
            }
            if (hidDevice == null) {
                // 以上都找不到时的兜底匹配
                usbDevice = HidDeviceMatcher.findDevice(context);
                if (usbDevice != null) {
                    hidDevice = HidDeviceMatcher.match(usbDevice);
                }
            }
            // A HidDevice without a UsbDevice cannot be checked, so it is treated the same as no
            // match.
            if (hidDevice != null && hidDevice.getDevice() != null) {
                usbDevice = hidDevice.getDevice();
                //直接判断权限
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                // Permission is decided by hasPermission, not by any granted flag in the intent,
                // so the outcome reflects the device's state at this moment.
                boolean isGranted = usbManager.hasPermission(usbDevice);
                Log.d("HidPermissionManager", "granted: " + isGranted + ", mcuDevice: " + hidDevice);
                if (isGranted) {
                    for (PermissionListener listener : listeners) {
                        listener.onPermissionGranted(context, hidDevice);
                    }
                } else {
                    for (PermissionListener listener : listeners) {
                        listener.onPermissionDenied(hidDevice);
                    }
                }
            }  else {
                // When no source produces a device, no listener is called.
                Log.e("HidPermissionManager", "hidDevice is null");
            }
        }
    }


    public interface PermissionListener {

        void onPermissionGranted(Context context, HidDevice hidDevice);

        void onPermissionDenied(HidDevice hidDevice);
    }

}
