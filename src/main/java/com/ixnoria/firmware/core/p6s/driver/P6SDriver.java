/*
 * Talks to the P6S device over USB bulk transfers. open finds an interface with bulk endpoints at
 * addresses 0x87 (in) and 0x06 (out), claims it and initialises P6SMcuUpdateDriver on the same
 * connection; close releases all of it. The P6SBaseDriver hooks send and receive through those
 * endpoints, so every read command and the DP and OSD updates go through writeWithResponse and its
 * retries. Each read method sends a P6SProto frame whose message id is also the id expected in the
 * reply. open must succeed before any other call can reach the device.
 */
package com.ixnoria.firmware.core.p6s.driver;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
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

public class P6SDriver extends P6SBaseDriver {

    private static final String TAG = "P6SDriver";

    /**
     * Bit 7 set marks an IN endpoint in USB addressing, so this is endpoint 7 in the IN direction;
     * both addresses must match for an interface to be used.
     */
    private static final int NORMAL_ENDPOINT_IN_ADDRESS = 0x80 | 0x07;
    private static final int NORMAL_ENDPOINT_OUT_ADDRESS = 0x06;

    private static final int WRITE_TIMEOUT = 1000;
    private static final int READ_TIMEOUT = 1000;

    /**
     * Set only by a successful claim in open and cleared by close; while it is set, open refuses
     * another device.
     */
    private UsbDevice mOpenedDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mUsbInterface;

    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;

    /**
     * Created and initialised in open on the claimed interface and destroyed by close; updateMcu
     * does nothing without it.
     */
    private P6SMcuUpdateDriver mP6SMcuUpdateDriver = null;
    /**
     * These two are created on first use by updateDp and updateOsd and then reused; close leaves
     * them in place.
     */
    private P6SDpUpdateDriver mP6SDpUpdateDriver = null;
    private P6SOsdUpdateDriver mP6SOsdUpdateDriver = null;

    public P6SDriver() {
        super(TAG, WRITE_TIMEOUT, READ_TIMEOUT);
    }

    public boolean open(Context context, UsbDevice device) {
        if (mOpenedDevice != null) {
            VLog.e(TAG, "Device [" + mOpenedDevice.getVendorId() + "-" + mOpenedDevice.getProductId()
                    + "] is already open. Please close it before performing this operation.");
            return false;
        }
        VLog.d(TAG, "open");
        UsbInterface usbInterface = null;
        int interfaceCount = device.getInterfaceCount();
        // Stops at the first interface that holds both endpoints; if none does, usbInterface keeps
        // the last one examined and the endpoint fields stay null, so later bulk transfers return
        // 0.
        for (int i = 0; i < interfaceCount; i++) {
            usbInterface = device.getInterface(i);
            if (initNormalEndpoint(usbInterface)) {
                break;
            }
        }
        VLog.d(TAG, FwUtil.print("Device", device) + ",\n" +
                FwUtil.print("Interface", usbInterface) + ",\n" +
                FwUtil.print("EndpointOut", mEndpointOut) + ",\n" +
                FwUtil.print("EndpointIn", mEndpointIn));

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mConnection = usbManager.openDevice(device);
        // A device with no interfaces leaves usbInterface null, and open fails here.
        if (mConnection != null && usbInterface != null) {
            // Passing true asks Android to detach any kernel driver from the interface before
            // claiming it.
            boolean claimed = mConnection.claimInterface(usbInterface, true);
            if (!claimed) {
                VLog.e(TAG, "Failed to claim interface");
                mConnection.close();
                mConnection = null;
                return false;
            }
            mUsbInterface = usbInterface;
            // From here on mOpenedDevice is set, so even if the MCU driver fails to initialise, a
            // further open is refused until close runs.
            mOpenedDevice = device;
            // 初始化MCU升级驱动
            if (initMcuUpdateDriver(usbInterface)) {
                return true;
            }
            VLog.e(TAG, "Failed to init P6SMcuUpdateDriver");
        }
        return false;
    }

    public void close() {
        VLog.d(TAG, "close");

        // The MCU driver is torn down before the connection it was initialised with is closed, and
        // the interface is released before the connection itself.
        if (mP6SMcuUpdateDriver != null) {
            mP6SMcuUpdateDriver.destroy();
            mP6SMcuUpdateDriver = null;
        }

        if (mConnection != null) {
            if (mUsbInterface != null) {
                mConnection.releaseInterface(mUsbInterface);
                mUsbInterface = null;
            }
            mConnection.close();
            mConnection = null;
        }
        mEndpointOut = null;
        mEndpointIn = null;
        mOpenedDevice = null;
    }

