package com.ixnoria.firmware.core.r6.driver;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.core.listener.ProgressListener;
import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.framework.util.LogUtil;
import com.ixnoria.firmware.source.bean.R6MetaData;
import com.ixnoria.firmware.util.FwUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Drives one R6 firmware update as a fixed sequence of request/reply exchanges through a Callback.
 * Everything runs on the calling thread and sleeps between polls.
 */
class R6UpdateDriver {

    private static final String TAG = "R6UpdateDriver";
    /**
     * Attempts made by the boot-mode and prepare checks before they give up. With CHECK_DELAY_MS
     * this caps each check at about 5 × 500 ms = 2.5 s of waiting.
     */
    private static final int MAX_CHECK_COUNT = 5;
    private static final int CHECK_DELAY_MS = 500;

    /**
     * While true, further update() calls return false. stop() clears it, which also ends the
     * unbounded polling loops in checkDownloadStatus and checkUpdateStatus.
     */
    private volatile boolean mUpdating = false;
    private Callback mCallback;

    /**
     * Updates the device with the firmware described by the provided R6MetaData.
     *
     * <p>This method initiates the firmware update process for the R6 device.
     * It includes steps to check boot mode, send firmware information, verify preparation,
     * perform the transfer, check download status, and ensure the update completes successfully.</p>
     *
     * @param meta     The metadata containing information about the firmware update.
     * @param filePath Local firmware path
     * @param cb       The callback for writing data.
     * @return {@code true} if the update is successful; {@code false} otherwise.
     */
    public boolean update(R6MetaData meta, String filePath, Callback cb) {
        // Only one update runs at a time. A second call returns false without replacing the
        // callback already set.
        synchronized (this) {
            if (mUpdating) {
                return false;
            }
            // Every failing step below resets this flag before returning, so a later update() can
            // start again.
            mUpdating = true;
        }
        mCallback = cb;
        VLog.d(TAG, "update: " + filePath);

        // check boot update mode
        if (!checkBootUpdateMode()) {
            VLog.e(TAG, "Failed to checkBootUpdateMode");
            mUpdating = false;
            return false;
        }

        // send firmware information
        if (!sendFwInfo(meta)) {
            VLog.e(TAG, "Failed to sendFwInfo");
            mUpdating = false;
            return false;
        }

        // check prepare status
        if (!checkPrepareStatus()) {
            VLog.e(TAG, "Failed to checkPrepareStatus");
            mUpdating = false;
            return false;
        }

        // transfer firmware
        if (!transferFirmware(filePath, progress -> {
            LogUtil.debug(TAG, "transfer progress: " + progress);
            Callback callback = mCallback;
            if (null != callback) {
                callback.onProgress(progress);
            }
        })) {
            VLog.e(TAG, "Failed to transferFirmware");
            mUpdating = false;
            return false;
        }

        // check download status
        if (!checkDownloadStatus()) {
            VLog.e(TAG, "Failed to checkDownloadStatus");
            mUpdating = false;
            return false;
        }

        // check update status
        if (!checkUpdateStatus(new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                LogUtil.debug(TAG, "update progress: " + progress);
            }
        })) {
            VLog.e(TAG, "Failed to checkUpdateStatus");
            mUpdating = false;
            return false;
        }

        mUpdating = false;
        return true;
    }

    /**
     * is updating
     */
    public boolean isUpdating() {
        return mUpdating;
    }

    /**
     * reset internal state
     */
    public void stop() {
        VLog.d(TAG, "stop");
        mUpdating = false;
        mCallback = null;
    }

    /**
     * Checks if the device is in firmware update mode during boot.
     *
     * <p>This method sends a request to the device to verify if it is currently in
     * firmware update mode. It retries the check a specified number of times
     * with a delay between attempts.</p>
     *
     * @return {@code true} if the device is in update mode; {@code false} otherwise.
     */
    private boolean checkBootUpdateMode() {
        VLog.d(TAG, "checkBootUpdateMode");
        short command = R6Proto.TF_REQ_ID_REQ_BOOT_MODE_R;
        byte[] data = R6Proto.encode(command);
        for (int i = 0; i < MAX_CHECK_COUNT; i++) {
            Callback callback = mCallback;
            DecodeResult result = null;
            if (null != callback) {
                result = callback.onWrite(data, command, true);
            }
            // Only a successful reply whose first byte is 0x01 ends the check. A missing callback,
            // a failed write, empty data or any other value leads to a retry.
            if (null != result && result.isSuccess()) {
                byte[] resultData = result.getData();
                if (null != resultData && resultData.length > 0) {
                    byte currentMode = resultData[0];
                    VLog.d(TAG, "read current mode: " + currentMode);
                    if (currentMode == R6Proto.MODE_BOOT) {
                        return true;
                    }
                }
            }
            // The delay also runs after the last failed attempt, so a complete failure costs the
            // full wait.
            checkDelay();
        }
        return false;
    }

    /**
     * update fw info
     *
     * @param meta {@link R6MetaData}
     * @return success
     */
    private boolean sendFwInfo(R6MetaData meta) {
        VLog.d(TAG, "sendFwInfo");
        // A null raw block fails before anything is sent. An empty one yields zero segments and
        // fails at the check below.
        byte[] buffer = meta.getRaw();
        if (null == buffer) {
            return false;
        }
        LogUtil.debug(TAG, "MetaData: ", buffer);

        // Initialize the package number
        int max_payload_len = 52;
        int dataLen = buffer.length;
        // Ceiling division. For example, 120 bytes gives (120 + 51) / 52 = 3 segments of 52, 52
        // and 16 bytes.
        int totalSegmentNum = (dataLen + max_payload_len - 1) / max_payload_len;

        // check the totalSegmentNum
        if (totalSegmentNum <= 0) {
            VLog.e(TAG, "Failed to send FwInfo: totalSegmentNum is " + totalSegmentNum);
            return false;
        }

        // send fw info start
        if (!performSendFwInfoStart(totalSegmentNum, dataLen)) {
            VLog.e(TAG, "Failed to performSendFwInfoStart");
            return false;
        }

        // cycle sending segments
        for (int i = 0; i < totalSegmentNum; i++) {
            int dataStart = i * max_payload_len;
            int currentPayloadLen = Math.min(max_payload_len, dataLen - dataStart);

            VLog.d(TAG, "put data: dataStart = " + dataStart + ", currentPayloadLen = " + currentPayloadLen);

            // Each segment is a 4-byte little-endian index counting from 0, followed by its slice.
            // The 120-byte example therefore sends frames of 56, 56 and 20 bytes.
            byte[] payloadBytes = ByteBuffer.allocate(currentPayloadLen + 4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(i)
                    .put(buffer, dataStart, currentPayloadLen)
                    .array();

            // Send current payload segment
            if (!performSendFwInfoSegment(payloadBytes)) {
                VLog.e(TAG, "Failed to send FwInfo segment");
                // The whole step fails here; no segment is retried.
                return false;
            }
        }
        return true;
    }

    /**
     * send firmware information start
     */
    private boolean performSendFwInfoStart(int totalSegmentNum, int totalSize) {
        VLog.d(TAG, "performSendFwInfoStart: totalSegmentNum = " + totalSegmentNum + ", totalSize = " + totalSize);
        short command = R6Proto.TF_CMD_ID_START_SEND_FIRMWARE_INFO_W;
        // The payload is eight bytes: the segment count, then the total size, each as a
        // little-endian int.
        byte[] data = R6Proto.encode(command,
                ByteBuffer.allocate(2 * Integer.BYTES)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(totalSegmentNum)
                        .putInt(totalSize)
                        .array());
        Callback callback = mCallback;
        if (null != callback) {
            DecodeResult result = callback.onWrite(data, command, true);
            return null != result && result.isSuccess();
        }
        return false;
    }

    /**
     * Sends a single segment of firmware information to the device.
     *
     * @param payloadBytes The byte array representing the payload segment to send.
     * @return {@code true} if the segment is sent successfully; {@code false} otherwise.
     */
    private boolean performSendFwInfoSegment(byte[] payloadBytes) {
        VLog.d(TAG, "performSendFwInfoSegment: payloadLen = " + payloadBytes.length);
        short command = R6Proto.TF_CMD_ID_SEND_FIRMWARE_INFO_W;
        byte[] encode = R6Proto.encode(command, payloadBytes);
        Callback callback = mCallback;
        if (null != callback) {
            // Unlike the other writes, this one passes 8000 as the read timeout.
            DecodeResult result = callback.onWrite(encode, command, true, 8000);
            return null != result && result.isSuccess();
        }
        return false;
    }

    /**
     * Checks the prepare status of the device for firmware update.
     *
     * <p>This method sends a request to the device to verify if it is ready
     * for the firmware update. It retries the check a specified number of times
     * with a delay between attempts.</p>
     *
     * @return {@code true} if the device is ready for update; {@code false} otherwise.
     */
    private boolean checkPrepareStatus() {
        VLog.d(TAG, "checkPrepareStatus");
        short command = R6Proto.TF_REQ_ID_GET_PREPARE_STATUS_R;
        byte[] data = R6Proto.encode(command);
        // Same retry rule as checkBootUpdateMode: a first reply byte of 0x01 means ready, and
        // anything else retries up to MAX_CHECK_COUNT times.
        for (int i = 0; i < MAX_CHECK_COUNT; i++) {
            Callback callback = mCallback;
            DecodeResult result = null;
            if (null != callback) {
                result = callback.onWrite(data, command, true);
            }
            if (null != result && result.isSuccess()) {
                byte[] resultData = result.getData();
                if (null != resultData && resultData.length > 0) {
                    byte prepareStatus = resultData[0];
                    VLog.d(TAG, "read prepare status: " + prepareStatus);
                    if (prepareStatus == R6Proto.PREPARE_STATUS_READY) {
                        return true;
                    }
                }
            }
            checkDelay();
        }
        return false;
    }

    /**
     * Transfers the firmware to the device in chunks.
     *
     * @param filePath The local firmware file path
     * @param listener a listener to receive updates on the transfer progress
     * @return {@code true} if the firmware transfer is successful; {@code false} otherwise.
     */
    private boolean transferFirmware(String filePath, ProgressListener listener) {
        VLog.d(TAG, "transferFirmware");
        // The stream is closed on every exit. An IOException from opening or reading is logged and
        // reported as false.
        try (InputStream is = FwUtil.newInputStream(filePath)) {
            return performTransfer(is, listener);
        } catch (IOException e) {
            LogUtil.error(TAG, "Failed to update", e);
        }
        return false;
    }

    /**
     * Performs the actual transfer of firmware data to the device.
     *
     * <p>This method handles the details of sending firmware segments
     * to the device and tracking the progress of the transfer.</p>
     *
     * @param inputStream The {@link InputStream} containing the firmware data.
     * @param listener    A listener to update the progress of the transfer.
     * @return {@code true} if the transfer completes successfully; {@code false} otherwise.
     * @throws IOException if there is an error reading from the input stream.
     */
    private boolean performTransfer(InputStream inputStream,
                                    ProgressListener listener) throws IOException {

        // available() is taken as the whole firmware length. The segment count and the final
        // success check both depend on it.
        int totalLen = inputStream.available();
        final int segmentSize = 52;
        // Same 52-byte segmenting as sendFwInfo. For example, 105 bytes gives 3 segments, the last
        // holding 1 byte.
        int totalSegmentNum = (totalLen + segmentSize - 1) / segmentSize;

        // check totalSegmentNum
        if (totalSegmentNum <= 0) {
            VLog.e(TAG, "Failed to transfer: totalSegmentNum is " + totalSegmentNum);
            return false;
        }

        if (!performTransferStart(totalSegmentNum, totalLen)) {
            VLog.e(TAG, "Failed to start transfer");
            return false;
        }
        VLog.d(TAG, "performTransfer");

        int bytesWritten = 0;
        // Reused for every segment. It has room for the 4-byte index plus one full segment.
        ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.BYTES + segmentSize).order(ByteOrder.LITTLE_ENDIAN);
        int segmentNum = 0;

        byte[] segment = new byte[segmentSize];
        while (true) {
            int size = inputStream.read(segment);
            if (size == -1) {
                break;
            }
            // A zero-length read is skipped without sending anything or advancing segmentNum.
            if (size == 0) {
                continue;
            }

            ((Buffer) byteBuffer).clear();
            byteBuffer.putInt(segmentNum);
            byteBuffer.put(segment, 0, size);
            // Sized to the index plus the bytes actually read, so a shorter last segment is not
            // padded.
            byte[] array = new byte[size + Integer.BYTES];
            ((Buffer) byteBuffer).flip();
            byteBuffer.get(array);

            // Send the segment
            short command = R6Proto.TF_CMD_ID_TRANSFER_FIRMWARE_W;
            byte[] encode = R6Proto.encode(command, array);
            Callback callback = mCallback;
            DecodeResult result = null;
            if (null != callback) {
                result = callback.onWrite(encode, command, true);
            }
            // A missing callback or a failed write stops the loop, and the length check below then
            // reports failure.
            if (result == null || !result.isSuccess()) {
                VLog.e(TAG, "Transfer result is null or failed, segmentNum: " + segmentNum);
                break;
            }
            // The index advances only after a successful write, so indices stay consecutive from
            // 0.
            segmentNum++;
            bytesWritten += size;
            LogUtil.debug(TAG, "performTransfer, bytesWritten: " + bytesWritten);
            // Percent of bytes sent, truncated. For example, 26 of 104 bytes gives 25.
            listener.onProgress((int) ((float) bytesWritten / totalLen * 100));
        }
        // Success requires every byte counted by available() to have been written. An early break,
        // or a stream shorter than announced, returns false.
        if (bytesWritten == totalLen) {
            VLog.d(TAG, "performTransfer success: " + bytesWritten);
            return true;
        }
        VLog.e(TAG, "performTransfer failed, bytesWritten: " + bytesWritten + ", totalLen: " + totalLen);
        return false;
    }

    /**
     * start transfer
     */
    private boolean performTransferStart(int totalSegmentNum, int totalFwSize) {
        VLog.d(TAG, "performTransferStart: totalSegmentNum = " + totalSegmentNum + ", totalSize = " + totalFwSize);
        short command = R6Proto.TF_CMD_ID_START_TRANSFER_FIRMWARE_W;
        // Same eight-byte layout as the fw-info start frame: segment count, then total size, both
        // little-endian.
        byte[] data = R6Proto.encode(command,
                ByteBuffer.allocate(2 * Integer.BYTES)
                        .order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(totalSegmentNum)
                        .putInt(totalFwSize)
                        .array());
        Callback callback = mCallback;
        if (null != callback) {
            DecodeResult result = callback.onWrite(data, command, true);
            return null != result && result.isSuccess();
        }
        return false;
    }

    /**
     * Checks the download status of the firmware to the device.
     *
     * <p>This method verifies the result of the firmware download process and
     * handles potential errors during the cycle.</p>
     *
     * @return {@code true} if the download status indicates success; {@code false} otherwise.
     */
    private boolean checkDownloadStatus() {
        VLog.d(TAG, "checkDownloadStatus");
        short command = R6Proto.TF_REQ_ID_GET_DOWNLOAD_STATUS_R;
        byte[] data = R6Proto.encode(command);
        // There is no attempt limit. Polling runs until a final status arrives or stop() clears
        // mUpdating.
        while (mUpdating) {
            Callback callback = mCallback;
            DecodeResult result = null;
            if (null != callback) {
                result = callback.onWrite(data, command, true);
            }
            if (null != result && result.isSuccess()) {
                byte[] resultData = result.getData();
                if (null != resultData && resultData.length > 0) {
                    byte status = resultData[0];
                    VLog.d(TAG, "read download status: " + status);
                    // 0x00 ends with success, and 0x01 or 0x02 end with failure. 0x03 waits before
                    // polling again, while any other value, a failed write or an empty reply polls
                    // again at once.
                    switch (status) {
                        case R6Proto.DOWNLOAD_STATUS_SUCCESS:
                            return true;
                        case R6Proto.DOWNLOAD_STATUS_DOWNLOAD_FAILED:
                        case R6Proto.DOWNLOAD_STATUS_INTEGRITY_FAILED:
                            return false;
                        case R6Proto.DOWNLOAD_STATUS_CHECKING:
                            checkDelay();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the update status of the firmware on the device.
     *
     * <p>This method retrieves the progress of the firmware update from the device
     * and updates the progress listener accordingly.</p>
     *
     * @param listener A listener to update the progress of the firmware update.
     * @return {@code true} if the update status indicates success; {@code false} otherwise.
     */
    private boolean checkUpdateStatus(ProgressListener listener) {
        VLog.d(TAG, "checkUpdateStatus");
        short command = R6Proto.TF_REQ_ID_GET_UPDATE_STATUS_R;
        byte[] data = R6Proto.encode(command);
        // Also unbounded: only a final status or stop() ends it.
        while (mUpdating) {
            Callback callback = mCallback;
            DecodeResult result = null;
            if (null != callback) {
                result = callback.onWrite(data, command, true);
            }
            if (null != result && result.isSuccess()) {
                byte[] resultData = result.getData();
                // A reply needs two bytes, status then progress. Shorter replies are polled again
                // without a delay.
                if (null != resultData && resultData.length > 1) {
                    byte status = resultData[0];
                    byte progress = resultData[1];
                    VLog.d(TAG, "read update status: " + status + ", progress: " + progress);
                    // Progress is reported for every reply, including the final one, as a signed
                    // byte.
                    listener.onProgress(progress);
                    // 0x00 means still running and waits before the next poll. 0x01 succeeds and
                    // 0x02 fails; other values poll again at once.
                    switch (status) {
                        case R6Proto.UPDATE_STATUS_UPDATING:
                            checkDelay();
                            break;
                        case R6Proto.UPDATE_STATUS_SUCCESS:
                            return true;
                        case R6Proto.UPDATE_STATUS_FAILED:
                            return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Waits between checks to give the device time to process the current state.
     */
    private void checkDelay() {
        // An interrupt only cuts this wait short. It is swallowed, and the caller keeps polling.
        try {
            Thread.sleep(CHECK_DELAY_MS);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Transport for every request. A null or unsuccessful DecodeResult is treated as a failed
     * exchange.
     */
    public interface Callback {
        DecodeResult onWrite(byte[] data, short msgId, boolean withStatus);

        DecodeResult onWrite(byte[] data, short msgId, boolean withStatus, int timeout);

        void onProgress(int progress);
    }
}
