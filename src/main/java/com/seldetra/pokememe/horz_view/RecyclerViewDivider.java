/*
 * Puts the divider drawable in the gap before each list cell except the first: getItemOffsets
 * reserves the drawable's intrinsic width at a cell's left edge, and onDraw paints the drawable
 * into that gap, so both follow the same width.
 */
package com.seldetra.pokememe.horz_view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable between the cells of a horizontal list; with none, nothing is drawn.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public RecyclerViewDivider(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition gives -1 for a view with no adapter position, so such a view,
        // like position 0, gets no gap.
        if (divider != null && parent.getChildAdapterPosition(view) > 0) {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int right = child.getLeft();
            // With a drawable 2 px wide and a child whose left is 100, the divider covers x 98 to
            // 100 over the child's full height.
            divider.setBounds(right - divider.getIntrinsicWidth(), child.getTop(), right, child.getBottom());
            divider.draw(canvas);
        }
    }
}
