/*
 * Reads which fragment to show from its intent and hands that class name to BaseActivity through
 * getFragmentName. The same intent may carry a style that is laid over the theme while the theme
 * is set up. It may also carry a four-entry animation array whose last two entries play on finish.
 */
package com.obvezo.app;

import android.content.res.Resources;

import com.squareup.otto.Subscribe;

import com.obvezo.event.AppEvent;

/**
 * The one activity that hosts any fragment class ActivityLauncher starts, named by an extra.
 */
public class FragmentHostActivity extends BaseActivity {
    public static final String EXTRA_FRAGMENT = "fragment_name";
    public static final String EXTRA_TRANSITION = "fragment_transition";
    public static final String EXTRA_THEME = "fragment_theme";

    @Override
    protected String getFragmentName() {
        return getIntent().getStringExtra(EXTRA_FRAGMENT);
    }

    /**
     * A style named by EXTRA_THEME goes over the app theme (ActivityRouter.startFragment: translucent).
     */
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        // getIntExtra falls back to 0, which is never a valid resource id, so no overlay is
        // applied; with no intent the base theme is also left alone.
        int overlay = getIntent() != null ? getIntent().getIntExtra(EXTRA_THEME, 0) : 0;
        if (overlay != 0) {
            // force true lets the overlay's attributes replace those the base theme already set.
            theme.applyStyle(overlay, true);
        }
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
            // Must follow finish() directly to take effect; index 2 animates the screen coming
            // back and index 3 this one leaving. An array of any other length keeps the default
            // animation.
            overridePendingTransition(transition[2], transition[3]);
        }
    }
}
