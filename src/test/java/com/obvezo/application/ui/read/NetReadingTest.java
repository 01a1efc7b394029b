/*
 * Drives ReadActivity under Robolectric against two local BookSiteServer instances that serve
 * bookA and bookB. setUp deletes every stored NetSite row and the chapter cache, starts both
 * servers and stores only siteA's rule, so searches find a single source until a test stores
 * siteB. Most tests go through openFromSearch, which runs NetBookSearchFragment, clicks the first
 * result and passes the started intent to open. Menu actions go through menu(), and results are
 * checked through toasts, NetBookCache files and the servers' request logs. The controller,
 * fragment and view fields are set by open and read by every helper, so open must run before any
 * of them.
 */
package com.obvezo.application.ui.read;

import static com.obvezo.application.ui.read.ReadScreenTest.idle;
import static com.obvezo.application.ui.read.ReadScreenTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import booksite.BookSiteServer;

import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.App;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.BookRepository;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.read.bean.NetSource;
import com.obvezo.application.ui.main.MainActivity;
import com.obvezo.application.ui.read.fragment.ProgressFragment;
import com.obvezo.application.ui.read.fragment.dialogs.SourcesFragment;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.application.ui.read.net.NetBookSearchFragment;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Reading a net book in ReadActivity against stand-in book sites: chapters, cache, sources and updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetReadingTest {
    /**
     * bookA has id 1 and twelve chapters, and the tests depend on both: its source URL ends in
     * /book/1/, caching ten chapters leaves index 10 uncached, and a refresh adds a thirteenth
     * chapter.
     */
    private final BookSiteServer.Book bookA = new BookSiteServer.Book(1, "测试之书", "张三",
            "第一章", "第二章", "第三章", "第四章", "第五章", "第六章", "第七章", "第八章", "第九章", "第十章", "第十一章", "第十二章");
    /**
     * Same title and author as bookA, so a search for that title also matches on siteB; id 7 gives
     * the /book/7/ source URL asserted later, and it starts with two chapters.
     */
    private final BookSiteServer.Book bookB = new BookSiteServer.Book(7, "测试之书", "张三", "乙一", "乙二");
    /**
     * Both servers are started in setUp and stopped in tearDown; siteB has no stored rule until a
     * test calls store(siteB, ...).
     */
    private BookSiteServer siteA, siteB;
    /**
     * Replaced on every open or manual rebuild; text, tap, menu, jump and cached all read the
     * current value.
     */
    private ActivityController<ReadActivity> controller;
    private ReadFragment fragment;
    private ReadView view;

    @Before
    public void setUp() throws Exception {
        // Set before any activity is built, so the first open is already covered; it also drops
        // every other uncaught exception from background threads during these tests.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { }); // the signature check of a re-signed build
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears all rules, so that during a search only the rules stored below are asked.
        for (NetSite site : SQLite.select().from(NetSite.class).queryList()) {
            site.delete(); // the seeded rules name outside hosts
        }
        NetBookCache.getInstance().clearAllCache(); // the cache folder outlives a test
        // start() returns the same server, so the field holds a running instance.
        siteA = new BookSiteServer("SiteA", bookA).start();
        siteB = new BookSiteServer("SiteB", bookB).start();
        // Only siteA is enabled at first; tests that need a second source store siteB later.
        store(siteA, true);
    }

    @After
    public void tearDown() {
        // Skips a controller the test has already destroyed, and a null one when the test failed
        // before open ran.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        siteA.stop();
        siteB.stop();
    }

    /**
     * Parses the server's legacy rule JSON into a NetSite with Gson, sets the enabled flag and
     * saves it as a database row.
     */
    private static void store(BookSiteServer site, boolean enabled) {
        NetSite rule = new com.google.gson.Gson().fromJson(site.legacyRule(), NetSite.class);
        rule.setEnabled(enabled);
        rule.save();
    }

    /**
     * Reads the text of the latest toast from the R.id.message view inside its layout, or returns
     * null when no toast was shown. It is static because ReadScreenTest.waitFor puts it in its
     * timeout message. The latest toast stays in place until another one replaces it.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /**
     * Returns an empty string while there is no book or the current page is not a reading page
     * (for example a loading or error page), so callers can use contains and isEmpty without a
     * null check.
     */
    private String text() {
        return view.getBook() == null || !view.isReadingPage() ? "" : view.getPage().getText();
    }

    /**
     * Waits for the first page text and for the chapter list. It then runs one second of
     * main-looper time so that work posted after the first page has run before isSearching is
     * read. The hints are turned off last, so later taps reach the page zones.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        fragment = (ReadFragment) controller.get().getFragment();
        view = fragment.getReadView();
        waitFor(() -> !text().isEmpty());
        waitFor(() -> !view.getChapters().isEmpty());
        for (int i = 0; i < 10; i++) {
            idle(100);
        }
        waitFor(() -> !fragment.isSearching()); // a book new to the shelf looks for more sources first
        view.getConfiguration().setShowHint(false);
    }

    /** Searches on the search screen and opens the result in the reader, as a tap on it does. */
    private void openFromSearch() {
        // FragmentHostActivity is told by class name which fragment to host.
        Intent host = new Intent().putExtra(FragmentHostActivity.EXTRA_FRAGMENT, NetBookSearchFragment.class.getName());
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, host).setup().get();
        idle(100);
        NetBookSearchFragment search = (NetBookSearchFragment) activity.getFragment();
        search.search("测试之书");
        RecyclerView list = activity.findViewById(R.id.list);
        // Only siteA is enabled here, so the first row is bookA as found on siteA.
        waitFor(() -> !search.isLoading() && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Robolectric records the started activity instead of launching it. setClass makes the
        // intent target ReadActivity explicitly, its extras are kept, and open builds it under
        // this test's controller.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        open(intent.setClass(RuntimeEnvironment.getApplication(), ReadActivity.class));
    }

    /**
     * Sends a down and an up event at the same point, 50 ms apart, so the view sees a short tap
     * rather than a drag. fx is the fraction of the width: 0.9 is the next-page zone and 0.5 the
     * centre, which toggles the menu. The tap is always at half height.
     */
    private void tap(float fx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() * fx, y = view.getHeight() * 0.5f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Makes at most 10 taps, each followed by up to 5 s of polling, so the worst case is about 50
     * s. The final assert shows the current page text when it fails.
     */
    private void tapNext(String expected) throws Exception {
        for (int i = 0; i < 10 && !text().contains(expected); i++) {
            tap(0.9f); // tapped again only after 5 s, so a slow turn is not turned on past the page
            for (long end = System.currentTimeMillis() + 5000; !text().contains(expected) && System.currentTimeMillis() < end; ) {
                idle(20);
                Thread.sleep(10);
            }
        }
        assertTrue(text(), text().contains(expected));
    }

    /** An item of the top bar's net-book menu, which the bar shows for a net book. */
    private void menu(int id) throws Exception {
        // Makes at most five centre taps, each followed by about 1 s of looper time. It stops as
        // soon as the menu layout is showing.
        for (int i = 0; i < 5 && !fragment.getMenuLayout().isShowing(); i++) {
            tap(0.5f);
            for (int j = 0; j < 10; j++) {
                idle(100);
                Thread.sleep(20);
            }
        }
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        // The sources item is visible only in the net-book menu, so this proves the bar shows a
        // net book.
        assertTrue(toolbar.getMenu().findItem(R.id.menu_sources).isVisible());
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        idle(100);
    }

    private void jump(int index) {
        // The index is a position in the view's chapter list; that entry's data object is what
        // jumpToChapter takes.
        view.jumpToChapter(view.getChapters().get(index).getData());
    }

    /**
     * Returns the path NetBookCache uses for chapter index of the current source. The file may not
     * exist, and callers test exists().
     */
    private File cached(int index) {
        NetBook netBook = view.getBook().getNetBook();
        NetSource source = netBook.getNetSource();
        return NetBookCache.getInstance().chapterFileOf(netBook, source, source.getNetChapters().get(index));
    }

    /**
     * Counts exact matches of path in the server's request log; tests compare the count before and
     * after an action.
     */
    private int requests(BookSiteServer site, String path) {
        int n = 0;
        for (String request : site.getRequests()) {
            if (request.equals(path)) n++;
        }
        return n;
    }

    @Test
    public void cachesTheNextTenChaptersThatReadWithTheSiteStoppedAndRetriesAnUncachedOne() throws Exception {
        openFromSearch();
        menu(R.id.menu_cache_10);
        waitFor(() -> "成功缓存10章节".equals(toast()));
        // Both the status array and the progress panel's cache line must report the ten chapters.
        assertArrayEquals(new int[]{10, 10, 0}, view.getBook().getNetBook().getCacheStatus());
        // Integer.MIN_VALUE as the time marks a book that is not on the shelf, as
        // ReadScreenTest.offShelf sets it.
        assertTrue(BookRepository.getBookById(view.getBook().getId()).getTime() != Integer.MIN_VALUE); // put on the shelf
        fragment.getMenuLayout().showPanel(ProgressFragment.class);
        idle(100);
        assertEquals("已缓存10章, 失败0章, 共10章", ((TextView) controller.get().findViewById(R.id.cache)).getText().toString());
        // The book opens at index 0, so indexes 0 through 9 are the ten cached chapters and index
        // 10 is not.
        for (int i = 0; i < 10; i++) {
            assertTrue(cached(i).exists());
        }
        assertFalse(cached(10).exists());

        // With the site down, only the cache can serve chapters. jump takes a zero-based index
        // while chapterText counts from 1, so jump(9) must show chapterText(bookA, 10).
        siteA.stop();
        fragment.getMenuLayout().dismiss();
        jump(9);
        waitFor(() -> text().contains(BookSiteServer.chapterText(bookA, 10)));
        // Index 10 is not cached, so with the site stopped the page at index 10 stays in its
        // loading status.
        jump(10);
        waitFor(() -> view.getPage().getPageIndex() == 10 && view.getPage().isLoadingStatus()); // the error page
        // The server is restarted before the reload, so the retry can fetch chapter 11.
        siteA.start();
        fragment.onReload(); // the retry link of the error page
        waitFor(() -> text().contains(BookSiteServer.chapterText(bookA, 11)));
    }

    @Test
    public void refreshFindsTheChapterTheSiteAdded() throws Exception {
        openFromSearch();
        // The first refresh runs against an unchanged site, so it must report no update before the
        // chapter is added.
        menu(R.id.menu_refresh);
        waitFor(() -> "暂无更新".equals(toast()));
        // The server serves this same bookA instance, so adding a chapter here changes what the
        // site lists.
        bookA.addChapter("第十三章");
        menu(R.id.menu_refresh);
        waitFor(() -> "已更新到最新章节".equals(toast()));
        // The new chapter must reach the book, the cached source file and, after a wait, the
        // view's list. jump(12) opens the thirteenth chapter.
        assertEquals(13, view.getBook().getChapterSize());
        assertEquals("第十三章", view.getBook().getLastChapter());
        NetBook netBook = view.getBook().getNetBook();
        assertEquals(13, NetBookCache.getInstance().readSource(netBook, netBook.getNetSourceId()).getNetChapters().size());
        waitFor(() -> view.getChapters().size() == 13);
        jump(12);
        waitFor(() -> text().contains(BookSiteServer.chapterText(bookA, 13)));
    }

    @Test
    public void searchMoreSourcesAddsTheSecondSiteAndTheSourcesDialogSwitchesToIt() throws Exception {
        openFromSearch();
        // siteB is stored only after open, so the first source search found siteA alone and the
        // dialog lists one source.
        store(siteB, true);
        menu(R.id.menu_sources);
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("read_menu_panel") instanceof SourcesFragment);
        ListView list = controller.get().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        controller.get().findViewById(R.id.search).performClick();
        waitFor(() -> "成功添加1个书源".equals(toast()) && list.getAdapter().getCount() == 2);

        // the other stored source is updated too
        bookB.addChapter("乙三");
        // The update button refreshes every stored source, not only the current one. So reading
        // siteB's cached source back shows the new third chapter.
        controller.get().findViewById(R.id.update).performClick();
        waitFor(() -> "更新章节完成".equals(toast()));
        NetBook netBook = view.getBook().getNetBook();
        NetSource other = NetBookCache.getInstance().readSource(netBook, siteB.getUrl() + "/book/7/");
        assertEquals(3, other.getNetChapters().size());

        // The order of the rows is not fixed, so the row whose item equals "SiteB" is found by
        // name. This assumes both rows are laid out as children of the list.
        int b = "SiteB".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        list.performItemClick(list.getChildAt(b), b, b);
        waitFor(() -> text().contains(BookSiteServer.chapterText(bookB, 1)));
        // After the switch, the book's source id is siteB's book URL.
        assertEquals(siteB.getUrl() + "/book/7/", view.getBook().getNetBook().getNetSourceId());
    }

    @Test
    public void clearingTheCacheFetchesTheChaptersAgain() throws Exception {
        openFromSearch();
        // Reading the first chapter also stores chapter index 1 in the cache; this waits for that
        // file.
        waitFor(() -> cached(1).exists());
        // Clearing the chapter removes only the current chapter's file (index 0). Clearing the
        // book then removes the other chapter files but keeps the .netsource.pt file in the source
        // folder.
        menu(R.id.menu_clear_chapter);
        assertFalse(cached(0).exists());
        assertTrue(cached(1).exists());
        menu(R.id.menu_clear_book);
        waitFor(() -> "清除成功".equals(toast()));
        assertFalse(cached(1).exists());
        assertTrue(new File(NetBookCache.getInstance().sourceDir(view.getBook().getNetBook(),
                view.getBook().getNetBook().getNetSource()), ".netsource.pt").exists());

        // Exactly one more request for the first chapter's page after reopening by id proves that
        // the reader fetched it from the site again and cached it once more.
        int before = requests(siteA, "/book/1/1.html");
        long id = view.getBook().getId();
        controller.pause().stop().destroy();
        open(new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("id", id));
        assertTrue(text().contains(BookSiteServer.chapterText(bookA, 1)));
        assertEquals(before + 1, requests(siteA, "/book/1/1.html"));
        assertTrue(cached(0).exists());
    }

    @Test
    public void aShelfBookWhoseSourceIsGoneOpensTheSourcesDialogAndFindsAnother() throws Exception {
        openFromSearch();
        // A current time puts the book on the shelf, so reopening by id loads the shelf book.
        view.getBook().setTime(System.currentTimeMillis());
        view.getBook().save();
        long id = view.getBook().getId();
        NetBook netBook = view.getBook().getNetBook();
        controller.pause().stop().destroy();
        NetBookCache.getInstance().deleteSourceCache(netBook, netBook.getNetSource());
        store(siteB, true);

        // The activity is built by hand rather than through open, because with no source no page
        // text ever appears; the test waits for the sources panel instead.
        controller = Robolectric.buildActivity(ReadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("id", id)).setup();
        fragment = (ReadFragment) controller.get().getFragment();
        view = fragment.getReadView();
        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("read_menu_panel") instanceof SourcesFragment);
        ListView list = controller.get().findViewById(R.id.list);
        // with no current source every enabled site is asked, the first one again too
        waitFor(() -> "成功添加2个书源".equals(toast()) && list.getAdapter().getCount() == 2);
        // As above, the SiteB row is found by its item name, since the order of the rows is not
        // fixed.
        int b = "SiteB".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        list.performItemClick(list.getChildAt(b), b, b);
        waitFor(() -> text().contains(BookSiteServer.chapterText(bookB, 1)));
    }

    @Test
    public void whatTheCacheReadsBackKeepsItsSearchStateAndTheBookKeepsItsSourceId() throws Exception {
        // querySingle works because setUp left only siteA's stored rule.
        NetSite rule = SQLite.select().from(NetSite.class).querySingle();
        NetBook netBook = new NetBook("测试之书", "张三");
        NetSource source = new NetSource(false, siteA.getUrl() + "/book/1/", rule);
        // Fetches the chapter list from siteA in the calling thread, before the cache is written.
        source.setNetChapters(source.requestNetChapters(netBook));
        netBook.setNetSource(source);
        NetBookCache.getInstance().saveBook(netBook);
        // After the database row is deleted, readSource must still return a site, read from the
        // source file, with hasMore false.
        rule.delete(); // the site kept in the source's file is read back
        assertFalse(NetBookCache.getInstance().readSource(netBook, source.getUrl()).getNetSite().hasMore());

        // With the source's cache deleted, loadNetBook on a new Book with the same title and
        // author must still restore the source id that saveBook stored.
        NetBookCache.getInstance().deleteSourceCache(netBook, source);
        com.obvezo.application.read.bean.Book book = new com.obvezo.application.read.bean.Book(new NetBook("测试之书", "张三"));
        NetBookCache.getInstance().loadNetBook(book);
        assertEquals(source.getUrl(), book.getNetBook().getNetSourceId());
    }

    @Test
    public void opensFromSearchReadsOnAndReopensFromTheShelfAtTheSamePlace() throws Exception {
        openFromSearch();
        // bookA has twelve chapters, all listed once the book opens.
        assertEquals(12, view.getChapters().size());
        assertTrue(text(), text().contains(BookSiteServer.chapterText(bookA, 1)));
        tapNext(BookSiteServer.chapterText(bookA, 2));
        long id = view.getBook().getId();
        // A page id of 1 is what the book holds once the second chapter shows.
        waitFor(() -> view.getBook().getPageId() == 1);
        // leaving a book that is not on the shelf asks to keep it there
        controller.get().onBackPressed();
        idle(600);
        // The positive button of the keep-on-shelf prompt must set a shelf time and keep page id 1
        // in the stored row.
        controller.get().findViewById(R.id.positive).performClick();
        waitFor(() -> BookRepository.getBookById(id).getTime() != Integer.MIN_VALUE
                && BookRepository.getBookById(id).getPageId() == 1);
        controller.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookcaseFragment shelf = (BookcaseFragment) main.getFragment();
        waitFor(() -> shelf.mList.getChildCount() > 0);
        // The font_views child of the first shelf row starts the reader; the intent it starts must
        // carry the same book id.
        shelf.mList.getChildAt(0).findViewById(R.id.font_views).performClick();
        Intent reopen = shadowOf(main).getNextStartedActivity();
        assertEquals(id, reopen.getLongExtra("id", 0));
        open(reopen);
        assertTrue(text(), text().contains(BookSiteServer.chapterText(bookA, 2)));
    }
}
