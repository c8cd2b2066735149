package com.zenvivik.common.widget.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import anim.AnimListener;
import anim.AnimSelectable;
import anim.ConstraintUpdateListener;

/**
 * Animates a progress between 0 (not selected) and 1 (selected) with the built-in animator.
 * Subclasses provide the interpolator and react in onAnimProgress and onAnimationFinished.
 */
public abstract class BaseAnimConstraintLayout extends ConstraintLayout implements AnimSelectable {

    public static final int DEFAULT_FLAG = 0;

    public final ValueAnimator animator = ValueAnimator.ofFloat();

    /** 选中状态 */
    public boolean animSelected = false;

    private boolean restarting = false;

    public BaseAnimConstraintLayout(Context context) {
        this(context, null);
    }

    public BaseAnimConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_FLAG);
    }

    public BaseAnimConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs inside the superclass constructor, so createInterpolator and getAnimDuration
        // are called before subclass fields are assigned.
        initAnimator(context, attrs, defStyleAttr);
    }

    public abstract PathInterpolator createInterpolator();

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling also ends the animator, so onAnimationFinished is called with the current
        // animSelected.
        animator.cancel();
    }

    /**
     * Sets the selection state and moves the progress towards it, either animated from the
     * current progress or applied at once.
     *
     * @param selected whether this view is selected
     * @param animated whether this view should be animated between different
     *                 selection states
     */
    public final void selectAnimated(boolean selected, boolean animated) {
        // The state is stored first; the cancel below for a running animation does not report
        // it as finished.
        setAnimSelected(selected);
        if (animated) {
            // When idle, run the full range towards the requested state.
            if (!animator.isStarted()) {
                if (selected) {
                    animator.setFloatValues(0f, 1f);
                } else {
                    animator.setFloatValues(1f, 0f);
                }
                animator.start();
            } else {
                // When a run is in progress, continue from its current value so a reversal does
                // not jump. For example, at 0.4 a deselect runs 0.4 to 0.
                restarting = true;
                animator.cancel();
                restarting = false;

                final Object object = animator.getAnimatedValue();
                // Without a current value the animator stays cancelled and does not start again.
                if (object != null) {
                    float animateProgress = (float) object;
                    if (selected) {
                        animator.setFloatValues(animateProgress, 1f);
                    } else {
                        animator.setFloatValues(animateProgress, 0f);
                    }
                    animator.start();
                }
            }
        } else {
            // Apply the end state at once; the progress callback comes before the finished
            // callback.
            onAnimProgress(selected ? 1f : 0f);
            onAnimationFinished(selected);
        }
    }

    /**
     * @param selected whether this view is selected
     * @see #animSelected
     */
    @Override
    public void setAnimSelected(boolean selected) {
        this.animSelected = selected;
    }

    /**
     * Sets up the built-in animator with the duration and interpolator of this view.
     */
    public void initAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        animator.setDuration(getAnimDuration());
        animator.setInterpolator(createInterpolator());
        animator.addUpdateListener(new ConstraintUpdateListener(0, this));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reports animSelected as it is when the run ends, not the direction that was
                // animated.
                if (!restarting) {
                    onAnimationFinished(animSelected);
                }
            }
        });
    }

    /**
     * Called with the animation progress, from 0 (not selected) to 1 (selected).
     */
    public void onAnimProgress(float value) {

    }

    /**
     * Called when the view has reached the given selection state.
     */
    public void onAnimationFinished(boolean selected) {

    }

    @Override
    public void setAnimListener(AnimListener l) {
    }
}
