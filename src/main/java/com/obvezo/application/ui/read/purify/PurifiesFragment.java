package com.obvezo.application.ui.read.purify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvezo.app.BaseFragment;
import com.obvezo.application.R;

/**
 * The content purification rules of the book being read and of its site (the replace rules as
 * the book and the site store them): edited here and handed back to the reader, which saves them.
 */
public class PurifiesFragment extends BaseFragment {
    private EditText bookRules;
    private EditText siteRules;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_purifies, container, false);
        Bundle args = getArguments();
        bookRules = view.findViewById(R.id.book_purify);
        siteRules = view.findViewById(R.id.net_site_purify);
        bookRules.setText(args == null ? null : (String) args.getSerializable("book_purify"));
        String site = args == null ? null : (String) args.getSerializable("net_site_purify");
        siteRules.setText(site);
        view.findViewById(R.id.site_group).setVisibility(site != null ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.save).setOnClickListener(v -> save());
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.read_purify_title);
    }

    private void save() {
        Intent data = new Intent();
        data.putExtra("book_purify", emptyToNull(bookRules.getText().toString()));
        data.putExtra("net_site_purify", emptyToNull(siteRules.getText().toString()));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    private static String emptyToNull(String text) {
        return text.trim().isEmpty() ? null : text;
    }
}
