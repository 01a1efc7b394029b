/*
 * Abstract decoration that puts a gap above each row, sized by the subclass's getSpacing for that
 * row's adapter position.
 */
package com.obvezo.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces each row of a list from the one above it by the amount the subclass gives for its
 * adapter position (0 for none, as for a header or footer).
 */
public abstract class HeaderSpanLookup extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view that is being removed or not yet bound can report NO_POSITION; it gets no gap,
        // and getSpacing is never asked for -1.
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position == RecyclerView.NO_POSITION ? 0 : getSpacing(position, parent), 0, 0);
    }

    /**
     * Returns the top gap in pixels for a valid adapter position; 0 means no gap.
     */
    protected abstract int getSpacing(int position, RecyclerView parent);
}
