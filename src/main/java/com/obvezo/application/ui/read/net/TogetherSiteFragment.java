/*
 * Shows and edits the user's saved groups of book sites, each a SimpleTogetherSite with a name and
 * a list of site ids. Loading reads the groups from the "together_sites" preference, seeding one
 * group from the enabled sites on first use, and drops ids that no stored site matches. A
 * drag-and-drop RecyclerView shows the same sites list the fragment edits, and every add, rename,
 * edit or delete rewrites the preference on an io thread. Adding a group, or editing its sites,
 * goes through TogetherNetBookSitesFragment for a result; that result may arrive before loading
 * ends, so it is held as pending until then.
 */
package com.obvezo.application.ui.read.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.EditTextHelper;
import com.obvezo.app.LoadType;
import com.obvezo.app.PageLoadFragment;
import com.obvezo.app.Preferences;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.read.bean.NetSiteAdapter;
import com.obvezo.dialog.CustomDialog;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.decoration.DividerDecoration;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TogetherSiteFragment extends PageLoadFragment<List<SimpleTogetherSite>> implements View.OnClickListener {
    @BindView(R.id.list)
    FastScrollRecyclerView mList;

    /**
     * Drag-and-drop wrapper around the TogetherSiteAdapter; this, not the inner adapter, is what
     * mList holds.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragManager;
    /**
     * Shared with the adapter by reference, so it is only changed in place and never reassigned.
     */
    private List<SimpleTogetherSite> sites = new ArrayList<>();
    /**
     * Set by the first onDataLoaded, even a failed one; until then results from the picker wait in
     * addedSite or editedSite.
     */
    private boolean loaded;
    private SimpleTogetherSite addedSite;
    private SimpleTogetherSite editedSite;

    /**
     * Moves one pending group into sites and reports whether the list changed. A new group takes
     * priority. An edited one replaces the entry indexOf finds, at the same position, so [A, B, C]
     * with B edited becomes [A, B', C]. If the edited group is not found it stays pending and
     * false is returned.
     */
    private boolean applyPendingSite() {
        if (!loaded) return false;
        if (addedSite != null) {
            sites.add(addedSite);
            addedSite = null;
            return true;
        } else if (editedSite != null) {
            int i = sites.indexOf(editedSite);
            if (i != -1) {
                sites.remove(i);
                sites.add(i, editedSite);
                editedSite = null;
                return true;
            }
        }
        return false;
    }

    /**
     * Request code 100 returns a newly created group and 101 an edited one, both under the extra
     * "data". If loading has not finished, the group is kept and applied in onDataLoaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                addedSite = (SimpleTogetherSite) data.getSerializableExtra("data");
            } else if (requestCode == 101) {
                editedSite = (SimpleTogetherSite) data.getSerializableExtra("data");
            }
            if (applyPendingSite()) {
                updateView();
                saveSites();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("CutPasteId")
    private void showAddDialog() {
        com.orhanobut.dialogplus.DialogPlus dialogPlus = new CustomDialog.Builder(activity)
                .setContentLayout(R.layout.dialog_add_site_together)
                .setFullWidth()
                .setOnDismissListener(this::hideKeyboard)
                .setOnShowListener(this::focusNameInput)
                .build()
                .getDialogPlus();
        // Lets the window resize around the keyboard, with the holder fitting system windows, so
        // the name field and buttons stay visible.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogPlus.getHolderView().setFitsSystemWindows(true);

        ((TextView) dialogPlus.findViewById(R.id.title)).setText("新建聚合");
        EditText name = (EditText) dialogPlus.findViewById(R.id.name);

        TextView negative = (TextView) dialogPlus.findViewById(R.id.negative);
        TextView positive = (TextView) dialogPlus.findViewById(R.id.positive);
        positive.setBackgroundResource(R.drawable.bg_border_br5_transparent);

        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(view -> dismissDialogOnClose(dialogPlus, view));
        positive.setText(R.string.ok);
        positive.setOnClickListener(view -> addSite(name, dialogPlus, view));
        dialogPlus.show();
    }

    @SuppressLint("CheckResult")
    private void saveSites() {
        // Snapshot taken on the calling thread, so edits to sites made during the background write
        // do not reach it.
        List<SimpleTogetherSite> copy = new ArrayList<>(sites);
        // Runs the write on the io scheduler; with no observeOn, onSaved and showSaveError also
        // run there.
        Completable.fromAction(() -> cacheSites(copy))
                .subscribeOn(Schedulers.io())
                .subscribe(TogetherSiteFragment::onSaved, TogetherSiteFragment::showSaveError);
    }

    /**
     * Public entry to the same snapshot-and-write save, for callers outside this class.
     */
    public void persistSites() {
        saveSites();
    }

    private static void onSaved() throws Exception {

    }

    private static void showSaveError(Throwable e) throws Exception {
        ToastUtils.showWarningToast("存储失败, 这不科学啊!");
    }

    private void cacheSites(List<SimpleTogetherSite> copy) throws Exception {
        // The whole list is stored under one key, replacing any earlier value.
        Preferences.put("together_sites", Collections.unmodifiableList(copy));
    }

    @Override
    public void updateView() {
        super.updateView();
        // Fast scrolling is offered only for more than 50 groups; e.g. 50 leaves it off and 51
        // turns it on.
        mList.setFastScrollEnabled(sites.size() > 50);
        // Redraws every row through the wrapped adapter, since callers change sites without finer
        // notifications.
        mList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns the stored groups with their ids trimmed to those present in sites, matched against
     * each NetSite's host.
     */
    public static List<SimpleTogetherSite> filterTogetherSites(List<NetSite> sites) {
        List<SimpleTogetherSite> favorites;
        // First use: every enabled site, in ascending order, goes into one group. It is stored
        // only when such sites exist; with none, an empty list is returned and seeding is tried
        // again on the next call.
        if (!Preferences.contains("together_sites")) {
            favorites = new ArrayList<>();
            List<NetSite> cached = SQLite.select().from(NetSite.class)
                    .where(NetSiteAdapter.enabled.eq(true)).orderBy(NetSiteAdapter.order, true)
                    .queryList();
            if (!cached.isEmpty()) {
                List<String> ids = new ArrayList<>();
                for (NetSite site : cached) {
                    ids.add(site.getId());
                }
                favorites.add(new SimpleTogetherSite("Together", "聚合搜索", ids));
                Preferences.put("together_sites", favorites);
            }
        } else {
            favorites = Preferences.get("together_sites");
        }
        for (SimpleTogetherSite site : favorites) {
            // The iterator's remove lets ids be dropped while walking; e.g. ids [a, b] with site
            // hosts [a, c] leave [a]. A group is kept even when this empties it.
            for (Iterator<String> iterator = site.getIds().iterator(); iterator.hasNext(); ) {
                String id = iterator.next();
                boolean has = false;
                for (NetSite netSite : sites) {
                    if (netSite.getHost().equals(id)) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    iterator.remove();
                }
            }
        }
        return favorites;
    }

    /**
     * Checks the new name. An empty one shows a hint, an unchanged one just closes the dialog, and
     * one equal (case-sensitive) to any group's name is refused.
     */
    private void renameSite(EditText name, SimpleTogetherSite site, com.orhanobut.dialogplus.DialogPlus dialogPlus, View view) {
        String text = name.getText().toString();
        if ((TextUtils.isEmpty(text))) {
            ToastUtils.showToast("请输入名称");
        } else if (site.getName().equals(text)) {
            dialogPlus.dismiss();
        } else {
            boolean exist = false;
            for (SimpleTogetherSite togetherSite : sites) {
                if (togetherSite.getName().equals(text)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                ToastUtils.showToast("名称已存在");
            } else {
                dialogPlus.dismiss();
                // The group is renamed in place; it is the same object held in sites, so the
                // refresh and save both carry the new name.
                site.setName(text);
                updateView();
                saveSites();
            }
        }
    }

    /**
     * Same name checks as renameSite, but the group is only built here and handed to the site
     * picker; it joins sites when the picker returns it with code 100.
     */
    private void addSite(EditText name, com.orhanobut.dialogplus.DialogPlus dialogPlus, View view) {
        String text = name.getText().toString();
        if ((TextUtils.isEmpty(text))) {
            ToastUtils.showToast("请输入名称");
        } else {
            boolean exist = false;
            for (SimpleTogetherSite site : sites) {
                if (site.getName().equals(text)) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                ToastUtils.showToast("名称已存在");
            } else {
                dialogPlus.dismiss();
                // Both name arguments take the entered text, and the id list starts empty for the
                // picker to fill.
                SimpleTogetherSite site = new SimpleTogetherSite(text, text, new ArrayList<String>());
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", site);
                ActivityLauncher.startForResult(this, TogetherNetBookSitesFragment.class, bundle, 100);
            }
        }
    }

    @Override
    protected Observable<Model<List<SimpleTogetherSite>>> fetch(LoadType loadType) {
        // The load runs as an Observable that is disposed with the fragment's lifecycle.
        return Observable.create((ObservableOnSubscribe<Model<List<SimpleTogetherSite>>>) emitter -> loadSites(loadType, emitter))
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()));
    }

    /**
     * Reads every stored site, enabled or not, in ascending order, and emits the filtered groups
     * once, tagged with the load type. An exception from the query becomes onError through
     * Observable.create and ends in onLoadError.
     */
    private static void loadSites(LoadType loadType, ObservableEmitter<Model<List<SimpleTogetherSite>>> emitter) throws Exception {
        List<NetSite> data = SQLite.select().from(NetSite.class)
                .orderBy(NetSiteAdapter.order, true)
                .queryList();
        Model<List<SimpleTogetherSite>> model = new Model<>();
        model.setData(filterTogetherSites(data));
        model.setLoadType(loadType);
        emitter.onNext(model);
        emitter.onComplete();
    }

    @Override
    protected void onLoadError(Throwable error) {
        ToastUtils.showToast(error.getMessage());
        super.onLoadError(error);
    }

    @Override
    protected void onDataLoaded(Model<List<SimpleTogetherSite>> model) {
        // Set before the success check, so pending picker results apply even when loading failed.
        loaded = true;
        if (model.isSuccess()) {
            // Clear and addAll keep the list instance the adapter holds.
            sites.clear();
            sites.addAll(model.getData());
        } else {
            ToastUtils.showToast(model.getMessage());
        }
        // Pending results are applied only after a fresh load, and are saved when applied.
        if (model.getLoadType() == LoadType.New && applyPendingSite()) {
            saveSites();
        }
        super.onDataLoaded(model);
    }

    @Override
    protected boolean hasData() {
        // True while at least one group is held.
        return sites.size() > 0;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.together_site);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first load starts in onCreate, before any view exists.
        load(LoadType.New);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = getToolbar();
        EditTextHelper.setupToolbar(activity, toolbar, getTitle());
        EditTextHelper.setupNavigation(this);

        // The add button is placed at the end of the toolbar; onClick reacts only to the view id
        // add.
        ImageView add = (ImageView) getLayoutInflater().inflate(R.layout.layout_add_menu, toolbar, false);
        add.setOnClickListener(this);
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.END;
        toolbar.addView(add, layoutParams);

        //创建RecyclerView的Adapter
        TogetherSiteAdapter adapter = new TogetherSiteAdapter(this, sites);
        dragManager = new RecyclerViewDragDropManager();
        // The cast requires bg_shadow_drag to be a nine-patch drawable.
        dragManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.bg_shadow_drag));
        wrappedAdapter = dragManager.createWrappedAdapter(adapter);
        //创建item动画器实例
        RecyclerView.ItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator();
        //设置adapter
        mList.setItemAnimator(animator);
        mList.setAdapter(wrappedAdapter);
        mList.addItemDecoration(new DividerDecoration(AndroidUtils.getAttrColor(activity, R.attr.colorDivider)));
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Attached after the wrapped adapter and the layout manager are set on the list.
        dragManager.attachRecyclerView(mList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add:
                showAddDialog();
                break;
        }
    }

    /**
     * Cancel only closes the dialog; OK deletes the group.
     */
    public void confirmDelete(final SimpleTogetherSite site) {
        CustomDialog.createConfirmDialog(activity, getString(R.string.tips), "确定删除该聚合?", getString(R.string.cancel), TogetherSiteFragment::dismissDialog, getString(R.string.ok), (dialogPlus, view) -> deleteSite(site, dialogPlus, view))
                .show();
    }

    private void deleteSite(SimpleTogetherSite site, com.orhanobut.dialogplus.DialogPlus dialogPlus, View view) {
        dialogPlus.dismiss();
        // Removes the first group equal to site.
        sites.remove(site);
        updateView();
        saveSites();
    }

    /**
     * Same dialog as showAddDialog, filled in with the current name; confirming renames the group
     * in place instead of opening the picker.
     */
    public void showEditDialog(SimpleTogetherSite site) {
        com.orhanobut.dialogplus.DialogPlus dialogPlus = new CustomDialog.Builder(activity)
                .setContentLayout(R.layout.dialog_add_site_together)
                .setFullWidth()
                .setOnDismissListener(this::hideKeyboardOnDismiss)
                .setOnShowListener(this::focusNameInputEdit)
                .build()
                .getDialogPlus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogPlus.getHolderView().setFitsSystemWindows(true);

        ((TextView) dialogPlus.findViewById(R.id.title)).setText("编辑");
        EditText name = (EditText) dialogPlus.findViewById(R.id.name);
        name.setText(site.getName());

        TextView negative = (TextView) dialogPlus.findViewById(R.id.negative);
        TextView positive = (TextView) dialogPlus.findViewById(R.id.positive);
        positive.setBackgroundResource(R.drawable.bg_border_br5_transparent);

        negative.setVisibility(View.VISIBLE);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(view -> dismissDialogOnCancel(dialogPlus, view));
        positive.setText(R.string.ok);
        positive.setOnClickListener(view -> renameSite(name, site, dialogPlus, view));
        dialogPlus.show();
    }

    private void focusNameInputEdit(com.orhanobut.dialogplus.DialogPlus dialog) {
        EditText name = (EditText) dialog.findViewById(R.id.name);
        name.requestFocus();
        // Places the cursor after the filled-in name.
        name.setSelection(name.length());
        AndroidUtils.showSoftInput(activity, name);
    }

    private static void dismissDialogOnCancel(com.orhanobut.dialogplus.DialogPlus dialog, View v) {
        dialog.dismiss();
    }

    private void hideKeyboardOnDismiss(com.orhanobut.dialogplus.DialogPlus dialog) {
        AndroidUtils.hideSoftInput(activity, activity.getWindow().getDecorView().getWindowToken());
    }

    /**
     * Sends the group to the picker with code 101; the returned copy replaces it in
     * onActivityResult.
     */
    public void pickSitesForEdit(SimpleTogetherSite site) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", site);
        ActivityLauncher.startForResult(this, TogetherNetBookSitesFragment.class, bundle, 101);
    }


    private static void dismissDialogOnClose(com.orhanobut.dialogplus.DialogPlus dialog, View v) {
        dialog.dismiss();
    }

    private void focusNameInput(com.orhanobut.dialogplus.DialogPlus dialog) {
        EditText name = (EditText) dialog.findViewById(R.id.name);
        name.requestFocus();
        name.setSelection(name.length());
        AndroidUtils.showSoftInput(activity, name);
    }

    private static void dismissDialog(com.orhanobut.dialogplus.DialogPlus dialog, View v) {
        dialog.dismiss();
    }

    private void hideKeyboard(com.orhanobut.dialogplus.DialogPlus dialog) {
        AndroidUtils.hideSoftInput(activity, activity.getWindow().getDecorView().getWindowToken());
    }

    @Override
    public void onPause() {
        // Ends any drag in progress before the fragment pauses.
        dragManager.cancelDrag();
        super.onPause();
    }

    /**
     * Releases the drag manager and the wrapped adapter chain and nulls them, so a repeated call
     * does nothing and onViewCreated builds new ones.
     */
    @Override
    public void onDestroyView() {
        if (dragManager != null) {
            dragManager.release();
            dragManager = null;
        }
        if (wrappedAdapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_list, container, false);
    }

    @Override
    protected View onCreateRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_empty_no_retry, container, false);
    }
}
