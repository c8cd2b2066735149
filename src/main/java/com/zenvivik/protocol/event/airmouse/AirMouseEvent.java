/*
 * Carries one air-mouse sample: movement along three axes, an optional integer scale that keeps
 * fractional movement when packed, the pressed button and a reset flag. AirMouseEventProto reads
 * these values through the getters to build a 20-byte frame, and on decoding it fills a fresh
 * instance through the setters. transX and transY are not among the values that proto reads or
 * writes.
 */
package com.zenvivik.protocol.event.airmouse;

import com.zenvivik.protocol.base.BaseEvent;

public class AirMouseEvent extends BaseEvent {
    public static final byte DELTA_NONE = 0;

    /**
     * Button codes kept in button and written as a single byte by the encoder; decode stores
     * whatever byte value arrives, so values outside these four can appear.
     */
    public static final byte BUTTON_NONE = 0;
    public static final byte BUTTON_LEFT = 1;
    public static final byte BUTTON_RIGHT = 2;
    public static final byte BUTTON_MIDDLE = 3;

    /**
     * Wire values of the reset byte: the encoder writes 1 for true and 0 for false, and the
     * decoder treats only 1 as true.
     */
    public static final byte RESET_NO = 0;
    public static final byte RESET_YES = 1;

    /**
     * 鼠标移动的 x 轴距离。
     */
    private float deltaX;
    /**
     * 鼠标移动的 y 轴距离。
     */
    private float deltaY;
    /**
     * z 轴的变化量。
     */
    private float deltaZ;

    /**
     * 范围 0 ~ Short.MAX_VALUE
     * <p>
     * 为 0 时表示没有缩放 不缩放
     */
    private int deltaScale = 0;

    /**
     * 收到的 Button 事件。
     *
     * @see #BUTTON_NONE
     * @see #BUTTON_LEFT
     * @see #BUTTON_RIGHT
     * @see #BUTTON_MIDDLE
     */
    private int button;

    /**
     * RESET_NO == 1 evaluates to false, so the flag starts unset, matching RESET_NO.
     */
    private boolean reset = RESET_NO == 1;

    private float transX = 0;

    private float transY = 0;

    /**
     * Sets every field to zero, none or false, the same state the field initializers give.
     */
    public AirMouseEvent() {
        this.deltaX = 0;
        this.deltaY = 0;
        this.deltaZ = 0;
        this.deltaScale = 0;
        this.button = BUTTON_NONE;
        this.reset = false;
        this.transX = 0;
        this.transY = 0;
    }

    /**
     * deltaScale, transX and transY keep their initial value of 0 here, so the encoder truncates
     * these deltas to whole numbers unless a scale is set afterwards.
     */
    public AirMouseEvent(float deltaX, float deltaY, float deltaZ, int button, boolean reset) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaZ = deltaZ;
        this.button = button;
        this.reset = reset;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public void setDeltaX(float deltaX) {
        this.deltaX = deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }

    public void setDeltaY(float deltaY) {
        this.deltaY = deltaY;
    }

    public float getDeltaZ() {
        return deltaZ;
    }

    public void setDeltaZ(float deltaZ) {
        this.deltaZ = deltaZ;
    }

    public int getDeltaScale() {
        return deltaScale;
    }

    /**
     * No range check here; the proto scales only when the value is above 0, so zero or a negative
     * value means the deltas are sent without scaling.
     */
    public void setDeltaScale(int deltaScale) {
        this.deltaScale = deltaScale;
    }

    public float getTransX() {
        return transX;
    }

    public void setTransX(float transX) {
        this.transX = transX;
    }

    public float getTransY() {
        return transY;
    }

    public void setTransY(float transY) {
        this.transY = transY;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean isReset() {
        return reset;
    }

    @Override
    public String toString() {
        return "AirMouseEvent{" +
                "deltaX=" + deltaX +
                ", deltaY=" + deltaY +
                ", deltaZ=" + deltaZ +
                ", deltaScale=" + deltaScale +
                ", button=" + button +
                ", reset=" + reset +
                ", transX=" + transX +
                ", transY=" + transY +
                '}';
    }
}
