package com.obvezo.application.ui.read;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.a.a.h;
import com.obvezo.app.BaseActivity;
import com.obvezo.event.AppEvent;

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

    @h
    @Override
    public void onNotify(AppEvent event) {
        super.onNotify(event);
    }
}
