/*
 * Lays out the main settings screen in one addItems pass, with shelf, reading, theme and other
 * sections. Most rows are stored straight in Preferences by the base class helpers. Theme changes
 * also flag the shelf to re-read its look.
 */
package com.obvezo.application.ui.read.setting;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.Preferences;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.tencent.bugly.beta.Beta;

import java.util.Arrays;

/**
 * The app's settings, opened from the shelf: the shelf's layout, the reader's settings, the theme, the advanced
 * settings and the update check.
 */
public class SettingFragment extends BaseSettingFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh screen clears the mask; a recreated one keeps the flags gathered before it.
        if (savedInstanceState == null) {
            shelfFlags = 0;
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.setting);
    }

    @Override
    protected void addItems() {
        addHeader(R.string.setting_bookcase);
        addSwitch(R.string.setting_book_case_list_mode, "book_case_mode", false,
                (button, checked) -> EventCenter.getInstance().post(new AppEvent(1003, checked)));
        addEntry(R.string.advance_setting, null, v -> ActivityLauncher.start(this, AdvanceSettingFragment.class, null));

        addHeader(R.string.setting_read);
        // Values pair with the label array by position, so the default portrait is index 0.
        addChoice(R.string.setting_read_screen_orientation, R.array.setting_screen_orientations,
                new int[]{ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED}, "read_screen_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, null);
        // minutes; -1 follows the system, -2 keeps the screen on
        addChoice(R.string.setting_read_screen_close_time, R.array.setting_screen_close_times,
                new int[]{-1, 5, 10, 30, -2}, "read_screen_close_time", 5, null);
        addSwitch(R.string.setting_read_volume_key, "read_setting_volume_key", true, null);
        addSwitch(R.string.setting_read_all_click_next, "read_setting_all_click_next", false, null);
        addSwitch(R.string.setting_read_show_status, "read_setting_show_status", false, null);
        addSwitch(R.string.setting_read_show_navigation, "read_setting_show_navigation", false, null);
        addSwitch(R.string.setting_eyeshield, "eyeshield", false, null);
        // The default 40 is index 1; a stored value outside the four shows the label for 20.
        addChoice(R.string.setting_eyeshield_ratio, R.array.setting_eyeshield_ratios, new int[]{20, 40, 60, 80},
                "eyeshield_ratio", 40, null);

        addHeader(R.string.setting_theme);
        AppManager manager = AppManager.getInstance();
        // This switch starts from AppManager, not Preferences, and the shelf is flagged before the
        // theme is set.
        addSwitch(R.string.setting_night_theme, manager.isNightTheme(), (button, checked) -> {
            notifyShelf(1);
            manager.setNightTheme(checked);
        });
        addAppThemeChoice(manager);

        addHeader(R.string.setting_other);
        addEntry(R.string.setting_check_update, null, v -> Beta.checkUpgrade());
    }

    /**
     * The day themes by style name (the night themes have their own switches).
     */
    private void addAppThemeChoice(AppManager manager) {
        String[] styles = getResources().getStringArray(R.array.setting_app_theme_styles);
        // indexOf gives -1 for an unknown stored style, and Math.max turns that into the first
        // theme.
        int current = Math.max(0, Arrays.asList(styles).indexOf(Preferences.getOrDefault("app_theme", styles[0])));
        // Labels and styles are matched by index, so both arrays must have the same order and
        // length.
        addChoice(R.string.setting_app_theme, getResources().getStringArray(R.array.setting_app_themes), current,
                which -> {
                    notifyShelf(1);
                    // The style is looked up by name at run time; getIdentifier returns 0 if no
                    // style has that name.
                    manager.setAppTheme(getResources().getIdentifier(styles[which], "style",
                            activity.getPackageName()));
                });
    }
}
