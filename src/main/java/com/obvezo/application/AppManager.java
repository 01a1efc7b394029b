/*
 * A process-wide singleton, created by init(Application), that starts the third-party SDKs and
 * holds session and theme state. Settings such as token, user, config, night mode and auto-night
 * times live in nullable fields. Each is read from Preferences on its first get and written back
 * on every set, and an AppEvent is often posted so listeners can react. applyAutoNight drives the
 * automatic night theme: it runs at startup, after the schedule or mode changes, on foreground
 * registration and on every minute tick while registered. getInstance throws until init has run.
 */
package com.obvezo.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieSyncManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.leon.channel.helper.ChannelReaderUtil;
import com.obvezo.app.AppCore;
import com.obvezo.app.AppDelegate;
import com.obvezo.app.PausableHandler;
import com.obvezo.app.Preferences;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.bean.Auth;
import com.obvezo.application.bean.Config;
import com.obvezo.application.bean.User;
import com.obvezo.application.di.component.AppComponent;
import com.obvezo.application.di.component.DaggerAppComponent;
import com.obvezo.application.di.module.AppModule;
import com.obvezo.application.iconics.CommunityMaterial;
import com.obvezo.application.ui.ThemeUtils;
import com.obvezo.application.ui.other.UpdateFragment;
import com.obvezo.application.ui.read.core.ReaderInit;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.obvezo.share.ShareCallback;
import com.obvezo.utils.Logger;
import com.mikepenz.iconics.Iconics;
import com.mob.MobSDK;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class AppManager implements AppDelegate {

    /**
     * Assigned only by init; getInstance throws while it is still null.
     */
    private static AppManager instance;
    private final Application application;
    /**
     * Registered only between the true and false calls of registerTimeTick. ACTION_TIME_TICK
     * arrives once a minute, so the auto-night schedule is rechecked each minute while registered.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                applyAutoNight();
            }
        }
    };
    private Config config;
    private AppComponent component;
    private String token;
    private User user;
    /**
     * A null in any of these boxed fields means not yet loaded; the matching getter fills it from
     * Preferences on first use.
     */
    private Boolean nightTheme;
    private Boolean autoNightMode;
    /**
     * Minutes since midnight, with the hour from / 60 and the minute from % 60; the default 1140
     * is 19:00.
     */
    private Integer autoNightStartTime;
    private Integer autoNightEndTime;
    private Long customThemeTime;
    private Boolean navBarColorFollow;
    /**
     * A style resource id, resolved from the style entry name kept in Preferences.
     */
    private Integer nightThemeStyle;

    /**
     * Day theme only; getAppThemeId returns the night style instead while night mode is active.
     */
    private Integer appThemeId;

    /**
     * The order matters. AppCore.init must run before applyAutoNight, because a switch there calls
     * setNightTheme, which uses AppCore.getInstance(). The Dagger component must exist before
     * anything calls getGson.
     */
    private AppManager(Application application) {
        this.application = application;
        // On API 21 and older, CookieSyncManager.createInstance must run before the legacy cookie
        // sync is used. Starting and then stopping sync here only sets that instance up.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance
                    (application);
            cookieSyncManager.startSync();
            cookieSyncManager.stopSync();
        }
        Iconics.init(application);
        Iconics.registerFont(new CommunityMaterial());
        FlowManager.init(application);
        // AppCore reports foreground changes through this callback, which registers or unregisters
        // the minute-tick receiver.
        AppCore.init(application, this, foreground -> registerTimeTick(application, foreground));
        applyAutoNight();
        initComponent();
        initRxErrorHandler();
        initBugly();
        MobSDK.init(application);
        ReaderInit.init(application);
    }

    private void initRxErrorHandler() {
        // RxJava errors that no subscriber can receive go to handleRxError instead of RxJava's
        // default, which hands them to the thread's uncaught exception handler.
        RxJavaPlugins.setErrorHandler(AppManager::handleRxError);
    }

    /**
     * Preferences is read only while the field is null. When nothing is stored, every call reads
     * again.
     */
    private void loadUser() {
        if (user == null) {
            user = (User) Preferences.get("user");
        }
    }

    private void loadToken() {
        if (token == null) {
            token = (String) Preferences.get("token");
        }
    }

    /**
     * getIdentifier yields 0 for an unknown style name, and that 0 is cached and returned as is.
     */
    private int getNightThemeResId() {
        if (nightThemeStyle == null) {
            String resName = Preferences.getOrDefault("night_theme_style", "AppTheme.Night");
            nightThemeStyle = application.getResources().getIdentifier(resName, "style", application.getPackageName());
        }
        return nightThemeStyle;
    }

    /**
     * 0 means no switch is recorded. As epoch time it falls before every period, so none of the
     * hold checks in applyAutoNight match.
     */
    private long getCustomThemeTime() {
        if (customThemeTime == null) {
            customThemeTime = Preferences.getOrDefault("custom_theme_time", 0L);
        }
        return customThemeTime;
    }

    /**
     * Called when the schedule or the auto mode changes, so an earlier switch cannot keep the new
     * settings from taking effect at once.
     */
    private void clearCustomThemeTime() {
        customThemeTime = 0L;
        Preferences.remove("custom_theme_time");
    }


    /**
     * Builds today's boundaries from the stored minutes and switches the theme only when it does
     * not match the current period. It does nothing if the last switch (customTime) already fell
     * inside that same period. setNightTheme stamps that time for automatic switches too, so each
     * period switches at most once and a manual toggle holds until the next boundary. All
     * comparisons are strict, so at the exact boundary millisecond nothing changes.
     */
    private void applyAutoNight() {
        if (!isAutoNightMode()) {
            return;
        }
        Calendar now = Calendar.getInstance();
        // time of the last theme switch; a switch made inside the current period is kept
        Calendar customTime = Calendar.getInstance();
        customTime.setTimeInMillis(getCustomThemeTime());
        int startTime = this.getAutoNightStartTime();
        // Example: 1140 gives hour 19 and minute 0.
        int startHour = startTime / 60;
        int startMinute = startTime % 60;

        int endTime = this.getAutoNightEndTime();
        int endHour = endTime / 60;
        int endMinute = endTime % 60;

        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        // Night lies inside one day, for example 01:00 to 05:00, so start and end are used as they
        // are.
        if (startTime < endTime) {
            startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
            startCalendar.set(Calendar.MINUTE, startMinute);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);

            endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
            endCalendar.set(Calendar.MINUTE, endMinute);
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.MILLISECOND, 0);

            if (now.after(startCalendar) && now.before(endCalendar)) {
                if (!isNightTheme()) {
                    if (customTime.after(startCalendar) && customTime.before(endCalendar)) {
                        return;
                    }
                    setNightTheme(true);
                }
            } else {
                // Before today's night, the hold window runs from today's midnight up to the
                // start.
                if (now.before(startCalendar)) {
                    if (isNightTheme()) {
                        Calendar calendar = (Calendar) startCalendar.clone();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if (customTime.after(calendar) && customTime.before(startCalendar)) {
                            return;
                        }
                        setNightTheme(false);
                    }
                } else if (now.after(endCalendar)) {
                    if (isNightTheme()) {
                        Calendar calendar = (Calendar) endCalendar.clone();
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        if (customTime.after(endCalendar) && customTime.before(calendar)) {
                            return;
                        }
                        setNightTheme(false);
                    }
                }
            }
        } else {
            startCalendar.set(Calendar.HOUR_OF_DAY, endHour);
            startCalendar.set(Calendar.MINUTE, endMinute);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);

            endCalendar.set(Calendar.HOUR_OF_DAY, startHour);
            endCalendar.set(Calendar.MINUTE, startMinute);
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.MILLISECOND, 0);

            if (now.after(startCalendar) && now.before(endCalendar)) {
                if (isNightTheme()) {
                    if (customTime.after(startCalendar) && customTime.before(endCalendar)) {
                        return;
                    }
                    setNightTheme(false);
                }
            } else {
                // Early morning before the day window: night, held by a switch made since
                // midnight.
                if (now.before(startCalendar)) {
                    if (!isNightTheme()) {
                        Calendar calendar = (Calendar) startCalendar.clone();
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if (customTime.after(calendar) && customTime.before(startCalendar)) {
                            return;
                        }
                        setNightTheme(true);
                    }
                } else if (now.after(endCalendar)) {
                    if (!isNightTheme()) {
                        Calendar calendar = (Calendar) endCalendar.clone();
                        calendar.set(Calendar.HOUR_OF_DAY, 23);
                        calendar.set(Calendar.MINUTE, 59);
                        calendar.set(Calendar.SECOND, 59);
                        calendar.set(Calendar.MILLISECOND, 999);
                        if (customTime.after(endCalendar) && customTime.before(calendar)) {
                            return;
                        }
                        setNightTheme(true);
                    }
                }
            }
        }
    }

    public static AppManager getInstance() {
        if (instance == null) {
            throw new NullPointerException("Must init in Application");
        }
        return instance;
    }

    /**
     * A null info means there is no update and nothing is shown. Otherwise the update screen opens
     * for a manual check, when auto_check_update is on (default true), or when upgradeType equals
     * 2.
     */
    private void onUpgradeInfo(int ret, UpgradeInfo info, boolean isManual, boolean isSilence) {
        if (info != null) {
            boolean autoCheckUpdate = Preferences.getOrDefault("auto_check_update", true);
            if (isManual || autoCheckUpdate || info.upgradeType == 2) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isManual", isManual);
                ActivityRouter.startFragment(application, UpdateFragment.class, bundle);
            }
        }
    }

    /**
     * Persisted so the hold logic in applyAutoNight still holds after a restart.
     */
    private void setCustomThemeTime(long customThemeTime) {
        this.customThemeTime = customThemeTime;
        Preferences.put("custom_theme_time", this.customThemeTime);
    }

    public static void init(Application application) {
        // one AppManager per Application (a host such as Robolectric makes a new one for each test)
        if (instance == null || instance.application != application) {
            instance = new AppManager(application);
        }
    }

    /**
     * Ticks arrive only while registered, so applyAutoNight runs right after registering to catch
     * up on time spent unregistered. unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, so false expects an earlier true.
     */
    private void registerTimeTick(Application application, boolean register) {
        if (register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            application.registerReceiver(timeTickReceiver, filter);
            applyAutoNight();
        } else {
            application.unregisterReceiver(timeTickReceiver);
        }
    }

    /**
     * Unwraps UndeliverableException one level. IOException and InterruptedException are dropped
     * silently. Every other error is only logged and never rethrown, so none of them ends the
     * process; the NullPointerException, IllegalArgumentException and IllegalStateException checks
     * change nothing.
     */
    private static void handleRxError(Throwable e) throws Exception {
        if (e instanceof UndeliverableException) {
            e = e.getCause();
        }
        if ((e instanceof IOException)) {
            return;
        }
        if (e instanceof InterruptedException) {
            return;
        }
        if (e instanceof NullPointerException || e instanceof IllegalArgumentException) {
            // no special handling, logged below
        }
        if (e instanceof IllegalStateException) {
            // no special handling, logged below
        }
        Logger.error("Undeliverable exception received, not sure what to do", e);
    }

    /**
     * Upgrade results go to onUpgradeInfo. The state listener shows toasts only for manually
     * started checks, so automatic checks stay silent on failure, progress or no new version.
     */
    private void initBugly() {
        Beta.appChannel = getChannel();
        Beta.appVersionCode = 166;
        Beta.autoCheckUpgrade = false;
        Beta.smallIconId = R.drawable.ic_launcher_small;
        Beta.upgradeListener = this::onUpgradeInfo;
        Beta.upgradeStateListener = new UpgradeStateListener() {
            @Override
            public void onUpgradeSuccess(boolean isManual) {

            }

            @Override
            public void onUpgradeFailed(boolean isManual) {
                if (isManual) {
                    ToastUtils.showToast("检查新版本失败, 请稍后重试");
                }
            }

            @Override
            public void onUpgrading(boolean isManual) {
                if (isManual) {
                    ToastUtils.showToast("正在检查, 请稍候...");
                }
            }

            @Override
            public void onDownloadCompleted(boolean isManual) {

            }

            @Override
            public void onUpgradeNoVersion(boolean isManual) {
                if (isManual) {
                    ToastUtils.showToast("你已经是最新版了");
                }
            }
        };

        CrashReport.setIsDevelopmentDevice(application, false);
        Bugly.init(application, "YOUR_BUGLY_APP_ID", false);
    }

    private void initComponent() {
        component = DaggerAppComponent.builder()
                .appModule(new AppModule())
                .build();
    }

    /**
     * Night styles are rejected because they are chosen through setNightTheme and
     * setNightDarkTheme. The early return compares getAppThemeId(), which returns the night style
     * while night is on, so choosing the current day theme then still goes on and turns night off.
     * The entry name is stored rather than the id, since resource ids can change between builds.
     * setNightTheme(false) also applies the theme and posts the event.
     */
    public void setAppTheme(@StyleRes int appTheme) {
        if (appTheme == R.style.AppTheme_Night || appTheme == R.style.AppTheme_Night_Dark) {
            throw new IllegalStateException("Call setNightTheme to use night theme");
        }
        if (getAppThemeId() == appTheme) {
            return;
        }
        appThemeId = appTheme;
        Preferences.put("app_theme", application.getResources().getResourceEntryName(appThemeId));
        setNightTheme(false);
    }

    /**
     * Both values are minutes since midnight. Clearing the switch time first lets applyAutoNight
     * apply the new schedule at once, even if the theme was switched earlier in the same period.
     */
    public void setAutoNightTime(int start, int end) {
        this.autoNightStartTime = start;
        this.autoNightEndTime = end;
        Preferences.put("auto_night_start_time", autoNightStartTime);
        Preferences.put("auto_night_end_time", autoNightEndTime);
        clearCustomThemeTime();
        applyAutoNight();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    /**
     * The token and user are stored before the event is posted, so listeners already see the
     * logged-in state.
     */
    public void onLogin(@NonNull Auth auth) {
        setToken(auth.getToken());
        setUser(auth.getUser());
        EventCenter.getInstance().post(new AppEvent(101));
    }

    /**
     * Stored under config_v2, the same key getConfig reads.
     */
    public void setConfig(Config config) {
        this.config = config;
        Preferences.put("config_v2", this.config);
        EventCenter.getInstance().post(new AppEvent(1000));
    }

    public void setUser(User user) {
        this.user = user;
        Preferences.put("user", this.user);
    }

    public void setToken(String token) {
        this.token = token;
        Preferences.put("token", this.token);
    }

    /**
     * Shares a webpage and falls back to getDefaultIconUrl when iconUrl is empty. The toasts are
     * posted through the UI handler, so they run on its thread whatever thread ShareSDK calls back
     * on. The optional callback is called directly, in the listener's thread.
     */
    @Override
    public void share(String platform, String url, String iconUrl, String title, String content,
                      ShareCallback callback) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(content);
        sp.setImageUrl(TextUtils.isEmpty(iconUrl) ? getDefaultIconUrl() : iconUrl);
        sp.setUrl(url);
        sp.setSite(AppCore.getInstance().getString(R.string.app_name));
        sp.setSiteUrl(getSiteUrl());

        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action,
                                   HashMap<String, Object> res) {
                AppManager.this.getUiHandler().post(this::showCompletedToast);
                if (callback != null) {
                    callback.onComplete(platform);
                }
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                AppManager.this.getUiHandler().post(this::showFailureToast);
                if (callback != null) {
                    callback.onError(platform, t);
                }
            }

            @Override
            public void onCancel(Platform plat, int action) {
                AppManager.this.getUiHandler().post(this::showCancelToast);
                if (callback != null) {
                    callback.onCancel(platform);
                }
            }

            private void showCompletedToast() {
                ToastUtils.showToast(R.string.sns_share_completed);
            }

            private void showFailureToast() {
                ToastUtils.showToast(R.string.sns_share_failed);
            }

            private void showCancelToast() {
                ToastUtils.showToast(R.string.sns_share_canceled);
            }
        });
        plat.share(sp);

    }

    /**
     * The stamped time is what applyAutoNight compares to hold a choice. The theme is re-applied
     * to the current activity at once, and event 30 is posted.
     */
    public void setNightTheme(boolean nightTheme) {
        this.nightTheme = nightTheme;
        Preferences.put("night_theme", this.nightTheme);
        setCustomThemeTime(System.currentTimeMillis());
        ThemeUtils.applyTheme(AppCore.getInstance().getCurrentActivity());
        EventCenter.getInstance().post(new AppEvent(30));
    }

    public AppComponent getComponent() {
        return component;
    }

    public void setNavBarColorFollow(boolean navBarColorFollow) {
        this.navBarColorFollow = navBarColorFollow;
        Preferences.put("navigation_bar_color_follow", this.navBarColorFollow);
        EventCenter.getInstance().post(new AppEvent(31));
    }

    public Gson getGson() {
        return getComponent().gson();
    }

    /**
     * The style name is always stored, but the theme is re-applied and event 30 posted only when
     * night is actually showing.
     */
    public void setNightDarkTheme(boolean nightDarkTheme) {
        nightThemeStyle = nightDarkTheme ? R.style.AppTheme_Night_Dark : R.style.AppTheme_Night;
        Preferences.put("night_theme_style", application.getResources().getResourceEntryName(nightThemeStyle));
        if (isNightModeActive()) {
            ThemeUtils.applyTheme(AppCore.getInstance().getCurrentActivity());
            EventCenter.getInstance().post(new AppEvent(30));
        }
    }

    /**
     * Turning the mode off makes applyAutoNight return at once, so the theme shown at that moment
     * stays.
     */
    public void setAutoNightMode(boolean autoNightMode) {
        this.autoNightMode = autoNightMode;
        Preferences.put("auto_night_mode", this.autoNightMode);
        clearCustomThemeTime();
        applyAutoNight();
    }

    /**
     * Night counts as active only when ThemeUtils does not disable it and the night flag is set.
     */
    public boolean isNightModeActive() {
        return !ThemeUtils.isNightDisabled() && isNightTheme();
    }

    @Override
    public String getChannel() {
        String channel = ChannelReaderUtil.getChannel(application);
        return TextUtils.isEmpty(channel) ? "default" : channel;
    }

    /**
     * Resolves the day theme from its stored entry name. An unknown name (getIdentifier gives 0)
     * or any exception falls back to AppTheme_Default, and the result is cached.
     */
    @Override
    public int getAppThemeId() {
        if (ThemeUtils.isNightDisabled() || !isNightTheme()) {
            if (appThemeId == null) {
                try {
                    String appTheme = Preferences.getOrDefault("app_theme", "AppTheme.Default");
                    appThemeId = application.getResources().getIdentifier(appTheme, "style", application.getPackageName());
                    if (appThemeId == 0) {
                        appThemeId = R.style.AppTheme_Default;
                    }
                } catch (Throwable e) {
                    appThemeId = R.style.AppTheme_Default;
                }
            }
            return appThemeId;
        }
        return getNightThemeResId();
    }

    @Override
    public boolean isNavBarColorFollow() {
        if (navBarColorFollow == null) {
            navBarColorFollow = Preferences.getOrDefault("navigation_bar_color_follow", false);
        }
        return navBarColorFollow;
    }

    @Override
    public String getDefaultIconUrl() {
        return "https://static.app.example/upload/assets/imgs/ic_launcher.png";
    }

    public boolean isNightTheme() {
        if (nightTheme == null) {
            nightTheme = Preferences.getOrDefault("night_theme", false);
        }
        return nightTheme;
    }

    public String getSiteUrl() {
        return AppConstants.webUrl;
    }

    public boolean isGoogleChannel() {
        return "google".equals(getChannel());
    }

    /**
     * Counts the google channel as default as well; getChannel already turns an empty channel into
     * "default".
     */
    public boolean isDefaultChannel() {
        String channel = getChannel();
        return "default".equals(channel) || "google".equals(channel);
    }

    public Application getApplication() {
        return application;
    }

    public PausableHandler getUiHandler() {
        return AppCore.getInstance().getHandler();
    }

    /**
     * Clears the token and user both in memory and in Preferences, so the lazy loaders find
     * nothing to reload.
     */
    public void logout() {
        this.user = null;
        Preferences.remove("user");
        this.token = null;
        Preferences.remove("token");
        EventCenter.getInstance().post(new AppEvent(102));
    }

    public User getUser() {
        loadUser();
        return user;
    }

    public String getToken() {
        loadToken();
        return token;
    }

    /**
     * Both the token and the user must be present; either alone counts as logged out.
     */
    public boolean isLoggedIn() {
        loadToken();
        loadUser();
        return token != null && user != null;
    }

    /**
     * Needs at least three dot-separated parts and decodes the second with Base64.DEFAULT. Only
     * bit 0x80 of "vip" counts: vip 0x81 gives 0x80 and returns true, while vip 1 gives 0 and
     * returns false. Bad Base64, non-JSON content or a missing key all fall into the catch and
     * return false.
     */
    public boolean isVip() {
        loadToken();
        if (token == null) {
            return false;
        }
        boolean isVip = false;
        try {
            // the token payload (second dot-separated part) carries the vip flags
            String[] ss = token.split("\\.");
            if (ss.length > 2) {
                String content = new String(Base64.decode(ss[1], Base64.DEFAULT));
                JSONObject payload = new JSONObject(content);

                isVip = (payload.getInt("vip") & 0x80) == 0x80;
            }
        } catch (Exception e) {

        }
        return isVip;
    }

    /**
     * When nothing is stored, an empty Config is cached but not written back.
     */
    public Config getConfig() {
        if (config == null) {
            config = Preferences.getOrDefault("config_v2", new Config());
        }
        return config;
    }

    public boolean isNightDarkTheme() {
        return getNightThemeResId() == R.style.AppTheme_Night_Dark;
    }

    public boolean isAutoNightMode() {
        if (autoNightMode == null) {
            autoNightMode = Preferences.getOrDefault("auto_night_mode", false);
        }
        return autoNightMode;
    }

    /**
     * The defaults 1140 (19:00) and 420 (07:00) have start after end, so applyAutoNight takes its
     * overnight branch.
     */
    public int getAutoNightStartTime() {
        if (autoNightStartTime == null) {
            autoNightStartTime = Preferences.getOrDefault("auto_night_start_time", 19 * 60);
        }
        return autoNightStartTime;
    }

    public int getAutoNightEndTime() {
        if (autoNightEndTime == null) {
            autoNightEndTime = Preferences.getOrDefault("auto_night_end_time", 7 * 60);
        }
        return autoNightEndTime;
    }


}
