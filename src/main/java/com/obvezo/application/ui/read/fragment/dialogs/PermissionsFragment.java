/*
 * Builds a cancel-or-OK panel from its arguments: message, permissions, req_code and
 * finish_on_request. OK asks readFragment for the permissions and closes the panel. Cancel closes
 * it too, and first finishes the activity when finish_on_request is set.
 */
package com.obvezo.application.ui.read.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvezo.application.R;

/**
 * Tells why a permission is needed and asks for it again with the same request code, so that the
 * answer reaches ReadFragment.onRequestPermissionsResult. Cancelling leaves the reader when the
 * permission is one it can't do without.
 */
public class PermissionsFragment extends MenuDialog {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be set before the view is made; every key is read from this Bundle,
        // here or later in the click handlers.
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.dialog_read_confirm, container, false);
        ((TextView) view.findViewById(R.id.message)).setText(args.getString("message"));
        TextView negative = view.findViewById(R.id.negative);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(v -> {
            // The flag is read at click time from the same Bundle.
            if (args.getBoolean("finish_on_request")) {
                activity.finish();
            }
            dismiss();
        });
        TextView positive = view.findViewById(R.id.positive);
        positive.setText(R.string.ok);
        positive.setOnClickListener(v -> {
            readFragment.requestPermissions(args.getStringArray("permissions"), args.getInt("req_code"));
            dismiss();
        });
        return view;
    }
}
