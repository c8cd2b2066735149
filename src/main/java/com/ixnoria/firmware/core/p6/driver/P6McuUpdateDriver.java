/*
 * Streams an MCU firmware image to the device in three steps through the caller's Callback. A
 * start command carries the first 24 bytes of the stream, transfer commands carry the rest in
 * 46-byte chunks, and an end command has no payload. update() runs the steps in order and stops at
 * the first failure. The steps share mBytesWritten, mTotalBytes and mCallback, which update() sets
 * before they run. Progress is reported after each acknowledged write, as a percentage of the byte
 * count the stream gave as available at the start.
 */
package com.ixnoria.firmware.core.p6.driver;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;

import java.io.IOException;
import java.io.InputStream;

class P6McuUpdateDriver {
    private static final String TAG = "P6McuUpdateDriver";

    /**
     * Write timeout for the start command only; the transfer and end commands pass 1000 instead.
     */
    public static final int UPDATE_START_OUTPUT_TIMEOUT = 10000;

    public interface Callback {
        void onProgress(int progress);

        /**
         * Sends one encoded command and returns the decoded reply; any reply whose isSuccess() is
         * false makes the current step fail.
         */
        DecodeResult onWrite(byte[] data, short cmdId, int timeout);
    }

    /**
     * Guards against a second update() while one is running; update() clears it on every return
     * path after setting it, and stop() clears it too.
     */
    private boolean mUpdating = false;
    private int mBytesWritten = 0;
    private int mTotalBytes = 0;
    private Callback mCallback;

    /**
     * Returns false at once, leaving all state untouched, if an update is already running;
     * otherwise the callback is stored and the byte count reset before the first step.
     */
    public boolean update(InputStream is, Callback callback) throws IOException {
        VLog.d(TAG, "update, isUpdating: " + mUpdating);
        if (mUpdating) {
            return false;
        }

        mUpdating = true;
        mCallback = callback;
        mBytesWritten = 0;

        if (!performUpdateStart(is)) {
            VLog.e(TAG, "Failed to start update");
            mUpdating = false;
            return false;
        }

        if (!performUpdateTransfer(is)) {
            VLog.e(TAG, "Failed to transfer data");
            mUpdating = false;
            return false;
        }

        if (!performUpdateEnd()) {
            VLog.e(TAG, "Failed to perform update end");
            mUpdating = false;
            return false;
        }

        mUpdating = false;
        return true;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    /**
     * Clearing mCallback makes the running steps stop sending at their next mCallback check.
     */
    public void stop() {
        mBytesWritten = 0;
        mUpdating = false;
        mCallback = null;
    }

    private boolean performUpdateStart(InputStream is) throws IOException {
        mBytesWritten = 0;
        // The total is fixed here, before anything is read; the transfer step's final check and
        // every progress percentage depend on it.
        mTotalBytes = is.available();

        byte[] data = new byte[P6UpdateProto.LEN_PAYLOAD_OF_MCU_UPDATE_START];
        int length = is.read(data);
        if (length > 0) {
            byte[] cmd = P6UpdateProto.encode(P6UpdateProto.MSG_ID_MCU_UPDATE_START, data);
            if (mCallback != null) {
                DecodeResult result = mCallback.onWrite(cmd, P6UpdateProto.MSG_ID_MCU_UPDATE_START, UPDATE_START_OUTPUT_TIMEOUT);
                if (result.isSuccess()) {
                    // Progress counts only the bytes actually read into the start command, up to
                    // 24.
                    mBytesWritten += length;
                    updateProgress();
                    return true;
                }
            }
        }

        return false;
    }

    private boolean performUpdateTransfer(InputStream is) throws IOException {
        byte[] data = new byte[P6UpdateProto.LEN_PAYLOAD_OF_MCU_UPDATE_TRANSFER];
        byte[] cmd;

        while (true) {
            int length = is.read(data);
            if (length <= 0) {
                break;
            }

            // A short final chunk is copied to an exact-length array, so only the bytes read this
            // time are encoded and not leftovers from the previous chunk. Example: a 1000-byte
            // image sends 24 bytes in start, 21 full chunks of 46 (966 bytes), then one chunk of
            // 10.
            if (length < P6UpdateProto.LEN_PAYLOAD_OF_MCU_UPDATE_TRANSFER) {
                byte[] newData = new byte[length];
                System.arraycopy(data, 0, newData, 0, length);
                cmd = P6UpdateProto.encode(P6UpdateProto.MSG_ID_MCU_UPDATE_TRANSFER, newData);
            } else {
                cmd = P6UpdateProto.encode(P6UpdateProto.MSG_ID_MCU_UPDATE_TRANSFER, data);
            }

            if (mCallback != null) {
                DecodeResult result = mCallback.onWrite(cmd, P6UpdateProto.MSG_ID_MCU_UPDATE_TRANSFER, 1000);
                if (!result.isSuccess()) {
                    return false;
                }
            } else {
                break;
            }

            mBytesWritten += length;
            updateProgress();
        }

        VLog.d(TAG, "mBytesWritten = " + mBytesWritten + ", mTotalBytes = " + mTotalBytes);
        // The transfer succeeds only if the bytes counted across start and transfer equal the
        // total taken at the start.
        return mBytesWritten == mTotalBytes;
    }

    private boolean performUpdateEnd() {
        byte[] cmd = P6Proto.encode(P6UpdateProto.MSG_ID_MCU_UPDATE_END);
        if (mCallback != null) {
            DecodeResult result = mCallback.onWrite(cmd, P6UpdateProto.MSG_ID_MCU_UPDATE_END, 1000);
            return result.isSuccess();
        }

        return false;
    }

    private void updateProgress() {
        if (mCallback != null) {
            // Example with a 116-byte image: after start 24*100/116 = 20, after the first chunk
            // 70*100/116 = 60, after the second 116*100/116 = 100.
            mCallback.onProgress(mBytesWritten * 100 / mTotalBytes);
        }
    }
}
