/*
 * Helpers for runtime permission requests: one reads the grant results handed back to a request
 * callback, and one asks the Fragment whether any requested permission wants an explanation first.
 */
package com.obvezo.utils;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

public class PermissionUtils {
    /**
     * True when there are results and every one is granted.
     */
    public static boolean isGranted(int[] grantResults) {
        // An empty or null array counts as not granted rather than as "all granted", which a bare
        // loop would give.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldShowRationale(Fragment fragment, String[] permissions) {
        for (String permission : permissions) {
            // Returns on the first permission that needs a rationale, so one is enough for true.
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
