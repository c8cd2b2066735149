/*
 * Holds one USB connection and a pair of bulk endpoints, and gives subclasses a request/response
 * transport over them. open lets the subclass pick endpoints through initEndpoint, opens the
 * device and claims the chosen interface; close undoes this and clears all state so open can be
 * called again. Writes go through performWrite with up to three attempts. read wraps performRead,
 * which itself retries, and hands each raw buffer to P6Proto.decode. Every call blocks the calling
 * thread, including the fixed sleeps between retries.
 */
package com.ixnoria.firmware.core.p6.driver;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.util.FwUtil;

abstract class P6BaseDriver {

    /**
     * Timeouts and delays are in milliseconds, and counts are attempts per call.
     */
    protected static final int WRITE_TIMEOUT = 1000;
    protected static final int READ_TIMEOUT = 1000;
    protected static final int MAX_WRITE_COUNT = 3;
    protected static final int READ_DELAY_MS = 100;
    protected static final int WRITE_DELAY_MS = 100;
    protected static final int MAX_READ_COUNT = 5;
    /**
     * Set by a subclass's initEndpoint and cleared by close. Transfers fail without retrying while
     * either endpoint is null.
     */
    protected UsbEndpoint mEndpointIn;
    protected UsbEndpoint mEndpointOut;

    private final String mTag;

    private UsbInterface mUsbInterface;
    private UsbDeviceConnection mConnection;
    private UsbDevice mOpenedDevice;

    public P6BaseDriver(String tag) {
        mTag = tag;
    }

    protected abstract boolean initEndpoint(UsbInterface usbInterface);

    public boolean open(Context context, UsbDevice usbDevice) {
        VLog.d(mTag, "open " + usbDevice.getProductId());
        // Each driver holds only one device; a second open without close is refused.
        if (mOpenedDevice != null) {
            VLog.e(mTag, "Device [" + mOpenedDevice.getVendorId() + "-" + mOpenedDevice.getProductId()
                    + "] is already open. Please close it before performing this operation.");
            return false;
        }

        UsbInterface usbInterface = null;

        int interfaceCount = usbDevice.getInterfaceCount();
        // Stops at the first interface the subclass accepts. If none matches, usbInterface is the
        // last one scanned (null for a device with no interfaces), and the endpoint check below
        // fails.
        for (int i = 0; i < interfaceCount; i++) {
            usbInterface = usbDevice.getInterface(i);

            if (initEndpoint(usbInterface)) {
                break;
            }
        }

        LogUtil.debug(mTag, FwUtil.print("Device", usbDevice) + ",\n"
                + FwUtil.print("Interface", usbInterface) + ",\n"
                + FwUtil.print("EndpointOut", mEndpointOut) + ",\n"
                + FwUtil.print("EndpointIn", mEndpointIn));

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mConnection = usbManager.openDevice(usbDevice);

        if (mEndpointOut != null && mEndpointIn != null && mConnection != null) {

            // Passing true lets Android detach a kernel driver bound to the interface. The device
            // is recorded as open only after the claim succeeds.
            if (mConnection.claimInterface(usbInterface, true)) {
                mUsbInterface = usbInterface;
                mOpenedDevice = usbDevice;
                return true;
            } else {
                VLog.e(mTag, "Failed to claim interface");
            }
        }

        // Every failure path closes the connection just opened, so it is not left open.
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
        return false;
    }

    public void close() {
        if (mConnection != null) {
            // The interface is released before the connection is closed.
            if (mUsbInterface != null) {
                mConnection.releaseInterface(mUsbInterface);
                mUsbInterface = null;
            }
            mConnection.close();
            mConnection = null;
        }
        mEndpointIn = null;
        mEndpointOut = null;
        mOpenedDevice = null;
    }

    public UsbDevice getOpenedDevice() {
        return mOpenedDevice;
    }

    /**
     * These convenience overloads default to checksum checking and READ_TIMEOUT.
     */
    protected DecodeResult writeWithResponse(byte[] data, short cmd) {
        return writeWithResponse(data, cmd, true);
    }

    protected DecodeResult writeWithResponse(byte[] data, short cmd, boolean checkSumIncluded) {
        return writeWithResponse(data, cmd, checkSumIncluded, READ_TIMEOUT);
    }

