/*
 * Builds a bare FrameLayout as its content and adds the named fragment into it on first creation,
 * leaving the fragment manager to restore it after recreation. It is subscribed to EventCenter
 * from onCreate to onDestroy so that it can recolour the navigation bar when that setting changes.
 */
package com.obvezo.app;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.obvezo.R;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.squareup.otto.Subscribe;

/**
 * Activity that hosts one fragment, named by getFragmentName(), with the intent's extras as its
 * arguments (a subclass may change the extras before super.onCreate). It applies the app's theme
 * and hands back presses and keys to the fragment first.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String FRAGMENT_TAG = "content";
    private boolean navBarEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppDelegate delegate = AppCore.delegate();
        // The theme is set before super.onCreate so that it applies to everything the activity
        // inflates; an id of 0 keeps the manifest theme.
        if (delegate != null && delegate.getAppThemeId() != 0) {
            setTheme(delegate.getAppThemeId());
        }
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fixed id lets the fragment manager find the container again when it restores
        // fragments.
        container.setId(R.id.fragment_container);
        setContentView(container);
        String fragmentName = getFragmentName();
        // After recreation the restored fragment is already in place, so adding it here would
        // create a second one.
        if (savedInstanceState == null && fragmentName != null) {
            Fragment fragment = Fragment.instantiate(this, fragmentName, getIntent().getExtras());
            // commitNow adds the fragment at once, so getFragment works as soon as onCreate
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, FRAGMENT_TAG).commitNow();
        }
        applyNavBarColor();
        EventCenter.getInstance().register(this);
    }

    /**
     * The class name of the fragment this activity hosts.
     */
    protected String getFragmentName() {
        return null;
    }

    /**
     * The hosted fragment, if it is a BaseFragment.
     */
    public BaseFragment getFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getFragment();
        // A hosted fragment that is not a BaseFragment never sees the press.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getFragment();
        if (fragment != null && fragment.onKeyDown(event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * False leaves the navigation bar to the hosted screen (the reader hides it).
     */
    public void setNavBarEnabled(boolean enabled) {
        navBarEnabled = enabled;
        applyNavBarColor();
    }

    /**
     * With the "follow theme" setting on, the navigation bar takes the theme's primary colour.
     */
    private void applyNavBarColor() {
        AppDelegate delegate = AppCore.delegate();
        // setNavigationBarColor needs API 21; when the flag is off, the bar stays as the hosted
        // screen set it.
        if (!navBarEnabled || delegate == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Black unless the follow setting is on; a theme without colorPrimary also gives black.
        int color = Color.BLACK;
        if (delegate.isNavBarColorFollow()) {
            TypedArray array = obtainStyledAttributes(new int[]{R.attr.colorPrimary});
            color = array.getColor(0, color);
            // Recycled at once because TypedArray is a pooled resource.
            array.recycle();
        }
        getWindow().setNavigationBarColor(color);
    }

    /**
     * Event 31: the navigation-bar setting changed. Otto finds only the concrete class's methods,
     * so a subclass overrides this with @Subscribe and calls super.
     */
    @Subscribe
    public void onNotify(AppEvent event) {
        if (event.getType() == 31) {
            applyNavBarColor();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, which pairs with the register in onCreate.
        EventCenter.getInstance().unregister(this);
        super.onDestroy();
    }
}
