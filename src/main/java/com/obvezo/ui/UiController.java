/*
 * Keeps one visible flag per activity. On each show, hide or apply it turns that flag, together
 * with the flags given to create, into the decor view's system UI flags.
 */
package com.obvezo.ui;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the system bars of a full-screen activity. The flags say what is hidden while
 * the UI is hidden: 2 the status bar, 4 the navigation bar, 8 low-profile bars.
 */
public class UiController {
    /**
     * These are distinct bits, so they combine: 2 | 4 = 6 hides both bars.
     */
    public static final int HIDE_STATUS_BAR = 2;
    public static final int HIDE_NAVIGATION_BAR = 4;
    public static final int LOW_PROFILE = 8;

    private final Activity activity;
    private final int flags;
    private boolean visible = true;

    private UiController(Activity activity, int flags) {
        this.activity = activity;
        this.flags = flags;
    }

    public static UiController create(Activity activity, int flags) {
        return new UiController(activity, flags);
    }

    public boolean isVisible() {
        return visible;
    }

    public void show() {
        visible = true;
        apply();
    }

    public void hide() {
        visible = false;
        apply();
    }

    /**
     * Sets the window's system UI flags for the current state.
     */
    public void apply() {
        // The layout flags are set in both states, so content is always laid out behind the bars
        // and does not move when they toggle.
        int ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if ((flags & HIDE_NAVIGATION_BAR) != 0) {
            ui |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (!visible) {
            if ((flags & HIDE_STATUS_BAR) != 0) {
                ui |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if ((flags & HIDE_NAVIGATION_BAR) != 0) {
                // With flags 6 and the UI hidden, both bars are hidden, and sticky immersive lets
                // a swipe show them briefly without clearing the hidden state.
                ui |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            if ((flags & LOW_PROFILE) != 0) {
                ui |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(ui);
    }
}
