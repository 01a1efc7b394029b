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
import com.obvezo.application.read.view.ReadView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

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
public class ReadScreenTest {
    private ActivityController<ReadActivity> controller;
    private ReadFragment fragment;
    private ReadView view;
    private final List<Throwable> reported = new CopyOnWriteArrayList<>();

    /** Three chapters of 40 lines, UTF-8 with a BOM. */
    static File writeBook() throws Exception {
        StringBuilder sb = new StringBuilder();
        String[] names = {"风起", "云涌", "天晴"};
        for (int c = 0; c < 3; c++) {
            sb.append("第").append(c + 1).append("章 ").append(names[c]).append('\n');
            for (int i = 0; i < 40; i++) {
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

    private void open(Intent intent) {
        // The signature check of every book open reports a re-signed build to the thread's
        // uncaught-exception handler (Bugly's would end the process): record it and go on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reported.add(e));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        fragment = (ReadFragment) controller.get().getFragment();
        view = fragment.getReadView();
        waitFor(() -> view.getBook() != null && view.isReadingPage() && !view.getPage().getText().isEmpty());
        // the first-use hints over the tap zones take the first tap
        view.getConfiguration().setShowHint(false);
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                idle(20);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void tap(float fx, float fy) throws InterruptedException {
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
        for (int i = 0; i < 10; i++) {
            idle(100);
            Thread.sleep(10);
        }
    }

    private void click(int id) {
        View v = controller.get().findViewById(id);
        assertNotNull(v);
        v.performClick();
        idle(600);
    }

    private Fragment panel() {
        return fragment.getChildFragmentManager().findFragmentByTag("read_menu_panel");
    }

    @Test
    public void opensTxtTurnsPagesByTapZonesAndTogglesTheMenu() throws Exception {
        openBook();
        String first = view.getPage().getText();
        assertTrue(first, first.startsWith("第1章 风起"));
        waitFor(() -> !reported.isEmpty());
        assertTrue(reported.get(0).getMessage().startsWith("请使用正版软件"));

        tapUntil(0.9f, 0.5f, () -> !view.getPage().getText().contains("第1章 风起"));
        assertTrue(view.getPage().getText().contains("这是正文"));
        tapUntil(0.1f, 0.5f, () -> view.getPage().getText().contains("第1章 风起"));

        assertFalse(fragment.getMenuLayout().isShowing());
        tap(0.5f, 0.5f);
        assertTrue(fragment.getMenuLayout().isShowing());
        assertEquals(View.VISIBLE, controller.get().findViewById(com.obvezo.application.R.id.menu_bar).getVisibility());
        tap(0.5f, 0.5f);
        assertFalse(fragment.getMenuLayout().isShowing());
        assertEquals(View.GONE, controller.get().findViewById(com.obvezo.application.R.id.menu_bar).getVisibility());
    }
}
