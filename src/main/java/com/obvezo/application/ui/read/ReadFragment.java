/*
 * Hosts the reader screen. It works out which book to open from its arguments, attaches a
 * ReadController to the ReadView, and answers the view's BookListener, ReadListener and
 * ReadMenuCallback events by updating the menu layer, the window and the database. onCreate must
 * run first, because it reads the configuration, prompts, UI flags and book key that onViewCreated
 * and the view callbacks use. For online books it runs RxJava jobs that refresh chapter lists,
 * search other sites for more sources and cache chapters ahead. Each job keeps its own Disposable,
 * so overlapping runs are refused or replaced, and onDestroy disposes all of them. Reading
 * progress is written to the Book table on every change, and each write also queues a backup that
 * runs one at a time.
 */
package com.obvezo.application.ui.read;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;

import com.obvezo.AppConfig;
import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.BaseActivity;
import com.obvezo.app.BaseFragment;
import com.obvezo.app.EditTextHelper;
import com.obvezo.app.Preferences;
import com.obvezo.app.PresenterEvent;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.ActivityRouter;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookRepository;
import com.obvezo.application.read.bean.BookTable;
import com.obvezo.application.read.bean.ConfigurationV2;
import com.obvezo.application.read.bean.DbMigrations;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.read.bean.MarkItem;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetChapter;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.read.bean.NetSiteAdapter;
import com.obvezo.application.read.bean.NetSource;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.link.LinkItem;
import com.obvezo.application.read.link.UriItem;
import com.obvezo.application.read.read.ReadController;
import com.obvezo.application.read.view.BookListener;
import com.obvezo.application.read.view.ReadListener;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.application.ui.ThemeUtils;
import com.obvezo.application.ui.read.fragment.dialogs.AutoReadFragment;
import com.obvezo.application.ui.read.fragment.dialogs.MenuDialog;
import com.obvezo.application.ui.read.fragment.dialogs.PermissionsFragment;
import com.obvezo.application.ui.read.fragment.dialogs.PermissionsRationaleFragment;
import com.obvezo.application.ui.read.fragment.dialogs.SaveBookFragment;
import com.obvezo.application.ui.read.fragment.dialogs.SourcesFragment;
import com.obvezo.application.ui.read.fragment.dialogs.TTSReadFragment;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.obvezo.application.ui.read.purify.PurifiesFragment;
import com.obvezo.application.ui.read.setting.BackupUtils;
import com.obvezo.application.ui.read.tts.ReaderInit;
import com.obvezo.application.ui.read.tts.support.ReadMenuCallback;
import com.obvezo.application.ui.read.tts.support.TtsSettings;
import com.obvezo.dialog.CustomDialog;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.ui.UiController;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.FileUtils;
import com.obvezo.utils.Logger;
import com.obvezo.utils.PermissionUtils;
import com.obvezo.utils.SignatureUtils;
import com.obvezo.window.WindowUtils;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Also acts as the accelerometer listener, registered in onResume and unregistered in onPause, and
 * as the listener the ReadView and the menu call back into.
 */
