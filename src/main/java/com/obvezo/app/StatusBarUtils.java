/*
 * Makes an activity's status bar transparent, with the strategy picked once per process from the
 * running SDK level. Lollipop and later lay content behind the bar and paint it transparent.
 * KitKat marks the window translucent, and older versions do nothing.
 */
package com.obvezo.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏工具类
 */
public class StatusBarUtils {

    /**
     * Assigned exactly once in the static initializer, so each call reuses the same strategy.
     */
    final static StatusBarImpl impl;

    static {

        final int version = Build.VERSION.SDK_INT;
        // The highest level is checked first, because Lollipop devices also pass the KitKat test.
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            impl = new LollipopStatusBarImpl();
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            impl = new KitKatStatusBarImpl();
        } else {
            impl = new NoOpStatusBarImpl();
        }
    }

    public static void setTransparentStatusBar(Activity activity) {
        impl.apply(activity);
    }

    private interface StatusBarImpl {
        void apply(Activity activity);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class KitKatStatusBarImpl implements StatusBarImpl {
        @Override
        public void apply(Activity activity) {
            // Passing the flag as both value and mask sets only that bit and leaves the other
            // window flags as they were.
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static class LollipopStatusBarImpl implements StatusBarImpl {
        @Override
        public void apply(Activity activity) {
            Window window = activity.getWindow();
            // OR-ing with the current visibility keeps flags set elsewhere; the two layout flags
            // let content draw under the bar.
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private static class NoOpStatusBarImpl implements StatusBarImpl {
        @Override
        public void apply(Activity activity) {

        }
    }
}
