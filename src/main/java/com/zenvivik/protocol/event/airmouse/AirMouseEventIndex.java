/*
 * Gives the byte offsets of the air-mouse frame: byte 0 holds the event code, then come the frame
 * id, the three deltas and the scale as two-byte pairs, and one byte each for button and reset.
 */
package com.zenvivik.protocol.event.airmouse;

import com.zenvivik.protocol.base.BaseIndex;

public class AirMouseEventIndex extends BaseIndex {
    public static final int FRAME_ID = 1;
    public static final int DELTA_X_1 = 2;
    public static final int DELTA_X_2 = 3;
    public static final int DELTA_Y_1 = 4;
    public static final int DELTA_Y_2 = 5;
    public static final int DELTA_Z_1 = 6;
    public static final int DELTA_Z_2 = 7;
    public static final int DELTA_SCALE_1 = 8;
    public static final int DELTA_SCALE_2 = 9;
    public static final int BUTTON = 10;
    public static final int RESET = 11;
}
