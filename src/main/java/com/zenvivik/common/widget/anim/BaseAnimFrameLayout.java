/*
 * Base for frame layouts that animate between an unselected and a selected state. The constructor
 * calls the abstract createInterpolator while the subclass is still being built, so an override
 * must not rely on the subclass's own fields. setAnimSelected starts the 180 ms float animator
 * only when the state actually changes, and its frames and lifecycle events go to a
 * ViewUpdateListener and a FrameAnimListener given this view.
 */
package com.zenvivik.common.widget.anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import listener.ViewUpdateListener;

import anim.AnimListener;
import anim.AnimSelectable;
import anim.FrameAnimListener;

public abstract class BaseAnimFrameLayout extends FrameLayout implements AnimSelectable {

    public static final int DEFAULT_FLAG = 0;

    /** 选中状态 */
    public boolean animSelected;

    public final ValueAnimator valueAnimator = ValueAnimator.ofFloat();

    public BaseAnimFrameLayout(Context context) {
        this(context, null);
    }

    public BaseAnimFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_FLAG);
    }

    public BaseAnimFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        animSelected = false;
        valueAnimator.setDuration(180);
        valueAnimator.setInterpolator(createInterpolator());
        valueAnimator.addUpdateListener(new ViewUpdateListener(1, this));
        valueAnimator.addListener(new FrameAnimListener(this));
    }

    public abstract PathInterpolator createInterpolator();

    /**
     * @param selected whether this view is selected
     * @see #animSelected
     */
    @Override
    public void setAnimSelected(boolean selected) {
        final boolean changed = animSelected != selected;
        this.animSelected = selected;
        // A change runs the animator towards the new state.
        if (changed) {
            // Selecting runs 0 to 1 and deselecting runs 1 to 0, always from the far endpoint
            // rather than from a running animation's current value.
            valueAnimator.setFloatValues(selected ? 0f : 1f, selected ? 1f : 0f);
            valueAnimator.start();
        }
    }

    @Override
    public void setAnimListener(AnimListener l) {
    }
}
