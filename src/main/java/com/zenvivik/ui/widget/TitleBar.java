/*
 * A title bar whose children come from the ui_title_bar layout, inflated into this view. The
 * constructor looks up the title text and the start icon by id and applies an optional title
 * attribute. The other methods set the title text and the start icon's image, visibility, click
 * listener and side padding, and expose both views for direct changes. Each setter checks its view
 * for null, so it does nothing if the layout lacks that id.
 */
package com.zenvivik.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvivik.ui.R;

/**
 * 标题栏
 */
public class TitleBar extends ConstraintLayout {

    private final AppCompatTextView mTvTitle;
    private final AppCompatImageView mIvStart;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating with this view as root attaches the layout's views here, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.ui_title_bar, this);


        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        String title = array.getString(R.styleable.TitleBar_titlebar_title);
        array.recycle();

        mTvTitle = findViewById(R.id.tv_title);
        mIvStart = findViewById(R.id.iv_start);

        // Only a present title attribute is applied; otherwise any text set in the layout is left
        // alone.
        if (title != null) {
            setTitle(title);
        }

    }

    /**
     * Set the title to be displayed in this title.
     *
     * @param title The title text to set
     */
    public void setTitle(CharSequence title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Set the title to be displayed in this title.
     *
     * @param titleId The title text resource id
     */
    public final void setTitle(int titleId) {
        if (mTvTitle != null) {
            // Takes a string resource id, which the TextView resolves.
            mTvTitle.setText(titleId);
        }
    }

    public AppCompatTextView getTvTitle() {
        return mTvTitle;
    }


    /**
     * 设置最开始的图标
     *
     * @param resId 图标资源ID
     */
    public void setStartIcon(int resId) {
        if (mIvStart != null) {
            mIvStart.setImageResource(resId);
        }
    }

    /**
     * 设置最开始的图标
     *
     * @param drawable 图标 Drawable
     */
    public void setStartIcon(Drawable drawable) {
        if (mIvStart != null) {
            mIvStart.setImageDrawable(drawable);
        }
    }

    /**
     * 获取最开始的图标
     */
    public AppCompatImageView getStartIcon() {
        return mIvStart;
    }

    /**
     * 显示最开始的图标
     *
     * @param show true:显示
     */
    public void showStartIcon(boolean show) {
        if (mIvStart != null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            mIvStart.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * 设置最开始图标点击监听
     *
     * @param listener 点击监听
     */
    public void setStartIconListener(OnClickListener listener) {
        if (mIvStart != null) {
            mIvStart.setOnClickListener(listener);
        }
    }


    public void setIconPaddingHor(int padding){
        if (mIvStart != null) {
            // Sets the left and right padding to the same value and keeps the current top and
            // bottom padding.
            mIvStart.setPadding(padding,mIvStart.getPaddingTop(),padding,mIvStart.getPaddingBottom());
        }
    }
}
