package com.obvezo.application.ui.read.core;

import android.app.Application;

/**
 * Start-up of the reading core, called once by AppManager: keeps the application. (The reader issue
 * fills in what else the core needs at start.)
 */
public class ReaderInit {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
