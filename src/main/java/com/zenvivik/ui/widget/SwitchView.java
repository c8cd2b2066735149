/*
 * A two-label switch: a left text and a right text sit on top of a thumb view that slides between
 * the two halves on each toggle. Setup reads the text size, thumb width and both texts from
 * attributes. It then waits for the first pre-draw to learn the width, add the children and set
 * the travel distance. Toggles requested before that are dropped, while initMode can set the
 * starting side at any time. The animation base class drives the slide through onAnimUpdate, and
 * onAnimEnd restyles the labels and reports the new side to the listener.
 */
package com.zenvivik.ui.widget;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.zenvivik.ui.R;
import com.zenvivik.ui.widget.anim.BaseAnimConstraintLayout;
import com.zenvivik.ui.widget.anim.preset.CubicBezierPreset;

/**
 * 自定义开关,两边为左右选择文本
 */
public class SwitchView extends BaseAnimConstraintLayout {

    private final static String TAG = "SwitchView";
    private AppCompatTextView mTvLeft;
    private AppCompatTextView mTvRight;
    private AppCompatTextView mTvThumb;
    private int mWidth = 0;
    /**
     * The distance the thumb travels from left to right, computed once at the first pre-draw. It
     * is 0 before that, so any earlier update keeps the thumb at the left.
     */
    private int mThumbTransX = 0;
    private IListener mListener;
    /**
     * Set once the children are added; the two toggleTo methods do nothing while it is false.
     */
    private boolean mIsInitCompleted = false;


    public interface IListener {

        /**
         * Called once the switch has its width and children, from onInitCompleted or from
         * setListener, whichever runs later.
         */
        void onInitCompleted();

        /**
         * 向左监听
         */
        void onLeft();

