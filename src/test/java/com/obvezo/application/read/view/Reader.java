/*
 * Stands up the reading engine headlessly under Robolectric and drives it from the test thread. A
 * Reader builds the activity, configuration, controller and view once; open hands over a book, and
 * the page-changing helpers feed synthetic touches or actions. Each waits by polling
 * listener-updated fields while pumping the main looper, because the controller works on its own
 * looper and reports back through the callbacks at the bottom. Callers must close the Reader so
 * the controller quits.
 */
package com.obvezo.application.read.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.obvezo.AppConfig;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.ConfigurationV2;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.link.LinkItem;
import com.obvezo.application.read.link.UriItem;
import com.obvezo.application.read.read.ReadController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * The engine as ReadFragment drives it: a ReadController built with this listener, a ReadView
 * attached to it in an activity, and the book handed to setData.
 */
class Reader implements BookListener, ReadListener {

    /**
     * The view's size in pixels; gestures and the selection tests compute their coordinates
     * against it.
     */
    static final int WIDTH = 480;
    static final int HEIGHT = 640;

    final Activity activity;
    final ConfigurationV2 config;
    final ReadController controller;
    final ReadView view;
    /**
     * These fields are volatile so the polling loops in waitFor see the values the listener
     * callbacks write.
     */
    volatile Book opened;
    /**
     * Set by the first onPageHidden and never reset.
     */
    volatile boolean chaptersLoaded;
    volatile int saves;
    /**
     * Counts onReload calls; each call also asks the controller to reload.
     */
    int reloads;

    Reader(int animationType) {
        // The app configuration is initialised before the default ConfigurationV2 is read from the
        // activity.
        AppConfig.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config = ConfigurationV2.getDefault(activity);
        config.setShowHint(false);
        // This object is passed as the controller's listener, so onBookOpened, onProgressChanged
        // and the other callbacks below land here.
        controller = new ReadController(this, activity, config, 0, true, true);
        view = new ReadView(activity);
        view.attach(controller, animationType, 30, this);
        // Fixed layout params plus an explicit layout give the view a real 480 by 640 size;
        // without them, page layout has no area to work with.
        activity.setContentView(view, new ViewGroup.LayoutParams(WIDTH, HEIGHT));
        view.layout(0, 0, WIDTH, HEIGHT);
    }

    Reader open(Object book) {
        view.setData(book);
        // Waits for onBookOpened to record the book and for the pages to settle. A book that fails
        // to open reaches only onBookNotOpened, so this times out after 20 seconds.
        waitFor(() -> opened != null && settled());
        return this;
    }

    /** True once the three pages are laid out. */
    boolean settled() {
        Page2 cur = controller.getCurPage();
        // Requires a current page, the controller in reading state, and isReady false on the
        // current, next and previous pages alike.
        return cur != null && controller.isReading() && !cur.isReady() && !controller.getNextPage().isReady()
                && !controller.getPrevPage().isReady();
    }

    void waitSettled() {
        waitFor(this::settled);
    }

    /** Runs a page change and waits until the reader has saved the new place. */
    void await(Runnable change) {
        drain(); // a save still queued from the last change must not count for this one
        // saves grows in onProgressChanged, so a change that never causes a progress save makes
        // this wait time out.
        int before = saves;
        change.run();
        waitFor(() -> saves > before && settled());
    }

    String text() {
        return controller.getCurPage().getText();
    }

    /** One touch event at (x, y), as the view gets it from the screen. */
    void touch(int action, float x, float y) {
        // Down time and event time are the same, and metaState is 0.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP event goes through await, so the tap must change the page and save progress. A
        // tap that does nothing fails after 20 seconds; the final 100 ms of virtual time let
        // posted work run.
        await(() -> view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0)));
        idle(100);
    }

    /** Drags from the middle (where a tap opens the menu) towards the start of the page. */
    void drag(boolean vertical) {
        long t = SystemClock.uptimeMillis();
        float x = WIDTH / 2f;
        float y = HEIGHT / 2f;
        // A horizontal drag moves left by a third of the width (160 px); a vertical one moves up
        // by a third of the height (about 213 px).
        float dx = vertical ? 0 : -WIDTH / 3f;
        float dy = vertical ? -HEIGHT / 3f : 0;
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two MOVE events, at half and full distance 30 ms apart, give the gesture a path rather
        // than a jump before the UP.
        view.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        await(() -> view.onTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x + dx, y + dy, 0)));
        idle(400);
    }

    /** Lets the reader thread finish its queued messages, then the main looper run what they posted. */
    void drain() {
        // The latch runs only after every message queued ahead of it on the controller's looper.
        // The second round covers messages that the first round's main-looper work queued there in
        // turn.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            new Handler(controller.getLooper()).post(done::countDown);
            waitFor(() -> done.getCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void waitFor(Callable<Boolean> condition) {
        // Uses a 20-second wall-clock limit. Each poll first runs the main looper so that replies
        // posted from the controller thread are handled, then sleeps 5 ms.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which the catch below does not take. Only
                    // exceptions from the condition itself, or an interrupted sleep, are wrapped.
                    fail("the reader did not get there");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void close() {
        // Only the controller is quit; the activity built in the constructor is left as it is.
        controller.quit();
    }

    @Override public void onBookOpened(Book book) { opened = book; }
    @Override public void onBookNotOpened(Book book) { }
    /**
     * Each progress save raises the count that await compares against.
     */
    @Override public void onProgressChanged(Book book) { saves++; }
    /**
     * Fixed strings handed back to the engine for its title, end prompt, loading, empty and error
     * texts.
     */
    @Override public String getTitle() { return "书首"; }
    @Override public String getEndPrompt() { return "书尾"; }
    @Override public void onPageShown() { }
    @Override public void onPageHidden() { chaptersLoaded = true; }
    @Override public void onPrevPageTurned() { }
    @Override public void onNextPageTurned() { }
    @Override public void onLinkClicked(LinkItem item) { }
    @Override public boolean onUriClicked(UriItem item) { return false; }
    /**
     * The count rises before the reload is requested.
     */
    @Override public void onReload() { reloads++; controller.requestReload(); }
    @Override public void onTouchStart() { }
    @Override public void onMenuShown() { }
    @Override public void onMenuHidden() { }
    @Override public void onAutoReadTap(boolean paused, int speed) { }
    @Override public void onSpeedChanged(int speed) { }
    @Override public void onCenterClick(int state) { }
    @Override public void onStateChanged(int state) { }
    @Override public void onAutoPlayStart() { }
    @Override public void onAutoPlayStop() { }
    @Override public void onAutoPlayPause() { }
    @Override public void onAutoPlayResume() { }
    @Override public String getInitText() { return "加载中"; }
    @Override public String getEmptyText() { return "空"; }
    @Override public String getErrorText() { return "错误"; }
}
