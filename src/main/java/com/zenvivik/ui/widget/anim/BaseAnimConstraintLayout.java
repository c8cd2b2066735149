/*
 * Drives one float ValueAnimator between animStartValue() and animEndValue() to switch a
 * ConstraintLayout between two states, and passes the start, each frame's value and the end to an
 * optional AnimListener. The direction flag set through setAnimForward is the shared state. anim
 * skips requests that match it, forceAnim records it before starting, and the animator's listeners
 * read it back through isAnimSelected. A request that arrives mid-run cancels the run and
 * continues from the current value, not from an endpoint. Subclasses supply the interpolator and
 * may override the duration and endpoints.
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
import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseAnimConstraintLayout extends ConstraintLayout implements IAnimView {

    /**
     * Created without values; the range is set just before each start.
     */
    private final ValueAnimator mValueAnimator = ValueAnimator.ofFloat();

    private AnimListener mAnimListener;

    private boolean mAnimForward = false;

    private boolean mAnimEnable = false;

    public BaseAnimConstraintLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseAnimConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAnimConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public BaseAnimConstraintLayout(@NonNull Context context,
                                    @Nullable AttributeSet attrs,
                                    int defStyleAttr,
                                    int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    //region setup

    protected void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Runs from this class's constructor, before any subclass field initialisers, so
        // interpolator() and animDuration() must not rely on subclass fields.
        mValueAnimator.setDuration(animDuration());
        mValueAnimator.setInterpolator(interpolator());
        // Values from the float animator arrive as boxed Floats; the null guard skips frames that
        // have no value.
        mValueAnimator.addUpdateListener(animation -> {
            final Object value = animation.getAnimatedValue();
            if (value != null) {
                onAnimUpdate((float) value);
            }
        });
        // cancel() on a running animator also fires onAnimationEnd, so a mid-run reversal reports
        // an end for the old run and then a start for the new one, both with the new direction
        // because the flag is already updated.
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
        // Defaults to an animated transition.
        anim(forward, true);
    }

    @Override
    public void anim(boolean forward, boolean animate) {
        // Requests that match the recorded direction are ignored, so repeated calls neither
        // restart nor re-notify; forceAnim replays regardless.
        if (isAnimSelected() == forward) {
            return;
        }
        forceAnim(forward, animate);
    }

    @Override
    public void forceAnim(boolean forward, boolean animate) {
        // Set before start() so the start and end callbacks, which read isAnimSelected(), report
        // the new direction.
        setAnimForward(forward);
        if (animate) {
            // Mid-run, cancel and continue from the current value: at 0.4 going back it runs 0.4
            // to 0 rather than jumping to an endpoint first.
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
            // Without animation, listeners get the same start, single update at the target
            // endpoint and end sequence, all synchronously.
            this.onAnimStart(forward);
            this.onAnimUpdate(forward ? animEndValue() : animStartValue());
            this.onAnimEnd(forward);
        }
    }

    @Override
    public void animRevert(boolean forward) {
        // After cancel() this is the value the run stopped at.
        final Object currentValue = mValueAnimator.getAnimatedValue();
        // There is nothing to reverse from if the animator has never produced a value.
        if (currentValue == null) {
            return;
        }
        final float current = (float) currentValue;
        if (forward) {
            mValueAnimator.setFloatValues(current, animEndValue());
        } else {
            mValueAnimator.setFloatValues(current, animStartValue());
        }
        // The duration is unchanged, so a partial reversal covers less distance in the same time.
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
            // The per-frame direction comes from the flag, not from the animator, so it matches
            // the latest request.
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

    public boolean isAnimSelected() {
        return mAnimForward;
    }

    public void setAnimForward(boolean animForward) {
        mAnimForward = animForward;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If a run is active, cancelling here still fires the end callback to the listener.
        mValueAnimator.cancel();
    }

    public void setAnimListener(AnimListener animListener) {
        mAnimListener = animListener;
    }

    /**
     * A zero duration makes started runs finish on their first frame; enabling restores
     * animDuration().
     */
    public void enableAnim(boolean enable) {
        mAnimEnable = enable;
        mValueAnimator.setDuration(mAnimEnable ? animDuration() : 0);
    }
}
