/*
 * Builds and parses the fixed 20-byte size frame. Byte 0 carries the size event id, and width and
 * height each take two bytes at the positions SizeEventIndex defines. encode(SizeEvent) passes the
 * event's width and height to encode(int, int), which starts from newBytes() and fills bytes 1 to
 * 4, leaving bytes 5 to 19 zero. decode reads the same four bytes back with the same conversion
 * flag, so it mirrors encode.
 */
package com.zenvivik.protocol.event.size;

import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.util.BleByteUtil;

/**
 * 大小事件 proto
 * 大小：2 个字节
 */
public class SizeEventProto {
    public static byte[] newBytes() {
        byte[] bytes =  new byte[20];
        // 事件类型
        bytes[0] = EventId.SIZE;
        return bytes;
    }

    public static byte[] encode(SizeEvent event) {
        return encode(event.getWidth(), event.getHeight());
    }

    public static byte[] encode(int width, int height) {
        byte[] bytes = newBytes();
        byte[] widthBytes = BleByteUtil.intToBytes2(width, false);
        byte[] heightBytes = BleByteUtil.intToBytes2(height, false);
        bytes[SizeEventIndex.WIDTH_1] = widthBytes[0];
        bytes[SizeEventIndex.WIDTH_2] = widthBytes[1];
        bytes[SizeEventIndex.HEIGHT_1] = heightBytes[0];
        bytes[SizeEventIndex.HEIGHT_2] = heightBytes[1];
        return bytes;
    }

    /**
     * Only bytes 1 to 4 are read, so byte 0 is not checked here and the array must hold at least
     * five bytes.
     */
    public static SizeEvent decode(byte[] bytes) {
        byte[] widthBytes = new byte[] {bytes[SizeEventIndex.WIDTH_1], bytes[SizeEventIndex.WIDTH_2]};
        byte[] heightBytes = new byte[] {bytes[SizeEventIndex.HEIGHT_1], bytes[SizeEventIndex.HEIGHT_2]};
        int width = BleByteUtil.bytes2ToInt(widthBytes, false);
        int height = BleByteUtil.bytes2ToInt(heightBytes, false);
        return new SizeEvent(width, height);
    }
}
