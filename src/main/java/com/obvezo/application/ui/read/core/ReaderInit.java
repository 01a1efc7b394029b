/*
 * Stores the Application passed to init in a static field shared by the reading core; a later call
 * to init replaces it.
 */
package com.obvezo.application.ui.read.core;

import android.app.Application;

/**
 * Start-up of the reading core, called once by AppManager: keeps the application.
 */
public class ReaderInit {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
