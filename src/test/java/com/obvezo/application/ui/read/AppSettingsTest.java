/*
 * Robolectric tests of the settings screens, driven as a user would drive them. tap finds a row by
 * its title text on whatever activity is current and clicks it, and choose and pickTime answer the
 * list or time dialog that the tap opens. The test instance subscribes to EventCenter around each
 * test and records every AppEvent as type:data, so the tests can check which events the settings
 * posted and in what order. The effects are then checked elsewhere: the shelf's layout and order,
 * the theme of the current activity, and how ReadActivity applies the reader options.
 */
package com.obvezo.application.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvezo.app.AppCore;
import com.obvezo.app.FragmentHostActivity;
import com.obvezo.app.Preferences;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.application.ui.ThemeUtils;
import com.obvezo.application.ui.read.net.ReplaceSettingsFragment;
import com.obvezo.application.ui.read.setting.AdvanceSettingFragment;
import com.obvezo.application.ui.read.setting.SettingFragment;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
/** The app settings (ui.read.setting), opened from the shelf as the launcher shows it. */
public class AppSettingsTest {
    /**
     * onNotify fills this list, and the register and unregister calls around each test keep one
     * test's events out of the next.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Otto calls this for every AppEvent posted while the instance is registered; joining type and
     * data into one string lets the whole sequence be compared as a list.
     */
    @Subscribe
    public void onNotify(AppEvent event) {
        events.add(event.getType() + ":" + event.getData());
    }

    @Before
    public void setUp() {
        EventCenter.getInstance().register(this);
    }

    @After
    public void tearDown() {
        // EventCenter is reached through getInstance and outlives the test, so without
        // unregistering it would keep calling into old test instances.
        EventCenter.getInstance().unregister(this);
    }

