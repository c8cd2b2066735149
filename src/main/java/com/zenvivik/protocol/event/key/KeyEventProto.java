/*
 * Packs an Android KeyEvent into a 20-byte key frame and unpacks it again. Only the action and the
 * key code travel, at the offsets given by KeyEventIndex. decode rebuilds a KeyEvent from these
 * two values and tags it as a D-pad event, so meta state, repeat count and event times are not
 * carried.
 */
package com.zenvivik.protocol.event.key;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.zenvivik.protocol.event.EventId;
import com.zenvivik.protocol.util.BleByteUtil;

public class KeyEventProto {

    private static byte[] newBytes() {

        byte[] bytes = new byte[20];
        // 按键事件 ID
        bytes[0] = EventId.KEY;
        // The frame id is always written as 0, and decode does not read it.
        bytes[KeyEventIndex.FRAME_ID] = 0;

        return bytes;
    }

    public static byte[] encode(KeyEvent event) {
        byte[] bytes = newBytes();

        bytes[KeyEventIndex.ACTION] = encodeAction(event.getAction());

        // The key code fills two bytes split by BleByteUtil, and decode joins the same two offsets
        // in the same order.
        byte[] keyCodeBytes = encodeKeyCode(event.getKeyCode());
        bytes[KeyEventIndex.KEYCODE_1] = keyCodeBytes[0];
        bytes[KeyEventIndex.KEYCODE_2] = keyCodeBytes[1];

        return bytes;
    }

    public static KeyEvent decode(byte[] data) {
        int action = decodeAction(data[KeyEventIndex.ACTION]);
        int keyCode = decodeKeyCode(new byte[]{data[KeyEventIndex.KEYCODE_1], data[KeyEventIndex.KEYCODE_2]});

        KeyEvent keyEvent = new KeyEvent(action, keyCode);
        keyEvent.setSource(InputDevice.SOURCE_DPAD);
        return keyEvent;
    }


    private static byte[] encodeKeyCode(int keycode) {
        return BleByteUtil.intToBytes2(keycode, false);
    }

    private static int decodeKeyCode(byte[] array) {
        return BleByteUtil.bytes2ToInt(array, false);
    }


    private static byte encodeAction(int action) {
        return BleByteUtil.intToByte(action, false);
    }

    private static int decodeAction(byte data) {
        return BleByteUtil.byteToInt(data, false);
    }
}
