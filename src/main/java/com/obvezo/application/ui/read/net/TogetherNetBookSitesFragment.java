/*
 * Shows every stored NetSite as a searchable checklist, so the user can pick which ones belong to
 * the SimpleTogetherSite passed under "data", and hands the choice back to the host activity.
 * onCreate reads the argument and starts a load. querySites reads all sites and ticks those whose
 * id is in the site's id list. onDataLoaded then puts those same objects into allSites (the full
 * set) and shownSites (what the adapter shows). Search text, debounced by 200 ms, is filtered by
 * filterSites and copied into shownSites by updateSites; the tick state lives on the shared
 * NetSite objects. A back press with the search closed rewrites the site's id list from allSites
 * and sets it as the activity result.
 */
package com.obvezo.application.ui.read.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;

import com.obvezo.app.EditTextHelper;
import com.obvezo.app.LoadType;
import com.obvezo.app.PageLoadFragment;
import com.obvezo.app.PresenterEvent;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.read.bean.NetSiteAdapter;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.rx.RxSearchView;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.decoration.DividerDecoration;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 联合搜索的站点
 */
public class TogetherNetBookSitesFragment extends PageLoadFragment<List<NetSite>> implements View.OnClickListener {
    @BindView(R.id.list)
    FastScrollRecyclerView mList;
    private SearchView searchView;
    private View checkLayout;
    private CheckBox checkBox;
    /**
     * Read in onCreate. Its id list sets the initial ticks and is overwritten with the ticked ids
     * on back.
     */
    private SimpleTogetherSite site;
    /**
     * onDataLoaded refills this same instance rather than replacing it, so filterSites and
     * dispatchLoadState always read the full loaded set.
     */
    private volatile List<NetSite> allSites = new ArrayList<>();
    /**
     * The adapter is built over this exact instance in onViewCreated, so the list is only ever
     * changed in place and never reassigned.
     */
    private List<NetSite> shownSites = new ArrayList<>();// 当前列表显示的站点

    /**
     * 搜索框展开时隐藏全选按钮
     */
    private void hideCheckLayout(View v) {
        checkLayout.setVisibility(View.GONE);
    }

    /**
     * 查询所有的站点
     */
    private void querySites(ObservableEmitter<Model<List<NetSite>>> emitter) throws Exception {
        // Sites are read in ascending order of NetSiteAdapter.order, and both lists keep that
        // order.
        List<NetSite> result = SQLite.select().from(NetSite.class).orderBy(NetSiteAdapter.order, true).queryList();
        // 按配置更新选中状态
        for (NetSite netSite : result) {
            // Ticks are rebuilt from the site's ids on every load. For example, ids ["a","c"] over
            // sites a, b, c ticks a and c only.
            netSite.setChecked(site.getIds().contains(netSite.getId()));
        }
        Model<List<NetSite>> listModel = new Model<>();
        listModel.setData(result);
        emitter.onNext(listModel);
        emitter.onComplete();
    }

    /**
     * 过滤搜索内容，查询出站点
     */
    private void filterSites(String query, ObservableEmitter<List<NetSite>> emitter) throws Exception {
        List<NetSite> all = allSites;
        List<NetSite> filterList;
        // An empty site list yields an empty result, or allSites itself for an empty query (this
        // runs on the main thread between loads; updateSites copies it, so a run queued before the
        // load cannot blank what the load filled). Otherwise the query is matched as a
        // case-sensitive substring of the name or the host, so both must be non-null.
        if (all != null && !all.isEmpty()) {
            // 搜索
            if (!TextUtils.isEmpty(query)) {
                filterList = new ArrayList<>();
                for (NetSite netSite : all) {
                    if (netSite.getName().contains(query) || netSite.getHost().contains(query)) {
                        filterList.add(netSite);
                    }
                }
                emitter.onNext(filterList);
            } else {// 搜索框为空，展示全部
                emitter.onNext(allSites);
            }
        } else {
            emitter.onNext(TextUtils.isEmpty(query) ? allSites : Collections.<NetSite>emptyList());
        }
        emitter.onComplete();
    }

    /**
     * 过滤后更新列表
     */
    private void updateSites(List<NetSite> sites) throws Exception {
        // Refilled in place because the adapter holds this list; updateView then redraws the rows
        // and the subtitle.
        shownSites.clear();
        shownSites.addAll(sites);
        updateView();
    }

    /**
     * Wrapping the filter in an Observable lets switchMap in onViewCreated drop an older search's
     * output once newer text arrives.
     */
    private ObservableSource<List<NetSite>> searchSites(String query) throws Exception {
        return Observable.create(emitter -> filterSites(query, emitter));
    }

    /**
     * 根据选中数量更新全选框和副标题
     */
    public void dispatchLoadState() {
        // Counts over allSites, not shownSites, so the box and subtitle describe the whole set
        // even while a search hides rows. With 3 of 10 ticked the subtitle is "3/10" and the box
        // is clear; with 10 of 10 it is ticked.
        int selectedCount = 0;
        for (NetSite netSite : allSites) {
            if (netSite.isChecked()) {
                selectedCount++;
            }
        }
        int totalSize = allSites.size();
        // With no sites the box is cleared and the subtitle removed instead of showing "0/0".
        if (totalSize == 0) {
            checkBox.setChecked(false);
            //toolbar副标题
            getToolbar().setSubtitle(null);
        } else {
            checkBox.setChecked(totalSize == selectedCount);
            //toolbar副标题
            getToolbar().setSubtitle(String.format("%s/%s", selectedCount, totalSize));
        }
    }

