/*
 * Public entry point that owns one app-mode and one boot-mode driver and routes each call to the
 * one for that mode. Queries, DP and OSD updates and the jump to boot mode go to the app driver.
 * MCU updates and the jump to app mode go to the boot driver, so they only work after open in boot
 * mode. The N6 flag set by the caller chooses the byte order for the OSD version.
 */
package com.ixnoria.firmware.core.p6.driver;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.ixnoria.firmware.bean.GlassDevice;
import com.ixnoria.firmware.core.listener.ProgressListener;
import com.ixnoria.firmware.framework.log.VLog;

public class P6Driver {

    private static final String TAG = "P6Driver";

    private final P6AppDriver mP6AppDriver;
    private final P6BootDriver mP6BootDriver;

    private boolean mN6 = false;

    public P6Driver() {
        mP6AppDriver = new P6AppDriver();
        mP6BootDriver = new P6BootDriver();
    }

    /**
     * Only the sub-driver for the given mode is opened. Any other mode value returns false.
     */
    public boolean open(Context context, UsbDevice usbDevice, int mode) {
        // 102 opens the app interface, 101 the boot interface
        if (mode == GlassDevice.MODEL_APP) {
            return mP6AppDriver.open(context, usbDevice);
        } else if (mode == GlassDevice.MODEL_BOOT) {
            return mP6BootDriver.open(context, usbDevice);
        } else {
            VLog.e(TAG, "Open in unknown mode");
            return false;
        }
    }

    /**
     * Closes both sub-drivers, whichever was opened, and resets the N6 flag to false.
     */
    public void close() {
        mP6AppDriver.close();
        mP6BootDriver.close();
        mN6 = false;
    }

    public boolean isN6() {
        return mN6;
    }

    public void setN6(boolean n6) {
        mN6 = n6;
    }

    public String readSN() {
        return mP6AppDriver.readSN();
    }

    public String readMcuVersion() {
        return mP6AppDriver.readMcuVersion();
    }

    public String readDpVersion() {
        return mP6AppDriver.readDpVersion();
    }

    public int readOsdVersion() {
        return mP6AppDriver.readOsdVersion(mN6);
    }

    public boolean updateMCU(String firmwarePath, ProgressListener listener) {
        return mP6BootDriver.updateMCU(firmwarePath, listener);
    }

    public boolean updateDP(ProgressListener listener) {
        return mP6AppDriver.updateDP(listener);
    }

    public boolean updateOSD(String firmwarePath, ProgressListener listener) {
        return mP6AppDriver.updateOSD(firmwarePath, listener);
    }

    public boolean jumpToBootMode() {
        return mP6AppDriver.jumpToBootMode();
    }

    public boolean jumpToAppMode() {
        return mP6BootDriver.jumpToAppMode();
    }

    /**
     * Drains input on both sub-drivers. One that is not open stops at once.
     */
    public void clearBuffer() {
        VLog.d(TAG, "clear buffer");
        mP6AppDriver.clearBuffer();
        mP6BootDriver.clearBuffer();
    }

}
