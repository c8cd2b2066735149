package com.zenvivik.protocol.event.size;

import com.zenvivik.protocol.base.BaseIndex;

/**
 * 大小事件 index
 * 宽度和高度，各 2 个字节
 * 宽度：index = 1,2 - INDEX = 1
 * 高度：index = 3,4 - INDEX = 3
 */
public class SizeEventIndex extends BaseIndex {
    /**
     * Byte 0 holds the event type, so the size fields start at byte 1.
     */
    public static final int WIDTH_1 = 1;
    public static final int WIDTH_2= 2;
    public static final int HEIGHT_1 = 3;
    public static final int HEIGHT_2 = 4;
}
