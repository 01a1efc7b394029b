/*
 * Serves as a JUnit rule that logs out, starts the backend server before each test and stops it
 * after, plus static helpers shared by UI tests. The helpers sign in, host a fragment in
 * FragmentHostActivity, pump the main looper, poll until a condition holds, read the latest toast
 * and lay out a RecyclerView. Network replies come back on other threads, so await and the click
 * and open helpers run the main looper to let those results reach the views.
 */
package com.obvezo.application.ui.me;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.AppManager;
import com.obvezo.application.backend.Backend;
import com.obvezo.application.bean.Auth;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for a test and stops it after; helpers to host a screen, wait for
 * the network and read the toast.
 */
public class BackendTestSupport extends ExternalResource {
    public Backend backend;

    @Override
    protected void before() throws Throwable {
        // Logs out first so that no session from an earlier test carries into this one.
        AppManager.getInstance().logout();
        backend = Backend.startServer();
    }

    @Override
    protected void after() {
        Backend.stopServer();
    }

    /** Signs in through the backend and starts the session. */
    public static Auth signIn(String openId) {
        // blockingFirst holds the calling thread until the first reply arrives. AppManager learns
        // of the session only through the onLogin call that follows.
        Auth auth = MembershipApi.getInstance().authSocial("QQ", "qq-token", openId).blockingFirst().getData();
        AppManager.getInstance().onLogin(auth);
        return auth;
    }

    public static FragmentHostActivity open(Class<?> fragment) {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class,
                new Intent().putExtra(FragmentHostActivity.EXTRA_FRAGMENT, fragment.getName())).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        // Uses a 30-second wall-clock limit, running the main looper and sleeping 10 ms between
        // checks.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String toastText() {
        // Returns null when no toast has been shown; otherwise it reads the TextView with id
        // message from the toast's view.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.obvezo.R.id.message)).getText().toString();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Lays the list out so that its rows exist as views. */
    public static void layout(RecyclerView list) {
        // Exact measure specs of 1080 by 100000 make the list tall enough for many rows to be laid
        // out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
    }
}
