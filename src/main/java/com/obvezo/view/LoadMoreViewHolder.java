/*
 * Holder for the paging footer row. bindState reads the callback and shows a spinner while
 * loading. Otherwise it shows a text row offering retry or more, which call loadMore when clicked,
 * or saying there is no more data.
 */
package com.obvezo.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvezo.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    private final EndlessScrollListener.LoadMoreCallback callback;
    public View rootView;
    public View moreView;
    public TextView infoText;
    public View loadingView;

    public LoadMoreViewHolder(View view, EndlessScrollListener.LoadMoreCallback loadMoreCallback) {
        super(view);
        callback = loadMoreCallback;
        // The layout must provide the more, more_info and loading ids used below; findViewById
        // returns null for a missing one.
        rootView = view.findViewById(R.id.root);
        moreView = view.findViewById(R.id.more);
        infoText = view.findViewById(R.id.more_info);
        loadingView = view.findViewById(R.id.loading);

        moreView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    public void bindState() {
        if (!callback.isLoading()) {
            // The error is checked before hasMore, so a failed load offers retry even while more
            // pages remain.
            if (callback.hasError()) {
                moreView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                infoText.setText(R.string.retry);
                moreView.setOnClickListener(clickListener);
                // Returning keeps the listener just set; only the no-more and loading states reach
                // the reset at the end.
                return;
            } else if (callback.hasMore()) {
                moreView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                infoText.setText(R.string.more);
                moreView.setOnClickListener(clickListener);
                return;
            } else {
                moreView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                infoText.setText(R.string.no_more_data);
            }
        } else {
            moreView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        // setOnClickListener marks the view clickable even when given null, so setClickable(false)
        // has to come after it.
        moreView.setOnClickListener(null);
        moreView.setClickable(false);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The views are not switched here; the spinner appears only when bindState runs again
            // and isLoading is true.
            callback.loadMore();
        }
    };

}
