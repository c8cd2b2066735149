package com.ixnoria.firmware.core.p6.driver;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * P6 frame, one 64-byte HID report, little-endian: sync word 0x5AA5 (2) msgId (2) status (1)
 * payloadLen (1) checksum (2) payload (up to 46), zeros to the end of the report. Requests carry
 * status 0; a reply carries the request's msgId and status 0 on success, anything else is a
 * failure reported by the device. The checksum is the low 16 bits of the unsigned sum of the
 * payload bytes (0 without payload); notifications read with checksumIncluded false are not
 * checked.
 */
class P6Proto {

    private static final String TAG = "P6Proto";

    public static final short SYNC_WORD = (short) 0x5AA5;
    public static final byte STATUS_SUCCESS = 0;

    public static final int LEN_MAX = 64;

    static byte[] encode(short msgId) {
        return encode(msgId, null);
    }

    /**
     * payload must be at most 46 bytes.
     */
    static byte[] encode(short msgId, byte[] payload) {
        int payloadLen = payload == null ? 0 : payload.length;
        ByteBuffer buffer = ByteBuffer.allocate(LEN_MAX)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort(SYNC_WORD)
                .putShort(msgId)
                .put(STATUS_SUCCESS)
                .put((byte) payloadLen)
                .putShort(checksum16(payload));
        if (payloadLen > 0) {
            buffer.put(payload);
        }
        return buffer.array();
    }

    static DecodeResult decode(byte[] data, short msgId) {
        return decode(data, msgId, true);
    }

    /**
     * Error codes: 100 bad sync word, 102 another msgId, 1 non-zero status, 101 bad checksum.
     */
    static DecodeResult decode(byte[] data, short msgId, boolean checksumIncluded) {
        DecodeResult result = new DecodeResult(false);
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.getShort() != SYNC_WORD) {
            result.setErrorCode(100);
            return result;
        }
        short resMsgId = buffer.getShort();
        if (resMsgId != msgId) {
            VLog.w(TAG, "Expected msgId: " + msgId + ", but received: " + resMsgId);
            result.setErrorCode(102);
            return result;
        }
        byte status = buffer.get();
        int payloadLen = buffer.get() & 0xFF;
        short checksum = buffer.getShort();
        if (status != STATUS_SUCCESS) {
            VLog.e(TAG, "response status failed: " + status);
            result.setErrorCode(1);
            return result;
        }
        byte[] payload = null;
        if (payloadLen > 0) {
            payload = new byte[payloadLen];
            buffer.get(payload);
        }
        if (checksumIncluded && checksum != checksum16(payload)) {
            result.setErrorCode(101);
            return result;
        }
        result.setSuccess(true);
        result.setData(payload);
        return result;
    }

    static short checksum16(byte[] data) {
        long sum = 0;
        if (data != null) {
            for (byte datum : data) {
                sum += (datum & 0xFF);
            }
        }
        return (short) (sum & 0xFFFF);
    }
}
