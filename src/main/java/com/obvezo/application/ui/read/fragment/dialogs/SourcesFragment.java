/*
 * Lists the stored sources of the book's NetBook by site name and acts on them through
 * readFragment. A tap calls changeSource and closes the panel, and the search and update buttons
 * call searchCurrentBookSources and updateChapters. While the view exists, this panel is
 * readFragment's listener, and both callbacks reload the list from NetBookCache.
 */
package com.obvezo.application.ui.read.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetSource;
import com.obvezo.application.ui.read.ReadFragment;
import com.obvezo.application.ui.read.net.NetBookCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources of the net book being read: a tap switches to one; more sources can be searched for
 * and the chapters of the stored ones updated. The list follows the reader's search and update.
 */
public class SourcesFragment extends MenuDialog implements ReadFragment.ReadCallback {
    private ArrayAdapter<String> adapter;
    /**
     * Kept in step with the adapter: row i shows the site name of sources.get(i), and the click
     * handler relies on that.
     */
    private final List<NetSource> sources = new ArrayList<>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sources, container, false);
        ListView list = view.findViewById(R.id.list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            readFragment.changeSource(sources.get(position));
            dismiss();
        });
        view.findViewById(R.id.search).setOnClickListener(v -> readFragment.searchCurrentBookSources());
        view.findViewById(R.id.update).setOnClickListener(v -> readFragment.updateChapters());
        return view;
    }

    @Override
    protected void loadContent() {
        // Both lists are cleared together and refilled in one pass, so their indexes stay equal. A
        // book that is not a net book, or has no stored sources, leaves the list empty.
        sources.clear();
        adapter.clear();
        Book book = readView.getBook();
        NetBook netBook = book == null ? null : book.getNetBook();
        if (netBook != null) {
            List<NetSource> stored = NetBookCache.getInstance().querySources(netBook);
            if (stored != null) {
                sources.addAll(stored);
            }
        }
        for (NetSource source : sources) {
            adapter.add(source.getNetSite().getName());
        }
    }

    @Override
    public void onSourcesChanged() {
        reload();
    }

    @Override
    public void onChaptersChanged() {
        reload();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the first loadContent, so every change the reader reports from now on
        // reloads the list.
        readFragment.setListener(this);
        loadContent();
    }

    @Override
    public void onDestroyView() {
        if (readFragment != null) {
            // Cleared so the reader stops calling into a panel whose views are gone; readFragment
            // may already be null here.
            readFragment.setListener(null);
        }
        super.onDestroyView();
    }
}
