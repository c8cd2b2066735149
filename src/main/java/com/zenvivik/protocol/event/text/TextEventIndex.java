package com.zenvivik.protocol.event.text;

import com.zenvivik.protocol.base.BasePackageIndex;

/**
 * 文本事件 index
 * 文本最大长度：15 个字节
 * 文本开始 index：5
 * 文本结束 index：19
 */
public class TextEventIndex extends BasePackageIndex {
    /**
     * Bytes 1-4 carry id, index, size and state, so text starts at 5.
     */
    public static final int TEXT_START = 5;
    /**
     * Bytes 5 to 19 inclusive are 15 bytes, the same as TEXT_PACKAGE_SIZE.
     */
    public static final int TEXT_END = 19;
}
