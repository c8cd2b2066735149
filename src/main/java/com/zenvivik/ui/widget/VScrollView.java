/*
 * A NestedScrollView that can cap its own height: a positive maxHeight, from the XML attribute or
 * from setMaxHeight, replaces the parent's height spec in onMeasure.
 */
package com.zenvivik.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.zenvivik.ui.R;

/**
 * 竖向滚动容器
 */
public class VScrollView extends NestedScrollView {

    private int mMaxHeight;

    public VScrollView(Context context) {
        this(context, null);
    }

    public VScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VScrollView);
        try {
            // getLayoutDimension also accepts match_parent and wrap_content, whose negative
            // values, like the default 0, leave the height uncapped.
            mMaxHeight = a.getLayoutDimension(R.styleable.VScrollView_maxHeight, 0);
        } finally {
            a.recycle();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            // The parent's height spec is replaced, not combined: with a maxHeight of 300 the view
            // measures at most 300 px, whatever the parent offers.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        // Takes effect at the next measure pass.
        mMaxHeight = maxHeight;
    }
}
