/*
 * Spaces and draws dividers between the cells of a RecyclerView laid out by GridLayoutManager or
 * StaggeredGridLayoutManager. getItemOffsets() classifies each adapter position as last row, last
 * column or first column from the span count and the adapter's item count. It then reserves half a
 * dividerSize on inner left and right sides, and a full dividerSize below every row but the last.
 * onDraw() paints the theme's listDivider drawable below and to the right of each attached child,
 * sized by the drawable's intrinsic dimensions rather than by dividerSize. Offsets are computed
 * per adapter position, while drawing walks only the children currently attached.
 */
package com.zenvidor.hongyan.android.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-attribute array, so obtainStyledAttributes returns the theme's listDivider at index
     * 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    /**
     * Gap in pixels reserved by getItemOffsets(), set to 10dp in the constructor.
     */
    private int dividerSize;

    public GridDividerDecoration(Context context) {
        dividerSize = dp2px(context, 10);
        // The TypedArray is recycled right after reading; getDrawable may return null when the
        // theme defines no listDivider.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    private static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 1.5 gives 15.5, stored
        // as 15, and at density 3 gives 30.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // divider is the theme's listDivider; a theme without one draws nothing, and the offsets set
        // in getItemOffsets() still apply.
        if (divider != null) {
            drawHorizontalDividers(c, parent);
            drawVerticalDividers(c, parent);
        }
    }

    private int getSpanCount(RecyclerView parent) {
        // Stays -1 when the layout manager is neither grid type.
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
     * Draws horizontal dividers along the bottoms of the grid items.
     *
     * @param c      The {@link android.graphics.Canvas} on which to draw
     * @param parent The RecyclerView to which the ItemDecoration is applied
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            // The right edge extends by one intrinsic width, so the horizontal line also covers
            // the corner under the vertical divider drawn to this child's right.
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Draws vertical dividers along the right sides of the grid items.
     *
     * @param c      The {@link Canvas} on which to draw
     * @param parent The RecyclerView to which the ItemDecoration is applied
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);


            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            // The vertical divider starts just past the child's right margin and spans the child's
            // height including its vertical margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

        }
    }

    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        // With spanCount 3, positions 0, 3 and 6 are first column; span sizes other than 1 are not
        // considered.
        return pos % spanCount == 0;
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean lastColumn = false;
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                lastColumn = true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A vertical orientation follows the grid rule. Otherwise the row and column tests trade
            // places, matching isLastRow.
            if (((StaggeredGridLayoutManager) layoutManager).getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    lastColumn = true;
                }
            } else {
                // Start of the final block of spanCount positions: 7 items with 3 spans gives 7 -
                // 1 = 6, so positions 6 and up count as last column in a horizontal staggered
                // grid.
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount)
                    lastColumn = true;
            }
        }
        return lastColumn;
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean lastRow = false;
        if (layoutManager instanceof GridLayoutManager) {
            // This is where the last row starts. With 10 items and 3 spans the result is 9, so only
            // position 9 counts as last row; with 9 items it is 6.
            childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
            if (pos >= childCount)
                lastRow = true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            if (((StaggeredGridLayoutManager) layoutManager).getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                // Vertical staggered grids use the same last-block rule as GridLayoutManager.
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount)
                    lastRow = true;
            } else {
                if ((pos + 1) % spanCount == 0) {
                    lastRow = true;
                }
            }
        }
        return lastRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Without an adapter no item count is known, so outRect is left unchanged.
        if (parent.getAdapter() == null)
            return;
        int spanCount = getSpanCount(parent);
        // The count comes from the adapter, not from attached children, so each item is classified
        // by its absolute position.
        int childCount = parent.getAdapter().getItemCount();
        // Top offsets stay 0 in every branch; vertical spacing comes only from the bottom offset
        // of the row above. With 10 items and 3 spans, position 9 is both last row and first
        // column and gets only a right half gap.
        if (isLastRow(parent, itemPosition, spanCount, childCount)) {// 如果是最后一行，则不需要绘制底部
            if (isFirstColumn(parent, itemPosition, spanCount, childCount)) {
                // dividerSize / 2 is integer division, so a size of 15 gives 7 on each side.
                outRect.set(0, 0, dividerSize / 2, 0);
            } else {
                outRect.set(dividerSize / 2, 0, dividerSize / 2, 0);
            }
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {// 如果是最后一列，则不需要绘制右边
            outRect.set(dividerSize / 2, 0, 0, dividerSize);
        } else if (isFirstColumn(parent, itemPosition, spanCount, childCount)) {// 如果是第一列，则不需要绘制左边
            outRect.set(0, 0, dividerSize / 2, dividerSize);
        } else {
            // Middle cells: position 4 of 10 with 3 spans is not last row (that starts at 9), not
            // last column (5 % 3 != 0) and not first column (4 % 3 = 1), so it gets half gaps on
            // both sides and a full gap below.
            outRect.set(dividerSize / 2, 0, dividerSize / 2, dividerSize);
        }


    }
}
