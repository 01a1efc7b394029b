/*
 * Checks through Robolectric AppManager's theme switching, its automatic night schedule, its share
 * outcomes and its global RxJava error handler. In setUp the test registers itself on EventCenter
 * and records the type of every AppEvent posted, so the theme tests end by comparing that list.
 * tearDown unregisters it so no other test's events are collected. startScreen puts a
 * FragmentHostActivity on top; themeOnScreen idles the main looper and reads the theme resource of
 * AppCore's current activity. The manager is the shared instance from getInstance.
 */
package com.obvezo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.obvezo.app.AppCore;
import com.obvezo.app.FragmentHostActivity;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.obvezo.share.ShareCallback;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.sharesdk.framework.Platform;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private final List<Integer> events = new ArrayList<>();
    private AppManager manager;

    @Subscribe
    public void onNotify(AppEvent event) {
        // Only the type is kept; every theme change is expected to post type 30.
        events.add(event.getType());
    }

    @Before
    public void setUp() {
        manager = AppManager.getInstance();
        EventCenter.getInstance().register(this);
    }

    @After
    public void tearDown() {
        EventCenter.getInstance().unregister(this);
    }

    /** An app screen on top (the app is in the foreground, so the clock's ticks reach AppManager). */
    private static Activity startScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, "android.support.v4.app.Fragment");
        return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    private static int themeOnScreen() {
        // Idling first runs the posted work, so after a switch the current activity is the
        // recreated one, as the assertNotSame below expects.
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(AppCore.getInstance().getCurrentActivity()).callGetThemeResId();
    }

    @Test
    public void nightThemeAndDarkNightStyleSwitchTheThemeAndPostEvent30() {
        Activity screen = startScreen();
        assertEquals(R.style.AppTheme_Default, themeOnScreen());

        manager.setNightTheme(true);
        assertEquals(R.style.AppTheme_Night, themeOnScreen());
        // The screen is replaced by a new activity, not restyled in place.
        assertNotSame(screen, AppCore.getInstance().getCurrentActivity());
        manager.setNightDarkTheme(true);
        assertEquals(R.style.AppTheme_Night_Dark, themeOnScreen());
        assertTrue(manager.isNightDarkTheme());
        manager.setNightTheme(false);
        assertEquals(R.style.AppTheme_Default, themeOnScreen());
        manager.setNightDarkTheme(false);  // day theme on: the style is kept for the night, no event
        // Three events: night on, dark style while night, night off; the last call posts none.
        assertEquals(java.util.Arrays.asList(30, 30, 30), events);
    }

    @Test
    public void autoNightScheduleSwitchesTheThemeAndKeepsAManualSwitch() {
        startScreen();
        // The time of day in minutes since midnight, from 0 to 1439.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        // Example: at 10:00, now is 600 and the night runs from 598 to 602, so now lies inside it;
        // at now 0 the modulo gives 1438 to 2 across midnight.
        manager.setAutoNightTime((now + 1438) % 1440, (now + 2) % 1440);  // a night around now
        assertFalse(manager.isNightTheme());  // auto mode still off

        manager.setAutoNightMode(true);
        assertTrue(manager.isNightTheme());
        assertEquals(R.style.AppTheme_Night, themeOnScreen());

        manager.setNightTheme(false);  // by hand, inside the night
        // A clock tick inside the scheduled night must not undo the manual day choice.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertFalse(manager.isNightTheme());

        // Example: now 600 gives a night from 605 to 610, so now is day.
        manager.setAutoNightTime((now + 5) % 1440, (now + 10) % 1440);  // now is day
        manager.setNightTheme(true);
        // Setting a schedule again drops the manual night choice and applies what the schedule
        // says, here day.
        manager.setAutoNightTime((now + 5) % 1440, (now + 10) % 1440);  // a new schedule overrides the hand
        assertFalse(manager.isNightTheme());
        assertEquals(R.style.AppTheme_Default, themeOnScreen());
        // Four events: auto night on, manual day, manual night, and the reset to day by the
        // schedule.
        assertEquals(java.util.Arrays.asList(30, 30, 30, 30), events);
    }

    @Test
    public void shareEndsInTheToastThePlatformReports() {
        List<String> ends = new ArrayList<>();
        ShareCallback callback = new ShareCallback() {
            public void onComplete(String platform) {
                ends.add("complete " + platform);
            }

            public void onError(String platform, Throwable throwable) {
                ends.add("error " + platform);
            }

            public void onCancel(String platform) {
                ends.add("cancel " + platform);
            }
        };
        int[] outcomes = {Platform.OUTCOME_COMPLETE, Platform.OUTCOME_ERROR, Platform.OUTCOME_CANCEL};
        String[] toasts = {"分享成功", "分享失败", "取消分享"};
        // Each pass sets the outcome the platform reports next, then expects the matching toast
        // and callback.
        for (int i = 0; i < outcomes.length; i++) {
            Platform.setShareOutcome(outcomes[i]);
            manager.share("Wechat", "https://app.example/b/1", null, "书", "好书", callback);
            // The toast only exists after idling, because the result is handled through the main
            // looper.
            ShadowLooper.idleMainLooper();
            // The toast's text is read from R.id.message in its custom view.
            TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
            assertEquals(toasts[i], message.getText().toString());
        }
        // Each outcome reaches exactly one callback method, in the order the outcomes ran.
        assertEquals(java.util.Arrays.asList("complete Wechat", "error Wechat", "cancel Wechat"), ends);
    }

    @Test
    public void rxErrorHandlerDropsIoAndInterruptsAndLogsTheRest() {
        ShadowLog.clear();
        // IO errors, interrupts wrapped in UndeliverableException and a bare InterruptedException
        // are all dropped without a log under the tag.
        RxJavaPlugins.onError(new IOException("offline"));
        RxJavaPlugins.onError(new UndeliverableException(new InterruptedIOException()));
        RxJavaPlugins.onError(new InterruptedException());
        assertTrue(ShadowLog.getLogsForTag("obvezo").isEmpty());
        // Any other error is logged exactly once, at ERROR level, with the throwable attached.
        RxJavaPlugins.onError(new IllegalStateException("lost"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("obvezo");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("lost", logs.get(0).throwable.getMessage());
    }
}
