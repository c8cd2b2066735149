/*
 * Uses the same two-state float animation as the other base layouts, here for a FrameLayout, with
 * the selection state held in mIsAnimSelected. anim starts a run whenever the state changes,
 * whatever its animate argument. It records the new state and then either runs fully from one
 * endpoint to the other or, if a run is active, cancels it and continues from the current value
 * through animRevert. Every listener callback reports the recorded state rather than a direction
 * taken from the animator.
 */
package com.zenvivik.ui.widget.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseAnimFrameLayout extends FrameLayout implements IAnimView {

    private final ValueAnimator mValueAnimator = ValueAnimator.ofFloat();

    private AnimListener mAnimListener;

    private boolean mIsAnimSelected = false;

    public BaseAnimFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseAnimFrameLayout(@NonNull Context context,
                               @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAnimFrameLayout(@NonNull Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Called before any subclass field initialisers run, so interpolator() must not rely on
        // subclass fields.
        init(context);
    }

    public BaseAnimFrameLayout(@NonNull Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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
        // Both callbacks read the flag, which anim sets before cancel or start; because cancel()
        // also fires onAnimationEnd, a mid-run reversal reports an end and then a start, both with
        // the new state.
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                onAnimStart(isAnimSelected());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimEnd(isAnimSelected());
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
        // Repeated requests for the current state are ignored.
        if (isAnimSelected() == forward) {
            return;
        }
        // Recorded first so the start callback fired by start() reports the new state.
        setAnimSelected(forward);
        if (mValueAnimator.isStarted()) {
            mValueAnimator.cancel();
            // Reverses from where the run stopped: 0.7 heading to 1 becomes 0.7 to 0.
            animRevert(forward);
        } else {
            if (forward) {
                // With the default endpoints, selecting runs 0 to 1 and deselecting runs 1 to 0.
                mValueAnimator.setFloatValues(animStartValue(), animEndValue());
            } else {
                mValueAnimator.setFloatValues(animEndValue(), animStartValue());
            }
            mValueAnimator.start();
        }
    }

    @Override
    public void animRevert(boolean forward) {
        // After cancel() this holds the value the run stopped at; null means no run has produced a
        // value yet.
        final Object currentValue = mValueAnimator.getAnimatedValue();
        if (currentValue == null) {
            return;
        }
        final float current = (float) currentValue;
        if (forward) {
            mValueAnimator.setFloatValues(current, animEndValue());
        } else {
            mValueAnimator.setFloatValues(current, animStartValue());
        }
        // The full duration applies even when the distance is partial.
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
            mAnimListener.onAnimUpdate(isAnimSelected(), value);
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

    public boolean isAnimSelected() {
        return mIsAnimSelected;
    }

    public void setAnimSelected(boolean animSelected) {
        mIsAnimSelected = animSelected;
    }

    public void setAnimListener(AnimListener animListener) {
        mAnimListener = animListener;
    }

    //endregion
}
