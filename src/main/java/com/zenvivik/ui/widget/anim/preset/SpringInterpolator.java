/*
 * Interpolator whose output is a sine wave, damped by a power of two and shifted up by 1.
 */
package com.zenvivik.ui.widget.anim.preset;

import android.view.animation.Interpolator;

public class SpringInterpolator implements Interpolator {
    private final float mFactor;

    public SpringInterpolator() {
        mFactor = 0.5f;
    }

    public SpringInterpolator(float factor) {
        mFactor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        // Example with factor 0.5 and input 0.5: 2^-5 times sin(1.5π), plus 1, gives 0.96875;
        // inputs 0 and 1 are returned exactly.
        return (input == 0 || input == 1) ? input
                : (float) ((Math.pow(2, -10 * input)
                * Math.sin((input - mFactor / 4.0) * (2 * Math.PI) / mFactor)) + 1);
    }
}
