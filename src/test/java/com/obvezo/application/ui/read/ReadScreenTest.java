/*
 * Runs ReadActivity on a generated three-chapter TXT file, and in one test on an EPUB from
 * Books.epub, under Robolectric, driving taps, key events, menu panels and dialogs as a user
 * would. open records uncaught exceptions in reported, builds the activity, waits for the first
 * page and the chapter scan, settles the view and turns off the hints. Every helper reads the
 * controller, fragment and view fields that open sets. The engine lays out pages on its own
 * thread, so the helpers mix main-looper time (idle) with real sleeps and retry taps and panel
 * opens. The static idle, waitFor and settle are shared with NetReadingTest.
 */
package com.obvezo.application.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.obvezo.application.App;
import android.app.Activity;
import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvezo.app.Preferences;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookTable;
import com.obvezo.application.read.bean.ConfigurationV2;
import com.obvezo.application.read.bean.MarkPoint;
import com.obvezo.application.ui.read.fragment.ProgressFragment;
import com.obvezo.application.ui.read.fragment.SettingFragment;
import com.obvezo.application.ui.read.fragment.chapters.ChaptersFragment;
import com.obvezo.application.ui.read.fragment.dialogs.AutoReadFragment;
import com.obvezo.application.ui.read.fragment.dialogs.SaveBookFragment;
import com.obvezo.application.ui.read.fragment.dialogs.TTSReadFragment;
import com.obvezo.application.ui.read.setting.BackupUtils;
import com.obvezo.filepicker.FilePickerActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import android.speech.tts.TextToSpeech;
import org.robolectric.shadows.ShadowTextToSpeech;
import java.util.Locale;
import com.obvezo.application.read.view.Books;
import com.obvezo.application.read.view.ReadView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reader screen as a user runs it: ReadActivity opened on a TXT file, ReadFragment driving the
 * real engine, its menu, panels and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadScreenTest {
    private ActivityController<ReadActivity> controller;
    private ReadFragment fragment;
    private ReadView view;
    /**
     * Copy-on-write because the handler can add from other threads while the test thread reads.
     */
    private final List<Throwable> reported = new CopyOnWriteArrayList<>();

    /** Three chapters of 40 lines, UTF-8 with a BOM. */
    static File writeBook() throws Exception {
        StringBuilder sb = new StringBuilder();
        String[] names = {"风起", "云涌", "天晴"};
        for (int c = 0; c < 3; c++) {
            // Produces headings such as "第1章 风起"; the tests look for them to tell which chapter is
            // showing.
            sb.append("第").append(c + 1).append("章 ").append(names[c]).append('\n');
            for (int i = 0; i < 40; i++) {
                // Every body line starts with "这是正文" followed by its index, so "这是正文0行" marks the
                // first body line of a chapter.
                sb.append("这是正文").append(i).append("行，天色渐暗，风起云涌，万物复苏。\n");
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "novel.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private void open(Intent intent) throws InterruptedException {
        // The signature check of every book open reports a re-signed build to the thread's
        // uncaught-exception handler (Bugly's would end the process): record it and go on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reported.add(e));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        fragment = (ReadFragment) controller.get().getFragment();
        view = fragment.getReadView();
        // The book may be set before any page text is laid out, so all three conditions are
        // checked together.
        waitFor(() -> view.getBook() != null && view.isReadingPage() && !view.getPage().getText().isEmpty());
        // the chapter scan ends after the first page shows, and its end closes the menu
        waitFor(() -> !view.getChapters().isEmpty());
        settle();
        // the first-use hints over the tap zones take the first tap
        view.getConfiguration().setShowHint(false);
    }

    /**
     * Returns the file so a test can reopen the same path, or check whether it still exists.
     */
    private File openBook() throws Exception {
        File file = writeBook();
        open(new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("path", file.getPath()));
        return file;
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    static void idle(long millis) {
        // Advances the main looper's clock and runs the tasks that come due. It does not wait for
        // background threads, which is why callers add real sleeps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(Callable<Boolean> condition) {
        // Polls for up to 20 s of wall-clock time. Each round gives 20 ms of looper time and a 5
        // ms sleep.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                // This assert throws an AssertionError, which is an Error, so the catch below does
                // not wrap it. Only exceptions thrown by the condition are wrapped.
                assertTrue("timed out; toast: " + NetReadingTest.toast(), System.currentTimeMillis() < end);
                idle(20);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void tap(float fx, float fy) throws InterruptedException {
        // Settling first lets an earlier page animation finish, so this tap is not lost.
        settle();
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * fx, y = view.getHeight() * fy;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(600);
    }

    /** Taps until the page shows what is expected (a tap while the next page is still being laid out is lost). */
    private void tapUntil(float fx, float fy, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 10 && !condition.call(); i++) {
            tap(fx, fy);
            for (int j = 0; j < 50 && !condition.call(); j++) {
                idle(20);
                Thread.sleep(10);
            }
        }
        assertTrue(condition.call());
    }

    /** Lets a page animation end and the reader thread lay out the pages around. */
    static void settle() throws InterruptedException {
        // Gives 1 s of looper time in total and at least 300 ms of real time for the reader
        // thread.
        for (int i = 0; i < 10; i++) {
            idle(100);
            Thread.sleep(30);
        }
    }

    /**
     * Asserts that the view exists, then gives 600 ms of looper time for the menu or panel change.
     */
    private void click(int id) {
        View v = controller.get().findViewById(id);
        assertNotNull(v);
        v.performClick();
        idle(600);
    }

    private Fragment panel() {
        // Returns null when no panel is showing.
        return fragment.getChildFragmentManager().findFragmentByTag("read_menu_panel");
    }

    @Test
    public void opensTxtTurnsPagesByTapZonesAndTogglesTheMenu() throws Exception {
        openBook();
        String first = view.getPage().getText();
        assertTrue(first, first.startsWith("第1章 风起"));
        waitFor(() -> !reported.isEmpty());
        assertTrue(reported.get(0).getMessage().startsWith("请使用正版软件"));

        // Tapping the right zone moves forward until the first heading is gone; tapping the left
        // zone moves back until it shows again.
        tapUntil(0.9f, 0.5f, () -> !view.getPage().getText().contains("第1章 风起"));
        assertTrue(view.getPage().getText().contains("这是正文"));
        tapUntil(0.1f, 0.5f, () -> view.getPage().getText().contains("第1章 风起"));

        assertFalse(fragment.getMenuLayout().isShowing());
        // A centre tap toggles the menu, and the menu bar's visibility follows it: VISIBLE while
        // shown and GONE after.
        tap(0.5f, 0.5f);
        assertTrue(fragment.getMenuLayout().isShowing());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.menu_bar).getVisibility());
        assertEquals(view.getBook().getName(), fragment.getToolbar().getTitle());
        tap(0.5f, 0.5f);
        assertFalse(fragment.getMenuLayout().isShowing());
        assertEquals(View.GONE, controller.get().findViewById(R.id.menu_bar).getVisibility());
    }

    /**
     * Searches the whole window's decor view. The cast is unchecked, so T is inferred from the
     * caller's target type.
     */
    private <T> T findView(int id) {
        return (T) controller.get().getWindow().getDecorView().findViewById(id);
    }

    /** A centre tap; again if the reader closed the menu as it saved the position of a page turn. */
    private void showMenu() throws InterruptedException {
        for (int i = 0; i < 3 && !fragment.getMenuLayout().isShowing(); i++) {
            tap(0.5f, 0.5f);
            settle();
        }
        assertTrue(fragment.getMenuLayout().isShowing());
    }

    /**
     * Opens a panel from the menu; again when the reader closed the menu as it saved the position
     * of a page change (it does after each).
     */
    private Fragment openPanel(int item, Class<?> panelClass) throws InterruptedException {
        for (int i = 0; i < 5 && !panelClass.isInstance(panel()); i++) {
            settle();
            if (item == KeyEvent.KEYCODE_MENU) {
                controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            } else {
                showMenu();
                click(item);
            }
            settle();
        }
        assertTrue(panelClass.isInstance(panel()));
        return panel();
    }

    private void settings() throws InterruptedException {
        openPanel(R.id.menu_setting, SettingFragment.class);
    }

    @Test
    public void settingsPanelChangesFontTraditionalTypefaceAnimationSpacingAndTheme() throws Exception {
        openBook();
        ConfigurationV2 config = view.getConfiguration();
        int end = view.getPage().getEndIndex();
        // Set directly so the button can be tested at each edge: 29 plus one gives 30 and a
        // shorter page, 40 plus one stays 40, and 10 minus one stays 10.
        config.setNormalFontSize(29);
        settings();
        click(R.id.font_size_plus);
        assertEquals(30, config.getNormalFontSize(), 0);
        waitFor(() -> view.getPage().getEndIndex() < end);
        config.setNormalFontSize(40);
        settings();
        click(R.id.font_size_plus);
        assertEquals(40, config.getNormalFontSize(), 0);
        config.setNormalFontSize(10);
        settings();
        click(R.id.font_size_minus);
        assertEquals(10, config.getNormalFontSize(), 0);

        settings();
        click(R.id.traditional);
        assertTrue(config.isFan());
        settings();
        click(R.id.cover);
        assertEquals(2, config.getAnimationType());
        // Saved before the spacing change, so the test can wait for the page end to move.
        int spaced = view.getPage().getEndIndex();
        settings();
        click(R.id.typesetting_large);
        assertEquals(20f, config.getLineSpace(), 0);
        waitFor(() -> view.getPage().getEndIndex() != spaced);

        settings();
        click(R.id.typeface);
        Intent picker = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(new ComponentName(controller.get(), FilePickerActivity.class), picker.getComponent());
        // The picker is limited to ttf files. The font file passed back is never written, and the
        // config takes its path anyway.
        assertEquals("ttf", picker.getStringArrayExtra("file_picker_exts")[0]);
        File font = new File(RuntimeEnvironment.getApplication().getFilesDir(), "font.ttf");
        settings();
        // The result is passed to the panel with request code 100, as the picker would return it.
        panel().onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("file_picker_path", new String[]{font.getPath()}));
        assertEquals(font.getPath(), config.getTtfPath());
        settings();
        // A long click on the typeface option clears the font path back to null.
        assertTrue(((View) findView(R.id.typeface)).performLongClick());
        assertEquals(null, config.getTtfPath());

        settings();
        RecyclerView themes = findView(R.id.list);
        waitFor(() -> themes.findViewHolderForAdapterPosition(1) != null);
        // Glide draws each theme's swatch through the Theme model loader
        android.widget.ImageView swatch = themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon);
        // The swatch of row 1 is loaded asynchronously; the test waits until it has a drawable
        // before clicking the row.
        waitFor(() -> swatch.getDrawable() != null);
        themes.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(config.getThemes().get(1), config.getTheme());
    }

    @Test
    public void contentsDrawerListsTheChaptersAndATapJumpsThere() throws Exception {
        openBook();
        waitFor(() -> view.getChapters().size() == 3);
        openPanel(R.id.menu_chapters, ChaptersFragment.class);
        RecyclerView list = findView(R.id.list);
        // The row for the third chapter must be laid out before it can be clicked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> view.getPage().getText().contains("第3章 天晴"));
        assertFalse(fragment.getMenuLayout().isShowing());
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void contentsDrawerShowsNestedChaptersAsATreeAndATapOnAChildJumpsThere() throws Exception {
        // Builds an EPUB with a parent entry and two child chapters, each with its own body.
        File file = Books.epub("卷书", new String[]{"第一卷", "第1章 风起", "第2章 云涌"}, true,
                "<p>卷首语</p>", "<p>风起的正文</p>", "<p>云涌的正文</p>");
        open(new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("path", file.getPath()));
        openPanel(R.id.menu_chapters, ChaptersFragment.class);
        RecyclerView list = findView(R.id.list);
        // the reader is in the parent chapter, so the adapter shows it expanded, its children below it
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("第一卷", title(list, 0));
        assertEquals("第2章 云涌", title(list, 2));
        // The indicator collapses the parent so a single row remains; a second click expands it
        // back to three rows.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.indicator).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.indicator).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> view.getPage().getText().contains("云涌的正文"));
    }

    @Test
    public void progressPanelMovesByChapterAndBySeekBar() throws Exception {
        openBook();
        waitFor(() -> view.getChapters().size() == 3);
        openPanel(R.id.menu_progress, ProgressFragment.class);
        click(R.id.next_chapter);
        waitFor(() -> view.getPage().getText().contains("第2章 云涌"));
        openPanel(R.id.menu_progress, ProgressFragment.class);
        click(R.id.pre_chapter);
        waitFor(() -> view.getPage().getText().contains("第1章 风起"));
        ProgressFragment progress = (ProgressFragment) openPanel(R.id.menu_progress, ProgressFragment.class);
        SeekBar seekBar = findView(R.id.progress_seek_bar);
        // The maximum is the chapter count minus one, so the values 0 to 2 map to the three
        // chapters.
        assertEquals(2, seekBar.getMax());
        seekBar.setProgress(2);
        // A setProgress call from code does not run the tracking callbacks, so the stop callback
        // is called directly.
        progress.onStopTrackingTouch(seekBar);
        waitFor(() -> view.getPage().getText().contains("第3章 天晴"));
    }

    private List<MarkPoint> marks() {
        // Reads every bookmark row straight from the database.
        return SQLite.select().from(MarkPoint.class).queryList();
    }

    private ListView openMarksTab() throws Exception {
        openPanel(R.id.menu_chapters, ChaptersFragment.class);
        ViewPager pager = findView(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // Page 1 of the pager is the bookmarks tab.
        pager.setCurrentItem(1);
        idle(600);
        ListView list = null;
        // Checks each page of the pager for a ListView with the list id; the last match is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View found = pager.getChildAt(i).findViewById(R.id.list);
            if (found instanceof ListView) {
                list = (ListView) found;
            }
        }
        ListView marks = list;
        // Waits until every row is laid out, so getChildAt can reach each one.
        waitFor(() -> marks.getChildCount() == marks.getAdapter().getCount());
        return marks;
    }

    @Test
    public void bookmarkAddedFromTheMenuIsListedOpenedDeletedAndCleared() throws Exception {
        openBook();
        tapUntil(0.9f, 0.5f, () -> !view.getPage().getText().contains("第1章 风起"));
        String marked = view.getPage().getText();
        showMenu();
        click(R.id.menu_mark);
        waitFor(() -> marks().size() == 1);
        // A mark stores the start of the page text, so the trimmed page text must begin with it.
        assertTrue(marked.trim().startsWith(marks().get(0).getContent()));
        tapUntil(0.1f, 0.5f, () -> view.getPage().getText().contains("第1章 风起"));

        ListView list = openMarksTab();
        assertEquals(1, list.getAdapter().getCount());
        list.getChildAt(0).performClick();
        int position = marks().get(0).getPosition();
        // Clicking the mark must jump back to its stored start index, with the same first 20
        // characters on the page.
        waitFor(() -> view.getPage().getStartIndex() == position && view.getPage().getText().startsWith(marked.substring(0, 20)));

        list = openMarksTab();
        list.getChildAt(0).performLongClick();
        ((View) findView(R.id.delete)).performClick();
        waitFor(() -> marks().isEmpty());
        assertEquals(0, list.getAdapter().getCount());

        // Clicking the mark has left the reader at position, so the first new mark is set there.
        // The second is set after moving to a page with a different start index, which gives two
        // distinct marks.
        showMenu();
        click(R.id.menu_mark);
        tapUntil(0.9f, 0.5f, () -> view.getPage().getStartIndex() != position);
        showMenu();
        click(R.id.menu_mark);
        waitFor(() -> marks().size() == 2);
        list = openMarksTab();
        list.getChildAt(0).performLongClick();
        ((View) findView(R.id.clear)).performClick();
        waitFor(() -> marks().isEmpty());
    }

    @Test
    public void autoReadStartsChangesSpeedAndStops() throws Exception {
        openBook();
        showMenu();
        click(R.id.menu_auto_read);
        waitFor(() -> view.isAutoSpeedShowing());
        // While auto reading runs, the menu key opens the AutoReadFragment panel.
        openPanel(KeyEvent.KEYCODE_MENU, AutoReadFragment.class);
        int speed = view.getAutoSpeed();
        click(R.id.speed_plus);
        assertEquals(speed + 1, view.getAutoSpeed());
        // The new speed is also saved to the read_auto_speed preference.
        assertEquals(speed + 1, (int) Preferences.getOrDefault("read_auto_speed", 0));
        click(R.id.stop);
        assertFalse(view.isAutoSpeedShowing());
    }

    /** Opens the book and ends the speech engine's start with the given status. */
    private TextToSpeech openBookWithTts(int status) throws Exception {
        openBook();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The last instance created, which is the reader's own from openBook. Calling its init
        // listener with a status simulates how the engine start ended.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(status);
        showMenu();
        return tts;
    }

    @Test
    public void readAloudSpeaksThePageThroughTextToSpeechAndStops() throws Exception {
        // Chinese must be marked available before the book opens.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        TextToSpeech tts = openBookWithTts(TextToSpeech.SUCCESS);
        String shown = view.getPage().getText();
        click(R.id.menu_tts);
        assertTrue(view.isAutoScrolling());
        waitFor(() -> !shadowOf(tts).getSpokenTextList().isEmpty());
        assertEquals(shown, shadowOf(tts).getSpokenTextList().get(0));
        // Robolectric's engine ends each utterance at once: the reader turns the page and reads on
        waitFor(() -> shadowOf(tts).getSpokenTextList().size() >= 2);
        assertTrue(shadowOf(tts).getSpokenTextList().get(1).startsWith("这是正文"));
        // Presses Back up to three times, because one press may be taken by a menu or panel before
        // reading stops.
        for (int i = 0; i < 3 && view.isAutoScrolling(); i++) {
            controller.get().onBackPressed();
            settle();
        }
        assertTrue(shadowOf(tts).isStopped());
        assertFalse(view.isAutoScrolling());
    }

    @Test
    public void readAloudAfterAFailedEngineStartShowsTheNoVoiceTips() throws Exception {
        TextToSpeech tts = openBookWithTts(TextToSpeech.ERROR);
        click(R.id.menu_tts);
        // A failed engine start turns the read-aloud item into a message dialog with the no-voice
        // tips, and nothing is spoken.
        waitFor(() -> findView(R.id.message) != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tts_nonsupport_tips),
                ((TextView) findView(R.id.message)).getText().toString());
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
    }

    private void volumeDown() throws InterruptedException {
        settle();
        // A full down-and-up key pair, with settling on both sides so the page turn can finish.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        settle();
    }

    @Test
    public void volumeKeysTurnPagesOnlyWhenTheSettingIsOn() throws Exception {
        File file = openBook();
        // Presses at most 10 times, stopping once the first heading is gone.
        for (int i = 0; i < 10 && view.getPage().getText().contains("第1章 风起"); i++) {
            volumeDown();
        }
        assertFalse(view.getPage().getText().contains("第1章 风起"));

        controller.pause().stop().destroy();
        // With the setting off and the book reopened, two presses must leave the page text
        // unchanged.
        Preferences.put("read_setting_volume_key", false);
        open(new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("path", file.getPath()));
        String page = view.getPage().getText();
        volumeDown();
        volumeDown();
        assertEquals(page, view.getPage().getText());
    }

    private Book offShelf(File file) {
        Book book = new Book(file.getPath());
        // Integer.MIN_VALUE as the time marks the book as off the shelf; saving the book gives it
        // an id for the intent.
        book.setTime(Integer.MIN_VALUE);
        book.save();
        return book;
    }

    private Book row(long id) {
        // Returns null once the row has been deleted.
        return SQLite.select().from(Book.class).where(BookTable.id.eq(id)).querySingle();
    }

    @Test
    public void leavingABookOffTheShelfAsksToSaveItOrDiscardIt() throws Exception {
        File file = writeBook();
        Book book = offShelf(file);
        open(new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("id", book.getId()));
        controller.get().onBackPressed();
        idle(600);
        assertTrue(panel() instanceof SaveBookFragment);
        // Keeping the book finishes the activity and gives it a shelf time.
        click(R.id.positive);
        assertTrue(controller.get().isFinishing());
        waitFor(() -> row(book.getId()).getTime() != Integer.MIN_VALUE);

        Book other = offShelf(file);
        open(new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("id", other.getId()));
        controller.get().onBackPressed();
        idle(600);
        // Discarding deletes both the book row and the TXT file itself.
        click(R.id.negative);
        waitFor(() -> row(other.getId()) == null);
        assertFalse(file.exists());
    }

    @Test
    public void reopeningRestoresThePositionAndClosingRunsTheBackup() throws Exception {
        File file = writeBook();
        openBook();
        long id = view.getBook().getId();
        tapUntil(0.9f, 0.5f, () -> !view.getPage().getText().contains("第1章 风起"));
        // The second loop moves past the page that holds the first body line, so the saved
        // position is not the start of the book.
        tapUntil(0.9f, 0.5f, () -> !view.getPage().getText().contains("这是正文0行"));
        String page = view.getPage().getText();
        settle();
        controller.pause().stop().destroy();
        // Destroying the activity runs the backup, which writes DbMigrations.db to the backup
        // folder.
        File backup = new File(BackupUtils.getBackupDir(RuntimeEnvironment.getApplication()), "DbMigrations.db");
        waitFor(() -> backup.exists());

        open(new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("id", id));
        // Reopening by id must show exactly the page text that was showing when the activity
        // closed.
        assertEquals(page, view.getPage().getText());
    }
}
