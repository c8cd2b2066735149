/*
 * Converts AirMouseEvent to and from a 20-byte frame laid out by AirMouseEventIndex. Encoding
 * multiplies each delta by the scale, truncates it to an int and packs it into two bytes through
 * BleByteUtil. Decoding unpacks the same pairs and divides by the scale read from the same frame,
 * so the scale travels with the data and both sides use the same number. Bytes 12 to 19 stay zero.
 */
package com.zenvivik.protocol.event.airmouse;

import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.util.BleByteUtil;

public class AirMouseEventProto {
    /**
     * Fresh frame with the event code at byte 0 and frame id 0; every byte not written later stays
     * 0.
     */
    private static byte[] newBytes() {
        byte[] bytes = new byte[20];
        bytes[0] = EventId.AIR_MOUSE;
        bytes[AirMouseEventIndex.FRAME_ID] = 0;
        return bytes;
    }

    public static byte[] encode(AirMouseEvent event) {
        return encode(event.getDeltaX(), event.getDeltaY(), event.getDeltaZ(), event.getDeltaScale(),
                event.getButton(), event.isReset());
    }

    public static byte[] encode(float deltaX, float deltaY, float deltaZ, int deltaScale,
                                int button, boolean reset) {
        return encode(newBytes(), deltaX, deltaY, deltaZ, deltaScale, button, reset);
    }

    /**
     * Writes into a caller-supplied array that must hold at least 12 bytes; bytes 0 and 1 are left
     * untouched, so only arrays from newBytes carry the event code and frame id.
     */
    public static byte[] encode(byte[] bytes, float deltaX, float deltaY, float deltaZ, int deltaScale,
                                int button, boolean reset) {
        // Scaling happens before packing so that fractions survive the conversion to int.
        int[] scaledDeltas = encodeDeltaScale(deltaX, deltaY, deltaZ, deltaScale);
        byte[] deltaXBytes = BleByteUtil.intToBytes2(scaledDeltas[0], true);
        byte[] deltaYBytes = BleByteUtil.intToBytes2(scaledDeltas[1], true);
        byte[] deltaZBytes = BleByteUtil.intToBytes2(scaledDeltas[2], true);
        // The scale itself is stored unscaled so decode can divide by the same number.
        byte[] deltaScaleBytes = BleByteUtil.intToBytes2(deltaScale, true);
        bytes[AirMouseEventIndex.DELTA_X_1] = deltaXBytes[0];
        bytes[AirMouseEventIndex.DELTA_X_2] = deltaXBytes[1];
        bytes[AirMouseEventIndex.DELTA_Y_1] = deltaYBytes[0];
        bytes[AirMouseEventIndex.DELTA_Y_2] = deltaYBytes[1];
        bytes[AirMouseEventIndex.DELTA_Z_1] = deltaZBytes[0];
        bytes[AirMouseEventIndex.DELTA_Z_2] = deltaZBytes[1];
        bytes[AirMouseEventIndex.DELTA_SCALE_1] = deltaScaleBytes[0];
        bytes[AirMouseEventIndex.DELTA_SCALE_2] = deltaScaleBytes[1];
        bytes[AirMouseEventIndex.BUTTON] = BleByteUtil.intToByte(button, false);
        bytes[AirMouseEventIndex.RESET] = BleByteUtil.intToByte(reset ? 1 : 0, false);
        return bytes;
    }

    /**
     * Reads only bytes 2 to 11 and does not check byte 0, so the caller must pass only air-mouse
     * frames here; an array shorter than 12 bytes throws ArrayIndexOutOfBoundsException.
     */
    public static AirMouseEvent decode(byte[] bytes) {
        AirMouseEvent event = new AirMouseEvent();
        int deltaX = BleByteUtil.bytes2ToInt(
                new byte[]{
                        bytes[AirMouseEventIndex.DELTA_X_1],
                        bytes[AirMouseEventIndex.DELTA_X_2]
                },
                true);
        int deltaY = BleByteUtil.bytes2ToInt(
                new byte[]{
                        bytes[AirMouseEventIndex.DELTA_Y_1],
                        bytes[AirMouseEventIndex.DELTA_Y_2]
                },
                true);
        int deltaZ = BleByteUtil.bytes2ToInt(
                new byte[]{
                        bytes[AirMouseEventIndex.DELTA_Z_1],
                        bytes[AirMouseEventIndex.DELTA_Z_2]
                },
                true);
        int deltaScale = BleByteUtil.bytes2ToInt(
                new byte[]{
                        bytes[AirMouseEventIndex.DELTA_SCALE_1],
                        bytes[AirMouseEventIndex.DELTA_SCALE_2]
                },
                true);
        // Undoes the multiplication done on the encode side, using the scale sent in the frame.
        float[] deltas = decodeDeltaScale(deltaX, deltaY, deltaZ, deltaScale);
        event.setDeltaX(deltas[0]);
        event.setDeltaY(deltas[1]);
        event.setDeltaZ(deltas[2]);
        event.setDeltaScale(deltaScale);
        event.setButton(BleByteUtil.byteToInt(bytes[AirMouseEventIndex.BUTTON], false));
        event.setReset(BleByteUtil.byteToInt(bytes[AirMouseEventIndex.RESET], false) == 1);
        return event;
    }

    /**
     * 编码处理缩放的转换。
     *
     * @param deltaX 鼠标移动的 x 轴距离。
     * @param deltaY 鼠标移动的 y 轴距离。
     * @param deltaZ z 轴的变化量。
     * @param deltaScale 缩放值 [0, Short.MAX_VALUE]
     * @return 缩放过的值。
     */
    private static int[] encodeDeltaScale(float deltaX, float deltaY, float deltaZ, int deltaScale) {
        int[] result = new int[3];
        // Example: deltaX 1.25 with scale 100 becomes 125, and decode gives 125 / 100 = 1.25; with
        // scale 0 the same value is sent as 1 and the fraction is lost.
        if (deltaScale > 0) {
            deltaX = deltaX * deltaScale;
            deltaY = deltaY * deltaScale;
            deltaZ = deltaZ * deltaScale;
        }
        // The cast truncates toward zero, so -0.9 becomes 0 and 2.7 becomes 2.
        result[0] = (int) deltaX;
        result[1] = (int) deltaY;
        result[2] = (int) deltaZ;
        return result;
    }

    /**
     * 解码处理缩放的转换。
     *
     * @param deltaX 鼠标移动的 x 轴距离。
     * @param deltaY 鼠标移动的 y 轴距离。
     * @param deltaZ z 轴的变化量。
     * @param deltaScale 缩放值 [0, Short.MAX_VALUE]
     * @return 缩放过的值。
     */
    private static float[] decodeDeltaScale(float deltaX, float deltaY, float deltaZ, int deltaScale) {
        float[] result = new float[3];
        // A scale of 0 or below skips the division, matching the encode side and avoiding a
        // division by zero.
        if (deltaScale > 0) {
            deltaX = deltaX / deltaScale;
            deltaY = deltaY / deltaScale;
            deltaZ = deltaZ / deltaScale;
        }
        result[0] = deltaX;
        result[1] = deltaY;
        result[2] = deltaZ;
        return result;
    }
}
