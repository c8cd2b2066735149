/*
 * Runs a three-step DP firmware update: a start frame, then the stream sent block by block with
 * its offset and length, then an end frame carrying one byte derived from the CRC. Frames leave
 * only through Callback.onWrite, which returns the decoded reply, and progress goes out through
 * Callback.onProgress. mUpdating refuses a second update while one is running and is cleared on
 * each return and on an IOException from the stream.
 */
package com.ixnoria.firmware.core.p6s.driver;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class P6SDpUpdateDriver {

    /**
     * onWrite sends a frame and returns the decoded reply for the given message id; onProgress
     * receives a percentage.
     */
    public interface Callback {
        DecodeResult onWrite(byte[] data, short mid, boolean checksumIncluded);
        void onProgress(int progress);
    }

    private static final String TAG = "P6SDpUpdateDriver";

    private boolean mUpdating = false;

    private Callback mCallback;

    public boolean update(InputStream is, int crc, Callback callback) throws IOException {
        if (mUpdating) {
            return false;
        }
        mUpdating = true;
        mCallback = callback;
        // 1. start
        boolean success = performUpdateStart();
        if (!success) {
            VLog.e(TAG, "Failed to start update");
            mUpdating = false;
            return false;
        }
        // 2. transfer
        try {
            success = performUpdateTransfer(is);
        } catch (IOException e) {
            mUpdating = false;
            throw e;
        }
        if (!success) {
            VLog.e(TAG, "Update failed");
            mUpdating = false;
            return false;
        }
        // 3. end
        success = performUpdateEnd(crc);
        VLog.d(TAG, "Update end: " + success);
        mUpdating = false;
        return true;
    }

    public boolean isUpdating() {
        return mUpdating;
    }

    /**
     * Clearing mCallback makes the remaining steps of a running update skip their writes: start
     * and end then report false, and transfer ends short of totalLen.
     */
    public void stop() {
        mUpdating = false;
        mCallback = null;
    }

    private boolean performUpdateStart() {
        VLog.d(TAG, "performUpdateStart");
        byte[] send = P6SProto.encode(P6SUpdateProto.DP_UPDATE_START_MSG_ID);
        if (mCallback != null) {
            DecodeResult result = mCallback.onWrite(send, P6SUpdateProto.DP_UPDATE_START_MSG_ID, true);
            return result.isSuccess();
        }
        return false;
    }

    private boolean performUpdateTransfer(InputStream is) throws IOException {
        VLog.d(TAG, "performUpdateTransfer");
        // available() is taken as the full firmware size; both progress and the final completeness
        // check use it.
        final int totalLen = is.available();

        // 8-byte header (address + length) followed by up to 32 bytes of data
        ByteBuffer bb = ByteBuffer.allocate(P6SUpdateProto.DP_UPDATE_TRANSFER_OUTPUT_PAYLOAD_LEN).order(ByteOrder.LITTLE_ENDIAN);
        byte[] block = new byte[P6SUpdateProto.DP_UPDATE_TRANSFER_OUTPUT_PAYLOAD_FW_LEN];

        int addressWritten = 0;
        int readLen = 0;
        // Each pass reads up to one block; a shorter last read is copied into a trimmed array so
        // only readLen data bytes go into the frame.
        for ( ; (readLen = is.read(block)) > 0; ) {
            byte[] temp = block;
            if (readLen < block.length) {
                temp = new byte[readLen];
                System.arraycopy(block, 0, temp, 0, readLen);
            }
            // After these puts, bb.position() is 8 + readLen; flip lets get copy exactly those
            // bytes, and clear resets the buffer for the next block.
            bb.putInt(addressWritten);
            bb.putInt(readLen);
            bb.put(temp);
            byte[] bytes = new byte[bb.position()];
            bb.flip();
            bb.get(bytes);
            byte[] send = P6SUpdateProto.encode(P6SUpdateProto.DP_UPDATE_TRANSFER_MSG_ID, bytes);
            bb.clear();
            if (mCallback != null) {
                DecodeResult result = mCallback.onWrite(send, P6SUpdateProto.DP_UPDATE_TRANSFER_MSG_ID, true);
                if (result.isSuccess()) {
                    addressWritten += readLen;
                    if (result.getData() != null) {
                        // The reply's first four bytes are read as a little-endian address and
                        // only logged.
                        int addressRead = ByteBuffer.wrap(result.getData())
                                .order(ByteOrder.LITTLE_ENDIAN)
                                .getInt();
                        LogUtil.debug(TAG, "transfer success, addressRead: " + addressRead + ", addressWritten: " + addressWritten);
                    }
                    // 刷新进度
                    int progress = (int) ((float) addressWritten / totalLen * 100);
                    mCallback.onProgress(progress);
                } else {
                    return false;
                }
            }
        }
        // Only an exact match counts as complete; skipped writes after stop(), or a stream whose
        // length differs from what available() reported, fail here.
        if (addressWritten == totalLen) {
            return true;
        }
        VLog.e(TAG, "performUpdateTransfer failed, bytesWritten: " + addressWritten + ", totalLen: " + totalLen);
        return false;
    }

    private boolean performUpdateEnd(int crc) {
        VLog.d(TAG, "performUpdateEnd, crc: " + crc);
        byte[] data = new byte[1];
        // A crc above zero contributes its low byte, e.g. 300 becomes (byte) 300 = 44; zero or a
        // negative crc sends 0.
        data[0] = crc > 0 ? (byte) crc: 0;
        byte[] send = P6SProto.encode(P6SUpdateProto.DP_UPDATE_END_MSG_ID, data);
        if (mCallback != null) {
            DecodeResult result = mCallback.onWrite(send, P6SUpdateProto.DP_UPDATE_END_MSG_ID, true);
            return result.isSuccess();
        }
        return false;
    }
}
