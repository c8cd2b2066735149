/*
 * Two-option toggle whose thumb slides between a left and a right label, with the inherited
 * animSelected flag marking the right option. Taps call refreshState, which animates toward the
 * other side once the view is laid out. onAnimProgress moves the thumb by thumbOffset times
 * progress, and onAnimationFinished restyles the labels and reports the chosen side. Children are
 * added only after the first width is known, in a one-time pre-draw listener that then sets
 * laidOut and calls onReady.
 */
package com.zenvivik.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenvivik.common.R;
import com.zenvivik.common.widget.anim.BaseAnimConstraintLayout;
import com.zenvivik.common.widget.anim.preset.CubicBezierPreset;

import compat.ContextResources;
import res.FontLoader;

public class SwitchView extends BaseAnimConstraintLayout {

    /**
     * onReady comes once the children are added, or at once from setListener if that has already
     * happened; a selection callback follows each finished animation.
     */
    public interface SwitchListener {

        void onReady();

        void onLeftSelected();

        void onRightSelected();

    }

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void initAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initAnimator(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        // Text size falls back to common_switch_text_size; a thumb width of 0, the default, later
        // means half the view width.
        int textSize = typedArray.getDimensionPixelSize(R.styleable.SwitchView_switch_text_size, getResources().getDimensionPixelSize(R.dimen.common_switch_text_size));
        int thumbWidth = typedArray.getDimensionPixelSize(R.styleable.SwitchView_switch_thumb_width, 0);
        String leftText = typedArray.getString(R.styleable.SwitchView_switch_left_text);
        String rightText = typedArray.getString(R.styleable.SwitchView_switch_right_text);
        typedArray.recycle();

        setBackgroundResource(R.drawable.common_bg_switch);

        thumbView = new AppCompatTextView(context);
        thumbView.setTextAppearance(R.style.CommonSwitchText);
        thumbView.setBackgroundResource(R.drawable.common_bg_switch_thumb);
        // A thumb tap always toggles, whichever side is selected.
        thumbView.setOnClickListener(v -> {
            refreshState();
        });
        thumbView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        leftTextView = new AppCompatTextView(context);
        leftTextView.setTextAppearance(R.style.CommonSwitchText);
        leftTextView.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(leftText)) {
            leftTextView.setText(leftText);
        }
        // The left label acts only while the right side is selected, so tapping the already
        // selected left side does nothing.
        leftTextView.setOnClickListener(v -> {
            if (animSelected) {
                refreshState();
            }
        });
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        rightTextView = new AppCompatTextView(context);
        rightTextView.setTextAppearance(R.style.CommonSwitchText);
        rightTextView.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(rightText)) {
            rightTextView.setText(rightText);
        }
        // Mirror of the left label: it acts only while the left side is selected.
        rightTextView.setOnClickListener(v -> {
            if (!animSelected) {
                refreshState();
            }
        });
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                // Removed first so the setup runs once, even though adding children brings further
                // draws.
                getViewTreeObserver().removeOnPreDrawListener(this);
                viewWidth = getWidth();

                if (rightTextView == null || leftTextView == null) {
                    return false;
                }

                // For a 300 px view with no thumb width attribute, the thumb is 150 wide and
                // thumbOffset is 150. With a 120 px thumb the offset is 180, so the thumb always
                // travels to the end edge.
                final int width = thumbWidth > 0 ? thumbWidth : viewWidth / 2;
                thumbOffset = viewWidth - width;
                final LayoutParams thumbLp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
                thumbLp.startToStart = LayoutParams.PARENT_ID;
                // The thumb is added before the labels, so the labels draw on top of it.
                addView(thumbView, thumbLp);

                // Each label takes half the width, one anchored to each side, whatever the thumb
                // width.
                final int leftTextLeftMargin = viewWidth / 2;
                final LayoutParams leftTextLp = new LayoutParams(leftTextLeftMargin, LayoutParams.MATCH_PARENT);
                leftTextLp.startToStart = LayoutParams.PARENT_ID;
                addView(leftTextView, leftTextLp);

                final LayoutParams rightTextLp = new LayoutParams(leftTextLeftMargin, LayoutParams.MATCH_PARENT);
                rightTextLp.endToEnd = LayoutParams.PARENT_ID;
                addView(rightTextView, rightTextLp);
                // Set before onReady so that a listener calling refreshState from onReady is not
                // ignored.
                laidOut = true;
                if (listener != null) {
                    listener.onReady();
                }
                // Returning false cancels this draw pass; the newly added children appear on a
                // later pass.
                return false;
            }
        });
    }

    /**
     * Width captured at the first pre-draw; 0 until then.
     */
    public int viewWidth = 0;

    public int thumbOffset = 0;

    @Override
    public final PathInterpolator createInterpolator() {
        return CubicBezierPreset.getBezierInterpolator(CubicBezierPreset.CurveType.EASE_IN_OUT);
    }

    @Override
    public final long getDuration() {
        return 350;
    }

    @Override
    public final void onAnimProgress(float progress) {
        super.onAnimProgress(progress);
        // With thumbOffset 150, progress 0.5 shifts the thumb 75. Before layout thumbOffset is 0,
        // so the thumb stays put.
        if (thumbView != null) {
            thumbView.setTranslationX(thumbOffset * progress);
        }
    }

    @Override
    public final void onAnimationFinished(boolean selected) {
        super.onAnimationFinished(selected);
        // Branches on the inherited animSelected, not on the selected argument. True makes the
        // right label semi bold in the selected colour and reports onRightSelected; false does the
        // reverse and reports onLeftSelected.
        if (animSelected) {
            if (leftTextView != null) {
                leftTextView.setTypeface(FontLoader.getFont(leftTextView.getContext(), R.font.outfit_medium));
                leftTextView.setTextColor(ContextResources.ColorHelper.getColor(getContext(), R.color.common_switch_text_unselected));
            }
            if (rightTextView != null) {
                rightTextView.setTypeface(FontLoader.getFont(rightTextView.getContext(), R.font.outfit_semi_bold));
                rightTextView.setTextColor(ContextResources.ColorHelper.getColor(getContext(), R.color.common_switch_text_selected));
            }
            if (listener != null) {
                listener.onRightSelected();
            }
        } else {
            if (leftTextView != null) {
                leftTextView.setTypeface(FontLoader.getFont(leftTextView.getContext(), R.font.outfit_semi_bold));
                leftTextView.setTextColor(ContextResources.ColorHelper.getColor(getContext(), R.color.common_switch_text_selected));
            }
            if (rightTextView != null) {
                rightTextView.setTypeface(FontLoader.getFont(rightTextView.getContext(), R.font.outfit_medium));
                rightTextView.setTextColor(ContextResources.ColorHelper.getColor(getContext(), R.color.common_switch_text_unselected));
            }
            if (listener != null) {
                listener.onLeftSelected();
            }
        }
    }

    public final void refreshState() {
        // Animates toward the side not currently selected, but only once laidOut is set; taps
        // before that are ignored.
        if (animSelected) {
            if (laidOut && animSelected) {
                selectAnimated(false, true);
            }
        } else {
            if (laidOut && !animSelected) {
                selectAnimated(true, true);
            }
        }
    }

    public void setLeftText(String text) {
        // Null-guarded because the labels are created in initAnimator; text set here replaces any
        // attribute text.
        if (leftTextView != null) {
            leftTextView.setText(text);
        }
    }

    public void setRightText(String text) {
        if (rightTextView != null) {
            rightTextView.setText(text);
        }
    }

    public boolean laidOut = false;

    public void setListener(SwitchListener listener) {
        this.listener = listener;
        // If layout has already happened, the new listener gets onReady straight away, because the
        // pre-draw callback that normally sends it has already run and removed itself.
        if (laidOut && this.listener != null) {
            this.listener.onReady();
        }
    }

    public SwitchListener listener;

    public AppCompatTextView thumbView;
    public AppCompatTextView leftTextView;
    public AppCompatTextView rightTextView;

    public static final int DEFAULT_STATE = 0;
}
