/*
 * Sends an OSD image to the device and then waits for the device to report the outcome. update()
 * runs four steps in order: a bare start command, numbered 46-byte transfer chunks, a bare
 * transfer-end command, and a read of the result state. It stops at the first step that fails. The
 * steps share only the Callback stored by update(), which performs every write and read. Progress
 * for the transfer is scaled to reach at most 99.
 */
package com.ixnoria.firmware.core.p6.driver;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class P6OsdUpdateDriver {
    private static final String TAG = "P6OsdUpdateDriver";

    public interface Callback {
        DecodeResult onWrite(byte[] data, short cmdId);

        /**
         * The default overload drops the timeout and calls the two-argument form; this driver
         * itself only calls the two-argument form for writes.
         */
        default DecodeResult onWrite(byte[] data, short cmdId, int timeout) {
            return onWrite(data, cmdId);
        }

        void onProgress(int progress);

        DecodeResult onRead(short cmdId, boolean hasCrc, int timeout);
    }

    /**
     * Set at the start of update() and cleared on every return path after that, or by stop().
     */
    private boolean mUpdating = false;
    private Callback mCallback;

    public boolean update(InputStream is, Callback callback) throws IOException {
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

        if (!performUpdateTransfer(is)) {
            VLog.e(TAG, "Failed to transfer data");
            mUpdating = false;
            return false;
        }

        if (!performUpdateTransferEnd()) {
            VLog.e(TAG, "Failed to perform update end");
            mUpdating = false;
            return false;
        }

        if (!performUpdateReadResult()) {
            VLog.e(TAG, "Failed to perform read result");
            mUpdating = false;
            return false;
        }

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

    /**
     * Unlike the MCU start command, this start command carries no image bytes.
     */
    private boolean performUpdateStart() {
        VLog.d(TAG, "performUpdateStart");
        byte[] cmd = P6Proto.encode(P6UpdateProto.MSG_ID_OSD_UPDATE_START);
        if (mCallback != null) {
            DecodeResult result = mCallback.onWrite(cmd, P6UpdateProto.MSG_ID_OSD_UPDATE_START);
            return result.isSuccess();
        }

        return false;
    }

    private boolean performUpdateTransfer(InputStream is) throws IOException {
        VLog.d(TAG, "performUpdateTransfer");

        byte[] data = new byte[P6UpdateProto.LEN_PAYLOAD_DATA_OF_OSD_UPDATE_TRANSFER];
        int bytesWritten = 0;
        byte[] cmd;
        // Chunk number sent ahead of each chunk's data: 1 for the first chunk, then one more for
        // each chunk after it.
        short id = 0;

        int totalLen = is.available();
        while (true) {
            int length = is.read(data);
            if (length <= 0) {
                break;
            }

            id += 1;
            // The payload buffer is always 46 bytes (2-byte id plus 44 data bytes) in
            // little-endian order. array() returns the whole backing array, so a short final chunk
            // is sent zero-padded to the full size.
            ByteBuffer payload = ByteBuffer.allocate(P6UpdateProto.LEN_PAYLOAD_DATA_OF_OSD_UPDATE_TRANSFER
                            + P6UpdateProto.LEN_PAYLOAD_ID_OF_OSD_UPDATE_TRANSFER)
                    .order(ByteOrder.LITTLE_ENDIAN);
            payload.putShort(id);
            payload.put(data, 0, length);
            cmd = P6UpdateProto.encode(P6UpdateProto.MSG_ID_OSD_UPDATE_TRANSFER, payload.array());

            if (mCallback != null) {
                DecodeResult result = mCallback.onWrite(cmd, P6UpdateProto.MSG_ID_OSD_UPDATE_TRANSFER);
                if (result.isSuccess()) {
                    bytesWritten += length;
                    if (mCallback != null) {
                        // Scaling by 99 keeps transfer progress below 100; with totalLen 880,
                        // progress is 49 after 440 bytes and 99 after 880.
                        mCallback.onProgress(bytesWritten * 99 / totalLen);
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // Compares the data bytes acknowledged with the byte count available() reported before the
        // first read.
        if (bytesWritten != totalLen) {
            VLog.e(TAG, "performUpdateTransfer failed, bytesWritten: " + bytesWritten + ", totalLen: " + totalLen);
            return false;
        }

        return true;
    }

    private boolean performUpdateTransferEnd() {
        VLog.d(TAG, "performUpdateTransferEnd");
        byte[] cmd = P6Proto.encode(P6UpdateProto.MSG_ID_OSD_UPDATE_TRANSFER_END);
        if (mCallback != null) {
            DecodeResult result = mCallback.onWrite(cmd, P6UpdateProto.MSG_ID_OSD_UPDATE_TRANSFER_END);
            return result.isSuccess();
        }

        return false;
    }

    private boolean performUpdateReadResult() {
        VLog.d(TAG, "performUpdateReadResult");
        if (mCallback != null) {
            // Waits up to 120000 ms for the result message without a CRC check. The update counts
            // as successful only if the reply succeeded and its first data byte equals
            // OSD_UPDATE_STATE_SUCCESS; null or empty data counts as failure.
            DecodeResult result = mCallback.onRead(P6UpdateProto.MSG_ID_OSD_UPDATE_READ_RESULT, false, 120000);
            byte[] data = result.getData();

            return result.isSuccess()
                    && data != null
                    && data.length > 0
                    && data[0] == P6UpdateProto.OSD_UPDATE_STATE_SUCCESS;
        }

        return false;
    }
}
