/*
 * Builds and reads gesture packets through the shared translation encoding of
 * BaseTranslationProtocol, adding only the gesture event code and a default frame.
 */
package com.zenvivik.protocol.event.gesture;

import com.zenvivik.protocol.base.BaseTranslationProtocol;
import com.zenvivik.protocol.event.EventId;

public class GestureEventProto extends BaseTranslationProtocol {
    /**
     * Sets byte 2 to ACTION_UP and bytes 1 and 3 to 7 to zero before encodeEvent writes the real
     * fields; the remaining bytes stay 0.
     */
    public static byte[] newBytes() {
        byte[] bytes = new byte[20];
        bytes[0] = EventId.GESTURE;
        bytes[1] = 0;
        bytes[2] = GestureEvent.ACTION_UP;
        bytes[3] = 0;
        bytes[4] = 0;
        bytes[5] = 0;
        bytes[6] = 0;
        bytes[7] = 0;
        return bytes;
    }

    public static byte[] encode(GestureEvent event) {
        return encode(event.getAction(),
                event.getTranslationX(),
                event.getTranslationY(),
                event.getTranslationScale());
    }

    public static byte[] encode(int action, float translationX, float translationY, int translationScale) {
        return encodeEvent(newBytes(), action, translationX, translationY, translationScale);
    }

    /**
     * The inherited decode fills the empty event in place.
     */
    public static GestureEvent decode(byte[] bytes) {
        GestureEvent event = new GestureEvent();
        decode(event, bytes);
        return event;
    }
}
