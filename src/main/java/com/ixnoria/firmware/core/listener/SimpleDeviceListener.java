/*
 * Implements every DeviceListener callback as an empty method, so a subclass can override only the
 * device events it needs and the others are ignored.
 */
package com.ixnoria.firmware.core.listener;

import com.ixnoria.firmware.bean.GlassUsbDevice;

public class SimpleDeviceListener implements DeviceListener {
    @Override
    public void onAttached(GlassUsbDevice device) {
    }

    @Override
    public void onDetached(GlassUsbDevice device) {
    }

    @Override
    public void onRequestUsbPermission(GlassUsbDevice device) {
    }

    @Override
    public void onPermissionGranted(GlassUsbDevice device) {
    }

    @Override
    public void onPermissionDenied(GlassUsbDevice device) {
    }
}
