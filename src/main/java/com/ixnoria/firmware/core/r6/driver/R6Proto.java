/*
 * Builds and parses the fixed-size little-endian frames exchanged with the R6 device. encode lays
 * out version, sequence number, message id, payload length, checksum and payload in a 64-byte
 * array and advances a static sequence counter shared by every caller. decode checks a reply's
 * message id against the request through verifyMsg, then extracts an optional status byte and the
 * payload into a DecodeResult. A message id holds the message type in its top 4 bits and a 12-bit
 * function id below.
 */
package com.ixnoria.firmware.core.r6.driver;

import com.ixnoria.firmware.bean.DecodeResult;
import com.ixnoria.firmware.framework.log.VLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class R6Proto {

    private static final String TAG = "R6Proto";

    /**
     * Message type
     */
    public static final byte MSG_TYPE_CMD = 0x00;
    public static final byte MSG_TYPE_CMD_NO_ACK = 0x01;
    public static final byte MSG_TYPE_ACK_CMD = 0x02;
    public static final byte MSG_TYPE_REQ = 0x03;
    public static final byte MSG_TYPE_RSP = 0x05;
    public static final byte MSG_TYPE_EVENT = 0x06;
    public static final byte MSG_TYPE_EVENT_NO_ACK = 0x07;
    public static final byte MSG_TYPE_ACK_EVENT = 0x08;


    /**
     * Mode
     */
    public static final byte MODE_APP = 0;
    public static final byte MODE_BOOT = 1;

    /**
     * Magic code
     */
    public static final int MAGIC_CODE = 0xEF495637;

    /**
     * Protocol version
     */
    public static final byte PROTO_VERSION = 0x10;

    /**
     * Message length
     */
    public static final int LEN_PROTO_VERSION = 1;
    public static final int LEN_SEQ_NUMBER = 1;
    public static final int LEN_MSG_ID = 2;
    public static final int LEN_PAYLOAD_LEN = 2;
    public static final int LEN_CHECKSUM = 2;
    /**
     * The header before the payload is 1 + 1 + 2 + 2 + 2 = 8 bytes, so a 64-byte frame leaves
     * LEN_MAX_PAYLOAD = 56 payload bytes.
     */
    public static final int LEN_NO_PAYLOAD = LEN_PROTO_VERSION + LEN_SEQ_NUMBER
            + LEN_MSG_ID + LEN_PAYLOAD_LEN + LEN_CHECKSUM;
    public static final int LEN_MAX = 64;
    public static final int LEN_MAX_PAYLOAD = LEN_MAX - LEN_NO_PAYLOAD;

    public static final short FUNCTION_ID_BOOT_MODE_R = 0x011;
    public static final short FUNCTION_ID_BOARD_SN_R = 0x002;
    public static final short FUNCTION_ID_APP_FW_VERSION_R = 0x003;
    public static final short FUNCTION_ID_PACKAGE_SN_R = 0x005;
    public static final short FUNCTION_ID_SYSTEM_RESET_W = 0x006;

    public static final short FUNCTION_ID_ENTER_BOOT_MODE_W = 0x010;
    public static final short FUNCTION_ID_START_SEND_FIRMWARE_INFO_W = 0x012;
    public static final short FUNCTION_ID_SEND_FIRMWARE_INFO_W = 0x013;
    public static final short FUNCTION_ID_GET_PREPARE_STATUS_R = 0x014;
    public static final short FUNCTION_ID_START_TRANSFER_FIRMWARE_W = 0x015;
    public static final short FUNCTION_ID_TRANSFER_FIRMWARE_W = 0x016;
    public static final short FUNCTION_ID_GET_DOWNLOAD_STATUS_R = 0x017;
    public static final short FUNCTION_ID_GET_UPDATE_STATUS_R = 0x018;

    /**
     * The type sits in bits 12 to 15: FUNCTION_ID_BOARD_SN_R 0x002 with MSG_TYPE_REQ 3 gives
     * 0x3002, while commands use type 0 and keep the bare function id, such as 0x0006 for system
     * reset.
     */
    public static final short TF_REQ_ID_REQ_BOOT_MODE_R = FUNCTION_ID_BOOT_MODE_R | MSG_TYPE_REQ << 12;
    public static final short TF_REQ_ID_BOARD_SN_R = FUNCTION_ID_BOARD_SN_R | MSG_TYPE_REQ << 12;
    public static final short TF_REQ_ID_APP_FW_VERSION_R = FUNCTION_ID_APP_FW_VERSION_R | MSG_TYPE_REQ << 12;
    public static final short TF_REQ_ID_PACKAGE_SN_R = FUNCTION_ID_PACKAGE_SN_R | MSG_TYPE_REQ << 12;
    public static final short TF_CMD_ID_SYSTEM_RESET_W = FUNCTION_ID_SYSTEM_RESET_W | MSG_TYPE_CMD << 12;

    public static final short TF_CMD_ID_ENTER_BOOT_MODE_W = FUNCTION_ID_ENTER_BOOT_MODE_W | MSG_TYPE_CMD << 12;
    public static final short TF_CMD_ID_START_SEND_FIRMWARE_INFO_W = FUNCTION_ID_START_SEND_FIRMWARE_INFO_W | MSG_TYPE_CMD << 12;
    public static final short TF_CMD_ID_SEND_FIRMWARE_INFO_W = FUNCTION_ID_SEND_FIRMWARE_INFO_W | MSG_TYPE_CMD << 12;
    public static final short TF_REQ_ID_GET_PREPARE_STATUS_R = FUNCTION_ID_GET_PREPARE_STATUS_R | MSG_TYPE_REQ << 12;
    public static final short TF_CMD_ID_START_TRANSFER_FIRMWARE_W = FUNCTION_ID_START_TRANSFER_FIRMWARE_W | MSG_TYPE_CMD << 12;
    public static final short TF_CMD_ID_TRANSFER_FIRMWARE_W = FUNCTION_ID_TRANSFER_FIRMWARE_W | MSG_TYPE_CMD << 12;
    public static final short TF_REQ_ID_GET_DOWNLOAD_STATUS_R = FUNCTION_ID_GET_DOWNLOAD_STATUS_R | MSG_TYPE_REQ << 12;
    public static final short TF_REQ_ID_GET_UPDATE_STATUS_R = FUNCTION_ID_GET_UPDATE_STATUS_R | MSG_TYPE_REQ << 12;

    public static final byte PREPARE_STATUS_NOT_READY = 0;
    public static final byte PREPARE_STATUS_READY = 1;


    public static final byte DOWNLOAD_STATUS_SUCCESS = 0;
    public static final byte DOWNLOAD_STATUS_DOWNLOAD_FAILED = 1;
    public static final byte DOWNLOAD_STATUS_INTEGRITY_FAILED = 2;
    public static final byte DOWNLOAD_STATUS_CHECKING = 3;

    public static final byte UPDATE_STATUS_UPDATING = 0;
    public static final byte UPDATE_STATUS_SUCCESS = 1;
    public static final byte UPDATE_STATUS_FAILED = 2;

    /**
     * Sequence number for the next frame, shared by all encode calls and not tied to any
     * connection.
     */
    private static byte sSeqNumber = 0;

    public static byte[] encode(short msgId) {
        return encode(msgId, null);
    }

    /**
     * Always returns a 64-byte array, with the bytes after the payload left at zero. A payload
     * longer than 56 bytes does not fit, and ByteBuffer.put throws BufferOverflowException.
     */
    public static byte[] encode(short msgId, byte[] payload) {
        int payloadLen = payload == null ? 0 : payload.length;

        // if over limit, just reset to zero
        if (sSeqNumber < 0) {
            sSeqNumber = 0x0;
        }

        ByteBuffer buffer = ByteBuffer.allocate(LEN_MAX)
                .order(ByteOrder.LITTLE_ENDIAN)
                .put(PROTO_VERSION)
                .put(sSeqNumber)
                .putShort(msgId)
                .putShort((short) payloadLen);

        // The checksum covers only the payload, not the header, and it is 0 when there is no
        // payload.
        short checksum = calculateChecksum16(payload);
        buffer.putShort(checksum);

        if (payload != null && payload.length > 0) {
            buffer.put(payload);
        }

        // Counts 0 to 127; the increment after 127 wraps the byte to -128, and the check at the
        // top of the next call resets it to 0.
        sSeqNumber++;

        return buffer.array();
    }

    /**
     * Decode the response
     *
     * @param data      The response data
     * @param msgId     The expected message id
     * @param hasStatus Whether the response has status
     * @return The decode result
     */
    public static DecodeResult decode(byte[] data, short msgId, boolean hasStatus) {
        // Starts as a failure, so every early return reports failure; the reply's sequence number
        // is not checked.
        DecodeResult result = new DecodeResult(false);
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        buffer.get(); // protocol version
        buffer.get(); // seq number

        short resMsgId = buffer.getShort();
        // A reply of the wrong type or function is rejected with error code 102.
        if (!verifyMsg(msgId, resMsgId)) {
            VLog.w(TAG, "Expected msgId: 0x" + Integer.toHexString(msgId)
                    + ", but received: 0x" + Integer.toHexString(resMsgId));
            result.setErrorCode(102);
            return result;
        }

        // This length includes the status byte when hasStatus is true.
        short payloadLength = buffer.getShort();
        buffer.getShort(); // skip check sum

        if (hasStatus) {
            // get first status byte, 0 means success, other means failure
            byte status = buffer.get();
            if (status == 0) {
                result.setSuccess(true);
                // The status byte counts toward the length: a declared length of 5 leaves 4 data
                // bytes, and a length of 1 leaves no data.
                payloadLength -= 1;
                if (payloadLength > 0) {
                    byte[] payload = new byte[payloadLength];
                    buffer.get(payload);
                    result.setData(payload);
                }
            } else {
                // A non-zero status gives a failure with no data and no error code set here.
                VLog.e(TAG, "response payload failed: " + status);
                result.setSuccess(false);
            }
        } else {
            result.setSuccess(true);
            // no status byte
            if (payloadLength > 0) {
                byte[] payload = new byte[payloadLength];
                buffer.get(payload);
                result.setData(payload);
            }
        }

        return result;
    }

    /**
     * Calculate the check sum
     *
     * @param data The data
     * @return The check sum, 16 bit
     */
    public static short calculateChecksum16(byte[] data) {
        // Sums each byte as unsigned and keeps the low 16 bits, so {0xFF, 0x01} gives 256 =
        // 0x0100; a null array gives 0.
        if (data == null) {
            return 0;
        }
        long sum = 0;
        for (byte datum : data) {
            sum += (datum & 0xFF);
        }
        return (short) (sum & 0xFFFF);
    }

    /**
     * Pairs each request type with its one accepted reply type (CMD with ACK_CMD, REQ with RSP,
     * EVENT with ACK_EVENT) and also requires equal 12-bit function ids, so a request of 0x3002
     * accepts only 0x5002. Any other type, including CMD_NO_ACK, never matches.
     */
    private static boolean verifyMsg(short reqMsgId, short resMsgId) {
        byte reqMsgType = (byte) ((reqMsgId >> 12) & 0xF);
        byte resMsgType = (byte) ((resMsgId >> 12) & 0xF);

        short reqMsgFunctionId = (short) (reqMsgId & 0xFFF);
        short resMsgFunctionId = (short) (resMsgId & 0xFFF);

        if (reqMsgType == MSG_TYPE_CMD && resMsgType == MSG_TYPE_ACK_CMD) {
            return reqMsgFunctionId == resMsgFunctionId;
        }

        if (reqMsgType == MSG_TYPE_REQ && resMsgType == MSG_TYPE_RSP) {
            return reqMsgFunctionId == resMsgFunctionId;
        }

        if (reqMsgType == MSG_TYPE_EVENT && resMsgType == MSG_TYPE_ACK_EVENT) {
            return reqMsgFunctionId == resMsgFunctionId;
        }

        return false;
    }
}
