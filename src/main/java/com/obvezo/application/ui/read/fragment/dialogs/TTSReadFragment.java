/*
 * Read-aloud panel: resume goes through readFragment.requestPhoneState and stop through
 * stopAutoScrollByUser, and each then closes the panel. The settings button calls onTtsSettings
 * and leaves the panel open.
 */
package com.obvezo.application.ui.read.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvezo.application.R;

/**
 * Reading-aloud controls: go on reading, speech settings, stop.
 */
public class TTSReadFragment extends MenuDialog {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tts_read, container, false);
        view.findViewById(R.id.resume).setOnClickListener(v -> {
            // Resume does not touch readView directly; it is handed to requestPhoneState.
            readFragment.requestPhoneState();
            dismiss();
        });
        view.findViewById(R.id.tts_setting).setOnClickListener(v -> readFragment.onTtsSettings());
        view.findViewById(R.id.stop).setOnClickListener(v -> {
            readFragment.stopAutoScrollByUser();
            dismiss();
        });
        return view;
    }
}
