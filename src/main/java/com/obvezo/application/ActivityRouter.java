/*
 * All three entry points build an intent and go through start, which adds FLAG_ACTIVITY_NEW_TASK
 * whenever the context is not an activity, as Android requires in that case. startFragment targets
 * FragmentHostActivity with the fragment's class name and a translucent theme overlay. route sends
 * network URLs to openUrl and hands everything else to this app's own intent filters.
 */
package com.obvezo.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.ui.main.MainActivity;

/**
 * Starts screens from places that hold no fragment: the application itself, a route URI, a web page.
 */
public class ActivityRouter {

    /**
     * Starts fragmentClass in the generic host activity, with extras as its arguments. From the
     * application context it opens a new task; the screen pops up over whatever shows, in a
     * translucent, dialog-like window.
     */
    public static void startFragment(Context context, Class<? extends Fragment> fragmentClass, Bundle extras) {
        Intent intent = new Intent(context, FragmentHostActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Set after the caller's extras, so these two keys override any extras of the same name.
        // No EXTRA_TRANSITION is set, so FragmentHostActivity closes with the default animation.
        intent.putExtra(FragmentHostActivity.EXTRA_FRAGMENT, fragmentClass.getName());
        intent.putExtra(FragmentHostActivity.EXTRA_THEME, R.style.TranslucentOverlay);
        start(context, intent);
    }

    /**
     * Opens the screen a route URI names (e.g. {@link MainActivity#LAUNCH_PARAM}, or a notification's
     * URI); a web address opens as a web page.
     */
    public static void route(Context context, String uri) {
        // A null or empty uri starts nothing.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (URLUtil.isNetworkUrl(uri)) {
            openUrl(context, uri, null);
            return;
        }
        // setPackage limits the match to this app's own activities; if none declares a filter for
        // the uri, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.getPackageName());
        start(context, intent);
    }

    /**
     * Opens a web page in the browser, offered under title when one is given.
     */
    public static void openUrl(Context context, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // With a title, the user picks an app from a chooser every time; without one, the default
        // handler opens the page.
        start(context, TextUtils.isEmpty(title) ? intent : Intent.createChooser(intent, title));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
