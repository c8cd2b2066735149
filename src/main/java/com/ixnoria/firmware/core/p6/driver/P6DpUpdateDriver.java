/*
 * Runs the DP update as a blocking sequence. It sends a start command with no reply, then reads
 * progress notifications until the device reports success or failure, then drains leftover input.
 * All USB traffic goes through the Callback supplied by the caller. The volatile flag and callback
 * let stop() from another thread end the progress loop, which then returns false.
 */
package com.ixnoria.firmware.core.p6.driver;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class P6DpUpdateDriver {
    private static final String TAG = "P6DpUpdateDriver";

    public interface Callback {

        DecodeResult onWriteWithoutResponse(byte[] data);

        DecodeResult onWriteWithResponse(byte[] data, short cmd, boolean checkSumIncluded,
                int timeout);

        DecodeResult onRead(short cmd, boolean checkSumIncluded, int timeout);

        void clearBuffer();

        void onProgress(int progress);
    }

    /**
     * True only while update runs; it keeps a second update from starting during the first.
     */
    private volatile boolean mUpdating = false;
    private volatile Callback mCallback;

    public P6DpUpdateDriver() {
    }

    public boolean update(Callback callback) throws IOException {
        // A call made while an update is running returns false without touching that update.
        if (mUpdating) {
            return false;
        }

        mUpdating = true;
        mCallback = callback;

        if (!performUpdateStart()) {
            VLog.e(TAG, "performUpdateStart failed");
            mUpdating = false;
            return false;
        }
        VLog.d(TAG, "performUpdateStart success");

        if (!performUpdateProgress()) {
            VLog.e(TAG, "performUpdateProgress failed");
            mUpdating = false;
            return false;
        }
        VLog.d(TAG, "performUpdateProgress success");

        // The drain runs only after success; the failure paths return before it.
        performUpdateEnd();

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

    /*
     * Start the DP upgrade protocol.
     */
    private boolean performUpdateStart() {
        VLog.d(TAG, "performUpdateStart");
        byte[] encodedData = P6Proto.encode(P6UpdateProto.MSG_ID_DP_UPDATE_START);

        if (mCallback == null) {
            return false;
        }

        return mCallback.onWriteWithoutResponse(encodedData).isSuccess();
    }

    /*
     * When the upgrade instruction is sent, then listen to the upgrade progress
     * notification.
     */
    private boolean performUpdateProgress() {
        VLog.d(TAG, "performUpdateProgress");

        // Each pass reads with a 60000 ms timeout and no checksum check. Failed or empty reads
        // just loop again, so the loop ends only on a final status or when stop clears mUpdating.
        while (mUpdating) {
            // Copied to a local so that a concurrent stop nulling mCallback cannot cause a
            // NullPointerException partway through an iteration.
            Callback callback = mCallback;
            if (callback == null) {
                return false;
            }

            DecodeResult decodeResult = callback.onRead(P6UpdateProto.MSG_ID_DP_UPDATE_PROGRESS, false,
                    60000);

            if (!decodeResult.isSuccess()) {
                continue;
            }

            if (decodeResult.getData() == null) {
                continue;
            }

            ByteBuffer buffer = ByteBuffer.wrap(decodeResult.getData()).order(
                    ByteOrder.LITTLE_ENDIAN);

            // 1 ends the update as failed, 2 carries a progress value, 3 means complete
            byte status = buffer.get();
            // Status values other than the three handled fall through, and the next notification
            // is read.
            switch (status) {
                case P6UpdateProto.DP_UPDATE_STATE_FAILURE:
                    return false;
                case P6UpdateProto.DP_UPDATE_STATE_UPDATING:
                    // Read as a signed byte, then widened to int before it is reported.
                    int progress = buffer.get();
                    callback.onProgress(progress);
                    break;
                case P6UpdateProto.DP_UPDATE_STATE_SUCCESS:
                    callback.onProgress(100);
                    return true;
            }
        }

        return false;
    }

    private void performUpdateEnd() {
        VLog.d(TAG, "performUpdateEnd");
        if (mCallback != null) {
            mCallback.clearBuffer();
        }
    }
}
