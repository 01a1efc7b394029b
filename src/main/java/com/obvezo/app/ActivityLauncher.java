/*
 * Static helpers that build an Intent from a fragment and start it, deciding at run time whether
 * the target class is an activity or a fragment to be hosted. Every overload funnels into the
 * seven-argument start, which copies the extras, names the fragment and the transition in the
 * intent, and picks startActivity or startActivityForResult by the request code.
 */
package com.obvezo.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Starts an activity class, or a fragment class inside FragmentHostActivity, from a fragment;
 * results come back to that fragment's onActivityResult.
 */
public class ActivityLauncher {
    /**
     * Open enter, open exit, close enter, close exit.
     */
    public static final int[] DEFAULT_TRANSITION = {android.R.anim.slide_in_left, android.R.anim.fade_out,
            android.R.anim.fade_in, android.R.anim.slide_out_right};

    public static void start(Fragment fragment, Class<?> target) {
        start(fragment, target, null);
    }

    public static void start(Fragment fragment, Class<?> target, Bundle extras) {
        start(fragment, target, extras, null);
    }

    public static void start(Fragment fragment, Class<?> target, Bundle extras, int[] transition) {
        // A request code of -1 makes the final start use startActivity, so no result comes back.
        startForResult(fragment, target, extras, -1, transition);
    }

    public static void startForResult(Fragment fragment, Class<?> target, Bundle extras, int requestCode) {
        startForResult(fragment, target, extras, requestCode, null);
    }

    @SuppressWarnings("unchecked")
    private static void startForResult(Fragment fragment, Class<?> target, Bundle extras, int requestCode,
                                       int[] transition) {
        // Any class that is not an Activity is taken as a Fragment and hosted in
        // FragmentHostActivity.
        if (Activity.class.isAssignableFrom(target)) {
            start(fragment, (Class<? extends Activity>) target, null, extras, requestCode, null, transition);
        } else {
            start(fragment, FragmentHostActivity.class, (Class<? extends Fragment>) target, extras, requestCode,
                    null, transition);
        }
    }

    /**
     * Starts activityClass hosting fragmentClass (when given) with extras; a requestCode of -1
     * asks for no result, and transition (may be null) animates the switch.
     */
    public static void start(Fragment fragment, Class<? extends Activity> activityClass,
                             Class<? extends Fragment> fragmentClass, Bundle extras, int requestCode,
                             Bundle options, int[] transition) {
        Intent intent = new Intent(fragment.getActivity(), activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (fragmentClass != null) {
            // The fragment is passed as its class name string.
            intent.putExtra(FragmentHostActivity.EXTRA_FRAGMENT, fragmentClass.getName());
        }
        if (transition != null) {
            // The whole array travels in the intent, including the two close entries not used
            // here.
            intent.putExtra(FragmentHostActivity.EXTRA_TRANSITION, transition);
        }
        if (requestCode == -1) {
            fragment.startActivity(intent, options);
        } else {
            fragment.startActivityForResult(intent, requestCode, options);
        }
        if (transition != null) {
            // Applied right after the start call, as Android requires; only the first two entries
            // are used here, so the array needs at least two.
            fragment.getActivity().overridePendingTransition(transition[0], transition[1]);
        }
    }
}
