package com.obvezo.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spreads spacing evenly over a grid of spanCount columns, with or without outer margins.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration{

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // Assumes every item spans one column, so position modulo spanCount is its column.
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Example with spacing 30 and 3 columns: left/right are 30/10, 20/20, 10/30. Each
            // column totals 40, and neighbouring gaps are 30. Integer division truncates when
            // spacing is not a multiple of spanCount.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Example with spacing 30 and 3 columns: left/right are 0/20, 10/10, 20/0, so outer
            // edges stay flush and inner gaps are 30.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            // The first row gets no top offset, so the grid starts flush with the parent.
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
