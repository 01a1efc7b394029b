/*
 * PageLoadFragment drives the loading. search stores the keyword and calls load(LoadType.New);
 * fetch builds a NetSearchSource from the database and asks it for one page; onDataLoaded copies
 * the results into books, which the adapter shows and a tap opens. The chosen group decides which
 * sites are asked. showSourceMenu rebuilds the group list that onItemClick indexes into, so the
 * menu must be built before its items are clicked. hasMore is false, so one search is one page.
 */
package com.obvezo.application.ui.read.net;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.EditTextHelper;
import com.obvezo.app.LoadType;
import com.obvezo.app.PageLoadFragment;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.ui.read.ReadActivity;
import com.obvezo.application.read.bean.NetSiteAdapter;
import com.obvezo.application.ui.popup.PopupItemClickListener;
import com.obvezo.application.ui.popup.PopupMenu;
import com.obvezo.application.ui.popup.PopupMenuItem;
import com.obvezo.http.Model;
import com.obvezo.rx.RxLifecycleUtils;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.BaseRecyclerAdapter;
import com.obvezo.view.decoration.DividerDecoration;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The net-book search screen the bookshelf opens: a keyword from SearchPopup is searched over the
 * enabled sites, or over the sites of the chosen search group, and a result opens in the reader.
 * Its menu also leads to the search groups and the rule manager.
 */
public class NetBookSearchFragment extends PageLoadFragment<List<NetBook>> implements PopupItemClickListener {
    /**
     * Negative so they never clash with group items, whose ids are their indexes 0..n-1 in groups.
     */
    private static final int MENU_ALL = -1, MENU_GROUPS = -2, MENU_SITES = -3;

    /**
     * Shared with BookAdapter, which reads this same list, so it is cleared and refilled rather
     * than replaced.
     */
    private final List<NetBook> books = new ArrayList<>();
    /**
     * Filled by showSourceMenu; a group item's id is its index in this list.
     */
    private final List<SimpleTogetherSite> groups = new ArrayList<>();
    private RecyclerView list;
    private TextView sourceView;
    private SearchPopup searchPopup;
    /**
     * Null means every enabled site. The field is kept across view recreation, so onViewCreated
     * shows the group's name again.
     */
    private SimpleTogetherSite group;
    /**
     * Null until the first accepted search; while it is null, opening the view shows the search
     * popup.
     */
    private String keyword;

    @Override
    protected String getTitle() {
        return getString(R.string.net_book_search);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = getToolbar();
        EditTextHelper.setupNavigation(this);
        // The source label and the search button are inflated into the toolbar and pinned to its
        // end.
        View menu = getLayoutInflater().inflate(R.layout.layout_net_book_search_menu, toolbar, false);
        sourceView = menu.findViewById(R.id.source);
        sourceView.setText(group == null ? getString(R.string.all_sites) : group.getName());
        sourceView.setOnClickListener(this::showSourceMenu);
        menu.findViewById(R.id.search).setOnClickListener(v -> showSearchPopup());
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.END;
        toolbar.addView(menu, lp);

        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.addItemDecoration(new DividerDecoration(AndroidUtils.getAttrColor(activity, R.attr.colorDivider)));
        list.setAdapter(new BookAdapter());
        if (keyword == null) {
            // Posted so the popup opens on a later main-thread pass, after view creation has
            // finished.
            list.post(this::showSearchPopup);
        }
    }

    public void showSearchPopup() {
        // Only one popup at a time: the old one is closed first, and the new one starts with the
        // last keyword.
        if (searchPopup != null) {
            searchPopup.dismissPopup();
        }
        searchPopup = new SearchPopup(activity, keyword, false, this::search);
        searchPopup.show();
    }

    SearchPopup getSearchPopup() {
        return searchPopup;
    }