    /**
     * 発送命令を送信し、そしてドバイスから返事を読みする。
     */
    protected DecodeResult writeWithResponse(byte[] data, short cmd, boolean checkSumIncluded,
            int readTimeout) {
        LogUtil.debug(mTag, "write >> ", data);
        // The reply is read only after the write succeeds. A failed write returns
        // DecodeResult.FAILURE without reading.
        if (performWrite(data)) {
            return read(cmd, checkSumIncluded, readTimeout);
        }

        return DecodeResult.FAILURE;
    }

    protected DecodeResult writeNoResponse(byte[] data) {
        LogUtil.debug(mTag, "writeNoResponse >> ", data);
        if (performWriteNoResponse(data)) {
            return new DecodeResult(true);
        }

        return DecodeResult.FAILURE;
    }

    /**
     * To read the data from the device and decode it.
     */
    protected DecodeResult read(short cmd, boolean checkSumIncluded, int readTimeout) {
        DecodeResult result = null;

        for (int i = 0; i < MAX_READ_COUNT; i++) {
            byte[] readData = performRead(readTimeout);
            LogUtil.debug(mTag, "read  << ", readData);

            if (readData != null) {
                DecodeResult decodeResult = P6Proto.decode(readData, cmd, checkSumIncluded);

                if (decodeResult.isSuccess()) {
                    return decodeResult;
                }

                if (decodeResult.getErrorCode() == 1) {
                    VLog.e(mTag, "Failure from response");
                    return decodeResult;
                }

                VLog.e(mTag, "Decoding failed with error: " + decodeResult.getErrorCode()
                        + ", retry: " + i);

                result = decodeResult;
            }
        }

        if (result == null) {
            return DecodeResult.FAILURE;
        }

        return result;
    }

    private boolean performWriteNoResponse(byte[] byteData) {
        return performWrite(byteData);
    }

    /*
     * Sends command data to device
     */
    private boolean performWrite(byte[] byteData) {
        // Any positive byte count counts as success. Each failure waits WRITE_DELAY_MS, so three
        // failed attempts take at least 300 ms plus the transfer timeouts.
        for (int i = 0; i < MAX_WRITE_COUNT; i++) {

            if (mConnection == null || mEndpointOut == null) {
                VLog.e(mTag, "mConnection and mEndpointOut cannot be null");
                break;
            }

            int writtenLen = mConnection.bulkTransfer(mEndpointOut, byteData, byteData.length,
                    WRITE_TIMEOUT);
            if (writtenLen > 0) {
                return true;
            }

            VLog.e(mTag, "Failed to write data, writtenLen = " + writtenLen + ", retry = " + i);
            writeDelay();
        }
        return false;
    }

    /*
     * Read data from device
     */
    private byte[] performRead(int timeout) {

        // A fresh LEN_MAX buffer is filled and returned whole, not cut to readLen, so decode works
        // on the full buffer.
        final byte[] buffer = new byte[P6Proto.LEN_MAX];
        // Zero or negative timeouts fall back to READ_TIMEOUT.
        int readTimeout = timeout > 0 ? timeout : READ_TIMEOUT;

        for (int i = 0; i < MAX_READ_COUNT; i++) {
            if (mConnection == null || mEndpointIn == null) {
                VLog.e(mTag, "mConnection and mEndpointIn cannot be null");
                break;
            }

            int readLen = mConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, readTimeout);
            if (readLen > 0) {
                return buffer;
            }

            VLog.e(mTag, "Failed to read response, readLen = " + readLen);
            readDelay();
        }
        return null;
    }

    private void readDelay() {
        try {
            Thread.sleep(READ_DELAY_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up can still see it. The retry loop
            // itself carries on.
            Thread.currentThread().interrupt();
        }
    }

    private void writeDelay() {
        try {
            Thread.sleep(WRITE_DELAY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Drains stale input with up to ten reads of 10 ms each, stopping at the first read that
     * returns nothing. This keeps replies to earlier commands from being decoded as new ones.
     */
    public void clearBuffer() {
        VLog.d(mTag, "clear buffer");
        final byte[] buffer = new byte[P6Proto.LEN_MAX];
        for (int i = 0; i < 10; i++) {
            if (mConnection == null || mEndpointIn == null) {
                break;
            }

            int readLen = mConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, 10);
            if (readLen <= 0) {
                break;
            }
        }
    }
}
