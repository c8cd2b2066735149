/*
 * Runs the OSD firmware update as a start command, a series of transfer packets and an end
 * command, without touching USB itself. Every packet goes to Callback.onWrite, which returns the
 * decoded reply, and Callback.onProgress receives percentages. stop() clears the callback, which
 * ends the transfer loop early. The transfer phase succeeds only when the bytes sent equal the
 * stream's available() count taken at its start.
 */
package com.ixnoria.firmware.core.p6s.driver;

import androidx.annotation.NonNull;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.framework.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class P6SOsdUpdateDriver {
    private static final String TAG = "P6SOsdUpdateDriver";
    private static final int CHECK_DELAY_MS = 500;
    private static final int MAX_CHECK_COUNT = 10;

    private Callback mCallback;

    private boolean mUpdating = false;

    public P6SOsdUpdateDriver() {
    }

    /**
     * Returns false if already running, if start fails or if the transfer falls short. The end
     * command's result is only logged, so a failed end still returns true. The version string goes
     * through StringUtil.str2Int with 0 as the fallback argument.
     */
    public boolean update(@NonNull InputStream is,
                          @NonNull String version,
                          @NonNull Callback callback) throws IOException {
        if (mUpdating) {
            return false;
        }

        mUpdating = true;
        VLog.d(TAG, "update");
        mCallback = callback;

        if (!performUpdateStart()) {
            VLog.e(TAG, "Failed to start update");
            mUpdating = false;
            return false;
        }
        // 发送固件
        boolean transferred;
        try {
            transferred = performUpdateTransfer(is);
        } catch (IOException e) {
            mUpdating = false;
            throw e;
        }
        if (!transferred) {
            VLog.e(TAG, "Update failed");
            mUpdating = false;
            return false;
        }

        VLog.d(TAG, "Update end: " + performUpdateEnd(StringUtil.str2Int(version, 0)));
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
        short cmdId = P6SUpdateProto.OSD_UPDATE_START_MSG_ID;
        byte[] packet = P6SProto.encode(cmdId);

        DecodeResult result = null;
        if (mCallback != null) {
            // Start uses a 2000 ms timeout; with no callback the result is null and start counts
            // as failed.
            result = mCallback.onWrite(packet, cmdId, true, 2000);
        }
        return result != null && result.isSuccess();
    }

    private boolean performUpdateTransfer(@NonNull InputStream is) throws IOException {
        VLog.d(TAG, "performUpdateTransfer");
        int addressRead, addressWritten, bytesWritten = 0;
        int bytesRead = -1;
        short cmdId = P6SUpdateProto.OSD_UPDATE_TRANSFER_MSG_ID;
        int totalLen = is.available();

        // Each payload is little-endian: a 4-byte offset, a 4-byte length, then up to 32 data
        // bytes, for at most 40 bytes. A 100-byte image goes out as offsets 0, 32, 64 and 96 with
        // lengths 32, 32, 32 and 4.
        ByteBuffer bb = ByteBuffer.allocate(P6SUpdateProto.OSD_UPDATE_TRANSFER_OUTPUT_PAYLOAD_LEN);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        byte[] firmware = new byte[P6SUpdateProto.OSD_UPDATE_TRANSFER_OUTPUT_PAYLOAD_FW_LEN];
        while ((bytesRead = is.read(firmware)) > 0) {
            // The offset is the running byte count, so a short read in mid-stream still leaves
            // later addresses correct.
            addressWritten = bytesWritten;
            byte[] bytes;
            if (bytesRead < firmware.length) {
                bytes = new byte[bytesRead];
                System.arraycopy(firmware, 0, bytes, 0, bytesRead);
            } else {
                bytes = firmware;
            }
            bb.putInt(addressWritten);
            bb.putInt(bytesRead);
            bb.put(bytes);
            byte[] output = new byte[bb.position()];
            ((Buffer) bb).flip();
            bb.get(output);
            byte[] packet = P6SUpdateProto.encode(cmdId, output);
            ((Buffer) bb).clear();
            Callback callback = mCallback;
            // A callback cleared by stop(), or a failed reply, ends the loop; the size check below
            // then reports failure unless every byte had already been sent.
            if (callback == null) {
                break;
            }
            DecodeResult result = callback.onWrite(packet, cmdId, true, 3000);
            if (!result.isSuccess()) {
                break;
            }
            // The device's returned address is only logged, not compared with addressWritten.
            if (result.getData() != null) {
                addressRead = ByteBuffer.wrap(result.getData()).order(ByteOrder.LITTLE_ENDIAN).getInt();
                LogUtil.debug(TAG, "transfer success, addressRead: " + addressRead + ", addressWritten: " + addressWritten);
            }
            bytesWritten += bytesRead;
            int progress = (int) ((bytesWritten / (float) totalLen) * 100);
            if (mCallback != null) {
                mCallback.onProgress(progress);
            }
        }
        if (bytesWritten != totalLen) {
            VLog.e(TAG, "performUpdateTransfer failed, bytesWritten: " + bytesWritten + ", totalLen: " + totalLen);
            return false;
        }
        return true;
    }

    private boolean performUpdateEnd(int updateVer) {
        VLog.d(TAG, "performUpdateEnd, version: " + updateVer);
        short cmdId = P6SUpdateProto.OSD_UPDATE_END_MSG_ID;
        // The version is sent big-endian, unlike the little-endian transfer payload, and the short
        // cast keeps only its low 16 bits.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.putShort((short) updateVer);
        byte[] packet = P6SProto.encode(cmdId, bb.array());

        DecodeResult result = null;
        if (mCallback != null) {
            result = mCallback.onWrite(packet, cmdId, true);
        }
        return result != null && result.isSuccess();
    }

    private void checkDelay() {
        // Blocks the calling thread for CHECK_DELAY_MS; an interrupt just ends the wait early.
        try {
            Thread.sleep(CHECK_DELAY_MS);
        } catch (InterruptedException e) {
        }
    }

    public interface Callback {
        void onProgress(int progress);
        DecodeResult onWrite(byte[] packet, short cmdId, boolean enableCRC);
        DecodeResult onWrite(byte[] packet, short cmdId, boolean enableCRC, int timeoutMillis);
    }
}
