/*
 * Drives the device's boot-mode HID interface, id 0, using endpoint address 1 in each direction.
 * It runs MCU firmware updates through a P6McuUpdateDriver created on first use. That driver gets
 * a callback that sends each chunk through this driver's transport, with checksum checking and the
 * update driver's chosen timeout. It also sends the command that returns the device to app mode.
 * Both operations need a prior successful open.
 */
package com.ixnoria.firmware.core.p6.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.core.listener.ProgressListener;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.util.FwUtil;

import java.io.IOException;
import java.io.InputStream;

class P6BootDriver extends P6BaseDriver {

    private static final String TAG = "P6BootDriver";

    private static final int BOOT_INTF_ID = 0;
    private static final int BOOT_ENDPOINT_OUT_ADDRESS = 1;
    /**
     * 128 sets the USB IN direction bit on endpoint number 1.
     */
    private static final int BOOT_ENDPOINT_IN_ADDRESS = 128 | 1;

    private P6McuUpdateDriver mP6McuUpdateDriver;

    public P6BootDriver() {
        super(TAG);
    }

    @Override
    protected boolean initEndpoint(UsbInterface usbInterface) {
        if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                && usbInterface.getId() == BOOT_INTF_ID) {
            UsbEndpoint endpointIn = null;
            UsbEndpoint endpointOut = null;
            int usbEndpointCount = usbInterface.getEndpointCount();
            for (int i = 0; i < usbEndpointCount; i++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN
                        && usbEndpoint.getAddress() == BOOT_ENDPOINT_IN_ADDRESS) {
                    endpointIn = usbEndpoint;
                } else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT
                        && usbEndpoint.getAddress() == BOOT_ENDPOINT_OUT_ADDRESS) {
                    endpointOut = usbEndpoint;
                }
                if (endpointIn != null && endpointOut != null) {
                    mEndpointIn = endpointIn;
                    mEndpointOut = endpointOut;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void close() {
        // The connection is released first; then any MCU update driver is stopped and dropped.
        super.close();
        if (mP6McuUpdateDriver != null) {
            mP6McuUpdateDriver.stop();
            mP6McuUpdateDriver = null;
        }
    }

    public boolean updateMCU(String firmware, ProgressListener listener) {

        // The stream is closed once the update returns or throws. An IOException yields false.
        try (InputStream inputStream = FwUtil.newInputStream(firmware)) {

            if (mP6McuUpdateDriver == null) {
                mP6McuUpdateDriver = new P6McuUpdateDriver();
            }

            P6McuUpdateDriver.Callback callback = new P6McuUpdateDriver.Callback() {
                @Override
                public DecodeResult onWrite(byte[] data, short cmd, int timeout) {
                    return writeWithResponse(data, cmd, true, timeout);
                }

                @Override
                public void onProgress(int progress) {
                    LogUtil.debug(TAG, "MCU update progress: " + progress);
                    // A null listener only skips forwarding; the progress is still logged.
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            };

            return mP6McuUpdateDriver.update(inputStream, callback);
        } catch (IOException e) {
            LogUtil.error(TAG, "Failed to update MCU", e);
            return false;
        }
    }

    public boolean jumpToAppMode() {
        VLog.d(TAG, "jumpToAppMode");
        byte[] encodedData = P6Proto.encode((short) 66);
        // Unlike jumpToBootMode, this waits up to 3000 ms for a reply and succeeds only if the
        // reply decodes for command 66.
        DecodeResult decodeResult = writeWithResponse(encodedData, (short) 66, true,
                3000);
        return decodeResult.isSuccess();
    }
}
