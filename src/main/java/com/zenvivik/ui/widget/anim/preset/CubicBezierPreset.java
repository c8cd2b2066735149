/*
 * Maps each CurveType to a cubic Bézier easing curve: getBezierInterpolator uses the constant's
 * ordinal as a row index into a fixed table of four control values and builds a path interpolator
 * from that row. The table and the enum are tied only by position, so inserting, removing or
 * reordering entries in either one shifts every curve after that point.
 */
package com.zenvivik.ui.widget.anim.preset;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public final class CubicBezierPreset {

    // 预设动画曲线，顺序与 CurveType 一一对应
    private final static float[][] PARAMS_PRESET = {
            {0.34f, 0.69f, 0.1f, 1},
            {0.3f, 1.3f, 0.3f, 1},
            {0.25f, 0.1f, 0.25f, 1},
            {0.42f, 0, 1, 1},
            {0, 0, 0.58f, 1},
            {0.42f, 0, 0.58f, 1},
            {0.47f, 0, 0.745f, 0.715f},
            {0.39f, 0.575f, 0.565f, 1},
            {0.445f, 0.05f, 0.55f, 0.95f},
            {0.26f, 0, 0.6f, 0.2f},
            {0.4f, 0.8f, 0.74f, 1},
            { 0.48f, 0.04f, 0.52f, 0.96f },
            { 0.4f, 0, 0.68f, 0.06f },
            { 0.32f, 0.94f, 0.6f, 1 },
            { 0.66f, 0, 0.34f, 1 },
            { 0.52f, 0, 0.74f, 0 },
            { 0.26f, 1, 0.48f, 1 },
            { 0.76f, 0, 0.24f, 1 },
            { 0.64f, 0, 0.78f, 0 },
            { 0.22f, 1, 0.36f, 1 },
            { 0.84f, 0, 0.16f, 1 },
            { 0.66f, 0, 0.86f, 0 },
            { 0.14f, 1, 0.34f, 1 },
            { 0.9f, 0, 0.1f, 1 },
            { 0.4f, 0, 0.6f, 1 }
    };

    /**
     * Throws so the class can only be used through its static method.
     */
    private CubicBezierPreset() {
        throw new RuntimeException("please do't attempt to instantiate me!");
    }

    public static Interpolator getBezierInterpolator(CurveType curveType) {
        // There are 25 rows and 25 enum constants, so every constant has a row; a null curveType
        // throws NullPointerException here.
        float[] params = PARAMS_PRESET[curveType.ordinal()];
        return PathInterpolatorCompat.create(params[0], params[1], params[2], params[3]);
    }

    public enum CurveType {
        /** 三次贝塞尔预设 - 标准 */
        STANDARD,

        /** 三次贝塞尔预设 - 带弹出效果 */
        OVERSHOOT,

        /** 三次贝塞尔预设 - EASE */
        EASE,

        /** 三次贝塞尔预设 - EASE IN */
        EASE_IN,

        /** 三次贝塞尔预设 - EASE OUT */
        EASE_OUT,

        /** 三次贝塞尔预设 - EASE IN OUT */
        EASE_IN_OUT,

        SINE_IN,

        SINE_OUT,

        SINE_IN_OUT,

        /** 2次方的加速变速度 */
        QUAD_IN,

        QUAD_OUT,

        QUAD_IN_OUT,

        /** 3次方的加速曲线。 */
        CUBIC_IN,

        CUBIC_OUT,

        /** 3次方的上下运动曲线。 */
        CUBIC_IN_OUT,

        /** 4次方的加速变速度 */
        QUART_IN,

        /** 4次方的减速变速度 */
        QUART_OUT,

        QUART_IN_OUT,

        /** 5次方的加速变速度 */
        QUINT_IN,

        /** 5次方的减速变速度 */
        QUINT_OUT,

        QUINT_IN_OUT,

        /** 基于指数函数的加速变速度。 */
        EXPO_IN,

        EXPO_OUT,

        EXPO_IN_OUT,

        SHARP,
    }
}
