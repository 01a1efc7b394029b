/*
 * Singleton set up by init that registers for activity lifecycle callbacks, tracking the latest
 * created or resumed activity and counting started activities to report foreground changes. init
 * must run first, in the application, because getInstance throws until then; activities created
 * before registration are not seen.
 */
package com.obvezo.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obvezo.AppConfig;

import java.lang.ref.WeakReference;

/**
 * The base library's hold on the application: its delegate, the activity on top, a main-thread
 * handler, and whether the app is in the foreground.
 */
public class AppCore {
    private static AppCore instance;
    private final Application application;
    private final AppDelegate delegate;
    private final ForegroundCallback foregroundCallback;
    private final PausableHandler handler = new PausableHandler();
    /**
     * Weak, so a remembered activity can still be garbage-collected after it goes away.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Started minus stopped activities; changed only from the lifecycle callbacks.
     */
    private int startedActivities;

    private AppCore(Application application, AppDelegate delegate, ForegroundCallback foregroundCallback) {
        this.application = application;
        this.delegate = delegate;
        this.foregroundCallback = foregroundCallback;
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    public static void init(Application application, AppDelegate delegate, ForegroundCallback foregroundCallback) {
        // AppConfig is set up before the core, from the same application.
        AppConfig.init(application);
        instance = new AppCore(application, delegate, foregroundCallback);
    }

    public static AppCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppCore.init was not called");
        }
        return instance;
    }

    /**
     * The delegate, or null before init (as in a screen started on its own).
     */
    static AppDelegate delegate() {
        // Never throws, so base screens can call it before init.
        return instance != null ? instance.delegate : null;
    }

    public AppDelegate getDelegate() {
        return delegate;
    }

    public Application getApplication() {
        return application;
    }

    public String getString(int resId) {
        return application.getString(resId);
    }

    /**
     * The last activity created or resumed that is not yet destroyed; null at start-up.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public PausableHandler getHandler() {
        return handler;
    }

    /**
     * Told true when the first activity starts and false when the last one stops.
     */
    public interface ForegroundCallback {
        void onForegroundChanged(boolean foreground);
    }

    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment tests the old count, so the start that takes it from 0 to 1
            // reports foreground. Android starts the next activity before stopping the previous
            // one, so switching screens keeps the count above zero.
            if (startedActivities++ == 0 && foregroundCallback != null) {
                foregroundCallback.onForegroundChanged(true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The pre-decrement means the stop that brings it to 0 reports background. Example:
            // start A (1, true), start B (2), stop A (1), stop B (0, false).
            if (--startedActivities == 0 && foregroundCallback != null) {
                foregroundCallback.onForegroundChanged(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only if the destroyed activity is the remembered one; the destruction of any
            // other activity leaves it as it is.
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
