/*
 * Holds one fixed set of motion parameters and applies it to either a physics spring animation or
 * a duration-based animator. The spring path sets stiffness, damping ratio and start velocity on
 * the animation's spring force. The property path installs a SpringInterpolator with the shared
 * factor and a fixed duration.
 */
package com.zenvivik.ui.widget.anim.preset;

import android.animation.Animator;
import android.annotation.SuppressLint;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

public final class CurvePower6 {

    // ******************************* Spring Animation ************************
    /** 弹簧动画的阻尼比 */
    @FloatRange(from = 0, fromInclusive = true)
    public static final float SPRING_ANIMATION_DAMPING_RATIO = 0.824f;

    /** 弹簧动画的刚度 */
    @FloatRange(from = 0, fromInclusive = false)
    public static final float SPRING_ANIMATION_STIFFNESS = 342.1f;

    /** 弹簧动画的初始速度 */
    @FloatRange(from = 0, fromInclusive = true)
    public static final float SPRING_ANIMATION_START_VELOCITY = 0f;


    // ******************************* Property Animation *********************

    /** 属性动画的插值器因子 */
    @FloatRange(from = 0, fromInclusive = false)
    public static final float PROPERTY_ANIMATION_INTERPOLATOR_FACTOR = 2.301f;

    /** 属性动画的动画持续时间 */
    @SuppressLint("SupportAnnotationUsage")
    @IntRange(from = 0)
    public static final long PROPERTY_ANIMATION_DURATION = 477L;

    /**
     * Throws so the class is used only through its constants and static methods.
     */
    private CurvePower6() {
        throw new RuntimeException("please don't attempt to instantiate me!");
    }

    /**
     * 弹簧动画预设
     *
     * @param springAnimation 弹簧动画
     */
    public static void presetSpringAnimationParams(SpringAnimation springAnimation) {
        // A newly created SpringForce has no final position, so the caller must still set one
        // before starting the animation.
        if (springAnimation.getSpring() == null) {
            springAnimation.setSpring(new SpringForce());
        }
        springAnimation.getSpring().setStiffness(SPRING_ANIMATION_STIFFNESS);
        springAnimation.getSpring().setDampingRatio(SPRING_ANIMATION_DAMPING_RATIO);
        springAnimation.setStartVelocity(SPRING_ANIMATION_START_VELOCITY);
    }

    /**
     * 属性动画预设
     *
     * @param valueAnimator 属性动画
     */
    public static void presetPropertyAnimationParams(Animator valueAnimator) {
        // A new interpolator is built on each call; with factor 2.301 the sine term spans less
        // than half a period over inputs 0 to 1, so the curve rises from about 0 with at most a
        // tiny overshoot.
        valueAnimator.setInterpolator(new SpringInterpolator(CurvePower6.PROPERTY_ANIMATION_INTERPOLATOR_FACTOR));
        valueAnimator.setDuration(CurvePower6.PROPERTY_ANIMATION_DURATION);
    }
}
