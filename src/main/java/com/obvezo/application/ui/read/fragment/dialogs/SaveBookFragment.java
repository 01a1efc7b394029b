/*
 * Two-button panel on a fixed message: discard calls readFragment.deleteBookAndExit, and save
 * calls readFragment.saveBookAndExit.
 */
package com.obvezo.application.ui.read.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvezo.application.R;

/**
 * Asked on leaving a book that is not on the shelf: put it there, or discard it with its file.
 */
public class SaveBookFragment extends MenuDialog {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the same confirm layout as the permission panels, with the message and buttons
        // relabelled.
        View view = inflater.inflate(R.layout.dialog_read_confirm, container, false);
        ((TextView) view.findViewById(R.id.message)).setText(R.string.read_save_book_tips);
        TextView negative = view.findViewById(R.id.negative);
        negative.setText(R.string.read_save_book_discard);
        // Neither button calls dismiss here; what follows is left to the readFragment method that
        // is called.
        negative.setOnClickListener(v -> readFragment.deleteBookAndExit());
        TextView positive = view.findViewById(R.id.positive);
        positive.setText(R.string.read_save_book_save);
        positive.setOnClickListener(v -> readFragment.saveBookAndExit());
        return view;
    }
}
