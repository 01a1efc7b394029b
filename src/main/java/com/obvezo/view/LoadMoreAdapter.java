/*
 * Recycler adapter with a paging footer row. It holds the same LoadMoreCallback that footer
 * holders read, and bindFooter lets subclasses refresh a footer from it.
 */
package com.obvezo.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.List;

public abstract class LoadMoreAdapter<M, VH extends RecyclerView.ViewHolder> extends BaseRecyclerAdapter<M, VH> {
    protected EndlessScrollListener.LoadMoreCallback loadMoreCallback;

    public LoadMoreAdapter(Activity activity, List<M> items, EndlessScrollListener.LoadMoreCallback loadMoreCallback) {
        super(activity, items);
        this.loadMoreCallback = loadMoreCallback;
    }

    protected final void bindFooter(LoadMoreViewHolder viewHolder) {
        viewHolder.bindState();
    }
}
