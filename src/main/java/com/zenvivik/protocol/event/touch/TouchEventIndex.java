/*
 * Byte positions inside the 20-byte touch frame. Byte 1 holds the frame id and byte 3 the action.
 * Bytes 4 to 19 hold four fingers, each as two X bytes followed by two Y bytes, and
 * TouchPointerIndex groups them into one array per finger.
 */
package com.zenvivik.protocol.event.touch;

import com.zenvivik.protocol.base.BaseIndex;

/**
 * 触摸事件 index
 * 帧 id：index = 1
 * 动作：index = 3
 * 四指坐标：16 个字节
 * 一指：index = 4,5,6,7 - INDEX = 1
 * 二指：index = 8,9,10,11 - INDEX = 2
 * 三指：index = 12,13,14,15 - INDEX = 3
 * 四指：index = 16,17,18,19 - INDEX = 4
 */
public class TouchEventIndex extends BaseIndex {
    public static final int FRAME_ID = 1;
    public static final int ACTION = 3;
    /**
     * Finger n's bytes start at 4 + 4 * (n - 1), so finger 3 uses bytes 12 to 15.
     */
    public static final int X1_1 = 4;
    public static final int X1_2 = 5;
    public static final int Y1_1 = 6;
    public static final int Y1_2 = 7;
    public static final int X2_1 = 8;
    public static final int X2_2 = 9;
    public static final int Y2_1 = 10;
    public static final int Y2_2 = 11;
    public static final int X3_1 = 12;
    public static final int X3_2 = 13;
    public static final int Y3_1 = 14;
    public static final int Y3_2 = 15;
    public static final int X4_1 = 16;
    public static final int X4_2 = 17;
    public static final int Y4_1 = 18;
    public static final int Y4_2 = 19;
}
