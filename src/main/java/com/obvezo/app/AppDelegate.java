/*
 * Hooks through which base screens call into the application: BaseFragment reports each
 * attachment, and BaseActivity reads the theme id (0 keeps the declared theme) and the
 * navigation-bar setting.
 */
package com.obvezo.app;

import android.support.v4.app.Fragment;

import com.obvezo.share.ShareCallback;

/**
 * What the base library asks of the application (AppManager implements it).
 */
public interface AppDelegate {
    void onFragmentAttached(Fragment fragment);

    void share(String platform, String url, String iconUrl, String title, String content, ShareCallback callback);

    String getChannel();

    int getAppThemeId();

    boolean isNavBarColorFollow();

    String getDefaultIconUrl();
}