    private boolean initNormalEndpoint(UsbInterface usbInterface) {
        UsbEndpoint epIn = null;
        UsbEndpoint epOut = null;
        int endpointCount = usbInterface.getEndpointCount();
        for (int i = 0; i < endpointCount; i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            // Only bulk endpoints count; the pair is checked after every endpoint so the method
            // stops as soon as both are found, and the fields are written only when the pair is
            // complete.
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT &&
                        endpoint.getAddress() == NORMAL_ENDPOINT_OUT_ADDRESS) {
                    epOut = endpoint;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN &&
                        endpoint.getAddress() == NORMAL_ENDPOINT_IN_ADDRESS) {
                    epIn = endpoint;
                }
            }
            if (epIn != null && epOut != null) {
                mEndpointIn = epIn;
                mEndpointOut = epOut;
                return true;
            }
        }
        return false;
    }

    private boolean initMcuUpdateDriver(UsbInterface usbInterface) {
        if (mP6SMcuUpdateDriver == null) {
            mP6SMcuUpdateDriver = new P6SMcuUpdateDriver();
        }
        if (mConnection != null) {
            return mP6SMcuUpdateDriver.init(mConnection, usbInterface);
        }
        return false;
    }

    /**
     * Tries the id 17 serial first and falls back to id 16; each attempt runs the full write and
     * read retry cycle, so a device that answers neither costs two retry rounds before null.
     */
    public String readSN() {
        VLog.d(TAG, "readSN");
        String sn = readPSN();
        if (!TextUtils.isEmpty(sn)) {
            return sn;
        } else {
            VLog.w(TAG, "readPSN failed");
        }
        sn = readBSN();
        if (!TextUtils.isEmpty(sn)) {
            return sn;
        } else {
            VLog.w(TAG, "readBSN failed");
        }
        return null;
    }

    private String readPSN() {
        VLog.d(TAG, "readPSN");
        DecodeResult result = writeWithResponse(P6SProto.encode((short) 17), (short) 17);
        if (result.isSuccess() && FwUtil.isValidSn(result.getData())) {
            // SN 以0结尾，因此这里转换时做一次处理
            return new String(result.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    private String readBSN() {
        VLog.d(TAG, "readBSN");
        DecodeResult result = writeWithResponse(P6SProto.encode((short) 16), (short) 16);
        if (result.isSuccess() && FwUtil.isValidSn(result.getData())) {
            // SN 以0结尾，因此这里转换时做一次处理
            return new String(result.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    public String readMcuVersion() {
        VLog.d(TAG, "readFwVersion");
        DecodeResult result = writeWithResponse(P6SProto.encode((short) 1), (short) 1);
        if (result.isSuccess() && result.getData() != null) {
            // An empty data array gives an empty string rather than null.
            return new String(result.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    public String readDpVersion() {
        VLog.d(TAG, "readDpVersion");
        DecodeResult result = writeWithResponse(P6SProto.encode((short) 22), (short) 22);
        if (result.isSuccess() && result.getData() != null) {
            return new String(result.getData(), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    public int readOsdVersion() {
        VLog.d(TAG, "readOsdVersion");
        DecodeResult result = writeWithResponse(P6SProto.encode((short) 99),
                                                (short) 99);
        if (result.isSuccess() && result.getData() != null && result.getData().length >= 2) {
            // Reads the first two bytes as a signed big-endian short, e.g. 0x01 0x02 gives 258 and
            // 0x80 0x00 gives -32768; any later bytes are ignored.
            return ByteBuffer.wrap(result.getData()).order(ByteOrder.BIG_ENDIAN).getShort();
        }
        return FwConstant.OSD_VERSION_UNKNOWN;
    }

    public boolean updateMcu(String path, ProgressListener listener) {
        // Without an MCU driver from open, this returns false without opening the file;
        // try-with-resources closes the stream whatever the outcome.
        if (mP6SMcuUpdateDriver != null) {
            try (InputStream is = FwUtil.newInputStream(path)) {
                return mP6SMcuUpdateDriver.update(is, progress -> {
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                });
            } catch (IOException e) {
                LogUtil.error(TAG, "Failed to update MCU", e);
            }
        }
        return false;
    }

    public boolean updateDp(String path, int crc, ProgressListener listener) {
        VLog.d(TAG, "updateDp, path: " + path + ", crc: " + crc);
        try (InputStream is = FwUtil.newInputStream(path)) {
            if (mP6SDpUpdateDriver == null) {
                mP6SDpUpdateDriver = new P6SDpUpdateDriver();
            }
            return mP6SDpUpdateDriver.update(is, crc, new P6SDpUpdateDriver.Callback() {
                @Override
                public DecodeResult onWrite(byte[] data, short mid, boolean checksumIncluded) {
                    // Uses the overload with the default read timeout, so every DP frame gets the
                    // same retries as a normal command.
                    return writeWithResponse(data, mid, checksumIncluded);
                }
                @Override
                public void onProgress(int progress) {
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            });
        } catch (IOException e) {
            LogUtil.error(TAG, "Failed to update DP", e);
        }
        return false;
    }

    public boolean updateOsd(String path, String version, ProgressListener listener) {
        try (InputStream is = FwUtil.newInputStream(path)) {
            if (mP6SOsdUpdateDriver == null) {
                mP6SOsdUpdateDriver = new P6SOsdUpdateDriver();
            }
            return mP6SOsdUpdateDriver.update(is, version, new P6SOsdUpdateDriver.Callback() {
                @Override
                public DecodeResult onWrite(byte[] data, short mid, boolean checksumIncluded) {
                    return writeWithResponse(data, mid, checksumIncluded);
                }
                @Override
                public DecodeResult onWrite(byte[] data, short mid, boolean checksumIncluded, int timeout) {
                    return writeWithResponse(data, mid, checksumIncluded, timeout);
                }
                @Override
                public void onProgress(int progress) {
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            });
        } catch (IOException e) {
            LogUtil.error(TAG, "Failed to update OSD", e);
        }
        return false;
    }

    @Override
    protected DecodeResult decode(byte[] data, short mid, boolean checksumIncluded) {
        return P6SProto.decode(data, mid, checksumIncluded);
    }

    @Override
    protected int bulkTransferWrite(byte[] data, int length, int timeout) {
        // Without an open connection or endpoint this returns 0, which performWrite treats as a
        // failed attempt and retries.
        if (mConnection != null && mEndpointOut != null) {
            return mConnection.bulkTransfer(mEndpointOut, data, length, timeout);
        }
        return 0;
    }

    @Override
    protected int bulkTransferRead(byte[] data, int length, int timeout) {
        if (mConnection != null && mEndpointIn != null) {
            // As on the write side, 0 is returned when not open, and performRead retries on it.
            return mConnection.bulkTransfer(mEndpointIn, data, length, timeout);
        }
        return 0;
    }
}
