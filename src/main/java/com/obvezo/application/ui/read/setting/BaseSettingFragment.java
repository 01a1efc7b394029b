/*
 * Builds settings screens row by row. A subclass fills addItems, which runs while the content view
 * is inflated. Each add* call inflates one row into the shared list, and rows appear in call
 * order. Switch and choice rows read their start value from Preferences and write back on change
 * before any extra listener runs. notifyShelf gathers shelf refresh flags from every screen in one
 * static mask and posts the whole mask each time.
 */
package com.obvezo.application.ui.read.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvezo.app.BaseFragment;
import com.obvezo.app.Preferences;
import com.obvezo.application.R;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;

import java.util.function.IntConsumer;

/**
 * A settings screen: a plain list of headers, switches and entries, each stored under the key its reader uses.
 */
abstract class BaseSettingFragment extends BaseFragment {
    /**
     * The shelf's pending flags (event 1001: bit 1 re-read its settings and layout, bit 2 reload it). The shelf
     * keeps only the last value posted, so both screens add to one mask; it starts again when settings close.
     */
    static int shelfFlags;
    /**
     * Set in onCreateContentView before addItems runs, and every add* helper needs it, so they can
     * only be called from addItems or later.
     */
    private LinearLayout list;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_setting, container, false);
        list = view.findViewById(R.id.setting_list);
        addItems();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        setBackVisible(true);
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract void addItems();

    /**
     * Posts the union of all flags so far: a theme change (1) followed by a shelf reload (2) posts
     * 1 and then 3.
     */
    static void notifyShelf(int flags) {
        shelfFlags |= flags;
        EventCenter.getInstance().post(new AppEvent(1001, shelfFlags));
    }

    protected void addHeader(@StringRes int title) {
        TextView header = (TextView) getLayoutInflater().inflate(R.layout.item_setting_header, list, false);
        header.setText(title);
        list.addView(header);
    }

    protected SwitchCompat addSwitch(@StringRes int title, boolean checked,
                                     CompoundButton.OnCheckedChangeListener listener) {
        View item = getLayoutInflater().inflate(R.layout.item_setting_switch, list, false);
        ((TextView) item.findViewById(R.id.title)).setText(title);
        SwitchCompat switchView = item.findViewById(R.id.switch_view);
        // the rows share their ids: a restored state would land on the wrong switch (and fire its listener)
        switchView.setSaveEnabled(false);
        // The starting value is set before the listener is attached, so it never fires the
        // listener or gets written back.
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(listener);
        // Tapping anywhere on the row toggles the switch, which fires the listener just like a
        // direct tap.
        item.setOnClickListener(v -> switchView.toggle());
        list.addView(item);
        return switchView;
    }

    /**
     * A switch stored under key, then handed to listener (may be null).
     */
    protected SwitchCompat addSwitch(@StringRes int title, String key, boolean def,
                                     CompoundButton.OnCheckedChangeListener listener) {
        // Stores first and then runs the extra listener, so that listener already sees the new
        // value in Preferences.
        return addSwitch(title, Preferences.getOrDefault(key, def), (button, checked) -> {
            Preferences.put(key, checked);
            if (listener != null) {
                listener.onCheckedChanged(button, checked);
            }
        });
    }

    /**
     * An entry with a title and a summary (null hides it); returns the summary's view.
     */
    protected TextView addEntry(@StringRes int title, CharSequence summary, View.OnClickListener listener) {
        View item = getLayoutInflater().inflate(R.layout.item_setting_text, list, false);
        ((TextView) item.findViewById(R.id.title)).setText(title);
        TextView summaryView = item.findViewById(R.id.summary);
        // Only a non-null summary is made visible; otherwise the layout's own visibility stands.
        if (summary != null) {
            summaryView.setText(summary);
            summaryView.setVisibility(View.VISIBLE);
        }
        item.setOnClickListener(listener);
        list.addView(item);
        return summaryView;
    }

    /**
     * One of values (named by the array names), chosen in a dialog, stored under key, then handed to onChosen
     * (may be null).
     */
    protected void addChoice(@StringRes int title, int names, int[] values, String key, int def, IntConsumer onChosen) {
        // A stored value missing from values shows the first label, but the stored value itself
        // stays until the user picks one.
        addChoice(title, getResources().getStringArray(names), indexOf(values, Preferences.getOrDefault(key, def)),
                which -> {
                    Preferences.put(key, values[which]);
                    if (onChosen != null) {
                        onChosen.accept(values[which]);
                    }
                });
    }

    /**
     * One of labels, chosen in a dialog; onChosen gets its index.
     */
    protected void addChoice(@StringRes int title, String[] labels, int current, IntConsumer onChosen) {
        // A one-slot holder, because the lambda cannot reassign a local; it keeps the last pick so
        // a reopened dialog checks it.
        int[] chosen = {current};
        // The entry is made without a click listener; the dialog opener is set on the summary's
        // parent view just below.
        TextView summary = addEntry(title, labels[current], null);
        ((View) summary.getParent()).setOnClickListener(v -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels, chosen[0], (dialog, which) -> {
                    // Picking an item closes the dialog at once; there is no confirm step.
                    dialog.dismiss();
                    chosen[0] = which;
                    summary.setText(labels[which]);
                    onChosen.accept(which);
                })
                .show());
    }

    /**
     * Returns 0 when value is absent, so indexOf({20,40,60,80}, 50) is 0 and callers always get a
     * usable index into a non-empty array.
     */
    static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }
}
