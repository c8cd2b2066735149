/*
 * Draws a horizontal pill-shaped bar: a rounded background, a base-coloured fill covering the
 * progress fraction of the width, and a left-to-right gradient drawn over that fill. The size,
 * known only once onSizeChanged has run, drives both the corner radius and a cached background
 * bitmap. That bitmap is rebuilt lazily on the next draw after the size or background colour
 * changes, and is freed when the view is detached. Progress and maximum are plain integers with no
 * animation.
 */
package com.ixnoria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

public class VProgressBar extends View {

    // Properties
    private int mProgress;
    private int mMaxProgress;
    private int mProgressEndColor;
    private int mProgressStartColor;
    /**
     * Half the view height, so each end of the bar is a full semicircle.
     */
    private float mProgressRadius;

    /**
     * Reused on every draw so the fill rectangle is not reallocated each frame.
     */
    private final RectF mProgressRect = new RectF();

    // Resources
    private Bitmap mBackgroundCache = null;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Size
    private int mWidth, mHeight;


    public VProgressBar(@NonNull Context context) {
        this(context, null);
    }

    public VProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VProgressBar, defStyleAttr, R.style.VProgressBar);
        try {
            // The maximum must be set first, otherwise the progress is clamped to 0
            setMaxProgress(a.getInt(R.styleable.VProgressBar_maxProgress, 100));
            setProgress(a.getInt(R.styleable.VProgressBar_progress, 0));
            setBackgroundColor(a.getColor(R.styleable.VProgressBar_backgroundColor, ContextCompat.getColor(context, R.color.progress_background)));
            setProgressBaseColor(a.getColor(R.styleable.VProgressBar_progressBaseColor, ContextCompat.getColor(context, R.color.progress_base)));
            setProgressStartColor(a.getColor(R.styleable.VProgressBar_progressStartColor, ContextCompat.getColor(context, R.color.progress_start)));
            setProgressEndColor(a.getColor(R.styleable.VProgressBar_progressEndColor, ContextCompat.getColor(context, R.color.progress_end)));
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initSize(w, h);
    }

    private void initSize(int width, int height) {
        // A zero or negative size keeps the previous dimensions, and onDraw then draws nothing
        // until a positive size arrives.
        if (width <= 0 || height <= 0) {
            return;
        }
        mWidth = width;
        mHeight = height;
        mProgressRadius = height / 2f;
        recycleBackgroundCache();
    }

    public void setProgress(int progress) {
        // Only the upper bound is clamped; a negative value is stored as is and simply draws no
        // fill, because its width works out to zero or less.
        mProgress = Math.min(mMaxProgress, progress);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Keeping the maximum at least 1 stops onDraw from dividing by zero.
        mMaxProgress = Math.max(1, maxProgress);
        // Lowering the maximum pulls the current progress down with it, e.g. progress 80 with a
        // new maximum of 50 becomes 50.
        if (mProgress > mMaxProgress) {
            mProgress = mMaxProgress;
        }
        invalidate();
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        recycleBackgroundCache();
        invalidate();
    }

    public void setProgressBaseColor(int color) {
        // The start, end and base colours are only stored here and are read on the next onDraw.
        mProgressBasePaint.setColor(color);
    }

    public void setProgressStartColor(int color) {
        mProgressStartColor = color;
    }

    public void setProgressEndColor(int color) {
        mProgressEndColor = color;
    }

    private void drawCachedBackground(Canvas canvas) {
        if (mWidth > 0 && mHeight > 0) {
            if (mBackgroundCache == null) {
                // Built at the current view size and reused on every frame until
                // recycleBackgroundCache clears it.
                mBackgroundCache = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                Canvas cacheCanvas = new Canvas(mBackgroundCache);
                RectF bgRect = new RectF(0, 0, mWidth, mHeight);
                cacheCanvas.drawRoundRect(bgRect, mProgressRadius, mProgressRadius, mBackgroundPaint);
            }

            canvas.drawBitmap(mBackgroundCache, 0, 0, null);
        }
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }

        // Draw background
        drawCachedBackground(canvas);

        // Draw progress
        float ratio = (mProgress * 1.f) / mMaxProgress;
        float progressWidth = mWidth * ratio;
        if (progressWidth <= 0) {
            return;
        }

        mProgressRect.set(0, 0, progressWidth, mHeight);
        canvas.drawRoundRect(mProgressRect, mProgressRadius, mProgressRadius, mProgressBasePaint);

        // The gradient runs across the filled width rather than the whole view, so the full
        // start-to-end colour range always appears, however short the fill is.
        Shader shader = new LinearGradient(0, 0, progressWidth, 0, mProgressStartColor, mProgressEndColor, Shader.TileMode.CLAMP);
        mProgressPaint.setShader(shader);
        canvas.drawRoundRect(mProgressRect, mProgressRadius, mProgressRadius,  mProgressPaint);
    }

    private void recycleBackgroundCache() {
        if (mBackgroundCache != null) {
            if (!mBackgroundCache.isRecycled()) {
                mBackgroundCache.recycle();
            }
            // Clearing the reference makes drawCachedBackground build a fresh bitmap on the next
            // draw.
            mBackgroundCache = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBackgroundCache();
    }
}
