/*
 * Holds the message IDs and payload sizes for the DP and OSD update flows, and forwards every
 * encode and decode call unchanged to P6SProto.
 */
package com.ixnoria.firmware.core.p6s.driver;

import androidx.annotation.NonNull;

import com.ixnoria.firmware.bean.DecodeResult;

class P6SUpdateProto {
    private static final String TAG = "P6UpdateProto";

    public static final short DP_UPDATE_START_MSG_ID = 0x1002;
    public static final short DP_UPDATE_TRANSFER_MSG_ID = 0x1003;
    public static final short DP_UPDATE_END_MSG_ID = 0x1004;

    /**
     * IDs 0x1005 to 0x1007 are the OSD start, transfer and end commands sent by
     * P6SOsdUpdateDriver.
     */
    public static final short OSD_UPDATE_START_MSG_ID = 0x1005;
    public static final short OSD_UPDATE_TRANSFER_MSG_ID = 0x1006;
    public static final short OSD_UPDATE_END_MSG_ID = 0x1007;

    public static final short DP_UPDATE_TRANSFER_OUTPUT_PAYLOAD_FW_LEN = 32; // 原始固件数据长度
    /**
     * 40 = 32 firmware bytes + a 4-byte address + a 4-byte length, the same layout that the OSD
     * transfer loop builds.
     */
    public static final short DP_UPDATE_TRANSFER_OUTPUT_PAYLOAD_LEN = 40; // 原始固件数据长度 + address长度 + length长度

    public static final short OSD_UPDATE_TRANSFER_OUTPUT_PAYLOAD_FW_LEN = 32; // 原始固件数据长度
    public static final short OSD_UPDATE_TRANSFER_OUTPUT_PAYLOAD_LEN = 40; // 原始固件数据长度 + address长度 + length长度

    public static byte[] encode(short cmdId) {
        return P6SProto.encode(cmdId);
    }

    public static byte[] encode(short cmdId, byte[] payload) {
        return P6SProto.encode(cmdId, payload);
    }

    public static DecodeResult decode(@NonNull byte[] frame, short cmdId) {
        return P6SProto.decode(frame, cmdId);
    }

    public static DecodeResult decode(@NonNull byte[] frame, short cmdId, boolean crc) {
        return P6SProto.decode(frame, cmdId, crc);
    }
}
