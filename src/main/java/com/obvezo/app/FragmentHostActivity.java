package com.obvezo.app;

import com.squareup.otto.Subscribe;

import com.obvezo.event.AppEvent;

/**
 * The one activity that hosts any fragment class ActivityLauncher starts, named by an extra.
 */
public class FragmentHostActivity extends BaseActivity {
    public static final String EXTRA_FRAGMENT = "fragment_name";
    public static final String EXTRA_TRANSITION = "fragment_transition";

    @Override
    protected String getFragmentName() {
        return getIntent().getStringExtra(EXTRA_FRAGMENT);
    }

    @Subscribe
    @Override
    public void onNotify(AppEvent event) {
        super.onNotify(event);
    }

    /**
     * Closes with the exit half of the transition it was started with.
     */
    @Override
    public void finish() {
        super.finish();
        int[] transition = getIntent().getIntArrayExtra(EXTRA_TRANSITION);
        if (transition != null && transition.length == 4) {
            overridePendingTransition(transition[2], transition[3]);
        }
    }
}
