/*
 * Builds and parses the 20-byte version frame. Byte 0 holds the version event id, bytes 1 and 2
 * hold the version from BleByteUtil.intToBytes2, and bytes 3 to 19 stay zero. decode reads the
 * same two bytes with the same flag, so it mirrors encode.
 */
package com.zenvivik.protocol.event.version;

import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.util.BleByteUtil;

/**
 * 版本事件 proto
 * 版本：2 个字节
 */
public class VersionEventProto {
    public static byte[] newBytes() {
        byte[] bytes =  new byte[20];
        // 事件类型
        bytes[0] = EventId.VERSION;
        return bytes;
    }

    public static byte[] encode(VersionEvent event) {
        return encode(event.getVersion());
    }

    public static byte[] encode(int version) {
        byte[] bytes = newBytes();
        byte[] versionBytes = BleByteUtil.intToBytes2(version, false);
        bytes[VersionEventIndex.VERSION_1] = versionBytes[0];
        bytes[VersionEventIndex.VERSION_2] = versionBytes[1];
        return bytes;
    }

    /**
     * Only bytes 1 and 2 are read, so the array needs at least three bytes and byte 0 is not
     * checked.
     */
    public static VersionEvent decode(byte[] bytes) {
        byte[] versionBytes = new byte[] {bytes[VersionEventIndex.VERSION_1], bytes[VersionEventIndex.VERSION_2]};
        int version = BleByteUtil.bytes2ToInt(versionBytes, false);
        return new VersionEvent(version);
    }
}
