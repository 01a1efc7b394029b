/*
 * Slide and colour helpers for the bookcase screen's bars.
 */
package com.obvezo.application.ui.read;

import android.graphics.Color;
import android.view.View;

/**
 * The shelf's select bar (top) and edit bar (bottom) slide in and out by their own height.
 */
class BookcaseUiUtils {
    static void show(View view) {
        view.animate().translationY(0).setDuration(200).start();
    }

    /**
     * @param up true slides the view up out of sight, false down
     */
    static void hide(View view, boolean up) {
        // The slide distance is the view's height, which is 0 before layout, so nothing moves
        // then.
        view.animate().translationY(up ? -view.getHeight() : view.getHeight()).setDuration(200).start();
    }

    static int withAlpha(int color, int alpha) {
        // Keeps the RGB of color and replaces its alpha with alpha (0-255).
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
