/*
 * Makes the backend serve a config with "safe" set to false, starts the main screen, and waits
 * until the config fetched at start is applied; the shelf's search view must then be hidden
 * (GONE).
 */
package com.obvezo.application.ui.main;

import static com.obvezo.application.ui.me.BackendTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.ui.me.BackendTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public BackendTestSupport support = new BackendTestSupport();

    @Test
    public void theServersConfigFetchedAtStartHidesTheShelfSearchWhenNotSafe() {
        // Set before the activity starts, so the fetch made at startup gets this value.
        support.backend.setConfig("safe", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View search = main.findViewById(R.id.search);
        await(() -> !AppManager.getInstance().getConfig().isSafe());
        assertEquals(View.GONE, search.getVisibility());
    }
}
