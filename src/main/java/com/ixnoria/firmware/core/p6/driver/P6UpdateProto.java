/*
 * Holds the message ids, fixed payload lengths and result-state bytes used by the P6 MCU and OSD
 * update drivers. Its encode and decode overloads pass their arguments unchanged to P6Proto.
 */
package com.ixnoria.firmware.core.p6.driver;

import com.ixnoria.firmware.bean.DecodeResult;

class P6UpdateProto {
    private static final String TAG = "P6UpdateProto";

    public static final byte DP_UPDATE_STATE_FAILURE = 0x01;
    public static final byte DP_UPDATE_STATE_UPDATING = 0x02;
    public static final byte DP_UPDATE_STATE_SUCCESS = 0x03;

    /**
     * State byte read back after an OSD update; P6OsdUpdateDriver accepts the update only when the
     * first reply byte equals OSD_UPDATE_STATE_SUCCESS.
     */
    public static final byte OSD_UPDATE_STATE_FAILURE = 0x01;
    public static final byte OSD_UPDATE_STATE_SUCCESS = 0x03;

    /**
     * The MCU start payload is 24 bytes and the MCU transfer chunk is 46 bytes. The OSD transfer
     * payload is 2 id bytes plus 44 data bytes, so it is also 46 bytes.
     */
    public static final short LEN_PAYLOAD_OF_MCU_UPDATE_START = 24;
    public static final short LEN_PAYLOAD_OF_MCU_UPDATE_TRANSFER = 46;
    public static final short LEN_PAYLOAD_ID_OF_OSD_UPDATE_TRANSFER = 2;
    public static final short LEN_PAYLOAD_DATA_OF_OSD_UPDATE_TRANSFER = 44;
    public static final short MSG_ID_DP_UPDATE_START = 0x000C;
    public static final short MSG_ID_DP_UPDATE_PROGRESS = 0x0306;

    public static final short MSG_ID_MCU_UPDATE_START = 0x003F;
    public static final short MSG_ID_MCU_UPDATE_TRANSFER = 0x0040;
    public static final short MSG_ID_MCU_UPDATE_END = 0x0041;

    public static final short MSG_ID_OSD_UPDATE_START = 0x0060;
    public static final short MSG_ID_OSD_UPDATE_TRANSFER = 0x0061;
    public static final short MSG_ID_OSD_UPDATE_TRANSFER_END = 0x0062;
    public static final short MSG_ID_OSD_UPDATE_READ_RESULT = 0x0310;

    public static byte[] encode(short msgId) {
        return P6Proto.encode(msgId);
    }

    public static byte[] encode(short msgId, byte[] data) {
        return P6Proto.encode(msgId, data);
    }

    public static DecodeResult decode(byte[] data, short msgId) {
        return P6Proto.decode(data, msgId);
    }

    /**
     * The hasCrc flag is passed on so the caller chooses whether P6Proto checks a CRC on the
     * reply.
     */
    public static DecodeResult decode(byte[] data, short msgId, boolean hasCrc) {
        return P6Proto.decode(data, msgId, hasCrc);
    }
}
