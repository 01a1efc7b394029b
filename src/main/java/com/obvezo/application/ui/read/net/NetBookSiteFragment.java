/*
 * Manages the book-source list (NetSite rows): loads it from the DbFlow database, shows it in a
 * draggable RecyclerView, and filters, imports, exports, deletes and verifies sources from toolbar
 * controls. loadSites reads every row sorted by the order column. onDataLoaded copies the result
 * into allSites, the full set, and into displayedSites, the list the adapter draws. updateView
 * then redraws and sets the enabled/total subtitle. Search text is debounced and switch-mapped
 * into filterSites, which replaces displayedSites. File and URL imports go through saveSites and
 * then reload. While verifyDisposable is live, verification blocks the menu actions.
 */
package com.obvezo.application.ui.read.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.TooltipCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.EditTextHelper;
import com.obvezo.app.LoadType;
import com.obvezo.app.PageLoadFragment;
import com.obvezo.app.Preferences;
import com.obvezo.app.PresenterEvent;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.ActivityRouter;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.iconics.CommunityMaterial;
import com.obvezo.application.read.bean.DbMigrations;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.read.bean.NetSite2;
import com.obvezo.application.read.bean.NetSiteAdapter;
import com.obvezo.application.ui.popup.PopupItemClickListener;
import com.obvezo.application.ui.popup.PopupMenu;
import com.obvezo.application.ui.popup.PopupMenuItem;
import com.obvezo.application.ui.read.net.exception.NetBookException;
import com.obvezo.application.ui.read.net.exception.NetSearchException;
import com.obvezo.dialog.CustomDialog;
import com.obvezo.dialog.LoadingDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.obvezo.filepicker.FilePickerActivity;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.rx.RxSearchView;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.FileUtils;
import com.obvezo.utils.Logger;
import com.obvezo.utils.span.LinkSpan;
import com.obvezo.utils.span.SpanHelper;
import com.obvezo.utils.span.SpanUtils;
import com.obvezo.view.decoration.DividerDecoration;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NetBookSiteFragment extends PageLoadFragment<List<NetSite>> implements
        View.OnClickListener, PopupItemClickListener {
    @BindView(R.id.list)
    FastScrollRecyclerView mList;
    @BindView(R.id.progress_bar)
    SpinKitView mProgressBar;
    /**
     * Draws displayedSites. It is created in onViewCreated and set to null in onDestroyView, so it
     * is only usable while the view exists.
     */
    private NetBookSiteAdapter adapter;
    /**
     * Holds the normal toolbar controls. setLoadingVisible swaps it with closeButton and the
     * progress bar while a verification runs.
     */
    private View normalLayout;
    private View checkLayout;
    private CheckBox selectAllBox;
    private ImageView closeButton;
    private SearchView searchView;
    /**
     * Wraps adapter to allow drag reordering. It is released in onDestroyView, and onPause cancels
     * any drag in progress.
     */
    private RecyclerViewDragDropManager dragManager;
    /**
     * This wrapper, not adapter itself, is set on mList. onDestroyView releases every wrapper
     * layer through WrapperAdapterUtils.
     */
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * Read and changed on the main thread only, where the search pipeline filters it. It is replaced
     * only by clear/addAll, never reassigned, so filterSites always sees the current list object.
     */
    private volatile List<NetSite> allSites = new ArrayList<>();
    /**
     * The same list object is handed to the adapter's constructor, so it is only cleared and
     * refilled, never reassigned. hasData and the fast-scroll threshold read its size.
     */
    private List<NetSite> displayedSites = new ArrayList<>();
    /**
     * Holds sites that saveSites inserted as new rows during the latest import. Updated rows are
     * not added. The list is cleared at the start of each file or URL import.
     */
    private List<NetSite> pendingSites = new ArrayList<>();
    /**
     * Counts valid sites, whether inserted or updated, across one import run. For example, a file
     * with 5 entries of which 1 fails isValid gives 4. It is reset together with pendingSites.
     */
    private int importedCount = 0;

    /**
     * Subscription of the running verification. When it is non-null and not disposed, isVerifying
     * is true. The close button disposes it.
     */
    private Disposable verifyDisposable;

    /**
     * Counts over allSites, not displayedSites, so the subtitle covers every source even while a
     * search filter is active. For example, 10 sites with 7 enabled leave the box unchecked and
     * show "7/10". With all 10 enabled the box is checked and the tooltip changes text. It uses
     * selectAllBox and checkLayout without a null check, so it needs the view to exist.
     */
    public void dispatchLoadState() {
        int total = allSites.size();
        int enabled = 0;
        for (NetSite site : allSites) {
            if (site.isEnabled()) {
                enabled++;
            }
        }
        if (total == 0) {
            selectAllBox.setChecked(false);
            TooltipCompat.setTooltipText(checkLayout, "全选");
            getToolbar().setSubtitle(null);
        } else {
            selectAllBox.setChecked(total == enabled);
            TooltipCompat.setTooltipText(checkLayout, selectAllBox.isChecked() ? "全不选" : "全选");
            getToolbar().setSubtitle(String.format("%s/%s", enabled, total));
        }
    }

    /**
     * Deletes one row in an async DbFlow transaction behind a loading dialog. On success,
     * onSiteDeleted removes the site from allSites and runs the caller's runnable before
     * updateView redraws. On failure it only logs and toasts, and both lists stay unchanged.
     */
    public void deleteSite(NetSite site, Runnable runnable) {
        LoadingDialog dialog = LoadingDialog.create(getContext()).show();
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(database -> removeSiteRecord(site, database))
                .error((transaction, error) -> onRemoveError(dialog, transaction, error))
                .success(transaction -> onSiteDeleted(site, runnable, dialog, transaction))
                .execute();
    }

    @Override
    protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_empty_no_retry, container, false);
    }

    /**
     * On success both lists get the same elements, but as separate list objects, so removing from
     * displayedSites does not change allSites. The current search query is not reapplied here, so
     * after a reload every row is displayed.
     */
    @Override
    protected void onDataLoaded(Model<List<NetSite>> response) {
        if (response.isSuccess()) {
            displayedSites.clear();
            displayedSites.addAll(response.getData());
            allSites.clear();
            allSites.addAll(response.getData());
        } else {
            ToastUtils.showToast(response.getMessage());
        }
        super.onDataLoaded(response);
    }

    @Override
    protected void onLoadError(Throwable e) {
        ToastUtils.showToast(e.getMessage());
        super.onLoadError(e);
    }

    /**
     * Runs saveSites inside a blocking transaction on the calling thread. The import pipelines
     * that call it have no subscribeOn, so it runs on whichever thread subscribed them.
     */
    public void importSites(List<NetSite> sites) {
        FlowManager.getDatabase(DbMigrations.class)
                .executeTransaction(database -> saveSites(sites, database));
    }

    /**
     * True only for sites inserted as new rows by the most recent import.
     */
    public boolean isPending(NetSite site) {
        return pendingSites != null && pendingSites.contains(site);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_net_book_site, container, false);
    }

    /**
     * Emits one Model from loadSites when subscribed. No scheduler is set here, so the query runs
     * on whatever thread subscribes.
     */
    @Override
    protected Observable<Model<List<NetSite>>> fetch(LoadType type) {
        return Observable.create((ObservableOnSubscribe<Model<List<NetSite>>>) emitter -> loadSites(emitter))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()));
    }

    /**
     * With singleSite true, the dialog shows this site's last verify message with clickable links
     * and hides the enabled-only checkbox.
     */
    public void showSiteVerification(NetSite site) {
        showVerificationDialog(Collections.singletonList(site), true, false);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.net_book_sites_settings);
    }

    /**
     * A back press while the search view is open is consumed: the query is cleared and the search view
     * iconified. Otherwise the activity always gets RESULT_OK on exit, whether or not anything
     * changed.
     */
    @Override
    public boolean onBackPressed() {
        if (!searchView.isIconified()) {
            searchView.setQuery(null, true);
            searchView.setIconified(true);
            return true;
        }
        activity.setResult(Activity.RESULT_OK);
        return super.onBackPressed();
    }

    /**
     * Based on displayedSites, so a search with no matches counts as having no data.
     */
    @Override
    protected boolean hasData() {
        return displayedSites.size() > 0;
    }

    @Override
    public void updateView() {
        super.updateView();
        // Fast scroll is turned on only above 50 rows: 51 displayed rows enable it, 50 do not.
        mList.setFastScrollEnabled(displayedSites.size() > 50);
        adapter.notifyDataSetChanged();
        dispatchLoadState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 matches the file-picker launch in onItemClick case 1. The parent folder
        // of the first chosen path is stored as the picker's next starting folder.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            String[] paths = data.getStringArrayExtra("file_picker_path");
            Preferences.put("file_browse_source", new File(paths[0]).getParent());
            importFiles(paths);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                // The popup is offered only when no verification is running. Its item ids 0 to 4
                // are the cases handled in onItemClick.
                if (!isVerifying()) {
                    ArrayList<PopupMenuItem> items = new ArrayList<>(4);
                    items.add(new PopupMenuItem(0, getString(R.string.net_book_sites_set), CommunityMaterial.Icon.cmd_creation));
                    items.add(new PopupMenuItem(1, getString(R.string.local_import), CommunityMaterial.Icon.cmd_import));
                    items.add(new PopupMenuItem(2, "导出", CommunityMaterial.Icon.cmd_export));
                    items.add(new PopupMenuItem(3, "校验", CommunityMaterial.Icon.cmd_eye_outline));
                    items.add(new PopupMenuItem(4, "清空", CommunityMaterial.Icon.cmd_delete_sweep));
                    PopupMenu.show(activity, v, this, items, 0);
                } else {
                    ToastUtils.showToast("正在校验书源, 请稍后");
                }
                break;
            case R.id.check_layout:
                if (!isVerifying()) {
                    // Toggles against the box state: if every site is enabled, all become
                    // disabled; otherwise all become enabled. The in-memory change covers
                    // allSites, and the UPDATE has no where clause, so rows hidden by a search
                    // filter change too.
                    boolean check = !selectAllBox.isChecked();
                    for (NetSite site : allSites) {
                        site.setEnabled(check);
                    }
                    SQLite.update(NetSite.class).set(NetSiteAdapter.enabled.eq(check)).async().execute();
                    updateView();
                } else {
                    ToastUtils.showToast("正在校验书源, 请稍后");
                }
                break;
            case R.id.close:
                // Disposing fires doOnDispose, which hides the loading views. onComplete never
                // runs in that case, so no result dialog appears for the sites already checked.
                if (verifyDisposable != null && !verifyDisposable.isDisposed()) {
                    verifyDisposable.dispose();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before the view exists. An optional "path" argument is then imported the
        // same way as a file chosen in the picker.
        load(LoadType.New);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String path = arguments.getString("path");
            if (path != null) {
                importFiles(new String[]{path});
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the drag manager and the adapter wrappers, and drops the view references.
        // onViewCreated rebuilds all of them.
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        adapter = null;
        normalLayout = null;
        checkLayout = null;
        selectAllBox = null;
        closeButton = null;
        searchView = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(int itemId) {
        if (isVerifying()) {
            ToastUtils.showToast("正在校验书源, 请稍后");
            return;
        }
        switch (itemId) {
            case 0:
                showSetSitesUrlDialog();
                break;
            case 1:
                Bundle bundle = new Bundle();
                // Only the "aks" extension is offered, and file_picker_single false allows several
                // files. Results come back to onActivityResult with request code 100.
                bundle.putStringArray("file_picker_exts", new String[]{"aks"});
                bundle.putString("file_picker_title", "选择书源文件");
                bundle.putString("path", Preferences.get("file_browse_source"));
                bundle.putBoolean("file_picker", true);
                bundle.putBoolean("file_picker_single", false);
                ActivityLauncher.startForResult(this, FilePickerActivity.class, bundle, 100);
                break;
            case 2:
                showExportDialog();
                break;
            case 3:
                showVerifyAllDialog();
                break;
            case 4:
                // The dialog's checkbox is read in deleteCheckedSites: when checked, enabled sites
                // are kept and only disabled ones are deleted.
                CustomDialog dialog = new CustomDialog.Builder(activity)
                        .setContentLayout(R.layout.dialog_netsite_delete).setFullWidth().build();
                DialogPlus dialogPlus = dialog.getDialogPlus();
                CheckBox check = (CheckBox) dialogPlus.findViewById(R.id.check);
                TextView negative = (TextView) dialogPlus.findViewById(R.id.negative);
                TextView positive = (TextView) dialogPlus.findViewById(R.id.positive);
                positive.setBackgroundResource(R.drawable.bg_border_br5_transparent);

                negative.setVisibility(View.VISIBLE);
                negative.setText(R.string.cancel);
                negative.setOnClickListener(view -> dialogPlus.dismiss());

                positive.setText(R.string.ok);
                positive.setOnClickListener(view -> confirmDeleteSites(dialogPlus, check, view));
                dialogPlus.show();
                break;
        }
    }

    @Override
    public void onPause() {
        // dragManager exists only after onViewCreated. This cancels a drag still in progress when
        // the fragment pauses.
        dragManager.cancelDrag();
        super.onPause();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Toolbar toolbar = getToolbar();
        toolbar.setTitle(getTitle());

        EditTextHelper.setupNavigation(this);

        // The custom menu layout is inflated into the toolbar and added on the end side. The
        // search view, add button, select-all box and close button all come from it.
        View layout = getLayoutInflater().inflate(R.layout.layout_net_book_sites_menu, toolbar, false);
        searchView = layout.findViewById(R.id.searchView);
        normalLayout = layout.findViewById(R.id.normal_layout);
        checkLayout = layout.findViewById(R.id.check_layout);
        selectAllBox = layout.findViewById(R.id.check);
        ImageView addButton = layout.findViewById(R.id.add);
        closeButton = layout.findViewById(R.id.close);

        int textColor = AndroidUtils.getAttrColor(activity, R.attr.colorToolBarTitle);
        SearchView.SearchAutoComplete searchText = searchView.findViewById(R.id.search_src_text);
        searchText.setTextColor(textColor);
        searchText.setHintTextColor(AndroidUtils.getAttrColor(activity, R.attr.colorToolBarTitleHint));
        ImageViewCompat.setImageTintList(searchView.findViewById(R.id.search_button), ColorStateList.valueOf(textColor));
        ImageViewCompat.setImageTintList(searchView.findViewById(R.id.search_close_btn), ColorStateList.valueOf(textColor));
        // Opening search hides the add button and the select-all box. Closing shows them again,
        // and showToolbarButtons returns false so SearchView still performs its default close.
        searchView.setOnSearchClickListener(v -> hideToolbarButtons(addButton, v));
        searchView.setOnCloseListener(() -> showToolbarButtons(addButton));
        // Queries are debounced by 200 ms, so typing "ab" quickly produces one filter run. Results
        // are moved to the main thread before switchMap, so filterSites reads allSites there.
        // switchMap drops an older query's result once a newer query arrives.
        RxSearchView.queryChanges(searchView)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(s -> fetchFilteredSites(s.toString()))
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
                .subscribe(this::setSites);

        checkLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END;
        toolbar.addView(layout, lp);
        TooltipCompat.setTooltipText(addButton, addButton.getContentDescription());

        // The adapter shares displayedSites, so setSites and the delete paths change what it draws
        // without creating a new adapter.
        adapter = new NetBookSiteAdapter(this, displayedSites);

        dragManager = new RecyclerViewDragDropManager();
        dragManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.bg_shadow_drag));

        // The list gets the wrapped adapter, and attachRecyclerView is called only after the
        // adapter and layout manager are set.
        wrappedAdapter = dragManager.createWrappedAdapter(adapter);

        mList.setItemAnimator(new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator());
        mList.setAdapter(wrappedAdapter);
        mList.addItemDecoration(new DividerDecoration(AndroidUtils.getAttrColor(activity, R.attr.colorDivider)));
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        dragManager.attachRecyclerView(mList);
    }

    /**
     * pendingSites and importedCount are reset once for all paths, so the final toast totals every
     * file. For example, files yielding 4, 0 and 2 valid sites give 6. Each file that imports
     * triggers a Refresh load. A path that throws, such as an unreadable file or bad JSON, goes to
     * onError, which ends the stream and skips the remaining paths.
     */
    private void importFiles(String[] paths) {
        LoadingDialog dialog = LoadingDialog.create(getContext());
        pendingSites.clear();
        importedCount = 0;
        Observable.fromArray(paths)
                .map(s -> importFile(s))
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
                .subscribe(new Observer<ImportResult>() {
                    @Override
                    public void onComplete() {
                        ToastUtils.showFormattedToast("成功导入%s个书源", importedCount);
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showWarningToast("导入失败: " + e.getMessage());
                        dialog.dismiss();
                    }

                    @Override
                    public void onNext(ImportResult result) {
                        if (result.imported) {
                            load(LoadType.Refresh);
                        } else {
                            ToastUtils.showWarningToast("导入失败: " + new File(result.path).getName());
                        }

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        dialog.show();
                    }
                });
    }

    /**
     * A path with the "aks" extension is parsed as a JSON array of NetSite. Any other path becomes
     * one NetSite2, which is wrapped only when getSiteType() is 0; otherwise the list stays empty
     * and nothing is saved. When no exception is thrown the result is marked imported.
     */
    private ImportResult importFile(String path) throws Exception {
        List<NetSite> sites;
        if ("aks".equals(FileUtils.getExtension(path))) {
            try (FileReader reader = new FileReader(path)) {
                sites = AppManager.getInstance().getGson().fromJson(reader,
                        new TypeToken<List<NetSite>>() {
                        }.getType());
            }
        } else {
            // 其他文件按单个书源解析
            sites = new ArrayList<>(1);
            NetSite2 site2 = new NetSite2(path);
            if (site2.getSiteType() == 0) {
                NetSite site = new NetSite();
                site.setSiteV2(site2);
                sites.add(site);
            }
        }
        importSites(sites);
        return new ImportResult(path, true);
    }

    /**
     * Returns true so the long click is consumed whether or not the copy succeeded.
     */
    private boolean copyText(TextView tv, View v) {
        if (AndroidUtils.copyToClipboard(activity, tv.getText())) {
            ToastUtils.showToast("信息已复制到剪切板");
        }
        return true;
    }

    private void showVerifyAllDialog() {
        showVerificationDialog(displayedSites, false, false);
    }

    /**
     * Runs through doOnSubscribe before the first site is verified, showing the progress bar and
     * the close button.
     */
    private void onVerifyStart(Disposable disposable) throws Exception {
        setLoadingVisible(true);
    }

    /**
     * An error ends the run, but the invalid sites collected so far are still shown.
     */
    private void onVerifyError(String key, List<NetSite> sites, Throwable e) throws
            Exception {
        setLoadingVisible(false);
        showVerifyResult(key, sites);
    }

    private void onVerifyComplete(String key, List<NetSite> sites) throws
            Exception {
        setLoadingVisible(false);
        showVerifyResult(key, sites);
    }

    private void hideLoading() throws Exception {
        setLoadingVisible(false);
    }

    private void hideToolbarButtons(ImageView addButton, View v) {
        addButton.setVisibility(View.GONE);
        checkLayout.setVisibility(View.GONE);
    }

    /**
     * Returning false lets SearchView carry out its own close handling after the buttons reappear.
     */
    private boolean showToolbarButtons(ImageView addButton) {
        addButton.setVisibility(View.VISIBLE);
        checkLayout.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * A click opens the span's URL, titled with the site name. A null URL is ignored.
     */
    private LinkSpan createLinkAction(String siteName, String userAgent, String link) {
        return new LinkSpan(link) {
            @Override
            public void onClick(View widget) {
                String url = getUrl();
                if (url == null) {
                    return;
                }
                ActivityRouter.openUrl(activity, url, siteName);
            }
        };
    }

    /**
     * Iterates displayedSites, so only sites visible under the current search are deleted.
     * Iterator.remove avoids a concurrent-modification failure while walking the list, and each
     * deleted site is also removed from allSites. This runs inside the async transaction started
     * by confirmDeleteSites.
     */
    private void deleteCheckedSites(CheckBox check, DatabaseWrapper database) {
        boolean checkMode = check.isChecked();
        for (Iterator<NetSite> it = displayedSites.iterator(); it.hasNext(); ) {
            NetSite site = it.next();
            // 勾选时只删除未启用的书源
            if (checkMode && site.isEnabled()) {
                continue;
            }
            deleteSiteRecord(site, database);
            it.remove();
            allSites.remove(site);
        }
    }

    /**
     * The site leaves allSites here. The caller's runnable runs before the redraw so it can make
     * its own changes first.
     */
    private void onSiteDeleted(NetSite site, Runnable runnable, LoadingDialog dialog, Transaction transaction) {
        allSites.remove(site);
        runnable.run();
        updateView();
        dialog.dismiss();
    }

    private static void onRemoveError(LoadingDialog dialog, Transaction transaction, Throwable error) {
        Logger.error(error);
        ToastUtils.showToast("删除失败");
        dialog.dismiss();
    }

    private void onDeleteDone(LoadingDialog dialog, Transaction transaction) {
        updateView();
        dialog.dismiss();
    }

    /**
     * With invalid sites, the message names the keyword and the count, for example 3 failures give
     * a count of 3. The re-verify button passes the same list with checked true, which hides the
     * enabled-only box. With an empty list the button still appears, and onVerifyConfirm then
     * finds nothing to verify and shows a toast.
     */
    private void showVerifyResult(String key, List<NetSite> sites) {
        String message;
        if (sites.isEmpty()) {
            message = "棒棒哒~\uD83D\uDCAF";
        } else {
            message = String.format("关键字\"%s\", 有%s个无效书源", key, sites.size());
        }
        CustomDialog.createConfirmDialog(activity, "校验完成", message, getString(R.string.cancel), null,
                "重新校验无效书源", (dialogPlus, v) -> reverifySites(sites, dialogPlus, v)).show();
    }

    /**
     * Returns false for a null or empty list and for a JsonParseException. Other exceptions, such
     * as network failures, propagate to importUrl's onError, which shows the network error toast.
     */
    private Boolean fetchSitesFromUrl(String url) throws Exception {
        try {
            ContentSource source = NetBookCache.getInstance().fetchDefaultPage(url);
            List<NetSite> sites = AppManager.getInstance().getGson().fromJson(source.getContent(),
                    new TypeToken<List<NetSite>>() {
                    }.getType());
            if (sites != null && !sites.isEmpty()) {
                importSites(sites);
                return true;
            }
            return false;
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * Each site's verify call is subscribed on NetBookCache's executor, so flatMap runs several at
     * once and results arrive in completion order, not list order.
     */
    private static ObservableSource<Model<NetSite>> createVerifyObservable(String key, NetSite site) throws Exception {
        return Observable.create((ObservableOnSubscribe<Model<NetSite>>) e -> verifySite(site, key, e))
                .subscribeOn(Schedulers.from(NetBookCache.getInstance().getExecutor()));
    }

    private void removeSiteRecord(NetSite site, DatabaseWrapper database) {
        deleteSiteRecord(site, database);
    }

    /**
     * The export target is a fixed path, sources.aks in an "aikan" folder on external storage. The
     * dialog shows that path, and its checkbox restricts the export to enabled sites.
     */
    private void showExportDialog() {
        File dir = new File(Environment.getExternalStorageDirectory(), "/aikan");
        dir.mkdirs();
        File export = new File(dir, "sources.aks");
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setContentLayout(R.layout.dialog_netsite_export).setFullWidth().build();
        DialogPlus dialogPlus = dialog.getDialogPlus();
        CheckBox check = (CheckBox) dialogPlus.findViewById(R.id.check);
        ((TextView) dialogPlus.findViewById(R.id.message)).setText(export.getAbsolutePath());
        TextView negative = (TextView) dialogPlus.findViewById(R.id.negative);
        TextView positive = (TextView) dialogPlus.findViewById(R.id.positive);
        positive.setBackgroundResource(R.drawable.bg_border_br5_transparent);

        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(v -> dialogPlus.dismiss());

        positive.setText(R.string.ok);
        positive.setOnClickListener(v -> exportSites(dialogPlus, check, export, v));

        dialogPlus.show();
    }

    /**
     * The URL field is filled with the last URL that imported successfully, or a built-in default
     * when none is stored. The resize input mode with fitsSystemWindows keeps the dialog above the
     * keyboard.
     */
    private void showSetSitesUrlDialog() {
        CustomDialog dialog = new CustomDialog.Builder(getContext())
                .setContentLayout(R.layout.dialog_net_book_sites_set)
                .setOnDismissListener(dialogPlus -> hideKeyboardForUrlInput(dialogPlus))
                .setOnShowListener(dialogPlus -> focusUrlInput(dialogPlus))
                .setFullWidth().build();

        DialogPlus dialogPlus = dialog.getDialogPlus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogPlus.getHolderView().setFitsSystemWindows(true);
        TextView tv = (TextView) dialogPlus.findViewById(R.id.url);
        String url = Preferences.get("net_book_sites_url");
        tv.setText(TextUtils.isEmpty(url) ? "https://booksources.example/raw/master/normal.aks" : url);

        TextView negative = (TextView) dialogPlus.findViewById(R.id.negative);
        TextView positive = (TextView) dialogPlus.findViewById(R.id.positive);

        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(view -> dismissDialogOnClick(dialogPlus, view));

        positive.setText(R.string.ok);
        positive.setBackgroundResource(R.drawable.bg_border_br5_transparent);
        positive.setOnClickListener(view -> importUrl(tv, dialogPlus, view));

        dialog.show();
    }

    /**
     * Sorts ascending by order, so newly imported rows, saved with Integer.MAX_VALUE, come last.
     */
    private static void loadSites(ObservableEmitter<Model<List<NetSite>>> e) throws Exception {
        List<NetSite> sites = SQLite.select()
                .from(NetSite.class).orderBy(NetSiteAdapter.order, true).queryList();
        Model<List<NetSite>> response = new Model<>();
        response.setData(sites);
        e.onNext(response);
        e.onComplete();
    }

    /**
     * Never emits an error. Failures become codes instead: 1 for NetSearchException, 2 for
     * NetBookException, and 3 for any other exception, whose message carries the name, host and
     * stack trace. Success leaves code 0 and no message. collectVerifyResult treats any non-empty
     * message as invalid.
     */
    private static void verifySite(NetSite site, String key, ObservableEmitter<Model<NetSite>> e) throws Exception {
        Model<NetSite> response = new Model<>();
        response.setData(site);
        try {
            site.verify(key);
        } catch (NetSearchException ne) {
            response.setCode(1);
            response.setMessage(ne.getMessage());
        } catch (NetBookException ne) {
            response.setCode(2);
            response.setMessage(ne.getMessage());
        } catch (Exception ne) {
            response.setCode(3);
            response.setMessage(String.format("名称: %s\nHost: %s\n", site.getName(),
                    site.getHost()) + Logger.getStackTrace(ne));
        }
        e.onNext(response);
        e.onComplete();
    }

    private static void dismissDialog(DialogPlus dialogPlus, View v) {
        dialogPlus.dismiss();
    }

    private static void onDeleteError(LoadingDialog dialog, Transaction transaction, Throwable error) {
        Logger.error(error);
        ToastUtils.showToast("删除失败");
        dialog.dismiss();
    }

    private static void dismissDialogOnClick(DialogPlus dialogPlus, View view) {
        dialogPlus.dismiss();
    }

    /**
     * While verifying, the normal controls become INVISIBLE, not GONE, so the toolbar layout keeps
     * its width when the close button takes their place.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            normalLayout.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs an imported path with its outcome, for the onNext handler in importFiles.
     */
    private static class ImportResult {
        String path;
        boolean imported;

        public ImportResult(String path, boolean imported) {
            this.path = path;
            this.imported = imported;
        }
    }

    public boolean isVerifying() {
        return verifyDisposable != null && !verifyDisposable.isDisposed();
    }

    /**
     * filterSites is deferred until switchMap subscribes, which happens on the main thread after
     * observeOn.
     */
    private ObservableSource<List<NetSite>> fetchFilteredSites(String key) throws Exception {
        return Observable.create((ObservableOnSubscribe<List<NetSite>>) e -> filterSites(key, e));
    }

    /**
     * The name and host match is a case-sensitive substring test. An empty key returns allSites
     * itself, even while it is empty: setSites copies it into displayedSites when the result lands,
     * so a run queued before a load cannot blank the list that load filled. It runs on the main
     * thread, between loads. With no sites any other key yields an empty list.
     */
    private void filterSites(String key, ObservableEmitter<List<NetSite>> e) throws Exception {
        List<NetSite> sites = allSites;
        if (sites != null && !sites.isEmpty()) {
            if (!TextUtils.isEmpty(key)) {
                List<NetSite> filterSites = new ArrayList<>();
                for (NetSite site : sites) {
                    if (site.getName().contains(key) || site.getHost().contains(key)) {
                        filterSites.add(site);
                    }
                }
                e.onNext(filterSites);
            } else {
                e.onNext(allSites);
            }
        } else {
            e.onNext(TextUtils.isEmpty(key) ? allSites : Collections.<NetSite>emptyList());
        }
        e.onComplete();
    }

    /**
     * Copies into the adapter's list instead of replacing it. The empty-key case hands in allSites
     * itself, and the copy keeps the two lists separate.
     */
    private void setSites(List<NetSite> sites) throws Exception {
        displayedSites.clear();
        displayedSites.addAll(sites);
        updateView();
    }

    /**
     * Puts the cursor after the prefilled keyword and opens the keyboard when the dialog shows.
     */
    private void showKeyInput(DialogPlus dialogPlus) {
        EditText etKey = (EditText) dialogPlus.findViewById(R.id.key);
        etKey.requestFocus();
        etKey.setSelection(etKey.length());
        AndroidUtils.showSoftInput(activity, etKey);
    }

    private void reverifySites(List<NetSite> sites, DialogPlus dialogPlus, View v) {
        dialogPlus.dismiss();
        showVerificationDialog(sites, false, true);
    }

    /**
     * Closes the confirm dialog before the loading dialog appears. The checkbox is read inside the
     * transaction in deleteCheckedSites.
     */
    private void confirmDeleteSites(DialogPlus dialogPlus, CheckBox check, View v) {
        dialogPlus.dismiss();
        LoadingDialog dialog = LoadingDialog.create(getContext()).show();
        FlowManager.getDatabase(DbMigrations.class)
                .beginTransactionAsync(database -> deleteCheckedSites(check, database))
                .error((transaction, error) -> onDeleteError(dialog, transaction, error))
                .success(transaction -> onDeleteDone(dialog, transaction))
                .execute();
    }

    /**
     * Exports displayedSites, so an active search filter limits the output. With the box checked,
     * only enabled sites are written. The file is opened with append false and overwritten. Write
     * errors show a warning toast, and the writer is closed in finally either way.
     */
    private void exportSites(DialogPlus dialogPlus, CheckBox check, File export, View v) {
        dialogPlus.dismiss();
        List<NetSite> exportSites;
        if (check.isChecked()) {
            exportSites = new ArrayList<>();
            for (NetSite site : displayedSites) {
                if (site.isEnabled()) {
                    exportSites.add(site);
                }
            }
        } else {
            exportSites = displayedSites;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(export, false);
            AppManager.getInstance().getGson().toJson(exportSites, writer);
            ToastUtils.showToast("导出成功");
        } catch (IOException e) {
            ToastUtils.showWarningToast("导出失败: " + e.getMessage());
        } finally {
            org.greenrobot.essentials.io.IoUtils.safeClose(writer);
        }
    }

    /**
     * singleSite shows sites.get(0)'s last verify message. checked hides the enabled-only box and
     * is used by the re-verify path. The keyword field starts with the last keyword used, or a
     * built-in default.
     */
    private void showVerificationDialog(List<NetSite> sites, boolean singleSite, boolean checked) {
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setContentLayout(R.layout.dialog_site_verification).setFullWidth()
                .setOnDismissListener(dialogPlus -> hideKeyboard(dialogPlus))
                .setOnShowListener(dialogPlus -> showKeyInput(dialogPlus))
                .build();
        DialogPlus dialogPlus = dialog.getDialogPlus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogPlus.getHolderView().setFitsSystemWindows(true);

        View layout = dialogPlus.findViewById(R.id.content_layout);
        TextView content = (TextView) dialogPlus.findViewById(R.id.content);
        EditText etKey = (EditText) dialogPlus.findViewById(R.id.key);
        CheckBox check = (CheckBox) dialogPlus.findViewById(R.id.check);
        etKey.setText(Preferences.getOrDefault("net_book_site_verify_key", "都市"));
        check.setVisibility(singleSite || checked ? View.GONE : View.VISIBLE);

        // Short-circuiting on !singleSite means sites.get(0) is reached only in single-site mode,
        // so an empty list passed for re-verification does not throw here.
        if (!singleSite || TextUtils.isEmpty(sites.get(0).getVerifyMessage())) {
            layout.setVisibility(View.GONE);
        } else {
            NetSite site = sites.get(0);
            SpannableString spannable = new SpannableString(site.getVerifyMessage());
            layout.setVisibility(View.VISIBLE);
            String name = site.getName();
            // A site that failed at step 1, the search step, uses its search user agent; other
            // steps use the normal one, with NetBookCache supplying a default.
            String userAgent = NetBookCache.userAgentOrDefault(site.getVerifiedStep() == 1 ? site.getSearchUserAgent() : site.getUserAgent());
            SpanUtils.linkify(spannable, 1, link -> createLinkAction(name, userAgent, link));
            content.setMovementMethod(SpanHelper.getMovementMethod());
            content.setText(spannable);
            content.setOnLongClickListener(v -> copyText(content, v));
        }

        TextView negative = (TextView) dialogPlus.findViewById(R.id.negative);
        TextView positive = (TextView) dialogPlus.findViewById(R.id.positive);
        positive.setBackgroundResource(R.drawable.bg_border_br5_transparent);

        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(view -> dismissDialog(dialogPlus, view));

        positive.setText(R.string.ok);
        positive.setOnClickListener(view -> onVerifyConfirm(etKey, dialogPlus, singleSite, sites, check, view));

        dialogPlus.show();
    }

    /**
     * Refuses to start while another run is live. The keyword is saved as the next default before
     * the run begins. invalidSites is captured by the callbacks: collectVerifyResult fills it, and
     * the completion or error handler shows it.
     */
    private void verifyWithKeyword(List<NetSite> sites, String key) {
        if (isVerifying()) {
            ToastUtils.showToast("正在校验书源, 请稍后");
            return;
        }
        List<NetSite> invalidSites = new ArrayList<>();
        Preferences.put("net_book_site_verify_key", key);
        verifyDisposable = Observable.fromIterable(Collections.unmodifiableCollection(sites))
                .flatMap((Function<NetSite, ObservableSource<Model<NetSite>>>) s -> createVerifyObservable(key, s))
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
                .doOnDispose(this::hideLoading)
                .doOnSubscribe(disposable -> onVerifyStart(disposable))
                .subscribe(response -> collectVerifyResult(invalidSites, response),
                        throwable -> onVerifyError(key, invalidSites, throwable),
                        () -> onVerifyComplete(key, invalidSites));
    }

    /**
     * Records the code as the verified step, for example a search failure gives step 1 with its
     * message. A site is counted invalid exactly when a message is present.
     */
    private void collectVerifyResult(List<NetSite> invalidSites, Model<NetSite> response) throws Exception {
        NetSite site = response.getData();
        site.setVerified(true);
        site.setVerifiedStep(response.getCode());
        site.setVerifyMessage(response.getMessage());
        adapter.notifySiteChanged(site);
        if (!TextUtils.isEmpty(site.getVerifyMessage())) {
            invalidSites.add(site);
        }
    }

    private void deleteSiteRecord(NetSite site, DatabaseWrapper database) {
        site.delete(database);
    }

    /**
     * Sites failing isValid are skipped and not counted. An existing site is updated by host match
     * and keeps its enabled, checked and order values. A new site is saved enabled, unchecked and
     * with order Integer.MAX_VALUE so it sorts last, then added to pendingSites. importedCount
     * counts both paths.
     */
    private void saveSites(List<NetSite> sites, DatabaseWrapper database) {
        for (NetSite site : sites) {
            if (!site.isValid()) continue;
            if (site.exists()) {
                SQLite.update(NetSite.class)
                        .set(NetSiteAdapter.author.eq(site.getAuthor()),
                                NetSiteAdapter.tips.eq(site.getTips()),
                                NetSiteAdapter.version.eq(site.getVersion()),
                                NetSiteAdapter.type.eq(site.getType()),
                                NetSiteAdapter.name.eq(site.getName()),
                                NetSiteAdapter.encoding.eq(site.getEncoding()),
                                NetSiteAdapter.indexUrl.eq(site.getIndexUrl()),
                                NetSiteAdapter.userAgent.eq(site.getUserAgent()),
                                NetSiteAdapter.searchUrl.eq(site.getSearchUrl()),
                                NetSiteAdapter.searchEncoding.eq(site.getSearchEncoding()),
                                NetSiteAdapter.searchPostParams.eq(site.getSearchPostParams()),
                                NetSiteAdapter.searchUserAgent.eq(site.getSearchUserAgent()),
                                NetSiteAdapter.javascriptSearch.eq(site.isJavascriptSearch()),
                                NetSiteAdapter.searchDelay.eq(site.getSearchDelay()),
                                NetSiteAdapter.searchMore.eq(site.getSearchMore()),
                                NetSiteAdapter.searchMoreHref.eq(site.getSearchMoreHref()),
                                NetSiteAdapter.books.eq(site.getBooks()),
                                NetSiteAdapter.bookUrl.eq(site.getBookUrl()),
                                NetSiteAdapter.bookIcon.eq(site.getBookIcon()),
                                NetSiteAdapter.bookName.eq(site.getBookName()),
                                NetSiteAdapter.bookDesc.eq(site.getBookDesc()),
                                NetSiteAdapter.bookAuthor.eq(site.getBookAuthor()),
                                NetSiteAdapter.bookCategory.eq(site.getBookCategory()),
                                NetSiteAdapter.bookUpdateTime.eq(site.getBookUpdateTime()),
                                NetSiteAdapter.bookLastChapterName.eq(site.getBookLastChapterName()),
                                NetSiteAdapter.searchToDetail.eq(site.isSearchToDetail()),
                                NetSiteAdapter.detailChaptersUrl.eq(site.getDetailChaptersUrl()),
                                NetSiteAdapter.detailBookIcon.eq(site.getDetailBookIcon()),
                                NetSiteAdapter.detailBookName.eq(site.getDetailBookName()),
                                NetSiteAdapter.detailBookDesc.eq(site.getDetailBookDesc()),
                                NetSiteAdapter.detailBookAuthor.eq(site.getDetailBookAuthor()),
                                NetSiteAdapter.detailBookCategory.eq(site.getDetailBookCategory()),
                                NetSiteAdapter.detailBookUpdateTime.eq(site.getDetailBookUpdateTime()),
                                NetSiteAdapter.detailBookLastChapterName.eq(site.getDetailBookLastChapterName()),
                                NetSiteAdapter.javascriptTOC.eq(site.isJavascriptTOC()),
                                NetSiteAdapter.TOCDelay.eq(site.getTOCDelay()),
                                NetSiteAdapter.chapters.eq(site.getChapters()),
                                NetSiteAdapter.chapterName.eq(site.getChapterName()),
                                NetSiteAdapter.chapterUrl.eq(site.getChapterUrl()),
                                NetSiteAdapter.chaptersReverse.eq(site.isChaptersReverse()),
                                NetSiteAdapter.resortChapters.eq(site.isResortChapters()),
                                NetSiteAdapter.deleteDuplicatedChapters.eq(site.isDeleteDuplicatedChapters()),
                                NetSiteAdapter.javascriptContent.eq(site.isJavascriptContent()),
                                NetSiteAdapter.contentDelay.eq(site.getContentDelay()),
                                NetSiteAdapter.content.eq(site.getContent()),
                                NetSiteAdapter.contentRemove.eq(site.getContentRemove()),
                                NetSiteAdapter.contentReplace.eq(site.getContentReplace()),
                                NetSiteAdapter.siteV2.eq(site.getSiteV2()))
                        .where(new SQLOperator[]{NetSiteAdapter.host.eq(site.getHost())})
                        .execute();
            } else {
                site.setEnabled(true);
                site.setChecked(false);
                site.setOrder(Integer.MAX_VALUE);
                site.save(database);
                pendingSites.add(site);
            }
            importedCount++;
        }
    }

    private void importUrl(TextView tv, DialogPlus dialogPlus, View v) {
        String url = tv.getText().toString();
        // OkHttp's HttpUrl.parse returns null for text it cannot read as an http or https URL, and
        // the dialog stays open so the user can fix the input.
        if (okhttp3.HttpUrl.parse(url) == null) {
            ToastUtils.showWarningToast("请输入正确的网址");
            return;
        }
        LoadingDialog dialog = LoadingDialog.create(getContext());
        pendingSites.clear();
        importedCount = 0;
        Single.just(url).map((Function<String, Boolean>) s -> fetchSitesFromUrl(s))
                .compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()))
                .subscribe(new SingleObserver<Boolean>() {

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        ToastUtils.showNetworkErrorToast();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        dialog.show();
                    }

                    // On true, the URL dialog closes, the URL is stored as the next default, the
                    // count is shown and the list reloads. On false, meaning an empty or
                    // unparsable list, the URL dialog stays open.
                    @Override
                    public void onSuccess(Boolean imported) {
                        dialog.dismiss();
                        if (imported) {
                            dialogPlus.dismiss();
                            Preferences.put("net_book_sites_url", url);
                            ToastUtils.showFormattedToast("成功导入%s个书源", importedCount);
                            load(LoadType.Refresh);
                        } else {
                            ToastUtils.showWarningToast("导入失败");
                        }
                    }
                });
    }

    /**
     * 校验书源 Dialog 隐藏时收起键盘
     *
     * @param dialog Dialog
     */
    private void hideKeyboard(DialogPlus dialog) {
        AndroidUtils.hideSoftInput(activity, activity.getWindow().getDecorView()
                .getWindowToken());
    }

    /**
     * 书源网址输入 Dialog 隐藏时收起键盘
     *
     * @param dialog Dialog
     */
    private void hideKeyboardForUrlInput(DialogPlus dialog) {
        AndroidUtils.hideSoftInput(activity, activity.getWindow().getDecorView()
                .getWindowToken());
    }

    /**
     * Puts the cursor at the end of the URL and opens the keyboard once the dialog is shown.
     */
    private void focusUrlInput(DialogPlus dialog) {
        EditText etUrl = (EditText) dialog.findViewById(R.id.url);
        etUrl.requestFocus();
        etUrl.setSelection(etUrl.length());
        AndroidUtils.showSoftInput(activity, etUrl);
    }

    /**
     * An empty keyword keeps the dialog open and shows a toast. A single site is reset and
     * verified even if it is disabled. For several sites, the checkbox skips disabled ones. Each
     * chosen site's verify state is cleared first, so rows show as unverified until their result
     * arrives. An empty selection starts no run.
     */
    private void onVerifyConfirm(EditText etKey, DialogPlus dialogPlus, boolean singleSite, List<NetSite> sites, CheckBox check, View v) {
        String key = etKey.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            dialogPlus.dismiss();
            if (singleSite) {
                NetSite site = sites.get(0);
                site.setVerified(false);
                site.setVerifiedStep(0);
                site.setVerifyMessage(null);
                adapter.notifySiteChanged(site);
                verifyWithKeyword(sites, key);
            } else {
                boolean checked = check.isChecked();
                List<NetSite> toVerifySites = new ArrayList<>();
                for (NetSite site : sites) {
                    if (checked && !site.isEnabled()) continue;
                    site.setVerified(false);
                    site.setVerifiedStep(0);
                    site.setVerifyMessage(null);
                    toVerifySites.add(site);
                }
                if (!toVerifySites.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    verifyWithKeyword(toVerifySites, key);
                } else {
                    ToastUtils.showToast("没有可验证的书源");
                }
            }
        } else {
            ToastUtils.showToast("请输入关键字");
        }
    }
}
