/*
 * Static helpers with no shared state. Size conversions and screen sizes read the system display
 * metrics, so they need no context; the rest act on the context, activity or view they are given.
 * Starting another app catches a missing handler and only logs it. Deletion recurses through
 * directories.
 */
package com.obvezo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Units, screen, theme, keyboard, clipboard and file helpers.
 */
public class AndroidUtils {

    private static DisplayMetrics metrics() {
        // The system Resources reflect the device configuration, not any app-level override.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int dpToPx(float dp) {
        // The result is rounded to the nearest pixel: 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * metrics().density);
    }

    public static float pxToDp(float px) {
        // Unlike dpToPx, the result is not rounded.
        return px / metrics().density;
    }

    public static float spToPx(float sp) {
        // scaledDensity includes the user's font-size setting, so text sizes follow it.
        return sp * metrics().scaledDensity;
    }

    public static float pxToSp(float px) {
        return px / metrics().scaledDensity;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The width a panel keeps in landscape: the screen's shorter side.
     */
    public static int getLandscapeWidth() {
        // A 1080 x 1920 screen gives 1080 in either orientation.
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static int getStatusBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The platform's dimension is looked up by name, and the result is 0 when the platform has
        // none.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * The colour the context's theme gives the attribute.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        // The result is 0 when the theme does not set the attribute, and the array must be
        // recycled after reading.
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static void showSoftInput(Context context, View view) {
        // The view takes focus first, because the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(windowToken, 0);
    }

    public static boolean copyToClipboard(Context context, CharSequence text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false when no clipboard service is available.
        if (manager == null) {
            return false;
        }
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    public static void openDownloadPage(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // A missing handler is only logged, and the call returns normally.
            Logger.error(e);
        }
    }

    /**
     * Starts the app with the package name, or its store page if it is not installed.
     */
    public static void launchApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Falls back to a market: link for a store app; if nothing handles that either, the
            // error is only logged.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }

    /**
     * Whether the point, in the view's parent's coordinates, falls on the (translated) view.
     */
    public static boolean isPointInView(View view, int x, int y) {
        // Translations are rounded by adding half and truncating, so 3.6 becomes 4. All four
        // bounds are inclusive: with left 10, right 110 and translation 20, x is accepted from 30
        // to 130.
        int tx = (int) (view.getTranslationX() + 0.5f);
        int ty = (int) (view.getTranslationY() + 0.5f);
        return x >= view.getLeft() + tx && x <= view.getRight() + tx
                && y >= view.getTop() + ty && y <= view.getBottom() + ty;
    }

    /**
     * Measures a view that is not laid out yet, so its measured size can be read.
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a positive fixed size is measured exactly. Zero, MATCH_PARENT and WRAP_CONTENT are
        // measured unconstrained, so the view takes its natural size. Read getMeasuredWidth and
        // getMeasuredHeight afterwards.
        int width = params != null && params.width > 0
                ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        // Children go first because a directory must be empty before it can be deleted. A plain
        // file lists as null and is deleted directly. Children's failures are ignored, so the
        // result only says whether file itself was removed, which is false if anything inside
        // stayed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Deletes the entries of the directory that the filter accepts.
     */
    public static void deleteMatching(File dir, FilenameFilter filter) {
        // The filter sees only the directory's direct entries, and an accepted directory is
        // removed with everything it holds.
        File[] children = dir.listFiles(filter);
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static Signature getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is returned. The result is null when there is none or the
            // package is not found.
            return info.signatures != null && info.signatures.length > 0 ? info.signatures[0] : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Throws when called on the main thread: the reader loads and lays out pages on its own thread.
     */
    public static void checkThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main thread");
        }
    }
}
