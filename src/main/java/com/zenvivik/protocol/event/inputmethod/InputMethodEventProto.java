/*
 * Packs an InputMethodEvent's visibility, input type and line count into a 20-byte packet at the
 * offsets from InputMethodEventIndex, and rebuilds an event from such a packet. Each field has a
 * matching encode/decode pair built on BleByteUtil, so both sides must use the same pair for a
 * value to round-trip. Bytes 7 to 19 stay zero.
 */
package com.zenvivik.protocol.event.inputmethod;

import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.util.BleByteUtil;

public class InputMethodEventProto {
    /**
     * 输入框不可见。
     */
    private static final int INVISIBLE = 0;
    /**
     * 输入框可见。
     */
    private static final int VISIBLE = 1;

    private static byte[] newBytes() {
        byte[] bytes = new byte[20];
        bytes[0] = EventId.INPUT_METHOD;
        return bytes;
    }

    /**
     * Writes only bytes 1 to 6 over the zeroed frame.
     */
    public static byte[] encode(InputMethodEvent event) {
        final byte[] bytes = newBytes();
        bytes[InputMethodEventIndex.VISIBLE] = serVisible(event.isVisible());
        byte[] inputTypeBytes = encodeInputType(event.getInputType());
        bytes[InputMethodEventIndex.INPUT_TYPE_1] = inputTypeBytes[0];
        bytes[InputMethodEventIndex.INPUT_TYPE_2] = inputTypeBytes[1];
        bytes[InputMethodEventIndex.INPUT_TYPE_3] = inputTypeBytes[2];
        bytes[InputMethodEventIndex.INPUT_TYPE_4] = inputTypeBytes[3];
        bytes[InputMethodEventIndex.LINES] = encodeLines(event.getLines());
        return bytes;
    }

    public static InputMethodEvent decode(byte[] bytes) {
        // Byte 0 is not checked, so the caller must pass an input-method packet of at least 7
        // bytes.
        boolean visible = deserVisible(bytes[InputMethodEventIndex.VISIBLE]);
        int inputType = decodeInputType(new byte[]{
                bytes[InputMethodEventIndex.INPUT_TYPE_1],
                bytes[InputMethodEventIndex.INPUT_TYPE_2],
                bytes[InputMethodEventIndex.INPUT_TYPE_3],
                bytes[InputMethodEventIndex.INPUT_TYPE_4]
        });
        int lines = decodeLines(bytes[InputMethodEventIndex.LINES]);

        // Visibility is passed through the constructor and the other two values through setters.
        final InputMethodEvent event = new InputMethodEvent(visible);
        event.setInputType(inputType);
        event.setLines(lines);
        return event;
    }

    private static byte serVisible(boolean visible) {
        return BleByteUtil.intToByte(visible ? VISIBLE : INVISIBLE, false);
    }

    private static boolean deserVisible(byte value) {
        // Only the value 1 means visible; any other byte decodes as hidden.
        return BleByteUtil.byteToInt(value, false) == VISIBLE;
    }

    /**
     * The input type is written whole, using all four bytes.
     */
    private static byte[] encodeInputType(int inputType) {
        return BleByteUtil.intToBytes(inputType);
    }

    private static int decodeInputType(byte[] inputTypeBytes) {
        return BleByteUtil.bytesToInt(inputTypeBytes);
    }

    /**
     * Only one byte is kept, so a line count that does not fit in that byte cannot round-trip.
     */
    private static byte encodeLines(int lines) {
        return BleByteUtil.intToByte(lines, false);
    }

    private static int decodeLines(byte value) {
        return BleByteUtil.byteToInt(value, false);
    }
}
