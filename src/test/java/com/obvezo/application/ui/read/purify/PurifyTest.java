/*
 * Drives the purify rule screens through Robolectric and checks their effect on one cached chapter
 * whose paragraph is "广告词正文12正文3". Each test builds its screens with host or the reader's menu and
 * adds rules through addRule's dialog. It then reopens the book with open, or reads it with load
 * and textOf, and compares the text after the rules ran. The database, book cache and main looper
 * are shared, so every step that starts background work is followed by waitFor, waitRows or idle
 * before it is checked. The reader stays in the read field between open calls, and tearDown
 * destroys it and restores the handler that open replaces.
 */
package com.obvezo.application.ui.read.purify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.App;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookRepository;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetChapter;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.read.bean.NetSiteAdapter;
import com.obvezo.application.read.bean.NetSource;
import com.obvezo.application.read.bean.Replace;
import com.obvezo.application.read.bean.ReplaceAdapter;
import com.obvezo.application.ui.read.ReadActivity;
import com.obvezo.application.ui.read.ReadFragment;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.obvezo.application.ui.read.net.ReplaceSettingsFragment;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Purify rules edited on their screens and applied to a net book's chapter: on the reader's page and
 * where the reader's engine reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PurifyTest {
    /**
     * The reader opened last by open, kept so the next open or tearDown can close it.
     */
    private ActivityController<ReadActivity> read;
    /**
     * Captured when the test instance is made, before open swaps in its silent handler, so
     * tearDown can put it back.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        if (read != null) read.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Test
    public void globalRulesChangeTheChapterInTheirOrderAndADisabledOneStops() throws Exception {
        // Starting with no global rules makes the two rules added below rows 0 and 1, in that
        // order.
        SQLite.delete(Replace.class).execute();
        Activity screen = host(ReplaceSettingsFragment.class, null);
        waitRows(purify(screen), 0); // a first load that lands after an add would drop that row
        View list = purify(screen).getView();
        View add = list.findViewById(R.id.add);
        // A plain rule that turns "广告词" into "1"; false leaves the regular-expression box
        // unchecked.
        addRule(screen, add, "广告", "广告词", "1", false);
        // A regular-expression rule that turns each run of digits into "#".
        addRule(screen, add, "数字", "\\d+", "#", true);
        assertEquals(2, SQLite.select().from(Replace.class).queryList().size());
        long id = shelve(netBook("甲书", "a.example"));
        // Rules run top to bottom, so "广告词正文12正文3" becomes "1正文12正文3", and the digit rule then
        // also takes that new "1", giving "#正文#正文#"; the page puts the chapter title and a CRLF
        // first.
        assertEquals("第一章\r\n#正文#正文#", pageText(id));

        RecyclerView rows = list.findViewById(R.id.list);
        // This moves the digit rule to the top, so it runs first and gives "广告词正文#正文#", and the ad
        // rule then gives "1正文#正文#".
        row(rows, 1).findViewById(R.id.up).performClick();
        idle();
        assertEquals("第一章\r\n1正文#正文#", pageText(id));
        // After the move, row 1 is the ad rule; unchecking it leaves only the digit rule, so "广告词"
        // stays.
        row(rows, 1).findViewById(R.id.enabled).performClick();
        assertEquals("第一章\r\n广告词正文#正文#", pageText(id));
    }

    @Test
    public void aBooksOwnRulesFromTheReaderApplyToItAndItsSitesToTheSitesBooks() throws Exception {
        NetBook a = netBook("甲书", "a.example");
        // The site is saved so that the waitFor below finds its NetSite row by host once the site
        // rule is stored.
        a.getNetSource().getNetSite().save();
        long idA = shelve(a);
        // Book B is on another host and book C shares A's host, which shows that a site rule
        // reaches only the books of its host.
        long idB = shelve(netBook("乙书", "b.example"));
        long idC = shelve(netBook("丙书", "a.example"));
        ReadFragment readFragment = open(idA);

        Toolbar bar = read.get().findViewById(R.id.toolbar);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.menu_purify, 0));
        ShadowActivity.IntentForResult started = shadowOf(read.get()).getNextStartedActivityForResult();
        // Only the low 16 bits are the code the reader asked for, because the support fragment
        // machinery puts the fragment's index in the upper bits.
        assertEquals(101, started.requestCode & 0xffff);
        // The rule screen is built from the intent the reader sent, so it edits book A and A's
        // site.
        Activity purifies = Robolectric.buildActivity(FragmentHostActivity.class, started.intent).setup().get();
        // A book rule that turns "正文" into "本文" as plain text.
        addRule(purifies, purifies.findViewById(R.id.book_add), "本书", "正文", "本文", false);
        // A site rule that removes each single digit.
        addRule(purifies, purifies.findViewById(R.id.site_add), "本站", "\\d", "", true);
        purifies.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(purifies).getResultCode());
        // Handing the result back lets the reader apply the new rules to its open book, which the
        // first assertion below checks without reopening.
        shadowOf(read.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(purifies).getResultIntent());
        // Saving finishes after the click, so the test waits until both the book's and the site's
        // rule fields are set; otherwise the reads below could run first.
        waitFor(() -> BookRepository.getBookById(idA).getContentReplace() != null && SQLite.select().from(NetSite.class)
                .where(NetSiteAdapter.host.eq("a.example")).querySingle().getContentReplace() != null);

        // A gets both rules: its book rule turns "广告词正文12正文3" into "广告词本文12本文3", and its site rule
        // then gives "广告词本文本文".
        assertEquals("广告词本文本文", textOf(readFragment.getReadView().getBook()));
        assertEquals("广告词本文本文", textOf(load(idA)));
        // B is on another host, so it gets neither rule and keeps the raw text.
        assertEquals("广告词正文12正文3", textOf(load(idB)));
        // C shares A's host, so only the digit rule applies, giving "广告词正文正文".
        assertEquals("广告词正文正文", textOf(load(idC)));
    }

    /** A finished net book on the shelf (nothing to fetch), its net data in the cache. */
    private static long shelve(NetBook netBook) {
        // Writes the net book's source and chapter list to the cache, where load and the reader
        // look them up.
        NetBookCache.getInstance().saveBook(netBook);
        Book book = new Book(netBook);
        book.setFinished(true);
        book.save();
        return book.getId();
    }

    /** Opens a shelf book in the reader, closing the one open before, and waits for its first page. */
    private ReadFragment open(long id) throws Exception {
        if (read != null) read.pause().stop().destroy();
        // the signature check of every book open reports a re-signed build to the uncaught-exception
        // handler (Bugly's would end the process): let it report and go on
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the activity through create, start and resume in one call, and the "id"
        // extra chooses the book.
        read = Robolectric.buildActivity(ReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("id", id)).setup();
        ReadFragment readFragment = (ReadFragment) read.get().getFragment();
        // Loading ends after setup returns; polling until the view holds the book and shows a
        // reading page makes getPage return the chapter.
        waitFor(() -> readFragment.getReadView().getBook() != null && readFragment.getReadView().isReadingPage());
        return readFragment;
    }

    /** The chapter's text on the reader's page, the book opened again as after its rules changed. */
    private String pageText(long id) throws Exception {
        // A fresh open reads the rules as they stand, so each call after a rule change sees that
        // change.
        return open(id).getReadView().getPage().getText();
    }

    /** A shelf book with its source, as the reader's engine loads it by id. */
    private static Book load(long id) {
        Book book = BookRepository.getBookById(id);
        // Fills the book's NetBook with the source held in the cache, so that getNetChapter can
        // find the chapter file.
        NetBookCache.getInstance().loadSource(book.getNetBook());
        return book;
    }

    /**
     * Checks the condition first, so a condition that is already true returns at once. Between
     * checks it runs 20 ms of main-looper time and sleeps 5 ms of real time, so both posted tasks
     * and background threads move on. After 20 seconds of wall time it fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    @Test
    public void exportedRulesImportIntoAFreshInstallOnce() throws Exception {
        SQLite.delete(Replace.class).execute();
        new Replace("广告", true, "广告词", "").save();
        new Replace("数字", false, "\\d+", "#").save();
        Activity screen = host(ReplaceSettingsFragment.class, null);
        ReplaceSettingsFragment settings = (ReplaceSettingsFragment) ((FragmentHostActivity) screen).getFragment();
        waitRows(purify(screen), 2);
        // Item 1 exports, and the confirm button clicked next writes the file checked below.
        settings.onItemClick(1);
        screen.getWindow().getDecorView().findViewById(R.id.positive).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "aikan/replaces.akr");
        assertTrue(file.exists());

        // Item 0 only opens the file picker for .akr files, so the test hands over the picked path
        // by calling onActivityResult itself.
        settings.onItemClick(0);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("akr", picker.getStringArrayExtra("file_picker_exts")[0]);

        // a fresh install: one rule has the same find text under another id, another holds the id
        // the exported "\\d+" rule had
        int digitsId = SQLite.select().from(Replace.class).where(ReplaceAdapter.FIRST.eq("\\d+")).querySingle().getId();
        SQLite.delete(Replace.class).execute();
        Replace kept = new Replace("旧", true, "广告词", "旧");
        kept.save();
        Replace other = new Replace("别的", true, "别的", "");
        other.setId(digitsId);
        // insert with the id already set keeps digitsId instead of letting the database choose
        // one.
        other.insert();
        Intent picked = new Intent().putExtra("file_picker_path", new String[]{file.getPath()});
        // Importing twice shows that rules are matched by find text, not by id. The first run
        // renames kept to "广告" and adds "\\d+" under a new id, giving 3 rows. The second run adds
        // nothing.
        for (int i = 0; i < 2; i++) {
            settings.onActivityResult(100, Activity.RESULT_OK, picked);
            waitRows(purify(screen), 3);
        }
        assertEquals(3, SQLite.select().from(Replace.class).queryList().size());
        Replace ad = SQLite.select().from(Replace.class).where(ReplaceAdapter.FIRST.eq("广告词")).querySingle();
        // kept keeps its own id but takes the exported name, while the rule holding digitsId keeps
        // its own text.
        assertEquals(kept.getId(), ad.getId());
        assertEquals("广告", ad.getName());
        assertEquals("别的", SQLite.select().from(Replace.class).where(ReplaceAdapter.ID.eq(digitsId)).querySingle().getFirst());
        assertEquals("#", SQLite.select().from(Replace.class).where(ReplaceAdapter.FIRST.eq("\\d+"))
                .querySingle().getSecond());
    }

    /**
     * Opens FragmentHostActivity showing the named fragment class; args, when given, go in as
     * extras next to that name.
     */
    private static Activity host(Class<?> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, fragment.getName());
        if (args != null) {
            intent.putExtras(args);
        }
        return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    private static PurifyFragment purify(Activity screen) {
        Fragment settings = ((FragmentHostActivity) screen).getFragment();
        // The rule list is a PurifyFragment nested in the settings fragment's content_container,
        // so it is reached through the child fragment manager.
        return (PurifyFragment) settings.getChildFragmentManager().findFragmentById(R.id.content_container);
    }

    private static void waitRows(PurifyFragment purify, int rows) throws Exception {
        // Waiting on both conditions matters, because a count read while a load is still running
        // could match before that load replaces the list.
        waitFor(() -> !purify.isLoading() && purify.getReplaces().size() == rows);
    }

    /** The row at position, after a layout pass of the list (a frame may not have come yet). */
    private static View row(RecyclerView rows, int position) {
        // Without a frame the RecyclerView has no view holders; a forced measure and layout on a
        // 480 by 1600 box binds the rows, so findViewHolderForAdapterPosition finds one.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        // Runs one second of main-looper time, covering posted tasks and delayed tasks due within
        // that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps add, fills the editor and confirms it. */
    private static void addRule(Activity activity, View add, String name, String first, String second, boolean regular) {
        // Idling first lets earlier clicks and loads finish, so add acts on the current list.
        idle();
        add.performClick();
        // The editor is found through its first field in the window's decor view; that field's
        // parent holds the editor's other fields.
        View dialog = (View) activity.getWindow().getDecorView().findViewById(R.id.first).getParent();
        ((TextView) dialog.findViewById(R.id.name)).setText(name);
        ((TextView) dialog.findViewById(R.id.first)).setText(first);
        ((TextView) dialog.findViewById(R.id.second)).setText(second);
        ((android.widget.CheckBox) dialog.findViewById(R.id.regular)).setChecked(regular);
        // Confirming saves the rule, and the idle after it lets the list show the rule before the
        // next step.
        dialog.findViewById(R.id.positive).performClick();
        idle();
    }

    /** A net book of the given site whose one chapter is already in the cache. */
    private static NetBook netBook(String name, String host) throws Exception {
        NetSite site = new NetSite();
        site.setHost(host);
        // Makes the chapter text the content of the #content element.
        site.setContent("@#content@0@");
        NetBook book = new NetBook(name, "作者");
        NetSource source = new NetSource(false, "http://" + host + "/" + name, site);
        NetChapter chapter = new NetChapter("第一章", "http://" + host + "/" + name + "/1.html");
        source.setNetChapters(new ArrayList<>(Collections.singletonList(chapter)));
        book.setNetSource(source);
        // The chapter page is written where the cache looks for that chapter's URL, so reading it
        // needs no download.
        File file = NetBookCache.getInstance().chapterFile(book, source, chapter.getUrl());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "<html><body><div id=\"content\"><p>广告词正文12正文3</p></div></body></html>"
                .getBytes(StandardCharsets.UTF_8));
        return book;
    }

    private static String textOf(Book book) throws Exception {
        // Compares only the text of the p elements in the first chapter, as getNetChapter gives it
        // with the rules applied.
        try (InputStream in = book.getNetChapter(0)) {
            return Jsoup.parse(new String(in.readAllBytes())).select("p").text();
        }
    }
}
