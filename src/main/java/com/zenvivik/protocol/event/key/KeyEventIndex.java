package com.zenvivik.protocol.event.key;

import com.zenvivik.protocol.base.BaseIndex;

/**
 * 设备按键事件
 * -- | ----------------- | ---------------- |
 * 0  | ID = 4            | 1 byte           |
 * 1  | frame_id          | 1 byte           |
 * 2  | action            | 1 byte           |
 * 3  | keycode 第1字节   | 1 byte           |
 * 4  | keycode 第2字节   | 1 byte           |
 */
public class KeyEventIndex extends BaseIndex {

    public static final int FRAME_ID = 1;

    public static final int ACTION = 2;

    /**
     * int keyCode:  2 bytes
     */
    public static final int KEYCODE_1 = 3;
    /**
     * keyCode spans two bytes, stored at KEYCODE_1 then KEYCODE_2 in the order intToBytes2 returns
     * them.
     */
    public static final int KEYCODE_2 = 4;

}
