/*
 * Gesture sample made of an action code and an x/y translation, with the fields kept in
 * BaseTranslationEvent; GestureEventProto encodes it into a gesture packet and fills an empty
 * instance when decoding.
 */
package com.zenvivik.protocol.event.gesture;

import com.zenvivik.protocol.base.BaseTranslationEvent;

public class GestureEvent extends BaseTranslationEvent {
    /**
     * Action codes; the packet builder writes ACTION_UP as the default before the real action is
     * encoded.
     */
    public static final byte ACTION_DOWN = 1;
    public static final byte ACTION_MOVE = 2;
    public static final byte ACTION_UP = 3;

    public GestureEvent() {
    }

    public GestureEvent(int action, float translationX, float translationY) {
        super(action, translationX, translationY);
    }

    @Override
    public String toString() {
        return "GestureEvent{" +
                "action=" + action +
                ", translationX=" + translationX +
                ", translationY=" + translationY +
                ", translationScale=" + translationScale +
                '}';
    }
}
