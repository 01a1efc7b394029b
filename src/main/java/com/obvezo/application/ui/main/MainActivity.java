package com.obvezo.application.ui.main;

import android.os.Bundle;

import com.obvezo.app.BaseActivity;
import com.obvezo.application.AppManager;
import com.obvezo.application.ui.read.ReadApi;
import com.obvezo.event.AppEvent;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.utils.Logger;
import com.squareup.otto.Subscribe;

/**
 * The launcher screen: the bookshelf.
 */
public class MainActivity extends BaseActivity {
    /** The route (ActivityRouter.route) that opens this screen. */
    public static final String LAUNCH_PARAM = "obvezo://main";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // the server's config, fetched once at start, for AppManager.getConfig (event 1000)
            ReadApi.getInstance().getConfig()
                    .compose(RxLifecycleUtils.applySchedulers(AppManager.getInstance().getUiHandler()))
                    .subscribe(model -> {
                        if (model.isSuccess()) {
                            AppManager.getInstance().setConfig(model.getData());
                        }
                    }, Logger::error);
        }
    }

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
