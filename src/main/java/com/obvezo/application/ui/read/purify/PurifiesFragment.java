/*
 * Edits two purify rule lists, one for the book and one for the site, each with its own
 * PurifyAdapter. Both start from the JSON strings in the arguments. Changes stay in memory in the
 * adapters. Save turns both lists back into JSON, returns them as the activity result and closes
 * the activity. The adapters' listener does nothing, so leaving the screen without save writes
 * nothing.
 */
package com.obvezo.application.ui.read.purify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvezo.app.BaseFragment;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Replace;

import java.util.List;

/**
 * The purify rules of the book being read and of its site, as JSON arrays of Replace
 * ("book_purify", "net_site_purify"): edited here and handed back to the reader, which saves them.
 */
public class PurifiesFragment extends BaseFragment {
    /**
     * Both lists share the no-op listener; the adapters' lists are the only record of edits until
     * save.
     */
    private final PurifyAdapter bookAdapter = new PurifyAdapter(PurifiesFragment::onReplaceChanged);
    private final PurifyAdapter siteAdapter = new PurifyAdapter(PurifiesFragment::onReplaceChanged);

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_purifies, container, false);
        bind(view, R.id.book_purify, R.id.book_add, bookAdapter);
        bind(view, R.id.net_site_purify, R.id.site_add, siteAdapter);
        view.findViewById(R.id.save).setOnClickListener(v -> save());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing argument gives null JSON, which Gson turns into a null list; setReplaces
            // then leaves that adapter empty.
            bookAdapter.setReplaces(fromJson((String) args.getSerializable("book_purify")));
            siteAdapter.setReplaces(fromJson((String) args.getSerializable("net_site_purify")));
        }
    }

    private void bind(View view, int listId, int addId, PurifyAdapter adapter) {
        RecyclerView list = view.findViewById(listId);
        // Each list gets its own layout manager, since a manager serves one RecyclerView.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A null rule opens the editor in add mode, appending to this list.
        view.findViewById(addId).setOnClickListener(v -> adapter.edit(activity, null));
    }

    @Override
    protected String getTitle() {
        return getString(R.string.read_purify_title);
    }

    /**
     * The lists are handed back whole on save.
     */
    private static void onReplaceChanged(Replace replace, boolean deleted) {
    }

    private void save() {
        Intent data = new Intent();
        // An empty list is sent as null, not as "[]" (see toJson).
        data.putExtra("book_purify", toJson(bookAdapter.getReplaces()));
        data.putExtra("net_site_purify", toJson(siteAdapter.getReplaces()));
        // The result is set before finish, so the caller receives both lists when this activity
        // closes.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private static List<Replace> fromJson(String json) {
        return AppManager.getInstance().getGson().fromJson(json, new TypeToken<List<Replace>>() {
        }.getType());
    }

    private static String toJson(List<Replace> replaces) {
        Gson gson = AppManager.getInstance().getGson();
        // Returns null for an empty list, so the caller can tell "no rules" from an empty array.
        return replaces.isEmpty() ? null : gson.toJson(replaces);
    }
}
