package com.obvezo.application.ui.read.setting;

import com.obvezo.app.BaseFragment;
import com.obvezo.app.Preferences;

/**
 * Advanced settings. The shelf reads its group mode from here.
 */
public class AdvanceSettingFragment extends BaseFragment {
    /**
     * How the shelf orders its books: 0 by the manual order (drag to reorder), 1 by the time last
     * read, 2 by the time last updated.
     */
    public static int getGroupMode() {
        return Preferences.getOrDefault("book_case_group_mode", 0);
    }
}