public class ReadFragment extends BaseFragment implements SensorEventListener
, BookListener,ReadListener,ReadMenuCallback{
    /**
     * All page operations go through this view. Methods that may run while no view is present
     * check it for null first.
     */
    @BindView(R.id.readView)
    protected ReadView mReadView;

    private View eyeshieldCover;
    /**
     * Created only in the first onViewCreated and kept for the fragment's lifetime, so a rebuilt
     * view reattaches the same controller instead of opening the book again. It is quit in
     * onDestroy.
     */
    private ReadController pageReader;
    /**
     * Built in onCreate from the status bar, navigation bar and low profile settings. Its
     * visibility decides whether a dialog can be shown at once, and it is saved as ui_visible
     * across recreation.
     */
    private UiController uiController;
    /**
     * Looked up in onViewCreated and set to null in onDestroyView, which is why callbacks that can
     * arrive later check it for null.
     */
    private ReadMenuLayout menuLayout;

    /**
     * Holds what setData opens: the path string, a cloned NetBook or the Long id from the
     * arguments, tried in that order in onCreate. It is assigned only while still null.
     */
    private Object bookKey;
    /**
     * These texts reach the page renderer through the ReadListener getters. getTitle returns
     * startPrompt and getEmptyText returns initPagePrompt.
     */
    private String startPrompt;
    private String endPrompt;
    private String initBookPrompt;
    private String initPagePrompt;
    private String openErrorText;

    /**
     * Loaded in onCreate with the current night flag. It supplies the brightness, animation type
     * and theme, and it is passed to the ReadController.
     */
    private ConfigurationV2 config;

    private ReaderInit ttsController;

    /**
     * Each progress save emits here, and subscribeBookSaves turns each emission into one backup
     * run.
     */
    private PublishSubject<Object> saveSubject;

    /**
     * These switches are read once when the fragment object is constructed, so a changed setting
     * only takes effect for a new reader instance.
     */
    private boolean volumeKeyPaging = Preferences.getOrDefault("read_setting_volume_key", true);
    private boolean showStatusBar = Preferences.getOrDefault("read_setting_show_status", false);
    private boolean showNavigationBar = Preferences.getOrDefault("read_setting_show_navigation", false);
    private boolean lowProfile = Preferences.getOrDefault("read_setting_low_profile", true);
    private boolean nameChapter = Preferences.getOrDefault("read_setting_name_chapter", true);
    private boolean timePower = Preferences.getOrDefault("read_setting_time_power", true);

    /**
     * Host callback, told when the sources or chapter lists change. It may be null, so every call
     * site checks it first.
     */
    private ReadCallback listener;

    public ReaderInit getTtsController() {
        return ttsController;
    }

    /**
     * Posted by updateScreenKeepOn with the configured delay, and removed before each repost and
     * in onDestroyView. Running it lets the screen time out normally again.
     */
    private final Runnable screenOffRunnable = new Runnable() {
        @Override
        public void run() {
            if (mReadView != null) {
                mReadView.setKeepScreenOn(false);
            }
        }
    };
    /**
     * 电量和时间变化监听
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A battery change passes level and scale (0 when an extra is missing) to the view and
            // then redraws. A time tick only redraws, so the drawn clock moves. Any other action
            // returns without redrawing.
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                mReadView.setBattery(level, scale);
            } else if (!Intent.ACTION_TIME_TICK.equals(action)) {
                return;
            }
            mReadView.invalidate();
        }
    };

    /**
     * One handle per background job: chapter caching, source search, and refreshing all sources. A
     * handle that is non-null and not disposed marks its job as running.
     */
    private Disposable cacheDisposable,searchDisposable,updateDisposable;

    /**
     * Reads the eyeshield switch and ratio (40 when unset). It is called while the root view is
     * built, right after the cover view is found.
     */
    public void applyEyeshield() {
        setEyeshieldCover(Preferences.getOrDefault("eyeshield", false), Preferences.getOrDefault("eyeshield_ratio", 40));
    }

    /**
     * Runs only once the storage permission is granted: either from onViewCreated after a passing
     * check, or from onRequestPermissionsResult for request code 0.
     */
    protected void loadBook() {
        mReadView.setData(bookKey);
    }

    /**
     * Used by the toolbar navigation button. The menu gets the first chance to consume the back
     * press, then an unshelved book shows the save dialog. Only when neither applies is the
     * activity finished.
     */
    public void handleBack(){
        if(menuLayout.handleBack()){
            return;
        }
        if(needsSaveBook()){
            return;
        }
        activity.finish();
    }
    /**
     * 更新状态栏样式
     */
    public void applyWindowStyle() {
        // With the menu over the page, the light status bar setting follows isDarkTheme. Otherwise
        // it follows whether the reading theme is light. It is reapplied after state restore and
        // on theme events.
        Window window = activity.getWindow();
        boolean lightStatusBar;
        if (menuLayout.isShowing()) {
            lightStatusBar = isDarkTheme();
        }else {
            lightStatusBar = config.getTheme().isLight();
        }
        EditTextHelper.setLightStatusBar(window, lightStatusBar);
    }

    public boolean isUiVisible() {
        return uiController.isVisible();
    }

    public void requestPhoneState(){
        // Hides the bars and posts leaving auto read mode, asks for READ_PHONE_STATE under request
        // code 1, then starts speaking without waiting for the answer.
        runAndHideUi(this::dismissMenu);
        EditTextHelper.checkPermission(this, 1, Manifest.permission.READ_PHONE_STATE);
        ttsController.startSpeaking();
    }

    public ReadMenuLayout getMenuLayout() {
        return menuLayout;
    }

    public void startAutoRead(){
        mReadView.startAutoPlay();
    }

    /**
     * A value of -1 is the window's no-override value, so the system brightness applies.
     * onViewCreated passes -1 when the configuration has no brightness of its own.
     */
    public void setScreenBrightness(float brightness){
        Window window = activity.getWindow();
        WindowManager.LayoutParams lps = window.getAttributes();
        lps.screenBrightness = brightness;
        window.setAttributes(lps);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBookOpened(Book book) {
        if(!isViewActive()){
            return;
        }
        // getTitle is the page renderer's start prompt here, so the toolbar takes the book's name.
        getToolbar().setTitle(book.getName());
        menuLayout.dismiss();
        // A newly opened book cancels any chapter caching still running for the previous one.
        if(cacheDisposable!=null && !cacheDisposable.isDisposed()){
            cacheDisposable.dispose();
        }
        NetBook netBook = book.getNetBook();
        // For online books the chapter list is refreshed silently unless the book is finished. The
        // updated flag is then cleared on the object and, in an async transaction, in its row.
        if(netBook!=null){
            //检查是否已完结, 更新章节
            if(!book.isFinished()){
                refreshChapters(false);
            }
            book.setUpdated(false);
            FlowManager.getDatabase(DbMigrations.class).beginTransactionAsync(g->clearBookUpdated(book,g)).execute();
        }
        //如果书籍未保存, 保存书籍
        if(book.getId()==0){
            FlowManager.getDatabase(DbMigrations.class).beginTransactionAsync(book::save)
                    .error((g, e)->logBookError(g,e)).execute();
            //搜索更多书源
            if(book.getNetBook()!=null){
                searchMoreSources(book.getNetBook());
            }
        }

        // The signature check runs on an io thread, and its result is not observed.
        Single.create(e -> verifySignature(e)).subscribeOn(Schedulers.io()).subscribe();
    }

    // 校验应用签名
    private void verifySignature(SingleEmitter emitter) throws Exception {
        StringBuilder builder = new StringBuilder().append("ZWExMzJhOGYy").append("YWUxMTZmMmY3N2E5")
                .append("YzNmMTM2ZDRiYTY=\n");
        String expected = new String(Base64.decode(builder.toString(), 0));
        if (!SignatureUtils.digest(AndroidUtils.getSignature(activity)).equals(expected)) {
            Thread.currentThread().getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(),
                    new AssertionError(String.format("请使用正版软件(%s|%s)",
                    AppConfig.getInstance().getVersionCode(), AppConfig.getInstance().getVersionName())));
        }
        emitter.onSuccess(0);
    }

    @Override
    public void onBookNotOpened(Book book) {
        // Handles only books of format IPUB that failed to open. When the online book has no
        // source yet, the book is saved, the source list dialog is shown, and a search over other
        // sites starts to fill that list.
        if (isViewActive() && book != null && book.getFormatType() == FormatType.IPUB) {
            menuLayout.dismiss();
            if (book.getNetBook().getNetSource() == null) {
                FlowManager.getDatabase(DbMigrations.class).beginTransactionAsync(book::save)
                        .error((g, e)->logSourceSaveError(g,e)).execute();
                showDialog(new SourcesFragment());
                searchMoreSources(book.getNetBook());
            }
        }
    }

    private static void logSourceSaveError(Transaction g, Throwable e) {
        Logger.error(e);
    }

    /**
     * A time of Integer.MIN_VALUE marks a book that is not on the shelf. For such a book the save
     * dialog is shown, and true tells the caller to stop exiting. A null book or a shelved book
     * returns false.
     */
    private boolean needsSaveBook() {
        Book book = mReadView.getBook();
        if(book!=null){
            // 未收藏的书籍
            if(book.getTime()==Integer.MIN_VALUE){
                showDialog(new SaveBookFragment());
                return true;
            }
        }
        return false;
    }

    /**
     * Confirm dialog: the settings button opens the speech settings, and the other button launches
     * a separate app by its package name. Both callbacks dismiss the dialog.
     */
    private void showTtsUnsupportedTips(){
        CustomDialog.createConfirmDialog(getContext(),getString(R.string.tips),
                getString(R.string.tts_nonsupport_tips),
                getString(R.string.setting),this::showSettingsForTts,getString(R.string.ok),
                this::openNoteApp).show();
    }

    private void openNoteApp(com.orhanobut.dialogplus.DialogPlus dialogPlus, View view){
        dialogPlus.dismiss();
        AndroidUtils.launchApp(getActivity(), "com.iflytek.vflynote");
    }

    private void showSettingsForTts(com.orhanobut.dialogplus.DialogPlus dialogPlus, View view){
        TtsSettings.open(getContext());
        dialogPlus.dismiss();
    }

    /**
     * Does nothing when there is no view, no book or no online book. Otherwise it runs the same
     * search as searchMoreSources.
     */
    public void searchCurrentBookSources(){
        if(mReadView==null){
            return;
        }
        Book book = mReadView.getBook();
        if(book==null){
            return;
        }
        NetBook netBook = book.getNetBook();
        if(netBook==null){
            return;
        }
        searchMoreSources(netBook);
    }

    /**
     * The search and updateChapters exclude each other: this method refuses with a toast while an
     * update runs. A search already in progress still gets the starting toast, but no second run
     * begins. The one-element step array lets the lambdas count matches while the reference stays
     * effectively final.
     */
    public void searchMoreSources(NetBook netBook){
        if(updateDisposable !=null && !updateDisposable.isDisposed()){
            ToastUtils.showToast("正在更新章节, 请稍后再搜索书源");
            return;
        }
        ToastUtils.showToast("正在搜索更多书源");
        if(searchDisposable !=null && !searchDisposable.isDisposed()){
            return;
        }
        Executor searchExecutor = NetBookCache.getInstance().getExecutor();
        int[] step = new int[1];
        // Pipeline: querySites loads the candidate sites on an io thread, and searchSites fans out
        // one search per site onto the NetBookCache executor. Each Boolean result reaches
        // onSourceStep, and the whole chain is cut off at DESTROY.
        searchDisposable = Observable.create(e -> querySites(netBook,e))
                .subscribeOn(Schedulers.io()).flatMap(list->searchSites(netBook,searchExecutor,(List) list))
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.applySchedulers(getHandler()))
                .subscribe(b -> onSourceStep(step,(Boolean) b),
                        e -> onSearchError((Throwable) e),()->onSourceSearchDone(step));
    }

    /**
     * Selects enabled sites ordered by their order column, ascending. When the book already has a
     * source, that source's host is left out. The list is emitted once, then the emitter
     * completes.
     */
    private static void querySites(NetBook netBook, ObservableEmitter e) throws Exception {
        NetSource netSource = netBook.getNetSource();
        List list = new ArrayList<>();
        list.add(NetSiteAdapter.enabled.eq(true));
        if (netSource != null) {
            // 排除当前书源的站点
            list.add(NetSiteAdapter.host.notEq(netSource.getNetSite().getHost()));
        }
        // An empty IProperty array selects every column, and the condition list is converted to an
        // array for where.
        e.onNext(SQLite.select(new IProperty[0])
                .from(NetSite.class)
                .where((SQLOperator[]) list.toArray(new SQLOperator[list.size()]))
                .orderBy(NetSiteAdapter.order, true)
                .queryList());
        e.onComplete();
    }

    /**
     * Counts a site only when its search returned true, and posts a chapters-changed notice for
     * each such site. Example: three sites answering true, false, true leave step[0] at 2.
     */
    private void onSourceStep(int[] step, Boolean found) throws Exception {
        if(found){
            getHandler().post(this::notifyChaptersUpdated);
            step[0]++;
        }
    }

    private void onSearchError(Throwable throwable) throws Exception {
        ToastUtils.showToast("搜索书源失败");
        if(listener!=null){
            listener.onSourcesChanged();
        }
    }

    /**
     * Toasts either that nothing was found (count 0) or how many sources were added, then notifies
     * the host. The error path notifies too, so the host hears about the end of every search.
     */
    private void onSourceSearchDone(int[] step)throws Exception{
        ToastUtils.showToast((step[0]==0?"没有搜索到更多书源":String.format("成功添加%s个书源",step[0])));
        if(listener!=null){
            listener.onSourcesChanged();
        }
    }

    private void notifyChaptersUpdated(){
        if(listener!=null){
            listener.onChaptersChanged();
        }
    }

    /**
     * flatMap subscribes to every site search at once. The searches therefore run concurrently,
     * bounded only by the executor, and results arrive in completion order rather than site order.
     */
    private static ObservableSource searchSites(NetBook netBook, Executor searchExecutor
            , List list) throws Exception{
        return Observable.fromIterable(list)
                .flatMap(o -> searchSite(netBook,searchExecutor,(NetSite) o));
    }

    private static ObservableSource searchSite(NetBook netBook, Executor searchExecutor
            , NetSite site) throws Exception {
        return Observable.create(e ->searchBook(site,netBook,e))
                .subscribeOn(Schedulers.from(searchExecutor));
    }

    /**
     * site.search does the blocking work on the executor thread, and its Boolean is emitted once.
     */
    private static void searchBook(NetSite site, NetBook netBook
            , ObservableEmitter e) throws Exception {
        e.onNext(site.search(netBook));
        e.onComplete();
    }

    public ReadView getReadView() {
        return mReadView;
    }

    public void changeSource(NetSource source) {
        mReadView.setData(source);
    }

    /**
     * A tap during auto read pauses it and opens its dialog; a tap while it is paused resumes it.
     */
    @Override
    public void onAutoReadTap(boolean paused, int speed) {
        if (paused) mReadView.resumeAutoPlay();
        else {
            mReadView.pauseAutoPlay();
            showDialog(new AutoReadFragment());
        }
    }

    @Override
    public boolean onTtsOrAutoScrollClick() {
        return mReadView.startAutoScroll();
    }

    @Override
    public void onAutoPlayStart() {
    }

    @Override
    public void onTouchStart() {
        // Each touch restarts the screen-off countdown.
        updateScreenKeepOn();
    }

    @Override
    public String getTitle() {
        return startPrompt;
    }

    @Override
    public String getEndPrompt() {
        return endPrompt;
    }

    @Override
    public String getInitText() {
        return initBookPrompt;
    }

    @Override
    public String getErrorText() {
        return openErrorText;
    }

    @Override
    public String getEmptyText() {
        return initPagePrompt;
    }

    @Override
    public Page2 getPage() {
        return mReadView.getPage();
    }

    @Override
    public void onAutoPlayStop() {
        // The menu reference is captured before the post, so the runnable uses the layout present
        // now. The bars hide, the auto read panel opens, and the keep-screen-on state is
        // recomputed now that auto play has stopped.
        ReadMenuLayout layout = menuLayout;
        runAndHideUi(()->showAutoReadMenu(layout));
        updateScreenKeepOn();
        ToastUtils.showToast(R.string.read_view_auto_stop);
    }

    @Override
    public void onPageShown() {
        // postInvalidate is used because it may be called from any thread.
        if(mReadView!=null){
            mReadView.postInvalidate();
        }
    }

    @Override
    public void onPageHidden() {
        if(menuLayout!=null){
            menuLayout.dismiss();
        }
    }

    @Override
    public void onAutoPlayPause() {

    }

    @Override
    public void onAutoPlayResume() {
        ReadMenuLayout layout = menuLayout;
        runAndHideUi(()->showTtsMenu(layout));
        ToastUtils.showToast(R.string.read_view_tts_stop);
    }

    /**
     * Both page-turn callbacks refresh the speech player.
     */
    @Override
    public void onPrevPageTurned() {
        ttsController.getPlayer().refresh();
    }

    @Override
    public boolean onUriClicked(UriItem uriItem) {
        return false;
    }

    @Override
    public void onLinkClicked(LinkItem linkItem) {
        ActivityRouter.route(activity,linkItem.url);
    }
    @Override
    public void onMarkItemSelected(MarkItem markItem) {
        mReadView.setMarkItem(markItem);
    }

    @Override
    public void onSpeedChanged(int value) {
        // Saved under read_auto_speed, the key onViewCreated reads (default 15) when it attaches
        // the view.
        Preferences.put("read_auto_speed", value);
    }

    /**
     * Retry and settings both stop speech and then show the same dialog pointing to the speech
     * settings.
     */
    @Override
    public void onTtsRetry() {
        ttsController.stop();
        showTtsUnsupportedTips();
    }

    @Override
    public void onTtsSettings() {
        ttsController.stop();
        showTtsUnsupportedTips();
    }

    /**
     * Stops speech first, then the scroll. onBackPressed calls this while auto scrolling is
     * active.
     */
    @Override
    public void stopAutoScrollByUser() {
        ttsController.stop();
        mReadView.stopAutoScroll();
    }

    @Override
    public void onNextPageTurned() {
        ttsController.getPlayer().refresh();
    }

    @Override
    public boolean isReadingPage() {
        return mReadView.isReadingPage();
    }

    public void dismissDialogs(){
        dismissDialogThen(null);
    }

    @Override
    public boolean turnNextByTap() {
        return mReadView.turnNextByTap();
    }

    /**
     * Stamping the current time puts the book on the shelf, replacing the Integer.MIN_VALUE
     * marker. The save is queued asynchronously and the activity finishes without waiting, so a
     * failed save is only logged.
     */
    public void saveBookAndExit(){
        Book book = mReadView.getBook();
        book.setTime(System.currentTimeMillis());
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(book::save)
                .error((g, e)->logSaveError(g,e))
                .success(g->onSaveDone(g)).execute();
        activity.finish();
    }

    private static void onSaveDone(Transaction g) {

    }

    private static void logSaveError(Transaction g, Throwable e) {
        Logger.error(e);
    }

    /**
     * Removes the book through BookRepository in an async transaction and finishes at once. A
     * failure is only logged.
     */
    public void deleteBookAndExit(){
        Book book = mReadView.getBook();
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(g-> clearBookFromShelf(book,g))
                .error((g, e)-> logDeleteError(g,e))
                .success(g->onDeleteDone(g))
                .execute();
        activity.finish();
    }

    private static void onDeleteDone(Transaction g) {

    }

    /**
     * Failure path of the cache clearing started in onReadMenuAction.
     */
    private static void onClearError(Throwable e) throws Exception {
        ToastUtils.showToast("清除失败");
    }

    private static void logDeleteError(Transaction g, Throwable e) {
        Logger.error(e);
    }

    private static void clearBookFromShelf(Book book, DatabaseWrapper wrapper) {
        BookRepository.deleteBook(book,true,wrapper);
    }

    @Override
    public boolean onBackPressed() {
        //1. 菜单处理返回
        if (menuLayout.handleBack()) {
            return true;
        }
        //2. 自动阅读
        if (mReadView.isAutoSpeedShowing()) { mReadView.stopAutoPlay(); return true; }
        if (mReadView.isSelecting()) { mReadView.cancelSelect(); return true; }
        //3. 自动翻页 或语音朗读
        if (mReadView.isAutoScrolling()) { stopAutoScrollByUser(); return true; }
        //4. 是否保存书籍
        if(needsSaveBook()){
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected String getPageName() {
        // Also used inside the storage permission messages.
        return "阅读";
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_read,container,false);
    }

    @Override
    protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The eyeshield cover must be found before applyEyeshield, which animates it.
        final View view = inflater.inflate(R.layout.fragment_read, container, false);
        eyeshieldCover = view.findViewById(R.id.eyeshield_cover);
        applyEyeshield();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((BaseActivity)activity).setNavBarEnabled(false);
        initToolbar();
        super.onViewCreated(view, savedInstanceState);

        setBackVisible(true);
        EditTextHelper.setupNavigation(this);
        getToolbar().setNavigationOnClickListener(this::onNavigationClick);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        activity.registerReceiver(batteryReceiver, filter);
        //根据 Config 设置屏幕亮度
        setScreenBrightness(config.isBrightnessNone() ? -1 : config.getBrightness());
        mReadView.setAllClickNext(Preferences.getOrDefault("read_setting_all_click_next", false));
        // Room for the status bar is reserved on the page only when the bar stays visible;
        // otherwise the height is 0.
        int statusBarHeight = showStatusBar ? AndroidUtils.getStatusBarHeight(getResources()) : 0;

        // pageReader is null only for the first view of this fragment instance. Later views are
        // rebuilt around the same controller, and the book is not loaded again.
        if (pageReader == null) {
            //恢复之前的界面显示状态
            boolean uiVisible = savedInstanceState != null && savedInstanceState.getBoolean("ui_visible", false);
            // Without a saved true value, including on a fresh start, the bars start hidden.
            if (!uiVisible) {
                uiController.hide();
            }
            pageReader = new ReadController(this, activity, config,
                    statusBarHeight, nameChapter, timePower);
            int autoSpeed = Preferences.getOrDefault("read_auto_speed", 15);
            mReadView.attach(pageReader, config.getAnimationType(), autoSpeed,this);
            menuLayout = (ReadMenuLayout) createMenuLayout();

            // The book opens now only if the storage permission is already granted. Otherwise the
            // grant for request 0 in onRequestPermissionsResult calls loadBook.
            if (EditTextHelper.checkPermission(this, 0, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                loadBook();
            }
        } else {
            int autoSpeed = Preferences.getOrDefault("read_auto_speed", 15);
            mReadView.attach(pageReader, config.getAnimationType(), autoSpeed,this);
            menuLayout = (ReadMenuLayout) createMenuLayout();
        }
        // bind runs in both branches because menuLayout has just been looked up again in the new
        // view.
        menuLayout.bind(this,mReadView);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The status bar style depends on whether the menu layer is showing, so it is applied once
        // view state has been restored.
        applyWindowStyle();
    }

    private void onNavigationClick(View view) {
        handleBack();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores bar visibility under ui_visible, which onViewCreated reads back.
        outState.putBoolean("ui_visible", uiController.isVisible());
    }

    /**
     * Hiding always fades to alpha 0. Showing first sets the color for the ratio. If the cover is
     * already visible it returns there, so the color changes without an animation; otherwise it
     * fades in to alpha 1.
     */
    public void setEyeshieldCover(boolean visible, int ratio) {
        @ColorInt int color = ThemeUtils.getEyeshieldColor(ratio);
        final View v = eyeshieldCover;
        ViewPropertyAnimator animation;
        if (!visible) {
            animation = v.animate().alpha(0);
        } else {
            v.setBackgroundColor(color);
            if (v.getAlpha() != 0) return;
            animation = v.animate().alpha(1);
        }
        animation.start();
    }

    @Override
    public void onDestroyView() {
        // Undoes onViewCreated: the receiver and any pending screen-off runnable are removed and
        // view references are dropped. pageReader is kept for the next view.
        activity.unregisterReceiver(batteryReceiver);
        getHandler().removeCallbacks(screenOffRunnable);
        mReadView.resetHint();
        menuLayout = null;
        eyeshieldCover = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Background jobs, speech and the ReadController live as long as the fragment, not its
        // view, so they end here.
        if(cacheDisposable!=null && !cacheDisposable.isDisposed()){
            cacheDisposable.dispose();
        }
        if(searchDisposable !=null && !searchDisposable.isDisposed()){
            searchDisposable.dispose();
        }
        if(updateDisposable !=null && !updateDisposable.isDisposed()){
            updateDisposable.dispose();
        }
        ttsController.stop();
        pageReader.quit();
        super.onDestroy();
    }

    @Override
    @Subscribe
    public void onNotify(AppEvent event) {
        // Events of type 30 sync the view's night theme with AppManager and reapply the status bar
        // style. Every event still reaches the base class.
        if (event.getType() == 30) {
            mReadView.setNightTheme(AppManager.getInstance().isNightTheme());
            applyWindowStyle();
        }
        super.onNotify(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventCenter.getInstance().post(new AppEvent(1001, 2));
        Window window = activity.getWindow();
        if(WindowUtils.isTransparent(window)){
            WindowUtils.makeTransparent(window);
        }
        // From API 28, the window may lay out into the short-edge display cutout.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        // Read before anything else that depends on it; onViewCreated takes the brightness and
        // animation type from it.
        config = ConfigurationV2.read(activity);
        config.setNight(AppManager.getInstance().isNightTheme());

        startPrompt = getString(R.string.read_view_prompt_start);
        endPrompt = getString(R.string.read_view_prompt_end);
        initBookPrompt = getString(R.string.read_view_prompt_init_book);
        initPagePrompt = getString(R.string.read_view_prompt_init_page);

        openErrorText = getString(R.string.read_open_file_error);

        // Orientation defaults to portrait. onSensorChanged only switches between the two
        // landscape sides, and only when one of them was requested.
        int orientation = Preferences.getOrDefault("read_screen_orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.setRequestedOrientation(orientation);

        // Example with the defaults (status bar hidden, navigation bar hidden, low profile on):
        // all three flags are set.
        int uiFlags = 0;
        if (!showStatusBar) {
            uiFlags |= UiController.HIDE_STATUS_BAR;
        }
        if (!showNavigationBar) {
            uiFlags |= UiController.HIDE_NAVIGATION_BAR;
        }
        if(lowProfile){
            uiFlags |= UiController.LOW_PROFILE;
        }

        uiController = UiController.create(getActivity(), uiFlags);
        uiController.apply();

        ttsController = new ReaderInit(activity,this);

        // Example: arguments holding only an id of 42 give a Long 42. With none of the three keys
        // present, getLong yields 0.
        Bundle arguments = getArguments();
        if (null != arguments) {
            if(bookKey == null){
                bookKey = arguments.getString("path");
            }
            if(bookKey==null){
                Parcelable parcelable = arguments.getParcelable("net_book");
                if(parcelable!=null){
                    bookKey = ((NetBook)parcelable).clone();
                }
            }
            if(bookKey == null){
                bookKey = arguments.getLong("id");
            }
        }

        // The subject must exist before the first onProgressChanged, which pushes into it.
        saveSubject = PublishSubject.create();
        subscribeBookSaves();
    }

    @SuppressLint("CheckResult")
    private void subscribeBookSaves() {
        saveSubject.hide()
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .concatMap(o-> backupAsync(o))
                .subscribe(o->ignoreResult(o),
                        e->logBackupError((Throwable) e));
    }

    private static ObservableSource backupAsync(Object o) throws Exception {
        return Observable.create(e->backupSettings(o,e))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Runs BackupUtils.backup on an io thread, then passes the trigger value on.
     */
    private static void backupSettings(Object o, ObservableEmitter e) throws Exception {
        BackupUtils.backup();
        e.onNext(o);
        e.onComplete();
    }

    private static void ignoreResult(Object o) throws Exception {

    }

    private static void logBackupError(Throwable e) throws Exception {
        Log.e("subscribeAutoBackup", e.getMessage(), e);
    }

    @Override
    public void onResume() {
        // Resuming restarts the screen-off countdown and registers for accelerometer updates at UI
        // rate. onPause unregisters and stops auto play.
        updateScreenKeepOn();
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        }
        super.onResume();
    }

    @Override
    public void onPause() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        mReadView.stopAutoPlay();
        super.onPause();
    }

    /**
     * The runnable is posted, so it runs after show() has been called here. showDialogThen relies
     * on this to place a dialog once the bars are up.
     */
    public void runAndShowUi(Runnable runnable) {
        if (runnable != null) getHandler().post(runnable);
        uiController.show();
    }

    /**
     * read_screen_close_time is in minutes (default 5). With -1 the screen is not held on unless
     * the auto speed bar shows; -2 holds it on indefinitely; any other value holds it on and posts
     * screenOffRunnable. Example: 5 gives 5 × 60 × 1000 = 300000 ms. Removing the pending runnable
     * first lets touches and menu changes restart the countdown.
     */
    private void updateScreenKeepOn() {
        if(mReadView==null){
            return;
        }
        getHandler().removeCallbacks(screenOffRunnable);
        int time = Preferences.getOrDefault("read_screen_close_time", 5);
        if (time == -1 && !mReadView.isAutoSpeedShowing()) {
            mReadView.setKeepScreenOn(false);
        } else {
            // 自动朗读或语音朗报始终保持屏幕常亮
            mReadView.setKeepScreenOn(true);
            if (!mReadView.isAutoSpeedShowing() && time != -2) {
                getHandler().postDelayed(screenOffRunnable, time * 60 * 1000);
            }
        }
    }

    /**
     * Turns the menu's auto read mode on through the menuLayout field as it is when this runs. The
     * static overloads below take a layout captured earlier.
     */
    private void showMenu(){
        menuLayout.setAutoReadMode(true);
    }

    private void dismissMenu(){
        menuLayout.setAutoReadMode(false);
    }

    public void runAndHideUi(Runnable runnable){
        uiController.hide();
        if(runnable!=null){
            getHandler().post(runnable);
        }
    }

    /**
     * Counts the MenuDialog fragments among the children. With more than one open, or with the
     * menu layer showing, the layout dismisses a dialog at once and the runnable runs right away.
     * With one dialog and no menu, the bars hide first and the dismissal is posted. A null
     * runnable is skipped.
     */
    public void dismissDialogThen(Runnable runnable) {
        ReadMenuLayout layout = menuLayout;
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        int count = 0;
        for(int i = fragments.size()-1;i>=0;i--){
            Fragment fragment = fragments.get(i);
            if(fragment instanceof MenuDialog){
                count++;
            }
        }
        if(count>1||layout.isShowing()){
            layout.dismissDialog();
            if(runnable!=null){
                runnable.run();
            }
        }else {
            runAndHideUi(()->dismissDialog(layout,runnable));
        }
    }

    public void showDialog(MenuDialog dialog){
        showDialogThen(dialog,null);
    }

    /**
     * If the bars are visible, the dialog is added right away. Otherwise the bars are shown and
     * the dialog is added in a posted step.
     */
    public void showDialogThen(MenuDialog dialog,Runnable runnable) {
        ReadMenuLayout layout = menuLayout;
        if (uiController.isVisible()) {
            layout.showDialog(dialog);
            if(runnable!=null){
                runnable.run();
            }
        }else {
            runAndShowUi(()->showDialogInMenu(layout,dialog,runnable));
        }
    }

    private static void showDialogInMenu(ReadMenuLayout menuLayout, MenuDialog dialog
        , Runnable runnable) {
        menuLayout.showDialog(dialog);
        if(runnable!=null){
            runnable.run();
        }
    }

    private static void dismissDialog(ReadMenuLayout menuLayout, Runnable runnable) {
        menuLayout.dismissDialog();
        if(runnable!=null){
            runnable.run();
        }
    }

    private static void showMenu(ReadMenuLayout menuLayout) {
        menuLayout.setAutoReadMode(true);
    }

    private static void dismissMenu(ReadMenuLayout menuLayout){
        menuLayout.setAutoReadMode(false);
    }

    private static void showTtsMenu(ReadMenuLayout menuLayout) {
        menuLayout.showPanel(TTSReadFragment.class);
    }

    private static void showAutoReadMenu(ReadMenuLayout menuLayout) {
        menuLayout.showPanel(AutoReadFragment.class);
    }

    /**
     * Returns false with no side effects for an unsupported extension. A supported path is
     * remembered as file_browse_path and passed as the path argument, which onCreate turns into
     * bookKey. The book then opens in ReadActivity hosting this fragment.
     */
    public static boolean openBook(Fragment fragment, String path) {
        String ext = FileUtils.getExtension(path);
        if (FormatType.isSupportedFormat(ext)) {
            Preferences.put("file_browse_path",path);
            Bundle args = new Bundle();
            args.putString("path",path);

            ActivityLauncher.start(fragment,ReadActivity.class,ReadFragment.class,args,-1,null,null);
            return true;
        }
        return false;
    }

    @Override
    public void onScrollEnd(int kind) {
        if(kind==0){
            runAndShowUi(()->showMenu());
        }else if(kind==2){
            showDialog(new TTSReadFragment());
        }
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        if(super.onKeyDown(event)){
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeKeyPaging) {
                    return mReadView.onPageUpKey(event.getAction());
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeKeyPaging) {
                    return mReadView.onPageDownKey(event.getAction());
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                ReadMenuLayout menu = menuLayout;
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    if(uiController.isVisible()) runAndHideUi(()->dismissMenu(menu));
                    else runAndShowUi(()->showMenu(menu));
                }
                return true;
        }
        return false;
    }

    @Override
    public void onMenuShown() {
        // Showing or hiding the menu restarts the screen-off countdown.
        updateScreenKeepOn();
    }

    @Override
    public void onMenuHidden() {
        updateScreenKeepOn();
    }

    /**
     * The "read://reload" link of an error page lays the pages out again, loading what failed.
     */
    @Override
    public void onReload() {
        pageReader.requestReload();
    }

    /**
     * A tap in the middle of the page shows the menu, or hides it when it is showing.
     */
    @Override
    public void onCenterClick(int state) {
        ReadMenuLayout layout = menuLayout;
        if (layout.isShowing()) {
            runAndHideUi(layout::dismiss);
        } else {
            runAndShowUi(() -> layout.setMenuVisible(true));
        }
    }

    /**
     * The menu layer of fragment_read, over the page.
     */
    private View createMenuLayout() {
        return getContentLayout().findViewById(R.id.menu_layout);
    }

    @Override
    public void onAutoPlayFinish() {
    }

    /**
     * Collects the book's own replace rules and, when the book has an online source, that site's
     * rules, then opens PurifiesFragment for request 101. Either value may be null. A book must be
     * open.
     */
    public void openPurify(){
        Book book = mReadView.getBook();
        String replaces = book.getContentReplace();
        String siteReplaces = null;
        if(book.getNetBook()!=null){
            if(book.getNetBook().getNetSource()!=null){
                siteReplaces = book.getNetBook().getNetSource().getNetSite().getContentReplace();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("book_purify",replaces);
        bundle.putSerializable("net_site_purify",siteReplaces);
        ActivityLauncher.startForResult(this,PurifiesFragment.class,bundle,101);
    }

    public void setListener(ReadCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 101 with RESULT_OK, both rule sets are written back: the book row by id and,
        // when a source exists, the site row by host, each asynchronously. replacesChanged runs
        // only when a site exists, and the view reloads in every RESULT_OK case. Other results for
        // 101 change nothing.
        if(requestCode==101){
            if(resultCode==Activity.RESULT_OK){
                String bookReplaces = data.getStringExtra("book_purify");
                String siteReplaces = data.getStringExtra("net_site_purify");
                Book book = mReadView.getBook();
                book.setContentReplace(bookReplaces);
                SQLite.update(Book.class)
                        .set(BookTable.contentReplace.eq(bookReplaces))
                        .where(BookTable.id.eq(book.getId()))
                        .async()
                        .execute();
                if(book.getNetBook()!=null){
                    if(book.getNetBook().getNetSource()!=null){
                        NetSite site = book.getNetBook().getNetSource().getNetSite();
                        site.setContentReplace(siteReplaces);
                        SQLite.update(NetSite.class)
                                .set(NetSiteAdapter.contentReplace.eq(siteReplaces))
                                .where(NetSiteAdapter.host.eq(site.getHost()))
                                .async().execute();
                        book.replacesChanged();
                    }
                }
                mReadView.reload();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the results are granted. Otherwise it returns false after showing a
     * dialog: PermissionsFragment with the permissions and request code when shouldShowRationale
     * is true, or PermissionsRationaleFragment with the settings message when it is false.
     * finishOnRequest is passed to both.
     */
    public boolean checkPermissions(String[] permissions, int[] grantResults, int request
            , String message, String rationaleMessage, boolean finishOnRequest){
        if(PermissionUtils.isGranted(grantResults)){
            return true;
        }
        if(PermissionUtils.shouldShowRationale(this,permissions)){
            PermissionsFragment permissionsFragment = new PermissionsFragment();
            Bundle bundle = new Bundle();
            bundle.putStringArray("permissions",permissions);
            bundle.putInt("req_code",request);
            bundle.putString("message",message);
            bundle.putBoolean("finish_on_request",finishOnRequest);
            permissionsFragment.setArguments(bundle);
            showDialog(permissionsFragment);
        }else {
            PermissionsRationaleFragment permissionsRationaleFragment = new PermissionsRationaleFragment();
            Bundle bundle = new Bundle();
            bundle.putString("message",rationaleMessage);
            bundle.putBoolean("finish_on_request",finishOnRequest);
            permissionsRationaleFragment.setArguments(bundle);
            showDialog(permissionsRationaleFragment);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permission, int[] grantResults) {
        // Request 0 is storage: once checkPermissions passes, break leads to loadBook, and a
        // denial shows a dialog with finishOnRequest true. Request 1 is phone state and returns
        // whatever the outcome. Other codes go to the base class.
        switch (request){
            case 0:
                String appName = AppConfig.getInstance().getAppName();
                if(!checkPermissions(permission, grantResults, request
                        , String.format("请开启存储权限,以正常使用%s功能", getPageName())
                        , String.format("在设置-应用-%s-权限中开启存储权限,以正常使用%s功能", appName, getPageName())
                        , true)){
                    return;
                }
                break;
            case 1:
                String appName1 = AppConfig.getInstance().getAppName();
                String featureName = "来电时停止语音播报";
                if(!checkPermissions(permission, grantResults, request
                        , String.format("请开启电话权限,以正常使用%s功能", featureName)
                        , String.format("在设置-应用-%s-权限中开启电话权限,以正常使用%s功能", appName1, featureName)
                        , false)){
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(request, permission, grantResults);
                return;
        }
        loadBook();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acts only while a landscape orientation is requested, switching between the two
        // landscape sides without ever going to portrait.
        int orientation = activity.getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            float[] values = event.values;
            float ax = -values[0], ay = -values[1], az = -values[2];
            int degree = -1;
            // The axes are negated. degree stays -1 when the device lies nearly flat, meaning the
            // in-plane part is under half the z part. Example: az 9.8 with ax 4.9 gives 24.01 × 4
            // = 96.04, equal to 9.8 squared, so an angle is computed. The factor converts radians
            // to degrees, and the loops fold the result into 0 to 359.
            if ((ax * ax + ay * ay) * 4 >= az * az) {
                //横竖屏切换仅通过ax和ay来判断
                degree = (90 - Math.round((float) Math.atan2(-ay, ax) * 57.29578F));
                while (degree >= 360) degree -= 360;
                while (degree < 0) degree += 360;
            }
            // Between 45 and 135 degrees requests reverse landscape, and between 225 and 315
            // requests landscape. Angles from 135 to 225, the boundaries themselves and -1 leave
            // the orientation unchanged. Example: values[0] = 9.8 with the others 0 gives atan2 of
            // 180°, 90 - 180 = -90 folded to 270, and landscape. values[0] = -9.8 gives 90 and
            // reverse landscape.
            if (degree > 45 && degree < 135) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (degree <= 135 || degree >= 225) {
                if (degree > 225 && degree < 315) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }

    @Override
    public void setUserVisible(boolean hidden) {
        // When the argument is true, the bar flags are applied again.
        super.setUserVisible(hidden);
        if (hidden) uiController.apply();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removes every child fragment the manager restored, such as dialogs open before
        // recreation. commitAllowingStateLoss lets the removal commit even after state was saved.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    /**
     * Success path of the shelf save that cacheChapters performs for an unshelved book.
     */
    private static void onAddedToShelf(Transaction g) {
        ToastUtils.showToast("已添加到书架");
    }

    private static void logShelfError(Transaction g, Throwable e) {
        Logger.error(e);
    }

    @Override
    public void deleteCurrentChapterCache(){
        // The page id is used directly as an index into the source's chapter list. -1 means there
        // is no current chapter, so nothing is deleted.
        if(mReadView.getPageId()==-1){
            return;
        }
        NetBook netBook = mReadView.getBook().getNetBook();
        List<NetChapter> chapters = netBook.getNetSource().getNetChapters();
        NetBookCache.getInstance().deleteChapter(netBook,chapters.get(mReadView.getPageId()));
        mReadView.reload();
    }

    /**
     * A position of -1 or a book without an online part does nothing, and a position at or past
     * the chapter count returns before any toast. An unshelved book is put on the shelf first.
     * Mode 1 takes up to 50 chapters from position, mode 2 everything from position to the end,
     * mode 3 the whole list from the first chapter, and any other mode up to 10. Example: 57
     * chapters, position 50, mode 0 gives subList(50, 57), which is 7 chapters.
     */
    public void cacheChapters(int position, int mode){
        if(position==-1){
            return;
        }
        if(mReadView==null||mReadView.getBook()==null||mReadView.getBook().getNetBook()==null){
            return;
        }
        if(cacheDisposable!=null && !cacheDisposable.isDisposed()){
            cacheDisposable.dispose();
        }
        Book book = mReadView.getBook();
        if(book.getTime()==Integer.MIN_VALUE){
            book.setTime(System.currentTimeMillis());
            FlowManager.getDatabase(DbMigrations.class).beginTransactionAsync(book::save)
                    .success(g->onAddedToShelf(g)).error((g,e)-> logShelfError(g,e)).execute();
        }
        NetBook netBook = book.getNetBook();
        NetSource netSource = netBook.getNetSource();
        List<NetChapter> chapters = netSource.getNetChapters();
        if(chapters.size()<=position){
            return;
        }
        ToastUtils.showToast("正在缓存...");
        // Holds the total, succeeded and failed counts. It is handed to the NetBook so
        // refreshCacheStatus can show progress while the run goes on.
        int[] cacheResult = new int[3];
        Executor executor = NetBookCache.getInstance().getExecutor();
        if(mode==1){
            chapters = chapters.subList(position,Math.min(chapters.size(),position+50));
        }else if(mode==2){
            chapters = chapters.subList(position,chapters.size());
        }else if(mode==3){

        }else {
            chapters = chapters.subList(position,Math.min(chapters.size(),position+10));
        }
        cacheResult[0] = chapters.size();
        netBook.setCacheStatus(cacheResult);
        menuLayout.refreshCacheStatus();
        // flatMap starts every chapter fetch on the NetBookCache executor at once. Results arrive
        // on those threads, which is why the counters change under a lock and UI work is posted to
        // the handler.
        Observable.fromIterable(chapters).subscribeOn(Schedulers.io())
                .flatMap(chapter->fetchChapter(netBook,netSource,executor,(NetChapter) chapter))
                .compose(bindUntilEvent(PresenterEvent.DESTROY)).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Storing the handle lets a new caching run, a newly opened book or onDestroy
                // cancel this one.
                cacheDisposable = d;
            }

            @Override
            public void onNext(Object b) {
                onCacheResult((Boolean)b);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error(e);
            }

            @Override
            public void onComplete() {
                getHandler().post(this::showCacheResult);
            }

            public void onCacheResult(Boolean success){
                synchronized (cacheResult){
                    if(success){
                        cacheResult[1]++;
                    }else {
                        cacheResult[2]++;
                    }
                    getHandler().post(this::finishCache);
                }
            }

            private void finishCache(){
                menuLayout.refreshCacheStatus();
            }

            private void showCacheResult(){
                // With no successes the toast reports failure. Otherwise it reports either the
                // success count alone or both counts. Example: 10 chapters with 8 cached and 2
                // failed report 2 failed and 8 cached.
                ToastUtils.showToast(cacheResult[1]==0?"缓存失败":(cacheResult[2]==0?
                        String.format("成功缓存%s章节",cacheResult[1])
                        :String.format("%s章节缓存失败, %s章节缓存成功, ",cacheResult[2],cacheResult[1])));
                menuLayout.refreshCacheStatus();
            }
        });
    }

    private static ObservableSource fetchChapter(NetBook netBook, NetSource netSource
            , Executor executor, NetChapter chapter) throws Exception {
        return Observable.create(e->loadChapterContent(netBook,netSource,chapter,e)).subscribeOn(Schedulers.from(executor));
    }

    private static void loadChapterContent(NetBook netBook, NetSource netSource
            , NetChapter chapter, ObservableEmitter e) throws Exception {
        // tryCacheChapter's Boolean becomes the single value counted by onCacheResult.
        e.onNext(NetBookCache.getInstance().tryCacheChapter(netBook,netSource,chapter));
        e.onComplete();
    }

    private void onCacheCleared(Boolean success) throws Exception {
        ToastUtils.showToast("清除成功");
        mReadView.reload();
    }

    /**
     * Position 0 deletes the cached content of the current chapter and reloads; a page id of -1
     * means there is none. Any other position deletes every non-meta file cached for the book in
     * the background, then toasts and reloads, or toasts a failure.
     */
    @SuppressLint("CheckResult")
    public void onReadMenuAction(int position) {
        if(mReadView==null||mReadView.getBook()==null||mReadView.getBook().getNetBook()==null){
            return;
        }
        Book book = mReadView.getBook();
        NetBook netBook = book.getNetBook();
        if(position==0){
            int chapterId = mReadView.getPageId();
            if(chapterId==-1){
                return;
            }
            List<NetChapter> chapters = netBook.getNetSource().getNetChapters();
            NetBookCache.getInstance().deleteChapter(netBook,chapters.get(chapterId));
            mReadView.reload();
        }else {
            Single.create(e->deleteNonMeta(netBook,e))
                    .compose(RxLifecycleUtils.applySchedulers(getHandler()))
                    .compose(bindUntilEvent(PresenterEvent.DESTROY))
                    .subscribe(b ->onCacheCleared((Boolean) b)
                            ,e->onClearError(e));
        }
    }

    private static void deleteNonMeta(NetBook netBook, SingleEmitter e) throws Exception {
        NetBookCache.getInstance().deleteNonMetaFiles(netBook);
        e.onSuccess(true);
    }

    /**
     * A successful model tells the host the chapters changed. A failed one names its site in a
     * toast.
     */
    private void onChaptersRefreshed(Model target) throws Exception {
        if(target.isSuccess()){
            if(listener!=null){
                listener.onChaptersChanged();
            }
        }else {
            NetSource source = (NetSource) target.getData();
            ToastUtils.showToast(source.getNetSite().getName()+"更新失败");
        }
    }

    /**
     * flatMap again, so every source refreshes concurrently on the executor.
     */
    private static ObservableSource refreshSources(NetBook netBook, Executor executor
            , List list) throws Exception {
        return Observable.fromIterable(list)
                .flatMap(o -> refreshSource(netBook,executor,(NetSource) o));
    }

    private static ObservableSource refreshSource(NetBook netBook
            , Executor executor, NetSource netSource) throws Exception {
        return Observable.create(e->refreshSourceChapters(netSource,netBook,e))
                .subscribeOn(Schedulers.from(executor));
    }

    /**
     * Errors are caught here: the Model gets code 1 and is still emitted, so one failing site does
     * not stop the other refreshes. Unlike refreshBookChapters, the fetched list replaces the
     * stored one and is saved without comparing sizes.
     */
    private static void refreshSourceChapters(NetSource netSource, NetBook netBook
            , ObservableEmitter e) throws Exception {
        Model<NetSource> model = new Model<>();
        model.setData(netSource);
        try {
            List<NetChapter> chapters = netSource.refreshNetChapters();
            netSource.setNetChapters(chapters);
            NetBookCache.getInstance().saveSource(netBook,netSource);
        } catch (Exception throwable) {
            Logger.error(throwable);
            model.setCode(1);
        }
        e.onNext(model);
        e.onComplete();
    }

    /**
     * Lists the cached sources of the book minus the current one. A null result becomes an empty
     * list, which completes the update without refreshing anything.
     */
    private static void loadOtherSources(NetBook netBook, ObservableEmitter e) throws Exception {
        NetSource netSource = netBook.getNetSource();
        List<NetSource> sources = NetBookCache.getInstance().querySources(netBook);
        if (sources == null) {
            sources = Collections.emptyList();
        } else {
            sources.remove(netSource);
        }
        e.onNext(sources);
        e.onComplete();
    }

    @SuppressLint("CheckResult")
    public void refreshChapters(boolean tips){
        Book book = mReadView.getBook();
        Observable.create(e->refreshBookChapters(book,e))
                .compose(bindUntilEvent(PresenterEvent.DESTROY)).compose(RxLifecycleUtils.applySchedulers(getHandler()))
                .subscribe(b -> onBookRefreshed(tips,(Book) b)
                        ,e->onChapterLoadError(tips,e));
    }

    /**
     * Replaces the stored list only when the fetched one is longer. Example: with 120 stored and
     * 123 fetched, the list, update time, size 123 and last chapter name are saved and
     * updatedThisTime becomes true. Fetching 120 or fewer changes nothing. A book without a source
     * is emitted unchanged.
     */
    private static void refreshBookChapters(Book book, ObservableEmitter e) throws Exception {
        book.setUpdatedThisTime(false);
        NetBook netBook = book.getNetBook();
        NetSource source = netBook.getNetSource();
        if(source!=null){
            List<NetChapter> chapters = source.refreshNetChapters();
            int oldSize = source.getNetChapters()==null?0:source.getNetChapters().size();
            if(chapters.size()>oldSize){
                book.setUpdatedThisTime(true);
                source.setNetChapters(chapters);
                book.setUpdated(false);
                book.setUpdatedTime(System.currentTimeMillis());
                book.setChapterSize(chapters.size());
                book.setLastChapter(source.getLastChapter().getName());
                NetBookCache.getInstance().saveSource(netBook,source);
            }
        }
        e.onNext(book);
        e.onComplete();
    }

    @Override
    public void onProgressChanged(final Book book) {
        if(menuLayout!=null){
            menuLayout.dismiss();
        }
        // The reading position is written back on every change. updated is always reset to false.
        com.raizlabs.android.dbflow.sql.language.Set update = SQLite.update(Book.class).set(new SQLOperator[0])
                .conditions(BookTable.updated.eq(false))
                .conditions(BookTable.pageId.eq(book.getPageId()))
                .conditions(BookTable.position.eq(book.getPosition()))
                .conditions(BookTable.progress.eq(book.getProgress()))
                .conditions(BookTable.chapterSize.eq(book.getChapterSize()))
                .conditions(BookTable.currentChapter.eq(book.getCurrentChapter()))
                .conditions(BookTable.lastChapter.eq(book.getLastChapter()));
        //未收藏书籍不更新时间
        if(book.getTime()!=Integer.MIN_VALUE){
            update.conditions(BookTable.time.eq(System.currentTimeMillis()));
        }
        update
                .where(new SQLOperator[]{BookTable.id.eq(book.getId())}).async().execute();
        // Each change pushes an event into saveSubject, which leads to BackupUtils.backup through
        // backupAsync. Backup errors are only logged.
        saveSubject.onNext(0);
    }

    private static void onChapterLoadError(boolean toast, Throwable throwable) throws Exception {
        if(toast) {
            ToastUtils.showToast("获取章节列表失败");
        }
    }

    /**
     * The view refreshes only when new chapters were added, and toasts appear only when tips was
     * true.
     */
    private void onBookRefreshed(boolean toast, Book book) throws Exception {
        if(book.isUpdatedThisTime()) {
            mReadView.refresh();
            if(toast){
                ToastUtils.showToast("已更新到最新章节");
            }
        }else {
            if(toast){
                ToastUtils.showToast("暂无更新");
            }
        }
    }

    public boolean isSearching(){
        return searchDisposable!=null&&!searchDisposable.isDisposed();
    }

    /**
     * Mirrors searchMoreSources: it refuses with a toast while a search runs, and toasts but
     * starts nothing new while an update already runs. It then loads the other cached sources on
     * io and refreshes each one concurrently on the NetBookCache executor. Each Model is reported
     * through onChaptersRefreshed, and completion and errors get their own toasts.
     */
    public void updateChapters(){
        if(searchDisposable !=null && !searchDisposable.isDisposed()){
            ToastUtils.showToast("正在搜索更多书源, 请稍后再更新章节");
            return;
        }
        ToastUtils.showToast("正在更新章节");
        if(updateDisposable !=null && !updateDisposable.isDisposed()){
            return;
        }
        if(mReadView==null){
            return;
        }
        Book book = mReadView.getBook();
        if(book==null){
            return;
        }
        NetBook netBook = book.getNetBook();
        Executor searchExecutor = NetBookCache.getInstance().getExecutor();

        updateDisposable = Observable.create(o -> loadOtherSources(netBook,o))
                .subscribeOn(Schedulers.io()).flatMap(list-> refreshSources(netBook,searchExecutor,(List) list))
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.applySchedulers(getHandler()))
                .subscribe(model -> onChaptersRefreshed((Model) model),
                        e -> onUpdateError((Throwable) e),()->showUpdateDone());
    }

    private static void showUpdateDone() throws Exception {
        ToastUtils.showToast("更新章节完成");
    }

    private static void onUpdateError(Throwable throwable) throws Exception {
        Logger.error(throwable);
        ToastUtils.showToast("更新章节失败");
    }

    /**
     * Set by the host through setListener. onSourcesChanged follows a finished or failed source
     * search. onChaptersChanged follows a site that found the book or a successful source refresh.
     */
    public static interface ReadCallback{
        void onSourcesChanged();
        void onChaptersChanged();
    }

    /**
     * Runs with the transaction's wrapper, so the update is part of the async transaction begun in
     * onBookOpened.
     */
    private static void clearBookUpdated(Book book, DatabaseWrapper wrapper) {
        SQLite.update(Book.class)
                .set(BookTable.updated.eq(false))
                .where(new SQLOperator[]{BookTable.id.eq(book.getId())})
                .execute(wrapper);
    }

    private static void logBookError(Transaction g, Throwable e) {
        Logger.error(e);
    }

}
