/*
 * Holds cubic Bézier easing curves as rows of four floats, x1, y1, x2, y2: the inner control
 * points of a curve from (0,0) to (1,1), in the form that PathInterpolator's four-float
 * constructor accepts. The 25 CurveType constants and the 25 rows are matched only by position.
 */
package com.zenvivik.common.widget.anim.preset;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class CubicBezierPreset {

    // Adding, removing or reordering a constant without the same change to presets shifts every
    // later curve. The y values may leave 0..1; OVERSHOOT's y1 of 1.30 carries the value past its
    // target before it settles.
    public enum CurveType {
        STANDARD, OVERSHOOT, EASE, EASE_IN, EASE_OUT, EASE_IN_OUT,
        SINE_IN, SINE_OUT, SINE_IN_OUT, QUAD_IN, QUAD_OUT, QUAD_IN_OUT,
        CUBIC_IN, CUBIC_OUT, CUBIC_IN_OUT, QUART_IN, QUART_OUT, QUART_IN_OUT,
        QUINT_IN, QUINT_OUT, QUINT_IN_OUT, EXPO_IN, EXPO_OUT, EXPO_IN_OUT, SHARP }

    /** Control points (x1, y1, x2, y2), one row per {@link CurveType} in ordinal order. */
    public static final float[][] presets = {
            {0.34f, 0.69f, 0.10f, 1.00f},
            {0.30f, 1.30f, 0.30f, 1.00f},
            {0.25f, 0.10f, 0.25f, 1.00f},
            {0.42f, 0.00f, 1.00f, 1.00f},
            {0.00f, 0.00f, 0.58f, 1.00f},
            {0.42f, 0.00f, 0.58f, 1.00f},
            {0.47f, 0.00f, 0.745f, 0.715f},
            {0.39f, 0.575f, 0.565f, 1.00f},
            {0.445f, 0.05f, 0.55f, 0.95f},
            {0.26f, 0.00f, 0.60f, 0.20f},
            {0.40f, 0.80f, 0.74f, 1.00f},
            {0.48f, 0.04f, 0.52f, 0.96f},
            {0.40f, 0.00f, 0.68f, 0.06f},
            {0.32f, 0.94f, 0.60f, 1.00f},
            {0.66f, 0.00f, 0.34f, 1.00f},
            {0.52f, 0.00f, 0.74f, 0.00f},
            {0.26f, 1.00f, 0.48f, 1.00f},
            {0.76f, 0.00f, 0.24f, 1.00f},
            {0.64f, 0.00f, 0.78f, 0.00f},
            {0.22f, 1.00f, 0.36f, 1.00f},
            {0.84f, 0.00f, 0.16f, 1.00f},
            {0.66f, 0.00f, 0.86f, 0.00f},
            {0.14f, 1.00f, 0.34f, 1.00f},
            {0.90f, 0.00f, 0.10f, 1.00f},
            {0.40f, 0.00f, 0.60f, 1.00f}
    };

}
