/*
 * Shows a centered square QR image that spins while loading. One infinite, ease-in-out
 * ValueAnimator with a 1000 ms cycle drives the rotation as 360 degrees times its value. Its start
 * listener swaps to the loading image, and its end and cancel listeners swap back, cancel also
 * resetting rotation to zero. startLoading ignores calls while already loading, and stopLoading
 * and detaching from the window both cancel the animator.
 */
package com.zenvivik.vassistant.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenvivik.ui.widget.anim.preset.CubicBezierPreset;
import com.zenvivik.vassistant.R;

public class QRView extends FrameLayout {
    private static final float ANIM_START_VALUE = 0;
    private static final float ANIM_END_VALUE = 1;

    private final ValueAnimator mValueAnimator;
    private final AppCompatImageView mIvQR;

    public QRView(Context context) {
        this(context, null);
    }

    public QRView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created without values; anim sets the range before every start.
        mValueAnimator = ValueAnimator.ofFloat();

        mIvQR = new AppCompatImageView(context);
        mIvQR.setImageResource(R.drawable.ic_qr);

        int size = context.getResources().getDimensionPixelOffset(R.dimen.qr_view_side);
        LayoutParams layoutParams = new LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER;
        addView(mIvQR, layoutParams);

        mValueAnimator.setDuration(1000);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setInterpolator(CubicBezierPreset.getBezierInterpolator(CubicBezierPreset.CurveType.EASE_IN_OUT));
        mValueAnimator.addUpdateListener(animation -> {
            Object animatedValue = animation.getAnimatedValue();
            if (animatedValue != null) {
                onAnimUpdate((Float)animatedValue);
            }
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                onAnimStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimCancel();
            }
        });
    }

    public void startLoading() {
        if (isLoading()) return;
        anim(true);
    }

    public void stopLoading() {
        mValueAnimator.cancel();
    }

    /**
     * With forceAnim false the animator is bypassed and the three hooks run at once, leaving the
     * final state: normal image at 360 degrees.
     */
    protected void anim(boolean forceAnim) {
        if (forceAnim) {
            if (mValueAnimator.isStarted()) {
                mValueAnimator.cancel();
                Object animatedValue = mValueAnimator.getAnimatedValue();
                if (animatedValue == null) return;
                float value = (Float)animatedValue;
                // Resumes from the value reached instead of restarting; cancelled at 0.4, it runs
                // 0.4 to 1, and infinite repeats reuse that range, rotating 144 to 360 degrees
                // each cycle.
                mValueAnimator.setFloatValues(value, ANIM_END_VALUE);
                mValueAnimator.start();
                return;
            }
            mValueAnimator.setFloatValues(ANIM_START_VALUE, ANIM_END_VALUE);
            mValueAnimator.start();
            return;
        }
        onAnimStart();
        onAnimUpdate(ANIM_END_VALUE);
        onAnimEnd();
    }

    protected void onAnimStart() {
        mIvQR.setImageResource(R.drawable.ic_qr_loading);
    }

    protected void onAnimUpdate(float value) {
        mIvQR.setRotation(360 * value);
    }

    protected void onAnimEnd() {
        mIvQR.setImageResource(R.drawable.ic_qr);
    }

    protected void onAnimCancel() {
        mIvQR.setRotation(0);
        onAnimEnd();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mValueAnimator.cancel();
    }

    public boolean isLoading() {
        // isStarted also covers a start delay, before isRunning turns true.
        return mValueAnimator.isStarted() || mValueAnimator.isRunning();
    }
}
