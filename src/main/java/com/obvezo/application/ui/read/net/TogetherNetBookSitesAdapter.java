/*
 * Lists every site for a search group as a row with a tick box and reports each tick change to
 * TogetherNetBookSitesFragment. The tick is the site's in-memory checked flag: a tap flips it, the
 * box shows it, and the fragment reloads its state from it. Nothing is saved here; the fragment
 * reads the flags when it needs them.
 */
package com.obvezo.application.ui.read.net;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvezo.application.R;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.view.BaseRecyclerAdapter;

import java.util.List;

/**
 * The sites offered for a search group; tapping a row ticks or unticks it.
 */
class TogetherNetBookSitesAdapter extends BaseRecyclerAdapter<NetSite, TogetherNetBookSitesAdapter.DataHolder> {
    /**
     * The fragment both supplies the activity and receives every tick change.
     */
    private final TogetherNetBookSitesFragment fragment;

    TogetherNetBookSitesAdapter(TogetherNetBookSitesFragment fragment, List<NetSite> items) {
        super(fragment.getActivity(), items);
        this.fragment = fragment;
    }

    /**
     * Tells the screen that the ticks changed, so its counts follow.
     */
    void notifyCheckedChanged() {
        fragment.dispatchLoadState();
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataHolder(inflateItem(R.layout.item_together_net_book_site, parent));
    }

    @Override
    public void onBindViewHolder(DataHolder holder, int position) {
        NetSite site = getItem(position);
        holder.site = site;
        holder.name.setText(site.getName());
        holder.host.setText(site.getHost());
        // The box follows the site's flag on every bind, so recycled rows never keep an old tick.
        holder.check.setChecked(site.isChecked());
    }

    class DataHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView host;
        final CheckBox check;
        NetSite site;

        DataHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            host = itemView.findViewById(R.id.host);
            check = itemView.findViewById(R.id.check);
            // The flag is flipped first, then the box is set from it, so the two cannot disagree.
            // The fragment is then told, so its counts match the new ticks.
            itemView.setOnClickListener(v -> {
                site.setChecked(!site.isChecked());
                check.setChecked(site.isChecked());
                notifyCheckedChanged();
            });
        }
    }
}
