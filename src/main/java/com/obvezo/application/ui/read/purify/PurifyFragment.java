/*
 * Shows the global purify rules from the Replace table and writes each change back at once through
 * the PurifyAdapter listener. The rules load when the view is created, in the stored order. A load
 * replaces the adapter's list and marks the page as loaded, so an empty table counts as data, not
 * as an empty state. Added and edited rules are saved and deleted rules are deleted on the spot.
 */
package com.obvezo.application.ui.read.purify;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvezo.app.LoadType;
import com.obvezo.app.PageLoadFragment;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Replace;
import com.obvezo.application.read.bean.ReplaceAdapter;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

import io.reactivex.Observable;

/**
 * The global purify rules (the Replace table) in their order; every change is saved at once.
 * ReplaceSettingsFragment hosts it and reloads it after an import.
 */
public class PurifyFragment extends PageLoadFragment<List<Replace>> implements PurifyAdapter.Listener {

    /**
     * The fragment is its own listener, so every edit, toggle, move and delete reaches
     * onReplaceChanged.
     */
    private final PurifyAdapter adapter = new PurifyAdapter(this);
    /**
     * Set on the first finished load and never cleared; hasData returns it.
     */
    private boolean loaded;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_purify, container, false);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        view.findViewById(R.id.add).setOnClickListener(v -> adapter.edit(activity, null));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the load only after the view exists, since onDataLoaded fills the list's adapter.
        load(LoadType.New);
    }

    @Override
    protected boolean isSubPage() {
        return true;
    }

    @Override
    public void load(LoadType loadType) {
        // A new load replaces the whole list from the table.
        super.load(loadType);
    }

    public List<Replace> getReplaces() {
        return adapter.getReplaces();
    }

    @Override
    protected Observable<Model<List<Replace>>> fetch(LoadType loadType) {
        return Observable.fromCallable(() -> {
            Model<List<Replace>> model = new Model<>();
            model.setLoadType(loadType);
            // Sorted by the stored order in ascending order, so rows appear as moveUp and save
            // numbered them.
            model.setData(SQLite.select().from(Replace.class).orderBy(ReplaceAdapter.ORDER, true).queryList());
            return model;
        }).compose(RxLifecycleUtils.bindToLifecycle(this));
    }

    @Override
    protected void onDataLoaded(Model<List<Replace>> model) {
        // The rows are filled before the flag and the base call, so the base class sees data when
        // it updates the page.
        adapter.setReplaces(model.getData());
        loaded = true;
        super.onDataLoaded(model);
    }

    @Override
    protected boolean hasData() {
        // True after any finished load, even one with no rules.
        return loaded;
    }

    @Override
    public void onReplaceChanged(Replace replace, boolean deleted) {
        // Deleted rules leave the table; every other change is saved as it happens.
        if (deleted) {
            replace.delete();
        } else {
            replace.save();
        }
    }
}
