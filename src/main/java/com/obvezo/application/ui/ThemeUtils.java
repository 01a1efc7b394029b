/*
 * Theme helpers: recreating the activity to apply a theme, the night-mode switch and the
 * eye-shield overlay colour.
 */
package com.obvezo.application.ui;

import android.app.Activity;
import android.graphics.Color;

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

    /**
     * The reader's eye-shield overlay: a warm amber whose strength follows the ratio (0 to 100).
     */
    public static int getEyeshieldColor(int ratio) {
        // Clamps the ratio to 0-100 and scales it to alpha 0-180: ratio 50 gives 90, ratio 150
        // gives 180, and ratio -5 gives 0.
        int alpha = Math.max(0, Math.min(100, ratio)) * 180 / 100;
        return Color.argb(alpha, 255, 170, 0);
    }
}
