/*
 * Auto-read panel: the minus and plus buttons change readView's auto speed by one step, and resume
 * and stop control auto play and then close the panel. The speed label is filled by loadContent
 * when the view is created and after each change.
 */
package com.obvezo.application.ui.read.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvezo.application.R;

/**
 * Auto-read controls: speed down and up (the reader keeps it in read_auto_speed), go on, stop.
 */
public class AutoReadFragment extends MenuDialog {
    private TextView speedView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_auto_read, container, false);
        // Kept for loadContent, which can only run once this view exists.
        speedView = view.findViewById(R.id.speed);
        view.findViewById(R.id.speed_minus).setOnClickListener(v -> changeSpeed(-1));
        view.findViewById(R.id.speed_plus).setOnClickListener(v -> changeSpeed(1));
        view.findViewById(R.id.resume).setOnClickListener(v -> {
            readView.resumeAutoPlay();
            dismiss();
        });
        view.findViewById(R.id.stop).setOnClickListener(v -> {
            readView.stopAutoPlay();
            dismiss();
        });
        return view;
    }

    private void changeSpeed(int step) {
        // The label is read back from readView after setting, so it shows the value readView kept,
        // not the sum computed here.
        readView.setAutoSpeed(readView.getAutoSpeed() + step);
        loadContent();
    }

    @Override
    protected void loadContent() {
        speedView.setText(String.valueOf(readView.getAutoSpeed()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadContent();
    }
}
