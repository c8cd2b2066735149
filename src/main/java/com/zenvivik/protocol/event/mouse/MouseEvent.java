/*
 * Mouse event holding an action and X and Y translation values, plus a scale field inherited from
 * BaseTranslationEvent; the action is one of the byte codes declared here.
 */
package com.zenvivik.protocol.event.mouse;

import com.zenvivik.protocol.base.BaseTranslationEvent;

public class MouseEvent extends BaseTranslationEvent {

    public static final byte ACTION_HOVER = 0x01;

    public static final byte ACTION_CLICK = 0x02;

    /**
     * 废弃
     */
    @Deprecated
    public static final byte ACTION_SCROLL = 0x03;

    public static final byte ACTION_CANCEL = 0X04;

    /**
     * Leaves every field at its default; MouseEventProto.decode then fills it from a frame.
     */
    public MouseEvent() {
    }

    public MouseEvent(int action, int translationX, int translationY) {
        super(action, translationX, translationY);
    }

    @Override
    public String toString() {
        return "MouseEvent{" +
                "action=" + action +
                ", translationX=" + translationX +
                ", translationY=" + translationY +
                ", translationScale=" + translationScale +
                '}';
    }
}
