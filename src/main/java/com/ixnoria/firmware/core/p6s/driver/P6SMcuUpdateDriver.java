/*
 * Flashes firmware to an MCU over two USB bulk endpoints, then verifies it by reading it back.
 * init must pick the endpoints before update runs. Each command goes out through the inherited
 * writeWithResponse, and this class supplies the bulk transfers and MCU frame decoding as
 * overrides of the base driver. update runs a start command, then 256-byte write commands that
 * also copy every sent byte into memory, then read commands whose replies are compared with that
 * copy. mUpdating rejects overlapping calls and lets stop() abort the write phase between chunks.
 */
package com.ixnoria.firmware.core.p6s.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import androidx.annotation.NonNull;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.util.FwUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

class P6SMcuUpdateDriver extends P6SBaseDriver {
    private static final String TAG = "P6SMcuUpdateDriver";

    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;
    private UsbDeviceConnection mConnection;

    /**
     * Endpoint addresses carry the USB direction bit, so 0x85 is IN endpoint 5 and 0x04 is OUT
     * endpoint 4; init checks both direction and address.
     */
    private static final int MCU_UPDATE_ENDPOINT_OUT_ADDRESS = 0x04;
    private static final int MCU_UPDATE_ENDPOINT_IN_ADDRESS = 0x85;
    private static final int READ_TIMEOUT = 1000;
    private static final int WRITE_TIMEOUT = 1000;

    private Callback mCallback;

    /**
     * Each return path of update clears this flag, and stop() clears it so the write loop returns
     * false at its next chunk.
     */
    private boolean mUpdating = false;

    public P6SMcuUpdateDriver() {
        super(TAG, WRITE_TIMEOUT, READ_TIMEOUT);
    }

