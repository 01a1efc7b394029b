/*
 * Panel with a message and two buttons, built from the message and finish_on_request arguments.
 * The settings button opens the system details page for this package through an
 * ACTION_APPLICATION_DETAILS_SETTINGS intent. Both buttons then finish the activity when the flag
 * is set, and close the panel.
 */
package com.obvezo.application.ui.read.fragment.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvezo.application.R;

/**
 * A permission refused for good: tells where to turn it on and opens the app's system settings.
 */
public class PermissionsRationaleFragment extends MenuDialog {

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Read once when the view is built; both click handlers share this value.
        boolean finish = args.getBoolean("finish_on_request");
        View view = inflater.inflate(R.layout.dialog_read_confirm, container, false);
        ((TextView) view.findViewById(R.id.message)).setText(args.getString("message"));
        TextView negative = view.findViewById(R.id.negative);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(v -> {
            if (finish) {
                activity.finish();
            }
            dismiss();
        });
        TextView positive = view.findViewById(R.id.positive);
        positive.setText(R.string.setting);
        positive.setOnClickListener(v -> {
            // The package URI names this app, so the settings screen opens on this app's own
            // details page.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
            if (finish) {
                activity.finish();
            }
            dismiss();
        });
        return view;
    }
}
