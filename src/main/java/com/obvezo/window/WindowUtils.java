/*
 * Static helpers for a window's status bar: one reports whether it is already translucent, and
 * one, on API 21 and later, switches it to fully transparent with content drawn beneath it.
 */
package com.obvezo.window;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar transparency of a window.
 */
public class WindowUtils {

    /**
     * Whether the window's status bar is translucent, by flag or by its theme.
     */
    public static boolean isTransparent(Window window) {
        // The translucent-status flag and theme attribute exist only from KitKat, API 19, so older
        // systems always report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        // A flag set on the window wins without consulting the theme.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        // Falls back to the theme's windowTranslucentStatus attribute when no flag is set on the
        // window, with false as the default when the theme has none.
        android.content.res.TypedArray array = window.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.windowTranslucentStatus});
        boolean translucent = array.getBoolean(0, false);
        // The TypedArray must be recycled after use; the value is read first.
        array.recycle();
        return translucent;
    }

    /**
     * Turns a translucent status bar fully transparent (API 21 and later), the content laid out
     * beneath it.
     */
    public static void makeTransparent(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The translucent flag has to go, because while it is set the system draws its own scrim
        // and the status bar colour set below has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Needed for the window to paint the status bar background itself, which setStatusBarColor
        // depends on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // ORing keeps the existing visibility flags; LAYOUT_FULLSCREEN places content under the
        // status bar and LAYOUT_STABLE keeps insets steady when bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
