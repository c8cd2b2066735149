/*
 * Draws a spinner of radial line segments around the view's center, and sets each segment's alpha
 * by its position relative to a moving index. An infinite linear ValueAnimator steps that index
 * from the segment count down to 1 and redraws on each step. The view starts, cancels, pauses and
 * resumes the animator as it is inflated, attached, detached or changes visibility. Color, stroke
 * width, segment height, count and duration come from XML attributes through the public setters.
 */
package com.zenvivik.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.zenvivik.ui.R;

/**
 * 自定义可调整颜色,高度,宽度,动画间隔与滚动时间的活动指示器
 */
public class UIActivityIndicatorView extends View {

    private static final int MIN_SEGMENT_COUNT = 1;
    private static final int DEFAULT_SEGMENT_COUNT = 10;
    private static final int DEFAULT_DURATION = 1000;
    private int mSegmentCount;
    /**
     * The animator's current value; onDraw uses it to rotate the alpha pattern.
     */
    private int mSegmentIndex = 1;
    private float mCenterX, mCenterY;
    private float mSegmentHeight;
    private float mSegmentDegrees;
    private final Paint mPaint;
    /**
     * Created with no values; setSegmentCount supplies them, and the constructor calls it before
     * anything can start the animator.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofInt();

    public UIActivityIndicatorView(Context context) {
        this(context, null);
    }

    public UIActivityIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIActivityIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UIActivityIndicatorView);
        int segmentColor = ta.getColor(R.styleable.UIActivityIndicatorView_segmentColor, Color.GRAY);
        float segmentWidth = ta.getDimension(R.styleable.UIActivityIndicatorView_segmentWidth, 10f);
        float segmentHeight = ta.getDimension(R.styleable.UIActivityIndicatorView_segmentHeight, 20f);
        int segmentCount = ta.getInteger(R.styleable.UIActivityIndicatorView_segmentCount, DEFAULT_SEGMENT_COUNT);
        int duration = ta.getInteger(R.styleable.UIActivityIndicatorView_duration, DEFAULT_DURATION);
        setSegmentColor(segmentColor);
        setSegmentWidth(segmentWidth);
        setSegmentHeight(segmentHeight);
        setSegmentCount(segmentCount);
        setDuration(duration);
        ta.recycle();
        // Set up here, not on inflation, so a view created in code spins too.
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSegmentIndex = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAnimator.cancel();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            mAnimator.resume();
        } else {
            mAnimator.pause();
        }
    }

    /**
     * 滚动单元间隔数
     *
     * @param count 间隔数
     */
    public void setSegmentCount(int count) {
        mSegmentCount = count;
        // Counts below 1 are raised to 1, which keeps the divisions here and in onDraw from
        // dividing by zero.
        if (count < MIN_SEGMENT_COUNT) {
            mSegmentCount = MIN_SEGMENT_COUNT;
        }
        mSegmentDegrees = 360f / mSegmentCount;
        // Running from the count down to 1 moves the bright end of the pattern one segment
        // clockwise per step; see onDraw.
        mAnimator.setIntValues(mSegmentCount, MIN_SEGMENT_COUNT);
    }

    /**
     * 设置动画一周持续时间
     *
     * @param duration 时间(ms)
     */
    public void setDuration(int duration) {
        // A zero or negative duration falls back to 1000 ms.
        duration = duration <= 0 ? DEFAULT_DURATION : duration;
        mAnimator.setDuration(duration);
    }

    /**
     * 设置滚动单元的高度
     *
     * @param height 高度
     */
    public void setSegmentHeight(float height) {
        // Sets where the segments sit, not their thickness: onDraw draws each one from 1.3 to 2
        // times this distance from the center.
        mSegmentHeight = height;
    }

    /**
     * 设置滚动单元的宽度
     *
     * @param width 宽度
     */
    public void setSegmentWidth(float width) {
        // The stroke width is the segment thickness; the round cap adds half of it at each end.
        mPaint.setStrokeWidth(width);
    }

    /**
     * 设置滚动单元颜色
     *
     * @param color 颜色
     */
    public void setSegmentColor(@ColorInt int color) {
        mPaint.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mCenterX = MeasureSpec.getSize(widthMeasureSpec) / 2f;
        mCenterY = MeasureSpec.getSize(heightMeasureSpec) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mSegmentCount; i++) {
            // Example with 10 segments and index 10: i 0 gets index 1 and alpha 25, i 8 gets index
            // 9 and alpha 229, and i 9 wraps to index 0 and alpha 0. Brightness therefore rises
            // clockwise to a head that is followed by a blank segment.
            final int index = (mSegmentIndex + i + 1) % mSegmentCount;
            // 根据index设置alpha
            mPaint.setAlpha(255 * index / mSegmentCount);
            // With a height of 20, the line runs from 26 to 40 px above the center before
            // rotation.
            canvas.drawLine(mCenterX, mCenterY - 1.3f * mSegmentHeight, mCenterX, mCenterY - 2 * mSegmentHeight, mPaint);
            // The rotations add up to a full turn over the loop, so each segment lands one step
            // clockwise of the last.
            canvas.rotate(mSegmentDegrees, mCenterX, mCenterY);
        }
    }
}
