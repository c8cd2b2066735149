/*
 * Mutable holder for one translation event: an action code, x and y offsets, and a scale factor
 * that BaseTranslationProtocol uses when it packs the offsets into bytes.
 */
package com.zenvivik.protocol.base;

public abstract class BaseTranslationEvent extends BaseEvent {

    public static final byte TRANSLATION_NONE = 0;

    protected int action;
    protected float translationX;
    protected float translationY;

    /**
     * Neither constructor sets the scale, so it stays 0 until setTranslationScale is called. At 0
     * the protocol stores x and y unscaled and drops their fractional part.
     */
    protected int translationScale = 0;

    public BaseTranslationEvent() {
        action = TRANSLATION_NONE;
        translationX = 0;
        translationY = 0;
    }

    public BaseTranslationEvent(int action, float translationX, float translationY) {
        this.action = action;
        this.translationX = translationX;
        this.translationY = translationY;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public int getTranslationScale() {
        return translationScale;
    }

    public void setTranslationScale(int translationScale) {
        this.translationScale = translationScale;
    }
}
