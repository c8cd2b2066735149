/*
 * Byte offsets for the input-method packet: a visibility flag, a four-byte input type and a line
 * count, placed after the event code at byte 0.
 */
package com.zenvivik.protocol.event.inputmethod;

import com.zenvivik.protocol.base.BasePackageIndex;

public class InputMethodEventIndex extends BasePackageIndex {
    /**
     * 输入框是否可见。1：可见，0：不可见。
     */
    public static final int VISIBLE = 1;

    public static final int INPUT_TYPE_1 = 2;
    public static final int INPUT_TYPE_2 = 3;
    public static final int INPUT_TYPE_3 = 4;
    public static final int INPUT_TYPE_4 = 5;

    /**
     * 输入框的行数。
     */
    public static final int LINES = 6;
}
