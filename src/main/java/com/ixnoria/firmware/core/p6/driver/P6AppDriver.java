/*
 * Drives the device's app-mode HID interface. It picks the interface's IN and OUT endpoints,
 * answers queries for serial number and firmware versions, switches the device to boot mode, and
 * runs DP and OSD updates. Each query encodes a bare command code with P6Proto, writes it through
 * the base class and decodes the reply expected for that same code. The update methods create
 * their update driver on first use and keep it for reuse. They pass it a callback that routes
 * every write, read and progress report back through this driver's connection, so open must
 * succeed before any of them can work.
 */
package com.ixnoria.firmware.core.p6.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.core.listener.ProgressListener;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.util.FwConstant;
import com.ixnoria.firmware.util.FwUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

class P6AppDriver extends P6BaseDriver {
    private static final String TAG = "P6AppDriver";

    // usb app/mcu interface id
    private static final int APP_MCU_INTF_ID = 1;
    // usb app/mcu endpoint out address
    private static final int APP_MCU_ENDPOINT_OUT_ADDRESS = 2;
    // usb app/mcu endpoint in address
    private static final int APP_MCU_ENDPOINT_IN_ADDRESS = 128 | 2;

    /**
     * Created on first use by the update methods; close stops it and drops it.
     */
    private P6DpUpdateDriver mP6DpUpdateDriver;
    private P6OsdUpdateDriver mP6OsdUpdateDriver;

    public P6AppDriver() {
        super(TAG);
    }