    @Override
    protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_empty_no_retry, container, false);
    }

    @Override
    protected void onDataLoaded(Model<List<NetSite>> data) {
        // Both lists get the same NetSite objects, so ticking a row shown through shownSites also
        // changes it in allSites.
        if (data.isSuccess()) {
            shownSites.clear();
            shownSites.addAll(data.getData());
            allSites.clear();
            allSites.addAll(data.getData());
        } else {
            // On failure the message is shown and both lists keep their previous contents.
            ToastUtils.showToast(data.getMessage());
        }
        super.onDataLoaded(data);
    }

    @Override
    protected void onLoadError(Throwable error) {
        ToastUtils.showToast(error.getMessage());
        super.onLoadError(error);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_list, container, false);
    }

    @Override
    protected Observable<Model<List<NetSite>>> fetch(LoadType loadType) {
        return Observable.create(this::querySites).compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()));
    }

    @Override
    protected String getTitle() {
        // site must already be set from the arguments, which onCreate does before any view work.
        return site.getName();
    }

    @Override
    public boolean onBackPressed() {
        // 搜索框展开时先收起
        if (!searchView.isIconified()) {
            searchView.setQuery(null, true);
            searchView.setIconified(true);
            return true;
        }
        // The site's own id list is emptied and refilled in allSites order, then the same object
        // is returned under "data".
        List<String> resultIds = site.getIds();
        resultIds.clear();
        for (NetSite netSite : allSites) {
            if (netSite.isChecked()) {
                resultIds.add(netSite.getId());
            }
        }
        Intent data = new Intent();
        data.putExtra("data", site);
        activity.setResult(Activity.RESULT_OK, data);
        return super.onBackPressed();
    }

    @Override
    protected boolean hasData() {
        // Looks at shownSites, so a search with no matches counts as having no data.
        return shownSites.size() > 0;
    }

    @Override
    public void updateView() {
        super.updateView();
        // Fast scroll is on only above 50 rows: 50 rows leaves it off, 51 turns it on.
        mList.setFastScrollEnabled(shownSites.size() > 50);
        mList.getAdapter().notifyDataSetChanged();
        dispatchLoadState();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_layout) {
            // Select-all inverts the box's current state and applies it to every site in allSites,
            // including rows hidden by the search.
            boolean check = !checkBox.isChecked();
            checkBox.setChecked(check);
            for (NetSite netSite : allSites) {
                netSite.setChecked(check);
            }
            TogetherNetBookSitesAdapter adapter = (TogetherNetBookSitesAdapter) mList.getAdapter();
            adapter.notifyDataSetChanged();
            adapter.notifyCheckedChanged();
            dispatchLoadState();
        }
    }

    private boolean showCheckLayout() {
        checkLayout.setVisibility(View.VISIBLE);
        // Returning false lets SearchView carry on with its default close handling after the tick
        // row is shown again.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument must be a SimpleTogetherSite under "data". It is read before load, because
        // querySites reads site.
        site = (SimpleTogetherSite) getArguments().getSerializable("data");
        load(LoadType.New);
    }

    @Override
    public void onDestroyView() {
        // These toolbar views belong to the current view and are rebuilt by onViewCreated for the
        // next one.
        searchView = null;
        checkLayout = null;
        checkBox = null;
        super.onDestroyView();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //toolbar主标题
        Toolbar toolbar = getToolbar();
        toolbar.setTitle(getTitle());
        EditTextHelper.setupNavigation(this);
        // 搜索、全选菜单
        View search = getLayoutInflater().inflate(R.layout.layout_together_book_sites_menu, toolbar, false);
        searchView = search.findViewById(R.id.searchView);
        checkLayout = search.findViewById(R.id.check_layout);
        checkBox = search.findViewById(R.id.check);
        // Search text, hint and icons take the toolbar title colours so they stay readable on the
        // toolbar.
        int color = AndroidUtils.getAttrColor(activity, R.attr.colorToolBarTitle);
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(color);
        searchAutoComplete.setHintTextColor(AndroidUtils.getAttrColor(activity, R.attr.colorToolBarTitleHint));
        ImageViewCompat.setImageTintList(searchView.findViewById(R.id.search_button), ColorStateList.valueOf(color));
        ImageViewCompat.setImageTintList(searchView.findViewById(R.id.search_close_btn), ColorStateList.valueOf(color));
        searchView.setOnSearchClickListener(TogetherNetBookSitesFragment.this::hideCheckLayout);
        searchView.setOnCloseListener(TogetherNetBookSitesFragment.this::showCheckLayout);
        //noinspection ResultOfMethodCallIgnored
        RxSearchView.queryChanges(searchView).debounce(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).switchMap(s -> searchSites(s.toString())).compose(bindUntilEvent(PresenterEvent.DESTROY))
                .compose(RxLifecycleUtils.bindToLifecycle(this.getLifecycleProvider())).subscribe(this::updateSites);
        checkLayout.setOnClickListener(this);
        // The menu is as wide as its content, spans the toolbar height and sits at its end.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        toolbar.addView(search, params);
        // content
        TogetherNetBookSitesAdapter adapter = new TogetherNetBookSitesAdapter(this, shownSites);
        mList.setAdapter(adapter);
        mList.addItemDecoration(new DividerDecoration(AndroidUtils.getAttrColor(activity, R.attr.colorDivider)));
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}
