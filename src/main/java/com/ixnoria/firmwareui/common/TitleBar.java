/*
 * A title bar view that inflates common_title_bar into itself and keeps its title text view and
 * start icon. A title given through the TitleBar styleable attribute in XML is applied during
 * construction. Afterwards the setters update the title and the start icon, each doing nothing
 * when the layout lacks that view.
 */
package com.ixnoria.firmwareui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixnoria.firmwareui.R;

public class TitleBar extends ConstraintLayout {
    private final AppCompatTextView mTvTitle;
    private final AppCompatImageView mIvStart;

    /**
     * The shorter constructors pass null attrs and zero style values down to the four-argument
     * one, where all setup happens.
     */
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
        LayoutInflater.from(context)
                .inflate(R.layout.common_title_bar, this);

        // Only the attribute at index TitleBar_titleBar_title is read; recycling right after is
        // fine because the title has already been copied into a String.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        String title = a.getString(R.styleable.TitleBar_titleBar_title);
        a.recycle();

        mTvTitle = findViewById(R.id.tv_title);
        mIvStart = findViewById(R.id.iv_start);

        // With no attribute given, the layout's own title text stays.
        if (title != null) {
            setTitle(title);
        }
    }

    public void setTitle(CharSequence text) {
        if (mTvTitle != null) {
            mTvTitle.setText(text);
        }
    }

    /**
     * Final, so subclasses can change only the CharSequence overload; this one sets the text view
     * directly rather than going through that overload.
     */
    public final void setTitle(int resId) {
        if (mTvTitle != null) {
            mTvTitle.setText(resId);
        }
    }

    public AppCompatTextView getTvTitle() {
        return mTvTitle;
    }

    public void setStartIcon(int resId) {
        if (mIvStart != null) {
            mIvStart.setImageResource(resId);
        }
    }

    public void setStartIcon(Drawable drawable) {
        if (mIvStart != null) {
            mIvStart.setImageDrawable(drawable);
        }
    }

    public AppCompatImageView getStartIcon() {
        return mIvStart;
    }

    public void showStartIcon(boolean show) {
        if (mIvStart != null) {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            mIvStart.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setStartIconListener(View.OnClickListener listener) {
        if (mIvStart != null) {
            mIvStart.setOnClickListener(listener);
        }
    }

    public void setIconPaddingHor(int padding) {
        if (mIvStart != null) {
            // Sets the same padding on left and right and keeps the current top and bottom; for
            // example 24 gives 24 on both sides.
            mIvStart.setPadding(padding, mIvStart.getPaddingTop(), padding, mIvStart.getPaddingBottom());
        }
    }
}
