package com.zenvivik.protocol.event.mouse;

import com.zenvivik.protocol.base.BaseTranslationProtocol;
import com.zenvivik.protocol.event.EventId;

/**
 * Builds and reads 20-byte mouse frames. newBytes lays out an empty frame with the mouse event id
 * and a hover action. The encode and decode calls hand the packing of the action, translation and
 * scale fields to the shared helpers of BaseTranslationProtocol.
 */
public class MouseEventProto extends BaseTranslationProtocol {

    private static byte[] newBytes() {
        byte[] bytes = new byte[20];
        // 鼠标事件 ID
        bytes[0] = EventId.MOUSE;
        // These zero writes, for frame id, X, Y and scale, match the zero fill every new Java
        // array already has and only spell out the layout.
        bytes[1] = 0;

        bytes[MouseEventIndex.ACTION] = MouseEvent.ACTION_HOVER;
        bytes[3] = 0;
        bytes[4] = 0;

        bytes[5] = 0;
        bytes[6] = 0;

        bytes[7] = 0;
        return bytes;
    }

    public static byte[] encode(MouseEvent event) {
        return encode(event.getAction(),
                event.getTranslationX(),
                event.getTranslationY(),
                event.getTranslationScale());
    }

    public static byte[] encode(int action, float translationX, float translationY, int translationScale) {
        return encodeEvent(newBytes(), action, translationX, translationY, translationScale);
    }

    public static MouseEvent decode(byte[] data) {
        MouseEvent event = new MouseEvent();
        decode(event, data);
        return event;
    }
}
