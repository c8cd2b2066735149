/*
 * Adds spacing between RecyclerView cells according to a Type and, when dividerPaint is set, fills
 * that spacing in g. getItemOffsets sets each cell's offsets from its position and the item count,
 * and in the grid mode also from the span count and span index. g walks the attached children and
 * paints bands of the same size, carrying running coordinates from one child to the next in the
 * list modes. skipLast excludes a footer at the last position, and skipFirst does the same for
 * position 0 in the grid mode, while MULTI_LINE_SINGLE_ROW_HF always treats position 0 as a
 * header.
 */
package com.zenvivik.common.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Item decoration that adds spacing between the cells of a RecyclerView and optionally
 * paints it.
 */
@SuppressWarnings("unused")
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static enum Type {
        /**
         * A vertical list with a single column; every item but the last gets spacing below it.
         */
        MULTI_LINE_SINGLE_ROW,

        /**
         * A vertical list with a single column, a header and optionally a footer; the header
         * and the footer get no spacing.
         */
        MULTI_LINE_SINGLE_ROW_HF,

        /**
         * A grid with multiple rows and columns, optionally with a header and a footer.
         */
        MULTI_LINE_MULTI_ROW,

        /**
         * A horizontal list with a single row; every item but the first gets spacing left of it.
         */
        SINGLE_LINE_MULTI_ROW,
    }

    public final Type type;
    public final int spacing;

    public Paint dividerPaint;
    public Paint edgePaint;

    /**
     * Only g's two single-column modes read the insets: they shorten the divider at each end, and
     * edgePaint, if set, fills the strips they leave.
     */
    public int leftInset = 0;
    public int rightInset = 0;
    /**
     * skipFirst is read only in MULTI_LINE_MULTI_ROW; skipLast is read there and in
     * MULTI_LINE_SINGLE_ROW_HF.
     */
    public boolean skipFirst = false;
    public boolean skipLast = false;

    public DividerItemDecoration(@NonNull Context context, @NonNull Type type, int spacing) {
        this.type = type;
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                     @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Adapter position of the cell
        final int position = RecyclerView.I(view);
        // Number of items in the adapter
        int itemCount = 0;
        if (null != parent.getAdapter()) itemCount = parent.getAdapter().a();

        // Get the quantity of list columns in the multi-column list
        int spanCount = -1;
        final RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // spanCount stays -1 unless the manager is a grid or a staggered grid, and only
        // MULTI_LINE_MULTI_ROW uses it, so that mode needs one of those two managers.
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).F;
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).p;
        }

        switch (type) {
            case MULTI_LINE_SINGLE_ROW: {
                // With 5 items and spacing 8, positions 0 to 3 get 8 px below them and position 4
                // gets none.
                outRect.set(0, 0, 0, position == itemCount - 1 ? 0 : spacing);
            }
            break;

            case MULTI_LINE_SINGLE_ROW_HF: {
                if (position == 0 || (skipLast && position == itemCount - 1)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    // itemCount now holds the index of the last regular item: 10 items give 8 with
                    // a footer and 9 without, and that item gets no bottom spacing.
                    itemCount = skipLast ? /* Exclude the calculable index of the footer */
                            itemCount - 2 : itemCount - 1;
                    outRect.set(0, 0, 0, position == itemCount ? 0 : spacing);
                }
            }
            break;

            case MULTI_LINE_MULTI_ROW: {
                // Counts only the grid cells; 12 items with both a header and a footer leave 10.
                final int newItemCount = skipLast ?
                        (skipFirst ? itemCount - 2 : itemCount - 1) :
                        (skipFirst ? itemCount - 1 : itemCount);

                final boolean isFirst = skipFirst && position == 0;
                final boolean isLast = skipLast && position == itemCount - 1;

                if (isFirst || isLast) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    // Shifting past the header numbers the grid cells from 0, so the last-row test
                    // below works on cells alone.
                    final int newPosition = skipFirst ? position - 1 : position;
                    // The last-row test takes the number of cells in the final row as newItemCount
                    // % spanCount, or spanCount when that is 0: with 10 cells in 3 spans only
                    // newPosition 9 is in the last row, and with 9 cells the last three are.
                    final int spanIndex = getSpanIndex(parent, view);

                    // Whether it is in the last row
                    final boolean isLastRow = newItemCount - newPosition <=
                            (newItemCount % spanCount == 0 ? spanCount : newItemCount % spanCount);

                    final double perSpacing = spacing * 1.0;
                    // Share of the spacing taken by each span
                    final double perTotal = (perSpacing * (spanCount - 1) + 0) / spanCount;

                    // With spacing 12 and 3 spans perTotal is 8, so spans 0, 1 and 2 get left 0,
                    // 4, 8 and right 8, 4, 0: each cell gives up 8 px and both inner gaps add up
                    // to 12.
                    final int left = spanIndex == 0 ? 0 : (int) ((perSpacing - perTotal) * spanIndex);
                    // Right takes the rest of the cell's share, so the gap between columns is
                    // spacing and the outer edges get none.
                    final int right = (int) (perTotal - left);
                    final int top = 0;
                    final int bottom = isLastRow ? 0 : spacing;

                    outRect.set(left, top, right, bottom);
                }
            }
            break;

            case SINGLE_LINE_MULTI_ROW: {
                // Horizontal spacing goes on the left of every item except position 0, so no gap
                // trails the last item.
                outRect.set(position == 0 ? 0 : spacing, 0, 0, 0);
            }
            break;
        }

    }

    @Override
    public final void g(@NonNull Canvas c, @NonNull RecyclerView parent) {
        if (null == dividerPaint) return;

        parent.getPaddingLeft();

        float left = 0f;
        float top = 0f;
        float bottom = 0f;
        float right = 0f;
        // Get the quantity of cell elements
        final int childCount = parent.getChildCount();

        // Number of items in the adapter
        int itemCount = 0;
        if (null != parent.getAdapter()) itemCount = parent.getAdapter().a();

        switch (type) {
            case MULTI_LINE_SINGLE_ROW: {
                for (int i = 0; i < childCount; ++i) {
                    final View child = parent.getChildAt(i);
                    final int position = RecyclerView.I(child);

                    left = child.getLeft() + leftInset;
                    // Top is accumulated rather than read from each child: the first child starts
                    // from its own top, and each later child is placed after the previous band.
                    // With child 0 at top 0, height 100 and spacing 10, the band runs from 100 to
                    // 110, and a 50 px child 1 then gets 160 to 170.
                    top = child.getHeight() + bottom + (i == 0 ? child.getTop() : 0);
                    // Right works out to the child's right edge minus rightInset; left 0, width
                    // 300 and insets of 16 give a band from 16 to 284.
                    right = child.getWidth() + left - (leftInset + rightInset);
                    bottom = top + (position == itemCount - 1 ? 0 : spacing);

                    c.drawRect(left, top, right, bottom, dividerPaint);

                    // edgePaint fills the two inset strips at the band's ends, between the same
                    // top and bottom.
                    if (edgePaint != null) {
                        left = child.getLeft();
                        right = left + leftInset;
                        c.drawRect(left, top, right, bottom, edgePaint);

                        right = child.getRight();
                        left = right - rightInset;
                        c.drawRect(left, top, right, bottom, edgePaint);
                    }

                    final int height =
                            (i == 0 ? child.getTop() : 0) + child.getHeight() + spacing;
                    final int width = child.getWidth();
                }
            }
            break;

            case MULTI_LINE_SINGLE_ROW_HF: {
                for (int i = 0; i < childCount; ++i) {
                    final View child = parent.getChildAt(i);
                    final int position = RecyclerView.I(child);

                    // Header and footer have no spacing.
                    if (skipLast && position == itemCount - 1) continue;
                    // A header draws nothing but sets bottom to its own bottom edge, so the next
                    // child's band is accumulated from below it.
                    if (position == 0) {
                        bottom = child.getHeight() + child.getTop();
                        continue;
                    }

                    left = child.getLeft() + leftInset;
                    top = child.getHeight() + bottom + (i == 0 ? child.getTop() : 0);
                    right = child.getWidth() + left - (leftInset + rightInset);
                    // This is the index of the last regular item, which gets a zero-height band,
                    // as in getItemOffsets.
                    bottom = top + (position ==
                            (skipLast ? itemCount - 2 : itemCount - 1) ? 0 : spacing);

                    c.drawRect(left, top, right, bottom, dividerPaint);

                    if (edgePaint != null) {
                        left = child.getLeft();
                        right = left + leftInset;
                        c.drawRect(left, top, right, bottom, edgePaint);

                        right = child.getRight();
                        left = right - rightInset;
                        c.drawRect(left, top, right, bottom, edgePaint);
                    }

                    final int height =
                            (i == 0 ? child.getTop() : 0) + child.getHeight() + spacing;
                    final int width = child.getWidth();
                }
            }
            break;

            case MULTI_LINE_MULTI_ROW: {
                // Get the quantity of list columns
                int spanCount = -1;
                final RecyclerView.LayoutManager manager = parent.getLayoutManager();
                if (manager instanceof GridLayoutManager) {
                    spanCount = ((GridLayoutManager) manager).F;
                } else if (manager instanceof StaggeredGridLayoutManager) {
                    spanCount = ((StaggeredGridLayoutManager) manager).p;
                }

                for (int i = 0; i < childCount; ++i) {
                    final View child = parent.getChildAt(i);
                    final int position = RecyclerView.I(child);

                    final boolean isFirst = skipFirst && position == 0;
                    final boolean isLast = skipLast && position == itemCount - 1;

                    if (isFirst || isLast) {
                        continue;
                    }

                    final int newPosition = skipFirst ? position - 1 : position;
                    final int newItemCount = skipFirst ?
                            itemCount - 1 - (skipLast ? 1 : 0) :
                            itemCount - (skipLast ? 1 : 0);

                    final int spanIndex = getSpanIndex(parent, child);

                    // Whether it is in the first column
                    final boolean isFirstColumn = spanIndex == 0;

                    // Whether it is in the last row
                    final boolean isLastRow = newItemCount - newPosition <=
                            (newItemCount % spanCount == 0 ? spanCount : newItemCount % spanCount);

                    // The x position comes from spanIndex and this child's width, not from
                    // getLeft: with width 100 and spacing 12, span 2 starts at 12 + 200 = 212.
                    left = isFirstColumn ? 0f : 0 + (spacing * (spanIndex - 1)) +
                            child.getWidth() * spanIndex;
                    top = (child.getTop() + child.getHeight()) * 1.0f;
                    // The first rect is the band below the cell, widened to cover the gap on its
                    // left for every column after the first; in the example span 2 ends at 212.5 +
                    // 100 + 12 = 324.5.
                    right = left - 0 + 0.5f +
                            child.getWidth() + (isFirstColumn ? 0 : spacing);
                    bottom = top + (isLastRow ? 0 : spacing);

                    c.drawRect(left, top, right, bottom, dividerPaint);

                    left = isFirstColumn ? 0f : 0 + (spacing * (spanIndex - 1)) +
                            child.getWidth() * spanIndex;
                    // The second rect is a vertical strip of width spacing beside the cell that
                    // spans its height; in the first column right equals left, so the strip has no
                    // width.
                    top = child.getTop() * 1.0f;
                    right = left + (isFirstColumn ? 0 : spacing);
                    bottom = top + child.getHeight();

                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
            break;

            case SINGLE_LINE_MULTI_ROW: {
                for (int i = 0; i < childCount; ++i) {
                    final View child = parent.getChildAt(i);
                    final int position = RecyclerView.I(child);

                    // left takes the previous right, which holds that child's getLeft, plus this
                    // child's width, so the rect fills the gap between two children: children at 0
                    // and 110, each 100 wide, give 100 to 110.
                    left = right + (i == 0 ? 0 : child.getWidth()) * 1.0f;
                    top = 0f;
                    right = child.getLeft() * 1.0f;
                    bottom = child.getHeight() * 1.0f + 0f;

                    c.drawRect(left, top, right, bottom, dividerPaint);

                    if (position == itemCount - 1) {
                        left = right + child.getWidth() * 1.0f;
                        top = 0f;
                        right = left + 0f;
                        bottom = child.getHeight() * 1.0f + 0f;

                        c.drawRect(left, top, right, bottom, dividerPaint);
                    }
                }
            }
            break;
        }
    }

    /**
     * Returns -1 for any other layout manager, and also for a staggered grid whose layout params
     * hold no span.
     */
    public static int getSpanIndex(RecyclerView parent, View view) {
        int spanIndex = -1;
        final RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).e;
        } else if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            StaggeredGridLayoutManager.Span span = layoutParams.e;
            if (null != span) spanIndex = span.e;
        }
        return spanIndex;
    }
}
