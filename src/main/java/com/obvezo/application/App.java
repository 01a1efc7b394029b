/*
 * Android runs onCreate once per process before any activity, so AppManager is ready before any
 * screen uses it.
 */
package com.obvezo.application;

import android.app.Application;

/** The application: sets up the app-wide services through AppManager. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppManager.init(this);
    }
}
