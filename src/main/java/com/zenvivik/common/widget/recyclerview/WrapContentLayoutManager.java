/*
 * Sizes its RecyclerView from the measured sizes of its items. i0 passes each index from 0 up to
 * C() to measureScrapChild, adds up the widths when p equals HORIZONTAL and the heights otherwise,
 * and takes the other dimension from index 0. A dimension whose spec mode is EXACTLY keeps the
 * spec size instead. measureScrapChild reports through the shared two-slot dimension array, so
 * each index overwrites the previous result.
 */
package com.zenvivik.common.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("unused")
public class WrapContentLayoutManager extends LinearLayoutManager {

    public WrapContentLayoutManager(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public WrapContentLayoutManager() {
        super(VERTICAL);
    }

    @Override
    public final void i0(RecyclerView.Recycler recycler,
                         int widthMeasureSpec, int heightMeasureSpec) {
        final int mWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int mHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        final int mWidthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        final int mHeightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;
        // The array is reused for every index: if measuring one throws IndexOutOfBoundsException,
        // it still holds the previous item's size, so heights 40 and 60 followed by a failed third
        // add up to 160.
        final int[] dimension = new int[2];

        for (int i = 0; i < C(); i++) {
            try {
                // The UNSPECIFIED height spec lets an item with a wrap or match height take
                // whatever its content needs; a fixed layout_height still becomes EXACTLY through
                // getChildMeasureSpec.
                measureScrapChild(recycler, i,
                        widthMeasureSpec,
                        View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                        dimension);
            } catch (IndexOutOfBoundsException e) {
                // Keep the previous measurement for positions the recycler cannot supply
            }

            if (p == HORIZONTAL) {
                width = width + dimension[0];
                if (i == 0) {
                    height = dimension[1];
                }
            } else {
                height = height + dimension[1];
                if (i == 0) {
                    width = dimension[0];
                }
            }
        }

        // An EXACTLY spec of 1080 px keeps the width at 1080, whatever the items measured.
        width = mWidthMode == View.MeasureSpec.EXACTLY ? mWidthSize : width;
        height = mHeightMode == View.MeasureSpec.EXACTLY ? mHeightSize : height;

        if (p == HORIZONTAL) {
            RecyclerView.e(b, width, height);
        } else {
            RecyclerView.e(b, width, height);
        }
    }

    /**
     * Measures the item view at the given position and stores its size including margins.
     *
     * @param positionAt position
     */
    public final void measureScrapChild(RecyclerView.Recycler recycler,
                    int positionAt, int widthMeasureSpec, int heightMeasureSpec, int[] dimension) {
        final View view = recycler.i(positionAt, Long.MAX_VALUE).itemView;

        final ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        final int heightSpec = ViewGroup.getChildMeasureSpec(
                heightMeasureSpec, I() +
                        F(), layoutParams.height);

        // The width spec is the RecyclerView's own, passed through unchanged, while the height
        // spec is adjusted for the item's layout_height.
        view.measure(widthMeasureSpec, heightSpec);

        // Margins are added so the result covers the item's whole slot; a 100 px measurement with
        // 8 px margins on each side reports 116.
        dimension[0] = view.getMeasuredWidth() +
                layoutParams.leftMargin + layoutParams.rightMargin;
        dimension[1] = view.getMeasuredHeight() +
                layoutParams.bottomMargin + layoutParams.topMargin;

        recycler.f(view);
    }

}