    @Override
    protected boolean initEndpoint(UsbInterface usbInterface) {
        if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                && usbInterface.getId() == APP_MCU_INTF_ID) {
            UsbEndpoint endpointIn = null;
            UsbEndpoint endpointOut = null;
            int usbEndpointCount = usbInterface.getEndpointCount();
            for (int i = 0; i < usbEndpointCount; i++) {
                UsbEndpoint usbEndpoint = usbInterface.getEndpoint(i);
                if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN
                        && usbEndpoint.getAddress() == APP_MCU_ENDPOINT_IN_ADDRESS) {
                    endpointIn = usbEndpoint;
                } else if (usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT
                        && usbEndpoint.getAddress() == APP_MCU_ENDPOINT_OUT_ADDRESS) {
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
        // The base close releases the connection first. Each update driver is then stopped and
        // nulled, so the next update builds a fresh one.
        super.close();
        if (mP6DpUpdateDriver != null) {
            mP6DpUpdateDriver.stop();
            mP6DpUpdateDriver = null;
        }
        if (mP6OsdUpdateDriver != null) {
            mP6OsdUpdateDriver.stop();
            mP6OsdUpdateDriver = null;
        }
    }

    /**
     * Tries the PSN query first and falls back to BSN. Returns null when neither gives usable
     * text.
     */
    public String readSN() {
        VLog.d(TAG, "readSN");
        String psn = readPSN();
        if (!TextUtils.isEmpty(psn))
            return psn;
        else
            VLog.w(TAG, "readPSN failed");

        String bsn = readBSN();
        if (!TextUtils.isEmpty(bsn))
            return bsn;
        else
            VLog.w(TAG, "readBSN failed");

        return null;
    }

    private String readPSN() {
        VLog.d(TAG, "readPSN");
        byte[] encodedData = P6Proto.encode((short) 17);
        DecodeResult decodeResult = writeWithResponse(encodedData, (short) 17);

        // Data counts only if FwUtil.isValidSn accepts it. It is then read as UTF-8 and trimmed,
        // which strips leading and trailing spaces and control characters.
        if (decodeResult.isSuccess() && FwUtil.isValidSn(decodeResult.getData())) {
            return new String(decodeResult.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    private String readBSN() {
        VLog.d(TAG, "readBSN");
        byte[] encodedData = P6Proto.encode((short) 16);
        DecodeResult decodeResult = writeWithResponse(encodedData, (short) 16);
        if (decodeResult.isSuccess() && FwUtil.isValidSn(decodeResult.getData())) {
            return new String(decodeResult.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    public String readMcuVersion() {
        VLog.d(TAG, "readMcuVersion");
        byte[] encodedData = P6Proto.encode((short) 1);
        DecodeResult decodeResult = writeWithResponse(encodedData, (short) 1);
        if (decodeResult.isSuccess() && decodeResult.getData() != null) {
            return new String(decodeResult.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    public String readDpVersion() {
        VLog.d(TAG, "readDpVersion");
        byte[] encodedData = P6Proto.encode((short) 22);
        // Waits up to 3000 ms for the reply instead of the default 1000 ms read timeout, with
        // checksum checking on.
        DecodeResult decodeResult = writeWithResponse(encodedData, (short) 22, true,
                3000);
        if (decodeResult.isSuccess() && decodeResult.getData() != null) {
            return new String(decodeResult.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    public int readOsdVersion(boolean n6) {
        VLog.d(TAG, "readOsdVersion " + (n6 ? "N6" : "P6"));
        byte[] encodedData = P6Proto.encode((short) 99);
        DecodeResult decodeResult = writeWithResponse(encodedData, (short) 99);
        // At least two bytes are needed for getShort. For example, reply bytes 0x01 0x02 give 258
        // for P6 and 513 for N6. The signed short is widened to int, so 0xFF 0xFF gives -1. A
        // shorter reply or a failed read returns FwConstant.OSD_VERSION_UNKNOWN.
        if (decodeResult.isSuccess() && decodeResult.getData() != null
                && decodeResult.getData().length >= 2) {
            // N6 reports the version little-endian, P6 big-endian
            return ByteBuffer.wrap(decodeResult.getData())
                    .order(n6 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN)
                    .getShort();
        }
        return FwConstant.OSD_VERSION_UNKNOWN;
    }

    public boolean jumpToBootMode() {
        VLog.d(TAG, "jumpToBootMode");
        byte[] encodedData = P6Proto.encode((short) 68);
        // No reply is read, so true means only that the command was written.
        DecodeResult decodeResult = writeNoResponse(encodedData);
        return decodeResult.isSuccess();
    }

    public boolean updateDP(ProgressListener listener) {
        try {
            // Reused across calls. The DP driver's own flag makes a second update return false
            // while one is running.
            if (mP6DpUpdateDriver == null) {
                mP6DpUpdateDriver = new P6DpUpdateDriver();
            }
            // Each callback method forwards to this driver's transport, so the DP driver never
            // touches USB itself. The listener may be null, in which case forwarding is skipped
            // but progress is still logged.
            P6DpUpdateDriver.Callback callback = new P6DpUpdateDriver.Callback() {

                @Override
                public DecodeResult onWriteWithoutResponse(byte[] data) {
                    return writeNoResponse(data);
                }

                @Override
                public DecodeResult onWriteWithResponse(byte[] data, short cmd,
                        boolean checksumIncluded, int timeout) {
                    return writeWithResponse(data, cmd, checksumIncluded, timeout);
                }

                @Override
                public DecodeResult onRead(short cmd, boolean checksumIncluded, int timeout) {
                    return read(cmd, checksumIncluded, timeout);
                }

                @Override
                public void clearBuffer() {
                    P6AppDriver.this.clearBuffer();
                }

                @Override
                public void onProgress(int progress) {
                    LogUtil.debug(TAG, "DP update progress: " + progress);
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            };
            // Blocks until the DP driver reports success or failure, or is stopped. An IOException
            // from it is logged and turned into false.
            return mP6DpUpdateDriver.update(callback);
        } catch (IOException e) {
            LogUtil.error(TAG, "Failed to update DP", e);
            return false;
        }
    }

    public boolean updateOSD(String firmware, ProgressListener listener) {

        // The firmware stream is opened from the given path and closed by try-with-resources once
        // update returns or throws.
        try (InputStream inputStream = FwUtil.newInputStream(firmware)) {
            if (mP6OsdUpdateDriver == null) {
                mP6OsdUpdateDriver = new P6OsdUpdateDriver();
            }

            P6OsdUpdateDriver.Callback callback = new P6OsdUpdateDriver.Callback() {
                @Override
                public DecodeResult onWrite(byte[] data, short cmd) {
                    return writeWithResponse(data, cmd);
                }

                @Override
                public DecodeResult onWrite(byte[] data, short cmd, int timeout) {
                    return writeWithResponse(data, cmd, true, timeout);
                }

                @Override
                public DecodeResult onRead(short cmd, boolean checkSumIncluded, int timeout) {
                    return read(cmd, checkSumIncluded, timeout);
                }

                @Override
                public void onProgress(int progress) {
                    LogUtil.debug(TAG, "OSD update progress: " + progress);
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            };
            return mP6OsdUpdateDriver.update(inputStream, callback);

        } catch (IOException e) {
            LogUtil.error(TAG, "Failed to update MCU", e);
            return false;
        }
    }

}
