package com.ixnoria.firmware.core.listener;

import com.ixnoria.firmware.bean.GlassUsbDevice;

/**
 * Glasses device status notification
 */
public interface DeviceListener {
    /**
     * Device is plugged in
     *
     * @param device connected device
     */
    void onAttached(GlassUsbDevice device);

    /**
     * Device is plugged out
     *
     * @param device disconnected device
     */
    void onDetached(GlassUsbDevice device);

    /**
     * Raise USB permission request for a connected device
     *
     * @param device connected device
     */
    void onRequestUsbPermission(GlassUsbDevice device);

    /**
     * USB permission is obtained
     *
     * @param device connected device
     */
    void onPermissionGranted(GlassUsbDevice device);

    /**
     * USB permission is denied
     *
     * @param device connected device
     */
    void onPermissionDenied(GlassUsbDevice device);
}
