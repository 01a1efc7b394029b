/*
 * RecyclerView decoration that reserves a strip below every row and paints it in one colour, at
 * least 1 px high. getItemOffsets adds the space and onDraw fills it using each child's current
 * bounds.
 */
package com.obvezo.view.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvezo.utils.AndroidUtils;

/**
 * A hairline of the given colour below each row of a list but the last.
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * Computed once, when the decoration is made; max keeps the line from rounding down to nothing
     * on low-density screens.
     */
    private final int height = Math.max(1, AndroidUtils.dpToPx(0.5f));

    public ColorDividerDecoration(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every row gets the bottom gap, so the spacing is the same whether or not a line is drawn
        // into it.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops one short of the attached child count, so the last visible child gets no line; its
        // gap stays unpainted.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // Spans only the child's own left-to-right extent, beginning at its bottom edge.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}
