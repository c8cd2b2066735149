/*
 * Gives the byte offset of the mode value in a mode frame, right after the event id.
 */
package com.zenvivik.protocol.event.mode;

import com.zenvivik.protocol.base.BaseIndex;

/**
 * 模式事件
 * -- | ----------------- | ---------------- |
 * 0  | ID = 6            | 1 byte           |
 * 1  | mode              | 1 byte           |
 */
public class ModeEventIndex extends BaseIndex {

    public static final int MODE = 1;
}
