package com.obvezo.application.ui.main;

import com.obvezo.app.BaseActivity;
import com.obvezo.event.AppEvent;
import com.squareup.otto.Subscribe;

/**
 * The launcher screen: the bookshelf.
 */
public class MainActivity extends BaseActivity {
    /** The route (ActivityRouter.route) that opens this screen. */
    public static final String LAUNCH_PARAM = "obvezo://main";

    @Override
    protected String getFragmentName() {
        // by name: BookcaseFragment is in the build once the bookshelf part lands
        return "com.obvezo.application.ui.read.BookcaseFragment";
    }

    @Subscribe
    @Override
    public void onNotify(AppEvent event) {
        super.onNotify(event);
    }
}
