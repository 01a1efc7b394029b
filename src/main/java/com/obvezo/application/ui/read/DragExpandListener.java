/*
 * Touch listener on the bookcase list that watches touch-downs and asks the host to close its
 * swiped-open item when a touch lands anywhere else. It never intercepts, so the list handles
 * every touch as usual.
 */
package com.obvezo.application.ui.read;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

/**
 * Closes the book that was swiped open to show its actions as soon as the list is touched
 * anywhere else, unless a swipe or a drag is running.
 */
class DragExpandListener extends RecyclerView.SimpleOnItemTouchListener {
    private final BookcaseCallback host;
    private final RecyclerViewSwipeManager swipeManager;
    private final RecyclerViewDragDropManager dragDropManager;

    DragExpandListener(BookcaseCallback host, RecyclerViewSwipeManager swipeManager,
                       RecyclerViewDragDropManager dragDropManager) {
        this.host = host;
        this.swipeManager = swipeManager;
        this.dragDropManager = dragDropManager;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only a touch-down counts, and only while an item is open and neither manager is in the
        // middle of a swipe or drag gesture.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN || host.getPendingItem() == null
                || swipeManager.isSwiping() || dragDropManager.isDragging()) {
            return false;
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        RecyclerView.ViewHolder holder = child == null ? null : rv.getChildViewHolder(child);
        // Empty space, a row that is not a book, or another book all close the open item; touching
        // the open book itself keeps it open.
        if (!(holder instanceof BookcaseAdapter.BookHolder)
                || ((BookcaseAdapter.BookHolder) holder).book != host.getPendingItem()) {
            host.applyPendingItem();
        }
        return false;
    }
}
