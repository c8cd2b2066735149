/*
 * Draws a ring of rounded line segments around the view's center, each at its own alpha, as a busy
 * indicator. XML attributes reach the public setters in the constructor, and setSegmentCount keeps
 * segmentAngle and the animator's integer range matched to the count. A looping linear animator is
 * started after inflation and on attach, paused while hidden and cancelled on detach, and reports
 * its frames to a ViewUpdateListener built with this view, while onDraw mixes phase with each
 * segment's index to pick that segment's alpha.
 */
package com.zenvivik.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.zenvivik.common.R;

import listener.ViewUpdateListener;

public class UIActivityIndicatorView extends View {

    public static final int DEFAULT_OFFSET = 0;

    /** 当前相位 */
    public int phase = 1;

    /** 驱动相位变化的动画 */
    public final ValueAnimator animator = ValueAnimator.ofInt();

    public final Paint paint = new Paint();

    public float centerX;

    public float centerY;

    /** 段数 */
    public int segmentCount;

    /** 段长 */
    public float segmentHeight;

    /** 每段旋转角度 */
    public float segmentAngle;

    public UIActivityIndicatorView(Context context) {
        this(context, null);
    }

    public UIActivityIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_OFFSET);
    }

    public UIActivityIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        // The dimension defaults below are raw pixels, since getDimension returns its fallback
        // unchanged when the attribute is absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UIActivityIndicatorView);

        setSegmentColor(typedArray.getColor(R.styleable.UIActivityIndicatorView_segmentColor, Color.GRAY));
        setSegmentWidth(typedArray.getDimension(R.styleable.UIActivityIndicatorView_segmentWidth, 10));
        setSegmentHeight(typedArray.getDimension(R.styleable.UIActivityIndicatorView_segmentHeight, 20));
        setSegmentCount(typedArray.getInteger(R.styleable.UIActivityIndicatorView_segmentCount, 10));
        setDuration(typedArray.getInteger(R.styleable.UIActivityIndicatorView_duration, 1000));

        typedArray.recycle();

        // Looping, easing and the redraw listener are set up here, so a view created in code
        // turns too.
        animator.setInterpolator(new LinearInterpolator());
        // With INFINITE and RESTART the integer values run from segmentCount down to 1 and then
        // jump back to segmentCount.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ViewUpdateListener(0, this));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        animator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling stops the endless animator once the view leaves the window;
        // onAttachedToWindow starts it again if the view is added back.
        animator.cancel();
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Each pass draws one segment pointing up from the center and then rotates the canvas by
        // segmentAngle about it, so after segmentCount passes the turns add up to 360 degrees.
        for (int i = 0; i < segmentCount; i++) {
            // With 10 segments and phase 1, i = 0 gives 2 * 255 / 10 = 51, i = 8 gives 0 because
            // 10 % 10 is 0, and i = 9 gives 25.
            paint.setAlpha((i + 1 + phase) % segmentCount * 255 / segmentCount);

            // With segmentHeight 20 the line runs from centerY - 26 to centerY - 40, leaving an
            // empty hub of radius 26 in the middle.
            canvas.drawLine(centerX, centerY - segmentHeight * 1.3f,
                            centerX, centerY - segmentHeight * 2f, paint);

            canvas.rotate(segmentAngle, centerX, centerY);
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        animator.start();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Half of each spec size, so a 200 px width spec gives centerX 100.
        centerX = MeasureSpec.getSize(widthMeasureSpec) / 2f;
        centerY = MeasureSpec.getSize(heightMeasureSpec) / 2f;
    }

    @Override
    public final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            animator.resume();
        } else {
            animator.pause();
        }
    }

    public void setDuration(int duration) {
        // A zero or negative duration falls back to 1000 ms, so setDuration(0) runs one cycle per
        // second.
        if (duration <= 0) duration = 1000;
        animator.setDuration(duration);
    }

    public void setSegmentColor(int segmentColor) {
        paint.setColor(segmentColor);
    }

    /**
     * 设置指示器分段数，最低一段
     *
     * @param segmentCount 分段数量
     */
    public void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;

        // Keeping at least one segment keeps the division below and the modulo in onDraw away from
        // zero; 12 segments, for example, sit 30 degrees apart.
        if (this.segmentCount < 1) {
            this.segmentCount = 1;
        }

        this.segmentAngle = 360f / this.segmentCount;
        animator.setIntValues(this.segmentCount, 1);
    }

    public void setSegmentHeight(float segmentHeight) {
        this.segmentHeight = segmentHeight;
    }

    public void setSegmentWidth(float segmentWidth) {
        paint.setStrokeWidth(segmentWidth);
    }

}
