/*
 * Robolectric tests of three RecyclerView item decorations, read back through the layout manager's
 * decoration insets. laidOut builds a 600x600 RecyclerView of count plain 20x20 cells and forces
 * measure and layout. offsets writes each child's left,top,right,bottom insets into one
 * space-separated string, so a single assertEquals checks every cell.
 */
package com.zenvidor.hongyan.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import com.zenvidor.hongyan.android.component.GridDividerDecoration;
import com.zenvidor.hongyan.android.component.GridSpacingDecoration;
import com.zenvidor.hongyan.android.function.recommend.view.RecommendationItemDecoration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecorationsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Lays out a RecyclerView of count 20x20 cells and returns the offsets of each. */
    private String offsets(RecyclerView.LayoutManager manager, RecyclerView.ItemDecoration decoration, final int count) {
        RecyclerView rv = laidOut(manager, decoration, count);
        StringBuilder out = new StringBuilder();
        // Child order matches adapter position here because every cell fits in the 600x600 view.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            out.append(manager.getLeftDecorationWidth(child)).append(',').append(manager.getTopDecorationHeight(child))
                    .append(',').append(manager.getRightDecorationWidth(child)).append(',')
                    .append(manager.getBottomDecorationHeight(child)).append(' ');
        }
        return out.toString().trim();
    }

    private RecyclerView laidOut(RecyclerView.LayoutManager manager, RecyclerView.ItemDecoration decoration, final int count) {
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(manager);
        rv.addItemDecoration(decoration);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(context);
                // Fixed 20x20 cells keep the expected numbers small, and all items fit without
                // scrolling.
                cell.setLayoutParams(new RecyclerView.LayoutParams(20, 20));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        // Measuring and laying out directly means the decoration's offsets are computed for each
        // child before the insets are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 600);
        return rv;
    }

    /**
     * First case, 3 columns, 7 items, divider 10: column 0 gives 0 left and 5 right, column 1
     * gives 5 and 5, and column 2 gives 5 and 0. Items 0 to 5 fill two rows with bottom 10, and
     * item 6, alone in the last row, gets bottom 0.
     */
    @Test
    public void gridDividerLeavesHalfDividersInsideAndNoneOnOuterEdgesOrLastRow() {
        // density 1: dividerSize 10
        assertEquals("0,0,5,10 5,0,5,10 5,0,0,10 0,0,5,10 5,0,5,10 5,0,0,10 0,0,5,0",
                offsets(new GridLayoutManager(context, 3), new GridDividerDecoration(context), 7));
        // Two vertical spans with 3 items: items 0 and 1 form a row with bottom 10, while item 2
        // starts the last row and gets bottom 0.
        assertEquals("0,0,5,10 5,0,0,10 0,0,5,0",
                offsets(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL),
                        new GridDividerDecoration(context), 3));
        // horizontal staggered: rows and columns trade places
        assertEquals("0,0,5,10 5,0,5,0 5,0,0,10 5,0,5,0",
                offsets(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL),
                        new GridDividerDecoration(context), 4));
    }

    @Test
    public void gridDividerDrawsTheThemeDivider() {
        GridDividerDecoration decoration = new GridDividerDecoration(context);
        final List<RectF> drawn = new ArrayList<>();
        // This Canvas records a copy of each drawRect rectangle instead of painting, so the test
        // can count and inspect them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn.add(new RectF(rect));
            }
        };
        // Four cells in 3 columns: a row of three plus one cell below it.
        decoration.onDraw(canvas, laidOut(new GridLayoutManager(context, 3), decoration, 4), new RecyclerView.State());
        // a bottom and a right divider for each of the 4 cells
        assertEquals(8, drawn.size());
        // The first rectangle sits under cell 0: it starts at x 0 and y 20 and is as wide as the
        // cell plus one divider thickness. That thickness is taken from the drawn rectangle's own
        // height, so the check does not depend on the theme's divider size.
        assertEquals(new RectF(0, 20, 20 + drawn.get(0).height(), 20 + drawn.get(0).height()), drawn.get(0));
    }

    @Test
    public void gridSpacingSplitsTheSpacingOverTheColumns() {
        // With the last argument true and spacing 30, the expected left and right insets per
        // column are 30 and 10, then 20 and 20, then 10 and 30, so outer edges get the full 30.
        // Only the first row gets top 30, and every item gets bottom 30.
        assertEquals("30,30,10,30 20,30,20,30 10,30,30,30 30,0,10,30",
                offsets(new GridLayoutManager(context, 3), new GridSpacingDecoration(3, 30, true), 4));
        // With the last argument false, the columns get 0 and 20, then 10 and 10, then 20 and 0,
        // so each gap between columns totals 30 and outer edges get 0. Later rows get top 30, and
        // no item gets a bottom inset.
        assertEquals("0,0,20,0 10,0,10,0 20,0,0,0 0,30,20,0",
                offsets(new GridLayoutManager(context, 3), new GridSpacingDecoration(3, 30, false), 4));
    }

    @Test
    public void recommendationDecorationModes() {
        // Argument 0 on a horizontal list gives every item a right inset of 10.
        assertEquals("0,0,10,0 0,0,10,0",
                offsets(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false),
                        new RecommendationItemDecoration(0), 2));
        // Argument 1 on a vertical list gives every item except the first a top inset of 20.
        assertEquals("0,0,0,0 0,20,0,0 0,20,0,0",
                offsets(new LinearLayoutManager(context), new RecommendationItemDecoration(1), 3));
        // Argument 2 on a 3-column grid gives items after the first a top inset of 20, and the
        // fourth item, which starts the second row, also gets right 10.
        assertEquals("0,0,0,0 0,20,0,0 0,20,0,0 0,20,10,0",
                offsets(new GridLayoutManager(context, 3), new RecommendationItemDecoration(2), 4));
        // Argument 2 with a linear manager instead of a grid expects no insets on either item.
        assertEquals("0,0,0,0 0,0,0,0",
                offsets(new LinearLayoutManager(context), new RecommendationItemDecoration(2), 2));
    }
}
