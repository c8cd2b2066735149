/*
 * Sends a command frame through subclass-supplied bulk transfers and collects the decoded reply,
 * retrying at two levels. writeWithResponse writes with performWrite, then read loops over
 * performRead and the subclass decode until a reply succeeds or reports error code 1. Subclasses
 * supply only decode, bulkTransferWrite and bulkTransferRead. The tag and both timeouts are fixed
 * at construction and shared by every call.
 */
package com.ixnoria.firmware.core.p6s.driver;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;

abstract class P6SBaseDriver {
    private static final int MAX_WRITE_COUNT = 3;
    /**
     * Used at two levels: performRead makes up to 5 bulk reads per call, and read calls
     * performRead up to 5 times, so one reply can cost up to 25 bulk reads.
     */
    private static final int MAX_READ_COUNT = 5;
    private static final int WRITE_DELAY_MS = 100;
    private static final int READ_DELAY_MS = 100;

    private final String mTag;
    private final int mWriteTimeout;
    private final int mReadTimeout;

    public P6SBaseDriver(String tag, int writeTimeout, int readTimeout) {
        mTag = tag;
        mWriteTimeout = writeTimeout;
        mReadTimeout = readTimeout;
    }

    /**
     * Both shorter overloads end in the four-argument form; this one assumes the frame carries a
     * checksum and uses the constructor's read timeout.
     */
    protected DecodeResult writeWithResponse(byte[] data, short mid) {
        return writeWithResponse(data, mid, true);
    }

    protected DecodeResult writeWithResponse(byte[] data, short mid, boolean checksumIncluded) {
        return writeWithResponse(data, mid, checksumIncluded, mReadTimeout);
    }

    protected DecodeResult writeWithResponse(
            byte[] data, short mid, boolean checksumIncluded, int readTimeout) {
        LogUtil.debug(mTag, "write >> ", data);
        // Reading only starts once the write succeeded; if every write attempt fails,
        // DecodeResult.FAILURE is returned without reading.
        if (performWrite(data)) {
            return read(mid, checksumIncluded, readTimeout);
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
     * Keeps the last decoded failure so the caller gets its error code rather than the generic
     * FAILURE; a null buffer from performRead leaves result as it was and moves on to the next
     * pass.
     */
    protected DecodeResult read(short mid, boolean checksumIncluded, int readTimeout) {
        DecodeResult result = null;
        for (int i = 0; i < MAX_READ_COUNT; i++) {
            byte[] data = performRead(readTimeout);
            LogUtil.debug(mTag, "read  << ", data);
            if (data != null) {
                result = decode(data, mid, checksumIncluded);
                // 成功或无需重试的失败
                if (result.isSuccess()) {
                    return result;
                } else if (result.getErrorCode() == 1) {
                    // error code 1: the device itself reported a failure
                    VLog.e(mTag, "Failure from response");
                    return result;
                }
                VLog.e(mTag, "Decoding failed with error: " + result.getErrorCode() + ", retry: " + i);
            }
        }
        if (result == null) {
            return DecodeResult.FAILURE;
        }
        return result;
    }

    protected abstract DecodeResult decode(byte[] data, short mid, boolean checksumIncluded);

    protected abstract int bulkTransferWrite(byte[] data, int length, int timeout);

    protected abstract int bulkTransferRead(byte[] data, int length, int timeout);

    private boolean performWriteNoResponse(byte[] data) {
        return performWrite(data);
    }

    private boolean performWrite(byte[] data) {
        for (int i = 0; i < MAX_WRITE_COUNT; i++) {
            int writeLen = bulkTransferWrite(data, data.length, mWriteTimeout);
            // Any positive count is taken as success, even one below data.length.
            if (writeLen > 0) {
                return true;
            }
            VLog.e(mTag, "Failed to write data, writtenLen = " + writeLen + ", retry = " + i);
            writeDelay();
        }
        return false;
    }

    private byte[] performRead(int readTimeout) {
        // A fresh buffer is used per call, and the whole 512-byte array is returned, not just
        // readLen bytes, so decode sees zeros after a short frame.
        byte[] data = new byte[512];
        // A timeout of zero or below falls back to the constructor's read timeout.
        int timeout = readTimeout > 0 ? readTimeout : mReadTimeout;
        for (int i = 0; i < MAX_READ_COUNT; i++) {
            int readLen = bulkTransferRead(data, data.length, timeout);
            if (readLen > 0) {
                return data;
            }
            VLog.e(mTag, "Failed to read data, readLen = " + readLen + ", retry = " + i);
            readDelay();
        }
        return null;
    }

    private void readDelay() {
        try {
            Thread.sleep(READ_DELAY_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared; the retry loop itself carries on.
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
}
