package com.obvezo.application.ui;

import android.app.Activity;

public class ThemeUtils {

    /**
     * Applies the app theme (AppManager.getAppThemeId) to the activity on screen: it is created again,
     * and its base class sets the theme before inflating. Null (no activity yet) leaves it to the next
     * activity that starts.
     */
    public static void applyTheme(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.recreate();
        }
    }

    /** No setting turns the night themes off: the night switch always applies. */
    public static boolean isNightDisabled() {
        return false;
    }
}
