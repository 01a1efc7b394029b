/*
 * Abstract decoration that puts a gap to the left of each item, sized by the subclass's getSpacing
 * for the item's adapter position.
 */
package com.obvezo.view.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space before each item of a horizontal list, as much as getSpacing gives for its position.
 */
public abstract class HeaderSpanLookup extends RecyclerView.ItemDecoration {

    protected abstract int getSpacing(int position, RecyclerView parent);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the left edge is set, and a view with NO_POSITION gets 0 without calling
        // getSpacing.
        outRect.set(position == RecyclerView.NO_POSITION ? 0 : getSpacing(position, parent), 0, 0, 0);
    }
}
