/*
 * Adds spacing around RecyclerView items in one of three modes fixed at construction, and in mode
 * 1 also paints a colored band into the gap above each visible child. getItemOffsets reserves the
 * space and onDraw fills the strip that spans topSpacing pixels directly above each child's top
 * edge. Mode 0 spaces a horizontal strip, mode 1 separates vertical rows, and any other mode
 * spaces grid cells under a GridLayoutManager.
 */
package com.zenvidor.hongyan.android.function.recommend.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecommendationItemDecoration extends RecyclerView.ItemDecoration {
    // mode 0: horizontal list, 1: vertical list with dividers, anything else: grid
    private int mode = -1;
    private int spacing;
    private int topSpacing;
    private int dividerColor = Color.parseColor("#f0f5f9");
    private int leftSpacing;
    private int rightSpacing;
    private int bottomSpacing;
    private int centerSpacing;

    /**
     * Spacing and topSpacing are fixed at 10 and 20 pixels for every mode.
     */
    public RecommendationItemDecoration(int mode) {
        this.spacing = 10;
        this.topSpacing = 20;
        this.mode = mode;
    }

    /**
     * The one spacing value goes to topSpacing in mode 1 and to spacing otherwise, so the other
     * field stays 0. For example, (1, 8, color) gives 8-pixel bands between rows and no right
     * spacing.
     */
    public RecommendationItemDecoration(int mode, int spacing, int dividerColor) {
        if (mode == 1) {
            this.topSpacing = spacing;
        } else {
            this.spacing = spacing;
        }
        this.mode = mode;
        this.dividerColor = dividerColor;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (mode == 0) {
            // Every item, the last one included, gets the gap only on its right side.
            outRect.right = spacing;
        } else if (mode == 1) {
            // Position 0 gets no top gap, so the list starts flush with the top. Every other
            // position, including NO_POSITION (-1) for a view being removed, gets topSpacing.
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                outRect.top = topSpacing;
            }
        } else {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                // Grid spacing applies only under a GridLayoutManager. A getViewAdapterPosition() value of 0 gets no
                // offsets, and other values pick their sides by remainder mod 3.
                if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() != 0) {
                    outRect.top = topSpacing;
                    outRect.bottom = bottomSpacing;
                    // Traced: positions 1, 4 and 7 take leftSpacing/rightSpacing; 3, 6 and 9 take
                    // rightSpacing on the left and spacing on the right; 2, 5 and 8 take
                    // centerSpacing on both sides.
                    if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() % 3 == 1) {
                        outRect.left = leftSpacing;
                        outRect.right = rightSpacing;
                    } else if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() % 3 == 0) {
                        outRect.left = rightSpacing;
                        outRect.right = spacing;
                    } else {
                        outRect.right = centerSpacing;
                        outRect.left = centerSpacing;
                    }
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mode == 1) {
            Paint paint = new Paint();
            paint.setColor(dividerColor);
            int childCount = parent.getChildCount();
            int paddingLeft = parent.getPaddingLeft();
            // Despite its name, this is the x coordinate of the inner right edge, so each band
            // spans the parent's width between its paddings.
            int paddingRight = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                // The band covers the topSpacing gap that getItemOffsets reserved above the child.
                c.drawRect(paddingLeft, view.getTop() - topSpacing, paddingRight, view.getTop(), paint);
            }
        }
    }
}
