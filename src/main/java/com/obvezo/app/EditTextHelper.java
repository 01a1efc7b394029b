/*
 * Static helpers that screens call on their own views, keeping no state between calls. A toolbar
 * title is either the toolbar's own title or a centred TextView added in its place. Runtime
 * permissions take two steps: checkPermission asks, and the fragment's onRequestPermissionsResult
 * passes the answer on to onPermissionResult. bindClearButton and setLightStatusBar change the
 * given views or window in place.
 */
package com.obvezo.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obvezo.utils.PermissionUtils;

/**
 * Helpers for toolbars, input fields, permissions and the status bar.
 */
public class EditTextHelper {

    /**
     * Uses the toolbar's built-in title; setToolbarTitle clears this title when it adds its own
     * centred view.
     */
    public static void setupToolbar(Activity activity, Toolbar toolbar, String title) {
        toolbar.setTitle(title);
    }

    /**
     * Shows the toolbar's back arrow, which closes the fragment's screen.
     */
    public static void setupNavigation(BaseFragment fragment) {
        fragment.setBackVisible(true);
    }

    /**
     * Puts a centred title view into the toolbar in place of its own title, and returns it.
     */
    public static TextView setToolbarTitle(Activity activity, Toolbar toolbar, String title) {
        // Clearing the built-in title keeps it from showing beside the added view. Each call adds
        // one more view, so later title changes should go through the returned TextView.
        toolbar.setTitle(null);
        TextView titleView = new TextView(activity);
        // The AppCompat toolbar title style makes the view look like the title it replaces; a long
        // title stays on one line and ends in an ellipsis.
        titleView.setTextAppearance(activity, android.support.v7.appcompat.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(title);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        toolbar.addView(titleView, params);
        return titleView;
    }

    /**
     * The clear button shows while the field has text, and empties it when tapped.
     */
    public static void bindClearButton(EditText editText, View clearButton) {
        // The watcher below reports only later edits, so the starting visibility comes from text
        // already in the field; GONE also frees the button's space in the layout.
        clearButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        // Setting null empties the field, and afterTextChanged then sees length 0 and hides the
        // button.
        clearButton.setOnClickListener(v -> editText.setText(null));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * True if the permission is granted; otherwise asks for it (the answer reaches the fragment's
     * onRequestPermissionsResult with requestCode) and returns false.
     */
    public static boolean checkPermission(Fragment fragment, int requestCode, String permission) {
        // ContextCompat checks against the activity, so the fragment must be attached;
        // getActivity() is null otherwise.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    /**
     * True if everything asked for was granted. Otherwise shows message (the user may still be
     * asked) or settingsMessage (only the system settings can grant it), and closes the screen if
     * finish is set.
     */
    public static boolean onPermissionResult(Fragment fragment, String[] permissions, int[] grantResults,
                                             int requestCode, String message, String settingsMessage,
                                             boolean finish) {
        if (PermissionUtils.isGranted(grantResults)) {
            return true;
        }
        // The warning is raised before the optional finish, so closing the screen never skips it.
        ToastUtils.showWarningToast(PermissionUtils.shouldShowRationale(fragment, permissions) ? message : settingsMessage);
        if (finish) {
            fragment.getActivity().finish();
        }
        return false;
    }

    /**
     * Dark status-bar icons for a light background (API 23 and later).
     */
    public static void setLightStatusBar(Window window, boolean light) {
        // The light-status-bar flag exists from API 23, so older windows are left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Flags are read, one bit is changed, and they are written back, so other system-UI flags
        // on the decor survive. Example: 0x400 (LAYOUT_FULLSCREEN) becomes 0x2400 with light and
        // returns to 0x400 without.
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
