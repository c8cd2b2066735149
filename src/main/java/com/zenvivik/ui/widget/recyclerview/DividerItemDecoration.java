/*
 * Reserves and paints spacing around RecyclerView items for four layouts: a vertical single-column
 * list, the same list with a header at position 0 and an optional footer, a grid, and a horizontal
 * row. getItemOffsets sets each item's insets and onDraw fills the same areas with paint. Both
 * read the same fields, so all chained setters should run before the decoration is attached. An
 * explicit margin greater than 0 beats the spacing fallback, and painting only happens after
 * setSpacingColor. The grid mode takes its span count and span index from a GridLayoutManager or
 * StaggeredGridLayoutManager.
 */
package com.zenvivik.ui.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * <ul>
 * <li>Type.MULTI_LINE_SINGLE_ROW 多行单列</li>
 * <li>Type.MULTI_LINE_SINGLE_ROW_HF 多行单列, 首项为 Header, 可设置 Footer</li>
 * <li>Type.MULTI_LINE_MULTI_ROW 多行多列</li>
 * <li>Type.SINGLE_LINE_MULTI_ROW 单行多列</li>
 * </ul>
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Picks the branch that runs in both getItemOffsets and onDraw, so one value always governs
     * both the insets and the painting.
     */
    public enum Type {
        MULTI_LINE_SINGLE_ROW, MULTI_LINE_SINGLE_ROW_HF, MULTI_LINE_MULTI_ROW, SINGLE_LINE_MULTI_ROW
    }

    /**
     * Horizontal insets of the painted band between rows in the two single-column modes; only
     * mMarginSpacingPaint fills these inset strips.
     */
    private int mSpacingMarginLeft = 0;
    private int mSpacingMarginRight = 0;
    /**
     * Whether each outer edge of the list gets space; setMargins overwrites all four flags.
     */
    private boolean mShowTop = false;
    private boolean mShowRight = false;
    private boolean mShowBottom = false;
    private boolean mShowLeft = false;
    /**
     * When true, the top and bottom outer edges fall back to mSpacingWidth instead of
     * mSpacingHeight.
     */
    private boolean mIsMarginSame = false;
    /**
     * When true, gaps between columns (grid) or items (row) use mSpacingWidth instead of
     * mSpacingHeight.
     */
    private boolean mIsWidthSame = false;
    /**
     * Read only by the grid mode; the header mode always treats position 0 as the header.
     */
    private boolean mIsHeader = false;
    /**
     * Marks the last adapter item as a footer, which gets no insets or painting in the header and
     * grid modes.
     */
    private boolean mIsFooter = false;
    /**
     * Explicit edge sizes in pixels; 0 means the edge falls back to mSpacingWidth or
     * mSpacingHeight.
     */
    private int mMarginTop = 0;
    private int mMarginRight = 0;
    private int mMarginBottom = 0;
    private int mMarginLeft = 0;
    /**
     * Width of the left and right outer edges when no margin is set.
     */
    private final int mSpacingWidth;
    /**
     * Height of the gap between rows, and the default top and bottom edge.
     */
    private final int mSpacingHeight;
    private final Type mType;
    /**
     * Stays null until setSpacingColor is called; while null, onDraw paints nothing, but the
     * offsets still apply.
     */
    private Paint mPaint;
    private Paint mMarginSpacingPaint;
    /**
     * Used only to read the display density in dp2px.
     */
    private final Context mContext;

    /**
     * Uses one value for both the edge width and the row gap.
     */
    public DividerItemDecoration(Context context, Type type, int spacing) {
        this(context, type, spacing, spacing);
    }

    public DividerItemDecoration(Context context, Type type, int spacingWidth, int spacingHeight) {
        mContext = context;
        mType = type;
        mSpacingWidth = spacingWidth;
        mSpacingHeight = spacingHeight;
    }

    /**
     * The header, footer and last-item checks all compare childPosition with the adapter count.
     * With no adapter the count is 0, so the last-item test compares with -1.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemCount = 0;
        if (parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }
        int childPosition = parent.getChildLayoutPosition(view);
        // Read only by the grid branch; any other layout manager gives -1.
        int spanCount = getSpanCount(parent);
        switch (mType) {
            case MULTI_LINE_SINGLE_ROW: {
                int left = 0;
                int top = 0;
                int right = 0;
                int bottom = 0;
                // The side edges go on every row, so together they form one continuous edge down
                // the list.
                if (mShowLeft) {
                    left = mMarginLeft > 0 ? mMarginLeft : mSpacingWidth;
                }
                // Only the first item carries the top edge. Every other item gets its upper
                // spacing from the bottom inset of the item above.
                if (childPosition == 0 && mShowTop) {
                    top = mMarginTop > 0 ? mMarginTop : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                }
                if (mShowRight) {
                    right = mMarginRight > 0 ? mMarginRight : mSpacingWidth;
                }
                // The last item gets the bottom edge, or nothing if it is off; every other item
                // takes one row gap below it.
                if (childPosition == itemCount - 1) {
                    if (mShowBottom) {
                        bottom = mMarginBottom > 0 ? mMarginBottom : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                    }
                } else {
                    bottom = mSpacingHeight;
                }
                outRect.set(left, top, right, bottom);
                break;
            }
            case MULTI_LINE_SINGLE_ROW_HF: {
                // the header at position 0 and an optional footer get no spacing
                if (childPosition == 0 || (mIsFooter && childPosition == itemCount - 1)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    int left = 0;
                    int top = 0;
                    int right = 0;
                    int bottom = 0;
                    if (mShowLeft) {
                        left = mMarginLeft > 0 ? mMarginLeft : mSpacingWidth;
                    }
                    // Position 1 is the first row under the header, so it carries the top edge.
                    if (childPosition == 1 && mShowTop) {
                        top = mMarginTop > 0 ? mMarginTop : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                    }
                    if (mShowRight) {
                        right = mMarginRight > 0 ? mMarginRight : mSpacingWidth;
                    }
                    // With a footer, the last content row is one before the end, so it is the one
                    // that gets the bottom edge.
                    if (childPosition == itemCount - (mIsFooter ? 2 : 1)) {
                        if (mShowBottom) {
                            bottom = mMarginBottom > 0 ? mMarginBottom : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                        }
                    } else {
                        bottom = mSpacingHeight;
                    }
                    outRect.set(left, top, right, bottom);
                }
                break;
            }
            case MULTI_LINE_MULTI_ROW: {
                // Header and footer span the grid without insets; only the cells between them are
                // spaced.
                if ((mIsHeader && childPosition == 0) || (mIsFooter && childPosition == itemCount - 1)) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    int firstCount = 0;
                    int lastCount = 0;
                    if (mIsHeader) {
                        firstCount = 1;
                    }
                    if (mIsFooter) {
                        // A footer and a header each take 1 off the count. For example,
                        // 8 adapter items with header and footer leave 6 grid items.
                        lastCount = firstCount + 1;
                    } else if (mIsHeader) {
                        lastCount = 1;
                    }

                    // Positions and the count are rebased to grid cells only, so the row tests
                    // below ignore the header.
                    final int position = childPosition - firstCount;
                    itemCount -= lastCount;
                    int spanIndex = getSpanIndex(parent, view);
                    // The remainder gives the size of a partial last row; 0 means the last row is
                    // full.
                    int remainderCount = itemCount % spanCount;

                    // The total gap between two neighbouring columns.
                    int addRight = mIsWidthSame ? mSpacingWidth : mSpacingHeight;
                    boolean firstColumn = spanIndex == 0;
                    boolean firstRow = position < spanCount;
                    // Example: 7 cells in 3 spans leave a remainder of 1, so only position 6 is in
                    // the last row; 6 cells leave 0, so positions 3 to 5 are.
                    boolean lastRow = itemCount - position <= (remainderCount == 0 ? spanCount : remainderCount);
                    double spaceLeft = 0;
                    double spaceRight = 0;
                    if (mShowLeft) {
                        spaceLeft = mMarginLeft > 0 ? mMarginLeft : mSpacingWidth;
                    }
                    if (mShowRight) {
                        spaceRight = mMarginRight > 0 ? mMarginRight : mSpacingWidth;
                    }
                    // Per-cell share of the space, written as addRight minus the inset each cell
                    // gives up. Example: 3 spans, gap 10, side edges 10: 10 - (20 + 20) / 3 =
                    // -3.33, so every cell loses 13.33 px.
                    double itemWidth = addRight - ((spanCount - 1d) * addRight + spaceLeft + spaceRight) / spanCount;
                    double leftOffset = itemWidth * spanIndex;
                    // The addRight terms cancel, so this is leftOffset shifted right by the left
                    // edge width. Continuing the example, column 1 gets left 6 and right 7, column
                    // 2 gets left 3 and right 10, and column 0 gets left 10 and right 3.
                    double rightOffset = leftOffset + addRight + (mMarginLeft > 0 ? mMarginLeft : mSpacingWidth) - addRight;

                    int left = 0;
                    int top = 0;
                    int bottom = 0;

                    // The first column takes the full left edge; the others take a left inset that
                    // grows with their span index.
                    if (firstColumn) {
                        if (mShowLeft) {
                            left = mMarginLeft > 0 ? mMarginLeft : mSpacingWidth;
                        }
                    } else {
                        left = mShowLeft ? (int) rightOffset : (int) leftOffset;
                    }
                    // Only cells in the first grid row carry the top edge.
                    if (firstRow && mShowTop) {
                        top = mMarginTop > 0 ? mMarginTop : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                    }

                    if (lastRow) {
                        if (mShowBottom) {
                            bottom = mMarginBottom > 0 ? mMarginBottom : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                        }
                    } else {
                        bottom = mSpacingHeight;
                    }
                    // Right takes the rest of the per-cell inset, so every cell gives up the
                    // same width and the insets of neighbouring cells add up to addRight.
                    outRect.set(left, top, (int) (addRight - itemWidth) - left, bottom);
                }
                break;
            }
            case SINGLE_LINE_MULTI_ROW: {
                int left = 0;
                int top = 0;
                int right = 0;
                int bottom = 0;
                // In the horizontal row, every item except the first takes the gap on its left,
                // and only the first item takes the left edge.
                if (childPosition == 0) {
                    if (mShowLeft) {
                        left = mMarginLeft > 0 ? mMarginLeft : mSpacingWidth;
                    }
                } else {
                    left = mIsWidthSame ? mSpacingWidth : mSpacingHeight;
                }
                if (mShowTop) {
                    top = mMarginTop > 0 ? mMarginTop : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                }
                // The right edge goes only after the last item; the top and bottom edges go on
                // every item.
                if (childPosition == itemCount - 1 && mShowRight) {
                    right = mMarginRight > 0 ? mMarginRight : mSpacingWidth;
                }
                if (mShowBottom) {
                    bottom = mMarginBottom > 0 ? mMarginBottom : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                }
                outRect.set(left, top, right, bottom);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Paints the areas reserved by getItemOffsets, child by child, in the order the children are
     * attached. Positions of scrolled-out items are never visited.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mPaint == null) {
            return;
        }
        final int parentPaddingLeft = parent.getPaddingLeft();
        final int childCount = parent.getChildCount();
        int itemCount = 0;
        if (parent.getAdapter() != null) {
            itemCount = parent.getAdapter().getItemCount();
        }
        switch (mType) {
            case MULTI_LINE_SINGLE_ROW: {
                float lineTop = 0;
                float spaceBottom = 0;
                // lineTop and spaceBottom carry running y values from one child to the next, so
                // the bands follow on from each other.
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildLayoutPosition(child);
                    boolean lastItem = position == itemCount - 1;

                    // The band between rows is narrowed by the spacing margins, so it starts at
                    // child left + mSpacingMarginLeft and ends at child right -
                    // mSpacingMarginRight.
                    float spaceLeft = (float) (child.getLeft() + mSpacingMarginLeft);
                    // Only the first child's top is read; later bands are stacked by height.
                    // Example: first child at top 20, height 100, gap 10: band from 120 to 130;
                    // the next child, height 80, gets a band from 210 to 220.
                    float spaceTop = child.getHeight() + spaceBottom + (i == 0 ? child.getTop() : 0);
                    float spaceRight = child.getWidth() + spaceLeft - (mSpacingMarginLeft + mSpacingMarginRight);
                    spaceBottom = spaceTop + (lastItem ? 0 : mSpacingHeight);
                    c.drawRect(spaceLeft, spaceTop, spaceRight, spaceBottom, mPaint);
                    // The strips left out by the spacing margins are filled in their own colour,
                    // only when setMarginSpacingColor was called.
                    if (null != mMarginSpacingPaint) {
                        float spaceLeftMargin = (float) child.getLeft();
                        c.drawRect(spaceLeftMargin, spaceTop, spaceLeftMargin + mSpacingMarginLeft, spaceBottom, mMarginSpacingPaint);
                        float spaceRightMargin = (float) child.getRight();
                        c.drawRect(spaceRightMargin - mSpacingMarginRight, spaceTop, spaceRightMargin, spaceBottom, mMarginSpacingPaint);
                    }
                    // Fills the top-edge area above position 0, from y 0 down to the child's top.
                    if (position == 0 && mShowTop) {
                        c.drawRect(spaceLeft, 0, spaceRight, (float) child.getTop(), mPaint);
                    }
                    if (lastItem && mShowBottom) {
                        int bottomHeight = mMarginBottom > 0 ? mMarginBottom : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                        c.drawRect(spaceLeft, spaceTop, spaceRight, spaceTop + bottomHeight, mPaint);
                    }

                    // The side edges of each child run from above its top edge down through its
                    // gap. Example: first child at 20 with top edge 20, height 100, gap 10: the
                    // strip covers 0 to 130, then the next child, height 80, covers 130 to 220.
                    int topMargin = (position == 0 && mShowTop) ? (mMarginTop > 0 ? mMarginTop : (mIsMarginSame ? mSpacingWidth : mSpacingHeight)) : 0;
                    float top = lineTop + (i == 0 ? child.getTop() : 0) - topMargin;
                    int bottomSpace = lastItem ? (mShowBottom ? (mMarginBottom > 0 ? mMarginBottom : (mIsMarginSame ? mSpacingWidth : mSpacingHeight)) : 0) : mSpacingHeight;
                    lineTop = top + child.getHeight() + bottomSpace + topMargin;

                    // The right strip starts after the child's width plus the left edge, measured
                    // from the parent's left padding.
                    float right = child.getWidth() + (float) parentPaddingLeft;
                    float leftLine = right + (mShowLeft ? (mMarginLeft > 0 ? mMarginLeft : mSpacingWidth) : 0);
                    if (mShowLeft) {
                        float leftLineWidth = (float) (mMarginLeft > 0 ? mMarginLeft : mSpacingWidth);
                        c.drawRect((float) parentPaddingLeft, top, parentPaddingLeft + leftLineWidth, lineTop, mPaint);
                    }
                    if (mShowRight) {
                        float rightLineWidth = (float) (mMarginRight > 0 ? mMarginRight : mSpacingWidth);
                        c.drawRect(leftLine, top, leftLine + rightLineWidth, lineTop, mPaint);
                    }
                }
                break;
            }
            // Same painting as the plain list, except that the header only adds a top-edge band
            // under itself and the footer is skipped.
            case MULTI_LINE_SINGLE_ROW_HF: {
                float top = 0;
                float bottom = 0;
                float spaceBottom = 0;
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildLayoutPosition(child);
                    if (position == itemCount - 1 && mIsFooter) {
                        continue;
                    }
                    if (position == 0) {
                        // With no top edge, the header's bottom becomes the start for stacking the
                        // next band.
                        if (!mShowTop) {
                            top = spaceBottom = child.getHeight() + child.getTop();
                            continue;
                        }
                        float left = (float) child.getLeft();
                        float leftEdgeWidth = (float) (mShowLeft ? (mMarginLeft > 0 ? mMarginLeft : mSpacingWidth) : 0);
                        float leftLeft = left + leftEdgeWidth;
                        top = (float) (child.getHeight() + child.getTop());
                        // The top band under the header is narrowed by the side edge widths,
                        // measured from x 0 using the header's width.
                        float rightLeft = (float) (child.getWidth() - (mShowRight ? (mMarginRight > 0 ? mMarginRight : mSpacingWidth) : 0));
                        spaceBottom = top + (mMarginTop > 0 ? mMarginTop : mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                        c.drawRect(leftLeft, top, rightLeft, spaceBottom, mPaint);
                        continue;
                    }

                    // Only position 1 continues from the header's bottom; other rows chain from
                    // the previous row's bottom value.
                    if (position != 1) {
                        top = 0;
                    }
                    // With a footer, the last content row is itemCount - 2.
                    boolean lastItem = position == itemCount - (mIsFooter ? 2 : 1);
                    int topMargin = (position == 1 && mShowTop) ? (mMarginTop > 0 ? mMarginTop : (mIsMarginSame ? mSpacingWidth : mSpacingHeight)) : 0;
                    float lineTop = top + bottom;
                    // When this row is the first attached child (header scrolled out), its side
                    // strips start at its own top minus the top edge.
                    top = (i == 0 ? child.getTop() - topMargin : 0) + lineTop;
                    int bottomSpace = (lastItem && mShowBottom) ? (mMarginBottom > 0 ? mMarginBottom : (mIsMarginSame ? mSpacingWidth : mSpacingHeight)) : mSpacingHeight;
                    // With a footer and no bottom edge, the last row's strips stop at its bottom
                    // instead of running one gap further.
                    bottom = child.getHeight() + top + topMargin + bottomSpace
                            - (mIsFooter && !mShowBottom && lastItem ? mSpacingHeight : 0);

                    float right = child.getWidth() + (float) parentPaddingLeft;
                    float leftLine = right + (mShowLeft ? (mMarginLeft > 0 ? mMarginLeft : mSpacingWidth) : 0);
                    if (mShowLeft) {
                        float leftLineWidth = (float) (mMarginLeft > 0 ? mMarginLeft : mSpacingWidth);
                        c.drawRect((float) parentPaddingLeft, top, parentPaddingLeft + leftLineWidth, bottom, mPaint);
                    }
                    if (mShowRight) {
                        float rightLineWidth = (float) (mMarginRight > 0 ? mMarginRight : mSpacingWidth);
                        c.drawRect(leftLine, top, leftLine + rightLineWidth, bottom, mPaint);
                    }

                    float spaceLeft = (float) (child.getLeft() + mSpacingMarginLeft);
                    float spaceTop = child.getHeight() + spaceBottom + (i == 0 ? child.getTop() : 0);
                    float spaceRight = child.getWidth() + spaceLeft - (mSpacingMarginLeft + mSpacingMarginRight);
                    spaceBottom = spaceTop + (lastItem ? 0 : mSpacingHeight);
                    c.drawRect(spaceLeft, spaceTop, spaceRight, spaceBottom, mPaint);
                    if (null != mMarginSpacingPaint) {
                        float spaceLeftMargin = (float) child.getLeft();
                        c.drawRect(spaceLeftMargin, spaceTop, spaceLeftMargin + mSpacingMarginLeft, spaceBottom, mMarginSpacingPaint);
                        float spaceRightMargin = (float) child.getRight();
                        c.drawRect(spaceRightMargin - mSpacingMarginRight, spaceTop, spaceRightMargin, spaceBottom, mMarginSpacingPaint);
                    }

                    // Paints the top edge above position 1 only when the header is scrolled out
                    // and position 1 is still fully in view.
                    if (i == 0 && position == 1 && child.getTop() >= 0 && mShowTop) {
                        c.drawRect(spaceLeft, 0, spaceRight, (float) child.getTop(), mPaint);
                    }
                    if (lastItem && mShowBottom) {
                        int bottomHeight = mMarginBottom > 0 ? mMarginBottom : (mIsMarginSame ? mSpacingWidth : mSpacingHeight);
                        c.drawRect(spaceLeft, spaceTop, spaceRight, spaceTop + bottomHeight, mPaint);
                    }
                }
                break;
            }
            case MULTI_LINE_MULTI_ROW: {
                // Column x positions are rebuilt from span index and child width, so columns are
                // taken to have equal widths.
                final int spanCount = getSpanCount(parent);
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildLayoutPosition(child);
                    if ((mIsHeader && position == 0) || (mIsFooter && position == itemCount - 1)) {
                        continue;
                    }
                    int firstCount = 0;
                    int lastCount = 0;
                    if (mIsHeader) {
                        firstCount = 1;
                    }
                    // Same rebasing as in getItemOffsets: lastCount counts the header and footer
                    // together.
                    lastCount = mIsFooter ? firstCount + 1 : firstCount;

                    final int pos = position - firstCount;
                    int count = itemCount - lastCount;
                    int spanIndex = getSpanIndex(parent, child);
                    int remainderCount = count % spanCount;

                    boolean firstColumn = spanIndex == 0;
                    boolean lastColumn = spanIndex == spanCount - 1;
                    boolean firstRow = pos < spanCount;
                    boolean lastRow = count - pos <= (remainderCount == 0 ? spanCount : remainderCount);

                    float left;
                    if (firstColumn) {
                        left = 0;
                    } else {
                        // x where the gap before this column starts. Example: left edge 10, gap
                        // 10, width 100, span index 2: 10 + 10 + 200 = 220.
                        left = (mShowLeft ? (mMarginLeft > 0 ? mMarginLeft : mSpacingWidth) : 0)
                                + (mIsWidthSame ? mSpacingWidth : mSpacingHeight) * (spanIndex - 1)
                                + child.getWidth() * spanIndex;
                    }

                    // The band below each cell covers the gap to its left as well as its own
                    // width, plus the right edge for the last column, so bands join into one row.
                    float middleTop = child.getTop() + child.getHeight();
                    float middleRight = left + 0.5f + child.getWidth();

                    if (firstColumn) {
                        if (mShowLeft) {
                            middleRight += mMarginLeft > 0 ? mMarginLeft : mSpacingWidth;
                        }
                    } else {
                        middleRight += mSpacingHeight;
                    }

                    if (lastColumn && mShowRight) {
                        middleRight += mMarginRight > 0 ? mMarginRight : mSpacingWidth;
                    }

                    // The band height is the row gap, or the bottom edge for the last row, or 0 if
                    // that edge is off.
                    c.drawRect(left, middleTop, middleRight, middleTop + (lastRow ? (mShowBottom ? (mMarginBottom > 0 ? mMarginBottom : (mIsMarginSame ? mSpacingWidth : mSpacingHeight)) : 0) : mSpacingHeight), mPaint);

                    // The top edge is painted only above first-row cells that start below y 0.
                    if (firstRow && mShowTop && child.getTop() > 0) {
                        View firstChild = parent.getChildAt(0);
                        int firstTop = firstChild.getTop();
                        int firstHeight = firstChild.getHeight();
                        // If a header is used and the first attached child starts at or above y 0,
                        // the band starts at that child's bottom rather than at 0.
                        c.drawRect(left, mIsHeader && firstTop <= 0 ? firstTop + firstHeight : 0f, middleRight,
                                (float) child.getTop(), mPaint);
                    }

                    if (firstColumn) {
                        left = 0;
                    } else {
                        left = (mShowLeft ? (mMarginLeft > 0 ? mMarginLeft : mSpacingWidth) : 0)
                                + (mIsWidthSame ? mSpacingWidth : mSpacingHeight) * (spanIndex - 1)
                                + child.getWidth() * spanIndex;
                    }

                    float top = child.getTop();

                    int lineWidth;
                    // The vertical strip left of each cell is the left edge for column 0 and the
                    // column gap otherwise, as tall as the cell.
                    if (firstColumn) {
                        lineWidth = mShowLeft ? (mMarginLeft > 0 ? mMarginLeft : mSpacingWidth) : 0;
                    } else {
                        lineWidth = mIsWidthSame ? mSpacingWidth : mSpacingHeight;
                    }

                    float right = left + lineWidth;
                    float bottom = top + child.getHeight();

                    c.drawRect(left, top, right, bottom, mPaint);

                    if (lastColumn && mShowRight) {
                        float rightLineLeft = right + child.getWidth();
                        // The right edge strip is one dp wider than the edge itself, with dp2px
                        // truncating to whole pixels.
                        float rightLineRight = rightLineLeft + dp2px(1) + (mMarginRight > 0 ? mMarginRight : mSpacingWidth);
                        c.drawRect(rightLineLeft, top, rightLineRight, bottom, mPaint);
                    }
                }
                break;
            }
            case SINGLE_LINE_MULTI_ROW: {
                // lastLeft holds the previous child's left x; lineLeft holds where the last top
                // and bottom bands ended.
                float lastLeft = 0;
                float lineLeft = 0;
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int position = parent.getChildLayoutPosition(child);
                    boolean lastItem = position == itemCount - 1;

                    // The first gap starts at x 0, so it covers the left edge. Later gaps start at
                    // the previous child's left plus this child's width.
                    float spaceLeft = lastLeft + (i == 0 ? 0 : child.getWidth());
                    // The gaps are painted below the top edge and as tall as the child.
                    float spaceTop = mShowTop ? (mMarginTop > 0 ? mMarginTop : (mIsMarginSame ? mSpacingWidth : mSpacingHeight)) : 0;
                    lastLeft = child.getLeft();
                    float spaceBottom = spaceTop + child.getHeight();
                    c.drawRect(spaceLeft, spaceTop, lastLeft, spaceBottom, mPaint);

                    // After the last item, the right edge is painted past its right side, with
                    // width 0 when that edge is off.
                    if (lastItem) {
                        lastLeft += (float) child.getWidth();
                        int rightLineWidth = mShowRight ? (mMarginRight > 0 ? mMarginRight : mSpacingWidth) : 0;
                        c.drawRect(lastLeft, spaceTop, lastLeft + rightLineWidth, spaceBottom, mPaint);
                    }

                    // The top and bottom bands run from the end of the previous band to this
                    // child's right, plus the right edge for the last item.
                    if (mShowTop || mShowBottom) {
                        float childBottom = child.getHeight() + child.getTop();
                        float lineRight = child.getWidth() + child.getLeft();
                        lineRight += (lastItem && mShowRight) ? (mMarginRight > 0 ? mMarginRight : mSpacingWidth) : 0;
                        float spacing = mIsMarginSame ? mSpacingWidth : mSpacingHeight;
                        if (mShowTop) {
                            c.drawRect(lineLeft, 0, lineRight, mMarginTop > 0 ? mMarginTop : spacing, mPaint);
                        }
                        if (mShowBottom) {
                            // Only the bottom band uses mMarginBottom; spacing is reset on each
                            // pass through the loop.
                            if (mMarginBottom > 0) {
                                spacing = mMarginBottom;
                            }
                            c.drawRect(lineLeft, childBottom, lineRight, childBottom + spacing, mPaint);
                        }
                        lineLeft = lineRight;
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Turns outer edges on or off. An edge turned on with no margin uses the spacing fallback.
     */
    public DividerItemDecoration showAround(boolean left, boolean top, boolean right, boolean bottom) {
        mShowLeft = left;
        mShowTop = top;
        mShowRight = right;
        mShowBottom = bottom;
        return this;
    }

    /**
     * A margin of 0 also turns its edge off. Calling showAround afterwards can turn it back on,
     * and it then gets the spacing size.
     */
    public DividerItemDecoration setMargins(int left, int top, int right, int bottom) {
        showAround(left > 0, top > 0, right > 0, bottom > 0);
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
        return this;
    }

    /**
     * Affects only the top and bottom outer edges, not the gaps between rows.
     */
    public DividerItemDecoration setMarginSame(boolean same) {
        mIsMarginSame = same;
        return this;
    }

    /**
     * Affects the gaps between columns in the grid and between items in the row.
     */
    public DividerItemDecoration setWidthSame(boolean same) {
        mIsWidthSame = same;
        return this;
    }

    /**
     * Used only by the grid mode to leave position 0 without insets or paint.
     */
    public DividerItemDecoration setIsHeader(boolean header) {
        mIsHeader = header;
        return this;
    }

    /**
     * Makes the last adapter item free of insets and paint in the header and grid modes.
     */
    public DividerItemDecoration setIsFooter(boolean footer) {
        mIsFooter = footer;
        return this;
    }

    /**
     * Creates a new fill paint on each call; until this is called, onDraw draws nothing.
     */
    public DividerItemDecoration setSpacingColor(int color) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        return this;
    }

    /**
     * Colour for the strips left out by setSpacingMargin; drawn only in the two single-column
     * modes.
     */
    public DividerItemDecoration setMarginSpacingColor(int color) {
        mMarginSpacingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarginSpacingPaint.setColor(color);
        mMarginSpacingPaint.setStyle(Paint.Style.FILL);
        return this;
    }

    /**
     * Pixel insets of the row-gap band in the single-column modes; they do not change the offsets.
     */
    public DividerItemDecoration setSpacingMargin(int left, int right) {
        mSpacingMarginLeft = left;
        mSpacingMarginRight = right;
        return this;
    }

    /**
     * Returns -1 for any layout manager other than the two grid types.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * Reads the span index from the child's layout params, which must be the type matching the
     * layout manager; returns -1 for other managers.
     */
    private int getSpanIndex(RecyclerView parent, View view) {
        int spanIndex = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        return spanIndex;
    }

    /**
     * Converts dp to pixels using the display density, truncating: density 2.75 turns 1 dp into 2
     * px.
     */
    private int dp2px(float dip) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (scale * dip);
    }

}