    /**
     * Starts FragmentHostActivity with the screen's class name in EXTRA_FRAGMENT, the same extra
     * the tests find in the settings' start intents, and setup runs it to resumed.
     */
    private static void open(Class<?> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, screen.getName());
        Robolectric.buildActivity(FragmentHostActivity.class, intent).setup();
    }

    /** Taps the row titled title on the screen showing now (a theme switch creates it again). */
    private static void tap(int title) {
        // Idling first lets an activity that is being recreated finish starting before it is
        // searched.
        ShadowLooper.idleMainLooper();
        Activity screen = AppCore.getInstance().getCurrentActivity();
        ArrayList<View> found = new ArrayList<>();
        // The match is the title TextView and its parent is the clickable row, so the click goes
        // to the parent; the first match wins, so the title must be unique on the screen.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(title), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // Idling afterwards runs whatever the click posted, such as a dialog, a recreation or an
        // event.
        ShadowLooper.idleMainLooper();
    }

    private static void choose(int title, int item) {
        tap(title);
        // The latest dialog is taken to be the list dialog the tap just opened, so the title must
        // open an AlertDialog with a list.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a view for the item, so the adapter builds one, and the item
        // index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        ShadowLooper.idleMainLooper();
    }

    private static void pickTime(int title, int minutes) {
        tap(title);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // minutes counts from midnight, so 90 becomes hour 1, minute 30.
        dialog.updateTime(minutes / 60, minutes % 60);
        // Only the positive button reports the picked time to the dialog's listener; updateTime
        // alone just moves the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int themeOnScreen() {
        ShadowLooper.idleMainLooper();
        // Reads the theme resource set on the current activity, which changes when a theme switch
        // recreates it.
        return Shadows.shadowOf(AppCore.getInstance().getCurrentActivity()).callGetThemeResId();
    }

    @Test
    public void settingsFromTheShelfIconSwitchItsLayoutAndOrder() throws Exception {
        // Reuses the shelf test's setup and launch, and setUp must run by hand first because it
        // initialises AppManager, AppConfig and the database that store writes to.
        BookcaseFragmentTest launcher = new BookcaseFragmentTest();
        launcher.setUp();
        BookcaseFragmentTest.store("A", null, 2, 3000);
        BookcaseFragmentTest.store("C", null, 1, 2000);
        BookcaseFragment shelf = launcher.launch();
        assertEquals("C A", BookcaseFragmentTest.names(shelf));
        ArrayList<View> icon = new ArrayList<>();
        // The settings icon has no visible text, so it is found by its content description.
        shelf.getActivity().getWindow().getDecorView().findViewsWithText(icon, shelf.getString(R.string.setting),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icon.get(0).performClick();
        // Robolectric records started intents instead of launching them, so the settings activity
        // is built by hand from the recorded intent.
        Intent settings = Shadows.shadowOf(shelf.getActivity()).getNextStartedActivity();
        assertEquals(SettingFragment.class.getName(), settings.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        Robolectric.buildActivity(FragmentHostActivity.class, settings).setup();

        // The list-mode row toggles: the first tap gives the shelf in the other activity a linear
        // list, the second puts back the staggered grid.
        tap(R.string.setting_book_case_list_mode);
        assertTrue(shelf.mList.getLayoutManager() instanceof LinearLayoutManager);
        tap(R.string.setting_book_case_list_mode);
        assertTrue(shelf.mList.getLayoutManager() instanceof StaggeredGridLayoutManager);

        tap(R.string.advance_setting);
        Intent next = Shadows.shadowOf(AppCore.getInstance().getCurrentActivity()).getNextStartedActivity();
        assertEquals(AdvanceSettingFragment.class.getName(), next.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        // The fragment named in the recorded intent is opened through open, which builds an equal
        // intent.
        open(AdvanceSettingFragment.class);
        // Group mode choice 1 is stored and reorders the shelf to A C, and choice 0 brings back C
        // A.
        choose(R.string.setting_book_case_group_mode, 1);
        assertEquals(1, AdvanceSettingFragment.getGroupMode());
        assertEquals("A C", BookcaseFragmentTest.names(shelf));
        choose(R.string.setting_book_case_group_mode, 0);
        assertEquals("C A", BookcaseFragmentTest.names(shelf));
        tap(R.string.setting_book_case_auto_check_update);  // off: nothing to reload
        tap(R.string.setting_book_case_auto_check_update);  // on again: the shelf reloads when shown, and checks
        // Five events in this exact order: two from the list-mode taps, two from the group-mode
        // choices, and one from turning auto check back on.
        assertEquals(Arrays.asList("1003:true", "1003:false", "1002:1", "1002:0", "1001:2"), events);
        tap(R.string.setting_replace);
        next = Shadows.shadowOf(AppCore.getInstance().getCurrentActivity()).getNextStartedActivity();
        assertEquals(ReplaceSettingsFragment.class.getName(), next.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        // Building the activity shows that the intent really hosts ReplaceSettingsFragment, not
        // just that it names it.
        assertTrue(Robolectric.buildActivity(FragmentHostActivity.class, next).setup().get().getFragment()
                instanceof ReplaceSettingsFragment);
    }

    @Test
    public void nightThemeDarkStyleAndAutoNightFromTheSettings() {
        open(SettingFragment.class);
        // A fresh settings screen starts on the default theme, and each night-theme tap switches
        // the theme and recreates the screen.
        assertEquals(R.style.AppTheme_Default, themeOnScreen());
        tap(R.string.setting_night_theme);
        assertEquals(R.style.AppTheme_Night, themeOnScreen());
        tap(R.string.setting_night_theme);
        assertEquals(R.style.AppTheme_Default, themeOnScreen());

        open(AdvanceSettingFragment.class);
        tap(R.string.setting_night_dark_theme);
        // The dark night style is only stored at this point; the last assertion shows it in use
        // once night mode applies.
        assertTrue(AppManager.getInstance().isNightDarkTheme());
        Calendar calendar = Calendar.getInstance();
        // now is minutes since midnight, from 0 to 1439, the same unit pickTime takes.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // A window from one to two hours ahead leaves now outside it, so turning auto night on
        // keeps the default theme; mod 1440 wraps past midnight, so at 23:30 now is 1410 and the
        // start becomes 30, that is 00:30.
        pickTime(R.string.setting_auto_night_start_time, (now + 60) % 1440);  // now is day
        pickTime(R.string.setting_auto_night_end_time, (now + 120) % 1440);
        tap(R.string.setting_auto_night_mode);
        assertEquals(R.style.AppTheme_Default, themeOnScreen());
        // Moving the start to 23 hours ahead, which is one hour ago, puts now inside the window up
        // to the end two hours ahead, so the dark night theme applies.
        pickTime(R.string.setting_auto_night_start_time, (now + 1380) % 1440);  // now is night
        assertEquals(R.style.AppTheme_Night_Dark, themeOnScreen());
        // The automatic switch also posts the event recorded as 1001:1.
        assertTrue(events.contains("1001:1"));
    }

    @Test
    public void readerFollowsTheSettings() throws Exception {
        open(SettingFragment.class);
        // Dialog items are chosen by position; the reader checks below show what each one maps to,
        // for example orientation item 1 becomes landscape.
        choose(R.string.setting_read_screen_orientation, 1);
        choose(R.string.setting_read_screen_close_time, 0);  // follows the system: the screen may go off
        choose(R.string.setting_eyeshield_ratio, 3);
        // Each of these rows is a toggle tapped once, so each option flips from its default.
        for (int title : new int[]{R.string.setting_read_volume_key, R.string.setting_read_all_click_next,
                R.string.setting_read_show_status, R.string.setting_eyeshield}) {
            tap(title);
        }
        open(AdvanceSettingFragment.class);
        for (int title : new int[]{R.string.setting_read_low_profile, R.string.setting_read_name_chapter,
                R.string.setting_read_time_power, R.string.setting_auto_check_update}) {
            tap(title);
        }
        // The three advance options checked here read false afterwards, so a single tap turned
        // each of them off.
        for (String key : new String[]{"read_setting_name_chapter", "read_setting_time_power", "auto_check_update"}) {
            assertFalse(key, Preferences.get(key));
        }

        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });  // the reader's signature check reports
        // The permission is granted before the reader starts, as BookcaseFragmentTest.setUp also
        // does.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent book = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra("path", ReadScreenTest.writeBook().getPath());
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, book).setup().get();
        ReadFragment fragment = (ReadFragment) reader.getFragment();
        ReadView view = fragment.getReadView();
        // The reader loads asynchronously; the wait ends once a book is set, a reading page is
        // showing and that page has text.
        ReadScreenTest.waitFor(() -> view.getBook() != null && view.isReadingPage() && !view.getPage().getText().isEmpty());
        view.getConfiguration().setShowHint(false);

        // Orientation item 1 is applied to the reader activity as landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        // Screen-off item 0 leaves keep-screen-on unset on the read view.
        assertFalse(view.getKeepScreenOn());
        // After the volume-key toggle the reader no longer consumes volume down, so onKeyDown
        // returns false.
        assertFalse(fragment.onKeyDown(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        int ui = reader.getWindow().getDecorView().getSystemUiVisibility();
        // Of the three flags only hide-navigation stays set: the status toggle keeps the status
        // bar, and the low-profile toggle turns low profile off.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, ui & (View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE));
        ColorDrawable shield = (ColorDrawable) reader.findViewById(R.id.eyeshield_cover).getBackground();
        // Eyeshield item 3 paints the cover with the colour getEyeshieldColor returns for 80.
        assertEquals(ThemeUtils.getEyeshieldColor(80), shield.getColor());

        String first = view.getPage().getText();
        // The tap is at 10% of the width and half the height, and it is retried up to 10 times
        // until the page text changes, with settle calls around each tap so an animation does not
        // swallow it.
        for (int i = 0; i < 10 && first.equals(view.getPage().getText()); i++) {  // a left tap turns to the next page
            ReadScreenTest.settle();
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() * 0.1f, view.getHeight() * 0.5f, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, view.getHeight() * 0.5f, 0));
            ReadScreenTest.settle();
        }
        // The first page began with the chapter 1 heading, and the page reached by tapping no
        // longer contains it.
        assertTrue(first.startsWith("第1章") && !view.getPage().getText().contains("第1章"));
    }
}