    /**
     * Stores the connection unconditionally, but stores the endpoints only once both addresses are
     * found. Returns false if either endpoint is missing; in that case the endpoint fields keep
     * their earlier values.
     */
    public boolean init(
            @NonNull UsbDeviceConnection connection,
            @NonNull UsbInterface usbInterface) {
        VLog.d(TAG, "init");
        mConnection = connection;
        UsbEndpoint endpointIn = null;
        UsbEndpoint endpointOut = null;
        for (int i = 0, n = usbInterface.getEndpointCount(); i < n; ++i) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT &&
                        endpoint.getAddress() == MCU_UPDATE_ENDPOINT_OUT_ADDRESS) {
                    endpointOut = endpoint;
                } else if (endpoint.getDirection() == UsbConstants.USB_DIR_IN &&
                        endpoint.getAddress() == MCU_UPDATE_ENDPOINT_IN_ADDRESS) {
                    endpointIn = endpoint;
                }
            }
            if (endpointIn != null && endpointOut != null) {
                //find target endpoint
                VLog.d(TAG, FwUtil.print("EndpointOut", endpointOut) + ",\n" + FwUtil.print("EndpointIn", endpointIn));
                mEndpointIn = endpointIn;
                mEndpointOut = endpointOut;
                break;
            }
        }
        return endpointIn != null && endpointOut != null;
    }

    public void destroy() {
        VLog.d(TAG, "destroy");
        mEndpointIn = null;
        mEndpointOut = null;
        mConnection = null;
    }

    /**
     * Returns false if an update is already running, if the start fails, if a chunk write fails or
     * stop() intervenes, or if the read-back differs. An IOException from the stream is rethrown
     * after mUpdating is reset, so a later call is not rejected.
     */
    public boolean update(@NonNull InputStream is, @NonNull Callback callback) throws IOException {
        VLog.d(TAG, "update" + ", isUpdating: " + mUpdating);

        if (mUpdating) {
            return false;
        }

        mUpdating = true;
        mCallback = callback;

        if (!performUpdateStart()) {
            VLog.e(TAG, "Failed to start update");
            mUpdating = false;
            return false;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream(256);
        boolean written;
        try {
            written = performUpdateWrite(is, baos);
        } catch (IOException e) {
            mUpdating = false;
            throw e;
        }
        if (!written) {
            VLog.e(TAG, "Failed to write firmware data");
            baos.close();
            mUpdating = false;
            return false;
        }
        // Verification reads from the in-memory copy, so the caller's stream is consumed only
        // once.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        if (!readFirmwareData(bais)) {
            VLog.e(TAG, "Failed to read firmware data");
            baos.close();
            bais.close();
            mUpdating = false;
            return false;
        }
        baos.close();
        bais.close();
        mUpdating = false;
        return true;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    public void stop() {
        mUpdating = false;
        mCallback = null;
    }

    private boolean performUpdateStart() {
        VLog.d(TAG, "performUpdateStart");
        byte[] packet = P6SMcuUpdateProto.encode(P6SMcuUpdateProto.CMD_FW_START, null);
        DecodeResult result = writeWithResponse(packet, P6SMcuUpdateProto.CMD_FW_START);
        return result.isSuccess();
    }

    private boolean performUpdateWrite(@NonNull InputStream is, @NonNull ByteArrayOutputStream baos) throws IOException {
        byte[] writtenBuffer = new byte[P6SMcuUpdateProto.REQUEST_FW_WRITE_DATA_LENGTH];
        // available() serves only as the progress total; for example, 512 of 1024 bytes sent
        // reports 50.
        int totalLen = is.available();
        int bytesWritten = 0;
        int bytesRead;
        while ((bytesRead = is.read(writtenBuffer)) > 0) {
            // Checked only before each chunk, so stop() takes effect between commands.
            if (!mUpdating) {
                return false;
            }
            boolean written = false;
            // A short read is trimmed to its exact length so the packet's length field matches the
            // data.
            if (bytesRead < P6SMcuUpdateProto.REQUEST_FW_WRITE_DATA_LENGTH) {
                written = writeUpdateData(Arrays.copyOf(writtenBuffer, bytesRead));
            } else {
                written = writeUpdateData(writtenBuffer);
            }
            if (!written) {
                VLog.e(TAG, "Failed to send cmd [WRITE] at offset " + bytesWritten);
                return false;
            }
            baos.write(writtenBuffer, 0, bytesRead);
            bytesWritten += bytesRead;

            // Copied to a local so that a stop() clearing mCallback between the null check and the
            // call cannot cause a NullPointerException.
            Callback callback = mCallback;
            if (callback != null) {
                int progress = (int) ((bytesWritten / (float) totalLen) * 100);
                callback.onProgress(progress);
            }
        }
        // Data ending on a chunk boundary gets an extra empty write. For example, 300 bytes go out
        // as 256 + 44 with no extra packet, while 512 bytes go out as 256 + 256 + an empty packet.
        // An empty stream sends only the empty packet.
        if (bytesWritten % P6SMcuUpdateProto.REQUEST_FW_WRITE_DATA_LENGTH == 0) {
            if (!writeUpdateData(new byte[0])) {
                VLog.e(TAG, "Failed to send empty end packet");
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the device for each 256-byte range, starting at REQUEST_FW_READ_ADDRESS, and requires
     * an exact length and a byte-for-byte match. Fails on the first mismatch or failed read, and
     * also when there was no data.
     */
    private boolean readFirmwareData(@NonNull ByteArrayInputStream bais) throws IOException {
        VLog.d(TAG, "readFirmwareData");

        byte[] writtenBuffer = new byte[P6SMcuUpdateProto.REQUEST_FW_WRITE_DATA_LENGTH];
        int address = P6SMcuUpdateProto.REQUEST_FW_READ_ADDRESS;
        int bytesWritten = 0;
        int bytesRead;
        while ((bytesRead = bais.read(writtenBuffer)) > 0) {
            LogUtil.debug(TAG, "Written buffer: ", writtenBuffer);
            // The 6-byte request is a big-endian 4-byte address followed by a 2-byte length; for
            // example, the second full chunk asks for address 0x00004100 with length 256.
            ByteBuffer writtenBBuf = ByteBuffer.allocate(P6SMcuUpdateProto.REQUEST_FW_READ_DATA_LENGTH);
            writtenBBuf.order(ByteOrder.BIG_ENDIAN);
            writtenBBuf.putInt(address);
            writtenBBuf.putShort((short) bytesRead);
            byte[] readBuffer = readUpdateData(writtenBBuf.array(), bytesRead);
            LogUtil.debug(TAG, "Read buffer: ", readBuffer);
            if (readBuffer == null) {
                VLog.e(TAG, "Failed to send cmd [READ] at offset " + bytesWritten);
                return false;
            } else {
                if (readBuffer.length != bytesRead) {
                    VLog.e(TAG, "readBuffer length [" + readBuffer.length + "] does not match writtenBuffer length [" + bytesRead + "]");
                    return false;
                }
                for (int i = 0; i < bytesRead; i++) {
                    if (readBuffer[i] != writtenBuffer[i]) {
                        VLog.e(TAG, "Buffer comparison failed: readBuffer and writtenBuffer do not match");
                        return false;
                    }
                }
            }
            address = address + bytesRead;
            bytesWritten += bytesRead;
        }
        return bytesWritten > 0;
    }

    /**
     * An empty buffer encodes a header-only packet with length 0, which is the final empty write.
     */
    private boolean writeUpdateData(@NonNull byte[] buffer) {
        byte[] packet = P6SMcuUpdateProto.encode(P6SMcuUpdateProto.CMD_FW_WRITE, buffer);
        DecodeResult result = writeWithResponse(packet, P6SMcuUpdateProto.CMD_FW_WRITE);
        return result.isSuccess();
    }

    private byte[] readUpdateData(@NonNull byte[] buffer, int size) {
        byte[] packet = P6SMcuUpdateProto.encode(P6SMcuUpdateProto.CMD_FW_READ, buffer);
        DecodeResult result = writeWithResponse(packet, P6SMcuUpdateProto.CMD_FW_READ);
        if (result.isSuccess()) {
            return result.getData();
        }
        return null;
    }

    public interface Callback {
        void onProgress(int progress);
    }

    @Override
    protected DecodeResult decode(@NonNull byte[] buffer, short cmdId, boolean withCRC) {
        return P6SMcuUpdateProto.decode(buffer, cmdId);
    }

    @Override
    protected int bulkTransferWrite(@NonNull byte[] buffer, int length, int timeoutMillis) {
        if (mConnection != null && mEndpointOut != null) {
            return mConnection.bulkTransfer(mEndpointOut, buffer, length, timeoutMillis);
        }
        return 0;
    }

    @Override
    protected int bulkTransferRead(@NonNull byte[] buffer, int length, int timeoutMillis) {
        if (mConnection != null && mEndpointIn != null) {
            return mConnection.bulkTransfer(mEndpointIn, buffer, length, timeoutMillis);
        }
        return 0;
    }
}
