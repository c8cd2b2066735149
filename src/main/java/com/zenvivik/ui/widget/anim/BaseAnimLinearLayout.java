/*
 * Provides a two-state float animation for a LinearLayoutCompat, with the direction kept in
 * mAnimForward and read back through isAnimForward by every callback. anim animates only when the
 * direction changes. forceAnim applies a direction unconditionally: with animate true it runs the
 * animation, and with animate false it cancels any run and reports start, the target endpoint and
 * end at once. A run interrupted mid-way continues from its current value through animRevert, and
 * listeners receive the recorded direction with each value.
 */
package com.zenvivik.ui.widget.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

public abstract class BaseAnimLinearLayout extends LinearLayoutCompat implements IAnimView {

    private final ValueAnimator mValueAnimator = ValueAnimator.ofFloat();

    private AnimListener mAnimListener;

    private boolean mAnimForward = false;

    public BaseAnimLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseAnimLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAnimLinearLayout(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before subclass field initialisers, so interpolator() and animDuration() must not
        // depend on subclass fields.
        init(context);
    }

    //region setup

    protected void init(@NonNull Context context) {
        mValueAnimator.setDuration(animDuration());
        mValueAnimator.setInterpolator(interpolator());
        mValueAnimator.addUpdateListener(animation -> {
            final Object value = animation.getAnimatedValue();
            if (value != null) {
                onAnimUpdate((float) value);
            }
        });
        // cancel() on a running animator triggers onAnimationEnd, so interrupting a run reports an
        // end and a fresh start, both with the direction already stored.
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                onAnimStart(isAnimForward());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimEnd(isAnimForward());
            }
        });
    }

    @NonNull
    protected abstract TimeInterpolator interpolator();

    //endregion

    //region animation

    @Override
    public void anim(boolean forward) {
        // anim(boolean, boolean) does not read animate, so this call still animates.
        anim(forward, false);
    }

    @Override
    public void anim(boolean forward, boolean animate) {
        // A request for the current direction is a no-op.
        if (isAnimForward() == forward) {
            return;
        }
        setAnimForward(forward);
        if (mValueAnimator.isStarted()) {
            mValueAnimator.cancel();
            animRevert(forward);
        } else {
            if (forward) {
                mValueAnimator.setFloatValues(animStartValue(), animEndValue());
            } else {
                mValueAnimator.setFloatValues(animEndValue(), animStartValue());
            }
            mValueAnimator.start();
        }
    }

    @Override
    public void forceAnim(boolean forward, boolean animate) {
        // Stored before any callback so every callback reports this direction, even when it equals
        // the previous one.
        setAnimForward(forward);
        if (animate) {
            if (mValueAnimator.isStarted()) {
                mValueAnimator.cancel();
                animRevert(forward);
            } else {
                if (forward) {
                    mValueAnimator.setFloatValues(animStartValue(), animEndValue());
                } else {
                    mValueAnimator.setFloatValues(animEndValue(), animStartValue());
                }
                mValueAnimator.start();
            }
        }else {
            // Stops any running animation first; its end callback fires with the new direction
            // before the immediate sequence begins.
            mValueAnimator.cancel();
            this.onAnimStart(forward);
            // Jumps straight to the target value, which is 1 when moving forward with the default
            // endpoints.
            this.onAnimUpdate(forward ? animEndValue() : animStartValue());
            this.onAnimEnd(forward);
        }
    }

    @Override
    public void animRevert(boolean forward) {
        // This is where the cancelled run stopped; it is null if no value has ever been produced.
        final Object currentValue = mValueAnimator.getAnimatedValue();
        if (currentValue == null) {
            return;
        }
        final float current = (float) currentValue;
        // Going back from a current value of 0.3 animates 0.3 to 0 over the full duration.
        if (forward) {
            mValueAnimator.setFloatValues(current, animEndValue());
        } else {
            mValueAnimator.setFloatValues(current, animStartValue());
        }
        mValueAnimator.start();
    }

    @Override
    public void onAnimStart(boolean forward) {
        if (mAnimListener != null) {
            mAnimListener.onAnimStart(forward);
        }
    }

    @Override
    public void onAnimUpdate(float value) {
        if (mAnimListener != null) {
            // The direction comes from the stored flag, not from the animator.
            mAnimListener.onAnimUpdate(isAnimForward(), value);
        }
    }

    @Override
    public void onAnimEnd(boolean forward) {
        if (mAnimListener != null) {
            mAnimListener.onAnimEnd(forward);
        }
    }

    //endregion

    //region getter and setter

    public boolean isAnimForward() {
        return mAnimForward;
    }

    public void setAnimForward(boolean animForward) {
        mAnimForward = animForward;
    }

    public void setAnimListener(AnimListener animListener) {
        mAnimListener = animListener;
    }

    //endregion
}
