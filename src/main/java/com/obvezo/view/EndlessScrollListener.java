/*
 * Scroll listener that asks a LoadMoreCallback for the next page once scrolling comes to rest near
 * the end of the list. The callback's state gates each request, and the trigger point is
 * visibleThreshold items before the adapter's last position.
 */
package com.obvezo.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 3;

    private RecyclerView.OnScrollListener wrappedListener;

    private LoadMoreCallback callback;

    public EndlessScrollListener(int visibleThreshold, LoadMoreCallback callback) {
        this.visibleThreshold = visibleThreshold;
        this.callback = callback;
    }

    public EndlessScrollListener(LoadMoreCallback callback) {
        this(3, callback);
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        if (wrappedListener != null) {
            wrappedListener.onScrollStateChanged(view, scrollState);
        }

        // This is checked only when scrolling stops, so a fling asks at most once, when it
        // settles, rather than on every scrolled frame.
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            if (callback.hasMore() && !callback.isLoading() && callback.canLoadMore()) {
                // The cast requires a LinearLayoutManager or a subclass of it, such as
                // GridLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and a threshold of 3, loading starts once the last
                // visible position reaches 17.
                if (lastVisibleItemPosition >= view.getAdapter().getItemCount() - visibleThreshold) {
                    callback.loadMore();
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView v, int dx, int dy) {
        if (wrappedListener != null) {
            wrappedListener.onScrolled(v, dx, dy);
        }
    }

    public interface LoadMoreCallback {
        boolean hasError();

        boolean canLoadMore();

        boolean hasFooter();

        boolean isLoading();

        boolean hasMore();

        void loadMore();
    }
}
