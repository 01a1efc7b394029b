/*
 * Builds the advanced settings page from preference-backed choices and switches, plus
 * AppManager-backed theme items and two night-time pickers. The group mode choice is stored under
 * "book_case_group_mode", which getGroupMode reads for the shelf, and each change is broadcast
 * through EventCenter. Theme changes call notifyShelf(1) before AppManager applies them. The night
 * times are minutes of the day, shown as HH:mm and chosen in a 24-hour picker. The last entry
 * opens the purify rule screen.
 */
package com.obvezo.application.ui.read.setting;

import android.app.TimePickerDialog;
import android.widget.TextView;

import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.Preferences;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.ui.read.net.ReplaceSettingsFragment;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;

import java.util.Locale;

/**
 * Advanced settings: the shelf's order and update checks, the reader's bars, the night theme's style and
 * schedule, the navigation-bar colour, and the purify rules. The shelf reads its group mode from here.
 */
public class AdvanceSettingFragment extends BaseSettingFragment {
    /**
     * How the shelf orders its books: 0 by the manual order (drag to reorder), 1 by the time last
     * read, 2 by the time last updated.
     */
    public static int getGroupMode() {
        // Returns 0 until a mode is chosen.
        return Preferences.getOrDefault("book_case_group_mode", 0);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.advance_setting);
    }

    @Override
    protected void addItems() {
        addHeader(R.string.setting_bookcase);
        // The stored values 0, 1 and 2 follow the entries of setting_group_modes in order; each
        // change posts the new mode in an AppEvent.
        addChoice(R.string.setting_book_case_group_mode, R.array.setting_group_modes, new int[]{0, 1, 2},
                "book_case_group_mode", 0, mode -> EventCenter.getInstance().post(new AppEvent(1002, mode)));
        // turned on, the shelf reloads when shown again, and its load starts the check
        addSwitch(R.string.setting_book_case_auto_check_update, "book_case_auto_check_update", true,
                (button, checked) -> {
                    if (checked) {
                        // Only turning the check on notifies the shelf; turning it off sends
                        // nothing.
                        notifyShelf(2);
                    }
                });
        addSwitch(R.string.setting_auto_check_update, "auto_check_update", true, null);

        addHeader(R.string.setting_read);
        addSwitch(R.string.setting_read_low_profile, "read_setting_low_profile", true, null);
        addSwitch(R.string.setting_read_name_chapter, "read_setting_name_chapter", true, null);
        addSwitch(R.string.setting_read_time_power, "read_setting_time_power", true, null);

        addHeader(R.string.setting_theme);
        AppManager manager = AppManager.getInstance();
        // Each theme switch notifies the shelf before AppManager changes the setting.
        addSwitch(R.string.setting_night_dark_theme, manager.isNightDarkTheme(), (button, checked) -> {
            notifyShelf(1);
            manager.setNightDarkTheme(checked);
        });
        addSwitch(R.string.setting_auto_night_mode, manager.isAutoNightMode(), (button, checked) -> {
            notifyShelf(1);
            manager.setAutoNightMode(checked);
        });
        addAutoNightTime(manager, true);
        addAutoNightTime(manager, false);
        addSwitch(R.string.setting_nav_bar_color_follow, manager.isNavBarColorFollow(),
                (button, checked) -> manager.setNavBarColorFollow(checked));

        addHeader(R.string.setting_other);
        addEntry(R.string.setting_replace, null, v -> ActivityLauncher.start(this, ReplaceSettingsFragment.class, null));
    }

    /**
     * The start (or end) minute of the day of the automatic night theme, chosen in a time picker.
     */
    private void addAutoNightTime(AppManager manager, boolean start) {
        // Read once for the summary shown when the page is built.
        int time = start ? manager.getAutoNightStartTime() : manager.getAutoNightEndTime();
        TextView summary = addEntry(start ? R.string.setting_auto_night_start_time
                : R.string.setting_auto_night_end_time, formatTime(time), null);
        ((android.view.View) summary.getParent()).setOnClickListener(v -> {
            // Read again at click time, so the picker opens at the latest saved value, not the one
            // from page build.
            int current = start ? manager.getAutoNightStartTime() : manager.getAutoNightEndTime();
            new TimePickerDialog(activity, (picker, hour, minute) -> {
                // Minutes of the day: 22:30 gives 22 * 60 + 30 = 1350, shown again as "22:30".
                int chosen = hour * 60 + minute;
                summary.setText(formatTime(chosen));
                notifyShelf(1);
                // Both ends are always passed: the picked one, and the other read back from
                // AppManager.
                manager.setAutoNightTime(start ? chosen : manager.getAutoNightStartTime(),
                        start ? manager.getAutoNightEndTime() : chosen);
            }, current / 60, current % 60, true).show();
        });
    }

    private static String formatTime(int minutes) {
        // Locale.US keeps ASCII digits whatever the device locale; 5 minutes becomes "00:05".
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
