/*
 * Shows each past search keyword as a plain text row and sends the tapped keyword to
 * SearchPopup.submitSearch. The history list is shown as given; this adapter never changes it.
 */
package com.obvezo.application.ui.read.net;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvezo.application.R;
import com.obvezo.view.BaseRecyclerAdapter;

import java.util.List;

/**
 * The keywords searched before; tapping one searches it again.
 */
class SearchHistoryAdapter extends BaseRecyclerAdapter<String, SearchHistoryAdapter.DataHolder> {
    private final SearchPopup popup;

    SearchHistoryAdapter(Activity activity, List<String> history, SearchPopup popup) {
        super(activity, history);
        this.popup = popup;
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataHolder(inflateItem(R.layout.item_search_history, parent));
    }

    @Override
    public void onBindViewHolder(DataHolder holder, int position) {
        ((TextView) holder.itemView).setText(getItem(position));
    }

    class DataHolder extends RecyclerView.ViewHolder {
        DataHolder(View itemView) {
            super(itemView);
            // The position is read at click time, so the keyword searched is the one the row shows
            // now, even after rows have shifted.
            itemView.setOnClickListener(v -> popup.submitSearch(getItem(getAdapterPosition())));
        }
    }
}
