/*
 * Watches USB attach, detach and permission broadcasts and turns those about supported glass
 * devices into DeviceListener callbacks. init registers mReceiver with the application context and
 * stores the supported device list, and destroy unregisters it, so init must come before any other
 * use. A raw UsbDevice is matched against mSupportList and wrapped as a GlassUsbDevice before any
 * callback, and unknown devices are only logged. When auto permission is on, an attach schedules a
 * permission request on the main thread two seconds later, and the system's answer comes back as
 * the private permission action.
 */
package com.ixnoria.firmware.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.bean.GlassUsbDevice;
import com.ixnoria.firmware.core.listener.DeviceListener;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.util.FwUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceManager {
    private static final String TAG = "DeviceManager";
    private static final int MSG_REQUEST_USB_PERMISSION = 100;
    /**
     * Devices this manager accepts; a copy-on-write list, so the receiver and the public lookups
     * can iterate it while init or destroy replace its contents without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<GlassDevice> mSupportList = new CopyOnWriteArrayList<>();
    private Context mContext;
    private DeviceListener mListener;
    /**
     * When true, each recognised attach is followed by a delayed permission request; init sets it
     * and destroy clears it.
     */
    private boolean mAutoRequestPermission = false;
    /**
     * Private action handed to FwUtil.requestUsbPermission, so the permission answer is delivered
     * back to mReceiver under this action.
     */
    private static final String ACTION_USB_DEVICE_PERMISSION = "com.ixnoria.firmware.action.USB_DEVICE_PERMISSION";
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED: {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (device != null) {
                        notifyAttached(device);
                    }
                    break;
                }
                // The reply's extras are not read: the first connected supported device is looked
                // up again and its permission state is checked directly, so a reply arriving after
                // that device is gone produces no callback.
                case ACTION_USB_DEVICE_PERMISSION: {
                    UsbDevice device = searchConnectedDevice();

                    if (device != null) {
                        GlassUsbDevice glassUsbDevice = getGlassUsbDevice(device);

                        // This can still be null for a device searchConnectedDevice accepted,
                        // because that search compares vendor ids with the support list while
                        // getGlassUsbDevice asks FwUtil.isVidAvailable.
                        if (glassUsbDevice == null) {
                            VLog.e(mTag, "GlassUsbDevice is null when received ACTION_USB_DEVICE_PERMISSION");
                            return;
                        }

                        if (FwUtil.hasUsbPermission(context, glassUsbDevice.getUsbDevice())) {
                            notifyPermissionGranted(glassUsbDevice);
                        } else {
                            notifyPermissionDenied(glassUsbDevice);
                        }
                    }
                    break;
                }
                case UsbManager.ACTION_USB_DEVICE_DETACHED: {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        notifyDetached(device);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Main-thread handler that carries only the delayed permission request, so removing
     * MSG_REQUEST_USB_PERMISSION cancels any pending request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_REQUEST_USB_PERMISSION && msg.obj instanceof GlassUsbDevice) {
                requestUsbPermission((GlassUsbDevice) msg.obj);
            }
        }
    };

    /**
     * Adds this instance's hash in hex, so log lines from several managers can be told apart.
     */
    private final String mTag = TAG + "-" + Integer.toHexString(hashCode());

    public void init(Context context, List<GlassDevice> supportList, boolean autoRequestPermission, DeviceListener listener) {
        // A second init is ignored until destroy clears mContext, which keeps the receiver from
        // being registered twice.
        if (mContext != null) {
            return;
        }

        VLog.d(mTag, "init");
        // The application context is stored, so the registration is not tied to the lifetime of
        // the context the caller passed in.
        mContext = context.getApplicationContext();
        mAutoRequestPermission = autoRequestPermission;
        mListener = listener;

        mSupportList.clear();
        mSupportList.addAll(supportList);

        if (mContext != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(ACTION_USB_DEVICE_PERMISSION);
            // Registered as not exported, so other apps cannot deliver the private permission
            // action to this receiver.
            ContextCompat.registerReceiver(mContext, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public void destroy() {
        if (mContext == null) {
            return;
        }

        VLog.d(mTag, "destroy");
        // Pending permission requests are dropped first, so none runs after the context and
        // listener are cleared.
        mMainHandler.removeCallbacksAndMessages(null);
        mSupportList.clear();
        mContext.unregisterReceiver(mReceiver);
        mContext = null;
        mListener = null;
        mAutoRequestPermission = false;
    }

    /**
     * Returns the live list rather than a copy; it is empty after destroy.
     */
    public List<GlassDevice> getSupportList() {
        return mSupportList;
    }

    /**
     * Gives onAttached for a device that was already plugged in before init, since no attach
     * broadcast arrives for it; does nothing before init.
     */
    public void requestDevice() {
        if (mContext != null) {
            UsbDevice device = searchConnectedDevice();
            if (device == null) {
                VLog.e(TAG, "requestDevice null");
                return;
            }
            VLog.d(TAG, "requestDevice: " + device.getVendorId() + "-" + device.getProductId());
            notifyAttached(device);
        }
    }

    private void notifyAttached(UsbDevice device) {
        GlassUsbDevice glassUsbDevice = getGlassUsbDevice(device);
        if (glassUsbDevice == null) {
            LogUtil.debug(mTag, "Attached an unknown device: " + device.getVendorId() + "-" + device.getProductId());
            return;
        }
        if (mListener != null) {
            mListener.onAttached(glassUsbDevice);
        }

        // Earlier messages are removed first, so several quick attaches lead to one request, for
        // the latest device, two seconds after its attach.
        if (mAutoRequestPermission) {
            mMainHandler.removeMessages(MSG_REQUEST_USB_PERMISSION);
            Message msg = Message.obtain(mMainHandler, MSG_REQUEST_USB_PERMISSION, glassUsbDevice);
            mMainHandler.sendMessageDelayed(msg, 2000);
        }
    }

    private void requestUsbPermission(GlassUsbDevice device) {
        if (mContext == null) {
            VLog.e(TAG + this, "mContext is null, pls init first");
            return;
        }

        // If permission is already held, granted is reported at once with no system prompt;
        // otherwise the listener is told before FwUtil asks, and the answer arrives through the
        // receiver.
        if (FwUtil.hasUsbPermission(mContext, device.getUsbDevice())) {
            VLog.d(mTag, "usb permission granted");
            notifyPermissionGranted(device);
        } else {
            VLog.d(mTag, "request usb permission " + device);
            if (mListener != null) {
                mListener.onRequestUsbPermission(device);
            }
            FwUtil.requestUsbPermission(mContext, device.getUsbDevice(), ACTION_USB_DEVICE_PERMISSION);
        }
    }

    private void notifyDetached(UsbDevice device) {
        GlassUsbDevice glassUsbDevice = getGlassUsbDevice(device);
        if (glassUsbDevice == null) {
            LogUtil.debug(mTag, "Detached an unknown device: " + device.getVendorId() + "-" + device.getProductId());
            return;
        }
        // Detaching a known device also cancels any pending delayed permission request.
        mMainHandler.removeMessages(MSG_REQUEST_USB_PERMISSION);
        if (mListener != null) {
            mListener.onDetached(glassUsbDevice);
        }
    }

    private void notifyPermissionGranted(GlassUsbDevice device) {
        if (mListener != null) {
            mListener.onPermissionGranted(device);
        }
    }

    private void notifyPermissionDenied(GlassUsbDevice device) {
        if (mListener != null) {
            mListener.onPermissionDenied(device);
        }
    }

    /**
     * Returns null when FwUtil.isVidAvailable rejects the vendor or no supported entry has the
     * product id; the entry's own vendor id is not compared here.
     */
    private GlassUsbDevice getGlassUsbDevice(UsbDevice device) {
        if (FwUtil.isVidAvailable(device.getVendorId())) {
            GlassDevice glassDevice = getGlassDeviceByPid(device.getProductId());
            if (glassDevice != null) {
                return new GlassUsbDevice(device, glassDevice);
            }
        }
        return null;
    }

    /**
     * Linear search; with duplicate pids the first entry in the support list wins, and null means
     * no entry matched.
     */
    public GlassDevice getGlassDeviceByPid(int pid) {
        for (GlassDevice glassDevice : mSupportList) {
            if (glassDevice.getPid() == pid) {
                return glassDevice;
            }
        }
        return null;
    }

    /**
     * Only the first entry with this pid and a non-null name decides: a name such as "N6 Pro"
     * gives true, any other name false, and no such entry also gives false.
     */
    public boolean isN6Device(int pid) {
        for (GlassDevice glassDevice : mSupportList) {
            if (glassDevice.getPid() == pid && glassDevice.getName() != null) {
                return glassDevice.getName().startsWith("N6");
            }
        }

        return false;
    }

    /**
     * Returns the first attached device whose vendor and product ids both equal those of one
     * support entry; with several supported devices attached, the pick follows the iteration order
     * of UsbManager's device map.
     */
    private UsbDevice searchConnectedDevice() {
        if (mContext == null) {
            return null;
        }

        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        for (UsbDevice usbDevice : deviceList.values()) {
            LogUtil.debug(TAG, "connected device: " + usbDevice.getVendorId() + "-" + usbDevice.getProductId());
            for (GlassDevice glassDevice : mSupportList) {
                if (usbDevice.getVendorId() == glassDevice.getVid() && usbDevice.getProductId() == glassDevice.getPid()) {
                    return usbDevice;
                }
            }
        }

        return null;
    }
}
