/*
 * Checks through Robolectric that BaseActivity hosts the fragment class its subclass names and
 * hands the intent extras to that fragment as its arguments. It also checks that
 * ActivityLauncher.startForResult routes a fragment class through FragmentHostActivity.
 * PageActivity adds an extra and sets a theme before super.onCreate, so the first test sees both
 * the caller's extra and the activity's own one in the fragment. PageFragment shows its "path"
 * argument and a fixed title, so the test can read both back from the content view and the
 * toolbar. The second test captures the intent started from a StartingFragment and builds a fresh
 * host from it.
 */
package com.obvezo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    public static class PageFragment extends BaseFragment {
        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            // The path is the extra that PageActivity adds in its own onCreate, so this text shows
            // that such an extra still reaches the arguments.
            text.setText(getArguments().getString("path"));
            return text;
        }

        @Override
        protected String getTitle() {
            return "阅读";
        }
    }

    /**
     * Like the reader's activity: names its fragment and adds an extra before super.onCreate.
     */
    public static class PageActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Both steps come before super.onCreate: the extra has to be in the intent when the
            // base class builds the fragment's arguments, and the theme has to be set before any
            // views are created.
            getIntent().putExtra("path", "/books/a.txt");
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected String getFragmentName() {
            return PageFragment.class.getName();
        }
    }

    @Test
    public void hostsTheNamedFragmentWithTheExtrasAsArguments() {
        Intent intent = new Intent().putExtra("id", 5L);
        // setup() drives create, start and resume, so the fragment is attached and its view is in
        // the window before the asserts run.
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
        BaseFragment fragment = controller.get().getFragment();
        assertTrue(fragment instanceof PageFragment);
        assertEquals(5L, fragment.getArguments().getLong("id"));
        assertEquals("/books/a.txt", ((TextView) fragment.getContentView()).getText().toString());
        assertEquals("阅读", fragment.getToolbar().getTitle().toString());
        // isShown needs every parent up to the window to be visible and attached, so this checks
        // that the base activity really placed the content on screen.
        assertTrue(fragment.getContentView().isShown());
    }

    public static class StartingFragment extends BaseFragment {
    }

    @Test
    public void launcherStartsAFragmentClassInTheHostActivity() {
        ActivityController<FragmentHostActivity> controller = Robolectric.buildActivity(FragmentHostActivity.class,
                new Intent().putExtra(FragmentHostActivity.EXTRA_FRAGMENT, StartingFragment.class.getName())).setup();
        Fragment starter = controller.get().getFragment();
        Bundle extras = new Bundle();
        extras.putString("path", "/books/b.txt");
        // The launcher is expected to start FragmentHostActivity with the fragment's class name
        // and the given extras; 7 is the request code.
        ActivityLauncher.startForResult(starter, PageFragment.class, extras, 7);

        // Robolectric records started activities instead of launching them, so the intent is read
        // back from the starter's activity.
        Intent started = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(FragmentHostActivity.class.getName(), started.getComponent().getClassName());
        // A second host built from the recorded intent plays the launched screen, so the fragment
        // class and the "path" extra must both have survived the intent.
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, started).setup().get();
        assertTrue(host.getFragment() instanceof PageFragment);
        assertEquals("/books/b.txt", host.getFragment().getArguments().getString("path"));
    }
}
