/*
 * Builds a settings row in code: a title on the start side, and an optional hint text and an
 * optional arrow icon on the end side, all placed with ConstraintLayout constraints. The
 * constructor reads the title and hint from XML attributes, creates the three children, gives each
 * its layout params and adds them. The public setters then change the text or the visibility. The
 * hint and arrow both start INVISIBLE, so they keep their space, and callers switch them on with
 * setHintVisible and setRightIconVisible.
 */
package com.zenvivik.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.zenvivik.ui.R;

/**
 * Preference标签项封装
 */
public class PreferenceItem extends ConstraintLayout {

    private final AppCompatTextView mTvTitle;
    private final AppCompatTextView mTvHint;
    private final AppCompatImageView mIvRight;

    public PreferenceItem(Context context) {
        this(context,null);
    }

    public PreferenceItem(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PreferenceItem(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public PreferenceItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItem);
        String title = array.getString(R.styleable.PreferenceItem_item_title);
        String hint = array.getString(R.styleable.PreferenceItem_item_hint);
        array.recycle();

        mIvRight = new AppCompatImageView(context);
        // A generated id is required because the title's endToStart constraint refers to this view
        // by id.
        mIvRight.setId(generateViewId());
        mIvRight.setImageResource(R.drawable.common_ic_arrow);
        LayoutParams iconLp = new Constraints.LayoutParams(getResources().getDimensionPixelSize(R.dimen.common_preference_item_icon_width),
                getResources().getDimensionPixelSize(R.dimen.common_preference_item_icon_height));
        iconLp.endToEnd = LayoutParams.PARENT_ID;
        iconLp.topToTop = LayoutParams.PARENT_ID;
        iconLp.bottomToBottom = LayoutParams.PARENT_ID;
        iconLp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.common_preference_item_icon_margin_end));

        setRightIconVisible(false);
        addView(mIvRight,iconLp);

        mTvHint = new AppCompatTextView(context);
        mTvHint.setTextAppearance(R.style.CommonPreferenceItemHint);
        // A height of 0 means match-constraint, so with top and bottom both tied to the parent the
        // hint fills the row's full height.
        LayoutParams hintLp = new Constraints.LayoutParams(LayoutParams.WRAP_CONTENT,0);
        hintLp.endToEnd = LayoutParams.PARENT_ID;
        hintLp.topToTop = LayoutParams.PARENT_ID;
        hintLp.bottomToBottom = LayoutParams.PARENT_ID;
        // Reuses the icon's end margin, so the hint's end edge lines up with the arrow's end edge.
        hintLp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.common_preference_item_icon_margin_end));

        setHintVisible(false);
        setHint(hint);
        addView(mTvHint,hintLp);


        mTvTitle = new AppCompatTextView(context);
        mTvTitle.setTextAppearance(R.style.CommonPreferenceItemTitle);
        // A width of 0 makes the title stretch from the parent start to the icon's start edge, less
        // its margins.
        LayoutParams titleLp = new Constraints.LayoutParams(0,LayoutParams.WRAP_CONTENT);
        titleLp.startToStart = LayoutParams.PARENT_ID;
        titleLp.endToStart = mIvRight.getId();
        titleLp.topToTop = LayoutParams.PARENT_ID;
        titleLp.bottomToBottom = LayoutParams.PARENT_ID;
        titleLp.setMarginStart(getResources().getDimensionPixelSize(R.dimen.common_preference_item_title_margin_start));
        titleLp.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.common_preference_item_title_margin_end));

        // setTitle is called only after mTvTitle is assigned; moving it higher would throw a
        // NullPointerException. A missing title attribute gives null, which shows as empty text.
        setTitle(title);
        addView(mTvTitle,titleLp);
    }

    /**设置Preference标题
     * @param title 标题
     */
    public void setTitle(String title){
        mTvTitle.setText(title);
    }

    /**设置Preference提示
     * @param hint 提示
     */
    public void setHint(String hint){
        mTvHint.setText(hint);
    }

    public void setHintVisible(boolean visible){
        // A hidden hint stays INVISIBLE and keeps its measured space.
        mTvHint.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    /**设置右边箭头是否显示
     * @param visible true:显示
     */
    public void setRightIconVisible(boolean visible){
        // INVISIBLE rather than GONE keeps the arrow's space, so the title, whose end is tied to
        // the arrow, has the same width whether or not the arrow shows.
        mIvRight.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