        /**
         * 向右监听
         */
        void onRight();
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

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr) {
        super.init(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchView);
        // Read as pixels and applied below with COMPLEX_UNIT_PX, so the value isn't scaled a
        // second time. setTextSize follows setTextAppearance so that it overrides the appearance's
        // size.
        int textSize = typedArray.getDimensionPixelSize(R.styleable.SwitchView_switch_text_size,
                getResources().getDimensionPixelSize(R.dimen.common_switch_text_size));
        // An absent attribute or 0 means the thumb takes half the switch width.
        int thumbWidth = typedArray.getDimensionPixelSize(R.styleable.SwitchView_switch_thumb_width,
                0);
        String leftText = typedArray.getString(R.styleable.SwitchView_switch_left_text);
        String rightText = typedArray.getString(R.styleable.SwitchView_switch_right_text);
        typedArray.recycle();

        setBackgroundResource(R.drawable.common_bg_switch);

        mTvThumb = new AppCompatTextView(context);
        mTvThumb.setTextAppearance(R.style.CommonSwitchText);
        mTvThumb.setBackgroundResource(R.drawable.common_bg_switch_thumb);
        // A tap on the thumb or on either label only toggles; none of them picks a side directly.
        mTvThumb.setOnClickListener(v -> toggle());
        mTvThumb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


        mTvLeft = new AppCompatTextView(context);
        mTvLeft.setTextAppearance(R.style.CommonSwitchText);
        mTvLeft.setGravity(Gravity.CENTER);

        if (!TextUtils.isEmpty(leftText)) {
            mTvLeft.setText(leftText);
        }
        mTvLeft.setOnClickListener(v -> toggle());
        mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        mTvRight = new AppCompatTextView(context);
        mTvRight.setTextAppearance(R.style.CommonSwitchText);
        mTvRight.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(rightText)) {
            mTvRight.setText(rightText);
        }
        mTvRight.setOnClickListener(v -> toggle());
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);


        // 宽度确定后再添加滑块与左右文本
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes this run only once, on the first frame after layout,
                // when getWidth is known.
                getViewTreeObserver().removeOnPreDrawListener(this);
                mWidth = getWidth();
                if (mTvRight != null && mTvLeft != null) {
                    int width = thumbWidth <= 0 ? mWidth / 2 : thumbWidth;

                    // Example: a width of 200 with no thumb width gives a 100 px thumb and 100 px
                    // of travel; a thumb width of 80 gives 120 px of travel.
                    mThumbTransX = mWidth - width;


                    ConstraintLayout.LayoutParams thumbLp = new ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    thumbLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                    // The thumb is added before the labels, so it is drawn beneath their text.
                    addView(mTvThumb, thumbLp);
                    // Apply the travel to a state already set through initMode before measuring.
                    mTvThumb.setTranslationX(isRight() ? mThumbTransX : 0);


                    // Each label spans half the width, pinned to the start or the end, so a
                    // half-width thumb covers exactly one label at either end of its travel.
                    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(mWidth / 2, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                    addView(mTvLeft, lp);


                    lp = new ConstraintLayout.LayoutParams(mWidth / 2, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                    addView(mTvRight, lp);

                    onInitCompleted();
                }

                // Returning false cancels this draw pass, which would show the layout from before
                // the new children were added.
                return false;
            }
        });
    }


    protected void onInitCompleted() {
        mIsInitCompleted = true;
        if (mListener != null) {
            mListener.onInitCompleted();
        }
    }

    /**
     * 初始化模式
     *
     * @param right true:向右选中
     */
    public void initMode(boolean right) {
        // Uses forceAnim rather than anim and skips the init check, so it works before the width
        // is known; the thumb position is then set when the children are added.
        forceAnim(right, false);
    }


    @Override
    protected TimeInterpolator interpolator() {
        // An ease-in-out curve over the 350 ms given by animDuration.
        return CubicBezierPreset.getBezierInterpolator(CubicBezierPreset.CurveType.EASE_IN_OUT);
    }

    @Override
    public long animDuration() {
        return 350;
    }


    /**
     * 点击切换
     */
    public void toggle() {
        // The side is read from isRight, so a toggle always heads to the side opposite the current
        // state.
        if (isRight()) {
            toggleToLeft(true);
        } else {
            toggleToRight(true);
        }
    }

    /**
     * 向左切换
     *
     * @param animate true：动画
     */
    public void toggleToLeft(boolean animate) {

        if (!mIsInitCompleted) {
            return;
        }

        anim(false, animate);
    }


    /**
     * 向右切换
     *
     * @param animate true：动画
     */
    public void toggleToRight(boolean animate) {

        if (!mIsInitCompleted) {
            return;
        }

        anim(true, animate);
    }


    /**
     * 是否向右
     */
    public boolean isRight() {
        return isAnimSelected();
    }

    @Override
    public void onAnimUpdate(float fraction) {
        super.onAnimUpdate(fraction);
        if (mTvThumb != null) {
            // The translation is the travel scaled by fraction: with 100 px of travel, 0.5 gives
            // 50 px and 1 gives the full right-side offset.
            mTvThumb.setTranslationX(mThumbTransX * fraction);
        }
    }

    @Override
    public void onAnimEnd(boolean selected) {
        super.onAnimEnd(selected);
        // The labels are restyled and the listener told only after the slide ends, not when it
        // starts.
        onChanged();
    }

    /**
     * 切换后的UI变化
     */
    private void onChanged() {
        if (isRight()) {
            onRight();
        } else {
            onLeft();
        }
    }


    /**
     * 向左切换后的UI变化
     */
    private void onLeft() {
        if (mTvLeft != null) {
            // Passing a null typeface with BOLD applies the style to the default typeface. The
            // selected side is bold with the selected color, and the other side is normal.
            mTvLeft.setTypeface(null, Typeface.BOLD);
            mTvLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.common_switch_text_selected));
        }

        if (mTvRight != null) {
            mTvRight.setTypeface(null, Typeface.NORMAL);
            mTvRight.setTextColor(ContextCompat.getColor(getContext(), R.color.common_switch_text_unselected));
        }

        if (mListener != null) {
            mListener.onLeft();
        }
    }

    /**
     * 向右切换后的UI变化
     */
    private void onRight() {
        if (mTvLeft != null) {
            mTvLeft.setTypeface(null, Typeface.NORMAL);
            mTvLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.common_switch_text_unselected));
        }

        if (mTvRight != null) {
            mTvRight.setTypeface(null, Typeface.BOLD);
            mTvRight.setTextColor(ContextCompat.getColor(getContext(), R.color.common_switch_text_selected));
        }

        if (mListener != null) {
            mListener.onRight();
        }
    }


    /**
     * 设置左边文字
     *
     * @param text 文字
     */
    public void setLeftText(String text) {
        if (mTvLeft != null) {
            mTvLeft.setText(text);
        }
    }


    /**
     * 设置右边文字
     *
     * @param text 文字
     */
    public void setRightText(String text) {
        if (mTvRight != null) {
            mTvRight.setText(text);
        }
    }


    public void setListener(IListener listener) {
        mListener = listener;
        // A listener set after setup has finished gets onInitCompleted at once, because the first
        // call already happened; a listener set earlier gets it from onInitCompleted.
        if (mIsInitCompleted && mListener != null){
            mListener.onInitCompleted();
        }
    }
}
