/*
 * Checks the app's update flow with Bugly's Beta shadowed. A manual check started from the
 * settings screen must end in the failure toast. An upgrade handed to Beta's upgrade listener must
 * open the update screen with the version, size and notes, and with no way to dismiss it.
 * ShadowBeta answers checkUpgrade with an immediate failure and getUpgradeInfo with whatever the
 * test published, so neither path needs a server.
 */
package com.obvezo.application.ui.read.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.R;
import com.obvezo.application.ui.other.UpdateFragment;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Bugly's Beta is shadowed where it would talk to its server: under Robolectric it cannot read its process name
 * (/proc/0/cmdline), so its upgrade module never sets up and its own check ends silently.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateCheckTest.ShadowBeta.class, instrumentedPackages = "com.tencent.bugly.beta")
public class UpdateCheckTest {

    /** Bugly's server as seen here: unreachable, and an upgrade once one is published. */
    @Implements(Beta.class)
    public static class ShadowBeta {
        /**
         * Static and set only by the forced-upgrade test; nothing here clears it afterwards.
         */
        static UpgradeInfo published;

        @Implementation
        protected static void checkUpgrade(boolean isManual, boolean isSilence) {
            // Reports failure to the listener the app registered, at once and on the caller's
            // thread, so every check fails.
            Beta.upgradeStateListener.onUpgradeFailed(isManual);
        }

        @Implementation
        protected static UpgradeInfo getUpgradeInfo() {
            return published;
        }

        @Implementation
        protected static DownloadTask getStrategyTask() {
            return null;
        }
    }

    @Test
    public void checkForUpdatesWithNoServerEndsInTheFailureToast() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, SettingFragment.class.getName());
        Activity screen = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(R.string.setting_check_update),
                View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        // Runs the work the failure callback posted, which shows the toast.
        ShadowLooper.idleMainLooper();
        View toast = ShadowToast.getLatestToast().getView();
        // The toast has its own view, so its text is read from that view's message field.
        assertEquals("检查新版本失败, 请稍后重试",
                ((TextView) toast.findViewById(com.obvezo.R.id.message)).getText().toString());
    }

    @Test
    public void forcedUpgradeFromTheListenerShowsItAndBlocksBack() {
        UpgradeInfo info = new UpgradeInfo(null);
        info.versionName = "2.0.0";
        // 2 MiB; only the "文件大小: " prefix is asserted, so the size's formatting is left open.
        info.fileSize = 2 * 1024 * 1024;
        info.newFeature = "修复了一些问题";
        info.upgradeType = 2;
        ShadowBeta.published = info;
        // Calls the listener the app registered on Beta directly; that listener starts the update
        // screen from the application context, where the next line finds it.
        Beta.upgradeListener.onUpgrade(0, info, false, false);

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateFragment.class.getName(), started.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        // The screen is built from the intent the listener started, so it shows the published
        // info.
        Activity update = Robolectric.buildActivity(FragmentHostActivity.class, started).setup().get();
        String shown = ((TextView) update.findViewById(R.id.upgrade_info)).getText().toString();
        assertTrue(shown, shown.startsWith("版本: 2.0.0\n文件大小: "));
        assertEquals("修复了一些问题", ((TextView) update.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.negative).getVisibility());
        update.onBackPressed();
        // Back leaves the activity running, so the update screen cannot be dismissed.
        assertFalse(update.isFinishing());
    }
}
