/*
 * Defines the contract for views that animate one float between two endpoints to switch state,
 * with defaults shared by the base layouts.
 */
package com.zenvivik.ui.widget.anim;

public interface IAnimView {

    /**
     * In milliseconds, as passed to ValueAnimator.setDuration.
     */
    long ANIM_DURATION = 180;
    float ANIM_START_VALUE = 0f;
    float ANIM_END_VALUE = 1f;

    void anim(boolean forward);

    void anim(boolean forward, boolean animate);

    void forceAnim(boolean forward, boolean animate);

    void animRevert(boolean forward);

    void onAnimStart(boolean forward);

    void onAnimUpdate(float value);

    void onAnimEnd(boolean forward);

    default long animDuration() {
        return ANIM_DURATION;
    }

    default float animStartValue() {
        return ANIM_START_VALUE;
    }

    default float animEndValue() {
        return ANIM_END_VALUE;
    }

}
