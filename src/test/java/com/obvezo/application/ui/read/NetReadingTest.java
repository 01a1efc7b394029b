package com.obvezo.application.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import booksite.BookSiteServer;

import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.App;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.BookRepository;
import com.obvezo.application.read.bean.NetSite;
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

import java.time.Duration;
import java.util.concurrent.Callable;

/** Reading a net book in ReadActivity against stand-in book sites: chapters, cache, sources and updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetReadingTest {
    private final BookSiteServer.Book bookA = new BookSiteServer.Book(1, "测试之书", "张三",
            "第一章", "第二章", "第三章", "第四章", "第五章", "第六章", "第七章", "第八章", "第九章", "第十章", "第十一章", "第十二章");
    private final BookSiteServer.Book bookB = new BookSiteServer.Book(7, "测试之书", "张三", "乙一", "乙二");
    private BookSiteServer siteA, siteB;
    private ActivityController<ReadActivity> controller;
    private ReadFragment fragment;
    private ReadView view;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { }); // the signature check of a re-signed build
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (NetSite site : SQLite.select().from(NetSite.class).queryList()) {
            site.delete(); // the seeded rules name outside hosts
        }
        siteA = new BookSiteServer("SiteA", bookA).start();
        siteB = new BookSiteServer("SiteB", bookB).start();
        store(siteA, true);
    }

    @After
    public void tearDown() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        siteA.stop();
        siteB.stop();
    }

    private static void store(BookSiteServer site, boolean enabled) {
        NetSite rule = new com.google.gson.Gson().fromJson(site.legacyRule(), NetSite.class);
        rule.setEnabled(enabled);
        rule.save();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out; toast: " + toast(), System.currentTimeMillis() < end);
                idle(20);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private String text() {
        return view.getBook() == null || !view.isReadingPage() ? "" : view.getPage().getText();
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        fragment = (ReadFragment) controller.get().getFragment();
        view = fragment.getReadView();
        waitFor(() -> !text().isEmpty());
        waitFor(() -> !view.getChapters().isEmpty());
        for (int i = 0; i < 10; i++) {
            idle(100);
        }
        view.getConfiguration().setShowHint(false);
    }

    /** Searches on the search screen and opens the result in the reader, as a tap on it does. */
    private void openFromSearch() {
        Intent host = new Intent().putExtra(FragmentHostActivity.EXTRA_FRAGMENT, NetBookSearchFragment.class.getName());
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, host).setup().get();
        idle(100);
        NetBookSearchFragment search = (NetBookSearchFragment) activity.getFragment();
        search.search("测试之书");
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> !search.isLoading() && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        open(intent.setClass(RuntimeEnvironment.getApplication(), ReadActivity.class));
    }

    private void tapNext(String expected) throws Exception {
        for (int i = 0; i < 10 && !text().contains(expected); i++) {
            long t = SystemClock.uptimeMillis();
            float x = view.getWidth() * 0.9f, y = view.getHeight() * 0.5f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            for (int j = 0; j < 50 && !text().contains(expected); j++) {
                idle(20);
                Thread.sleep(10);
            }
        }
        assertTrue(text(), text().contains(expected));
    }

    @Test
    public void opensFromSearchReadsOnAndReopensFromTheShelfAtTheSamePlace() throws Exception {
        openFromSearch();
        assertEquals(12, view.getChapters().size());
        assertTrue(text(), text().contains(BookSiteServer.chapterText(bookA, 1)));
        tapNext(BookSiteServer.chapterText(bookA, 2));
        long id = view.getBook().getId();
        for (int i = 0; i < 10; i++) {
            idle(100);
        }
        controller.pause().stop().destroy();

        waitFor(() -> BookRepository.getBookById(id).getPageId() == 1);
        open(new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("id", id));
        assertTrue(text(), text().contains(BookSiteServer.chapterText(bookA, 2)));
    }
}
