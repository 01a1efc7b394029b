/*
 * Singleton created by init that reads the package's version once, then answers app facts from the
 * application context and its resources.
 */
package com.obvezo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The application's context and package facts, set once at start (AppCore.init).
 */
public class AppConfig {
    private static AppConfig instance;
    private final Context context;
    private final String versionName;
    private final int versionCode;

    private AppConfig(Context context) {
        this.context = context;
        PackageInfo info = null;
        try {
            // A missing package leaves info null, which gives an empty version name and code 0.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        versionName = info != null ? info.versionName : "";
        versionCode = info != null ? info.versionCode : 0;
    }

    public static void init(Context context) {
        // Uses the application context, so no activity is kept alive; each call replaces the
        // instance.
        instance = new AppConfig(context.getApplicationContext());
    }

    public static AppConfig getInstance() {
        // Null until init has run.
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getAppName() {
        return context.getString(R.string.app_name);
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isDebug() {
        // Reads the debuggable flag of the installed package, not a build constant.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Where the app's package is offered for download (shown instead of the in-app update).
     */
    public String getDownloadUrl() {
        return context.getString(R.string.download_url);
    }
}