    /**
     * Starts a search for keyword; an empty keyword, or no site to ask, is refused and keeps the
     * popup open.
     */
    public boolean search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        // The source is built from the database on each search, so sites enabled or grouped since
        // the last search are picked up.
        if (!createSource().hasSites()) {
            ToastUtils.showToast("没有可用的书源");
            return false;
        }
        this.keyword = keyword;
        // Old results are cleared and the list is redrawn before loading, so the previous search
        // never shows under the new keyword.
        books.clear();
        updateView();
        load(LoadType.New);
        return true;
    }

    /**
     * The enabled sites, or those of the chosen group, in the rule manager's order.
     */
    private NetSearchSource createSource() {
        if (group == null) {
            // Only enabled sites, in ascending order of the order column.
            List<NetSite> sites = SQLite.select().from(NetSite.class).where(NetSiteAdapter.enabled.eq(true))
                    .orderBy(NetSiteAdapter.order, true).queryList();
            return new NetSearchSource("all", getString(R.string.all_sites), sites);
        }
        List<NetSite> sites = new ArrayList<>();
        // enabled is not checked here: membership in the group's ids alone decides, and the order
        // column still sets the order.
        for (NetSite site : SQLite.select().from(NetSite.class).orderBy(NetSiteAdapter.order, true).queryList()) {
            if (group.getIds().contains(site.getId())) {
                sites.add(site);
            }
        }
        return new NetSearchSource(group.getId(), group.getName(), sites);
    }

    @Override
    protected Observable<Model<List<NetBook>>> fetch(LoadType loadType) {
        // Rebuilt from the database for each load, and tied to the fragment's lifecycle so the
        // request ends with it.
        return createSource().getSearchRequest(keyword, loadType)
                .compose(RxLifecycleUtils.bindToLifecycle(getLifecycleProvider()));
    }

    @Override
    protected void onDataLoaded(Model<List<NetBook>> model) {
        // A failed load, or one with null data, leaves books as it was; super is called either way
        // to update the page state.
        if (model.isSuccess() && model.getData() != null) {
            books.clear();
            books.addAll(model.getData());
        }
        super.onDataLoaded(model);
    }

    @Override
    protected boolean hasData() {
        // An empty result list counts as no data.
        return !books.isEmpty();
    }

    @Override
    public boolean hasMore() {
        // Each search is a single request, and no further pages are asked for.
        return false;
    }

    @Override
    public void updateView() {
        super.updateView();
        // list is null after onDestroyView, so a load that finishes then only updates the base
        // state.
        if (list != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Opens a result in the reader, which reads the book from its net_book argument.
     */
    public void openBook(NetBook book) {
        Bundle bundle = new Bundle();
        // The result goes whole as a Parcelable under net_book; nothing is saved to the shelf
        // here.
        bundle.putParcelable("net_book", book);
        ActivityLauncher.start(this, ReadActivity.class, bundle);
    }

    private void showSourceMenu(View anchor) {
        // Groups are re-read each time the menu opens, so the item ids always match the current
        // indexes in groups.
        groups.clear();
        groups.addAll(TogetherSiteFragment.filterTogetherSites(
                SQLite.select().from(NetSite.class).orderBy(NetSiteAdapter.order, true).queryList()));
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(new PopupMenuItem(MENU_ALL, getString(R.string.all_sites), null));
        // Group i becomes item id i; with two groups the ids run -1, 0, 1, -2, -3.
        for (int i = 0; i < groups.size(); i++) {
            items.add(new PopupMenuItem(i, groups.get(i).getName(), null));
        }
        items.add(new PopupMenuItem(MENU_GROUPS, getString(R.string.together_site), null));
        items.add(new PopupMenuItem(MENU_SITES, getString(R.string.net_book_sites_settings), null));
        PopupMenu.show(activity, anchor, this, items, Gravity.END);
    }

    @Override
    public void onItemClick(int itemId) {
        if (itemId == MENU_GROUPS) {
            ActivityLauncher.start(this, TogetherSiteFragment.class);
        } else if (itemId == MENU_SITES) {
            ActivityLauncher.start(this, NetBookSiteFragment.class);
        } else {
            // Any other id is a group index into the list filled when this menu opened.
            selectGroup(itemId == MENU_ALL ? null : groups.get(itemId));
        }
    }

    /**
     * Later searches ask the sites of this group, or every enabled site for null.
     */
    public void selectGroup(SimpleTogetherSite group) {
        // Only the choice and its label change; no search starts until the next keyword is
        // submitted.
        this.group = group;
        if (sourceView != null) {
            sourceView.setText(group == null ? getString(R.string.all_sites) : group.getName());
        }
    }

    @Override
    public void onDestroyView() {
        // The popup and the view fields are dropped with the view, while group and keyword are
        // kept for when the view comes back.
        if (searchPopup != null) {
            searchPopup.dismissPopup();
            searchPopup = null;
        }
        list = null;
        sourceView = null;
        super.onDestroyView();
    }

    /**
     * Built on the fragment's books list itself, so changes there appear after
     * notifyDataSetChanged.
     */
    private class BookAdapter extends BaseRecyclerAdapter<NetBook, RecyclerView.ViewHolder> {
        BookAdapter() {
            super(NetBookSearchFragment.this.activity, books);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(inflateItem(R.layout.item_net_book, parent)) {
            };
            // The position is read at click time, so a row reused for another book opens the book
            // it shows now.
            holder.itemView.setOnClickListener(v -> openBook(getItem(holder.getAdapterPosition())));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A result without a net source shows no site name.
            NetBook book = getItem(position);
            ((TextView) holder.itemView.findViewById(R.id.name)).setText(book.getName());
            ((TextView) holder.itemView.findViewById(R.id.author)).setText(book.getAuthor());
            ((TextView) holder.itemView.findViewById(R.id.site)).setText(book.getNetSource() == null ? null
                    : book.getNetSource().getNetSite().getName());
        }
    }
}
