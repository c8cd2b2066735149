/*
 * Defines the byte that marks a missing coordinate, and a four-byte array filled with it for a
 * whole finger's X and Y.
 */
package com.zenvivik.protocol.event.touch;

/**
 * 触摸事件的常量
 */
public class TouchEventValue {
    private TouchEventValue() {}

    public static final byte XY_NONE_BYTE = -1;

    public static final byte[] XY_NONE_BYTES = new byte[4];

    static {
        XY_NONE_BYTES[0] = XY_NONE_BYTE;
        XY_NONE_BYTES[1] = XY_NONE_BYTE;
        XY_NONE_BYTES[2] = XY_NONE_BYTE;
        XY_NONE_BYTES[3] = XY_NONE_BYTE;
    }
}
