package com.obvezo.application.ui.read;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obvezo.app.BaseActivity;
import com.obvezo.app.BaseFragment;
import com.obvezo.event.AppEvent;
import com.squareup.otto.Subscribe;

public class ReadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // When launched with a data URI, its path is put into the "path" extra before
        // super.onCreate runs, so base setup already sees it.
        if (uri != null) {
            intent.putExtra("path", uri.getPath());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getFragmentName() {
        return ReadFragment.class.getCanonicalName();
    }

    /**
     * Every key event goes to the reader first, its up events too (a page turns when a volume key
     * is released, and its down event is consumed so the volume stays) and the menu key, which
     * the compat action bar would take otherwise.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        BaseFragment fragment = getFragment();
        if (fragment != null && fragment.onKeyDown(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Subscribe
    @Override
    public void onNotify(AppEvent event) {
        super.onNotify(event);
    }
}
