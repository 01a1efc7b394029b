/*
 * Holds one process-wide Otto Bus behind a static instance, and all register, unregister and post
 * calls go to that bus.
 */
package com.obvezo.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus (Otto). Events are delivered on the main thread, whatever thread posts
 * them.
 */
public class EventCenter {
    private static final EventCenter instance = new EventCenter();
    /**
     * The MAIN enforcer makes Otto throw when the bus is used off the main thread.
     */
    private final Bus bus = new Bus(ThreadEnforcer.MAIN);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventCenter getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            // Off the main thread, the post is queued on the main looper, so subscribers run later
            // and not before post returns.
            mainHandler.post(() -> bus.post(event));
        }
    }
}
