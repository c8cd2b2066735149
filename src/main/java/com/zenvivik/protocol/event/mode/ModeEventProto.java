/*
 * Writes a mode number into one byte of a 20-byte frame whose byte 0 is EventId.MODE, and reads it
 * back into a ModeEvent; the remaining bytes stay zero.
 */
package com.zenvivik.protocol.event.mode;

import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.util.BleByteUtil;

public class ModeEventProto {


    private static byte[] newBytes() {

        byte[] bytes = new byte[20];
        // 模式事件 ID
        bytes[0] = EventId.MODE;
        return bytes;
    }


    public static byte[] encode(int mode) {
        byte[] bytes =  newBytes();
        bytes[ModeEventIndex.MODE] = BleByteUtil.intToByte(mode, false);
        return bytes;
    }

    /**
     * Builds the same frame as encode(int), taking the mode from the event.
     */
    public static byte[] encode(ModeEvent event) {
        return encode(event.getMode());
    }

    public static ModeEvent decode(byte[] bytes) {
        int mode = BleByteUtil.byteToInt(bytes[ModeEventIndex.MODE], false);
        return new ModeEvent(mode);
    }
}
