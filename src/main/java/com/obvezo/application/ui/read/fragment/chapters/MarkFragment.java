/*
 * Bookmark page of the chapter panel. On view creation it sets an adapter over an empty list,
 * shows the loading view and queries the current book's bookmarks asynchronously. The result is
 * posted to the handler as message 0. Handling that message puts the bookmarks into the adapter
 * and switches between the list and the empty view. Deletions in MarkAdapter call updateEmptyState
 * to keep that view in step.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.obvezo.app.PausableHandler;
import com.obvezo.application.R;
import com.obvezo.application.iconics.CommunityMaterial;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.MarkPoint;
import com.obvezo.application.read.bean.MarkPointAdapter;
import com.obvezo.application.ui.read.ReadFragment;
import com.obvezo.application.ui.read.fragment.BaseReadFragment;
import com.obvezo.utils.AndroidUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.util.ArrayList;
import java.util.List;

public class MarkFragment extends BaseReadFragment {

    @BindView(R.id.list)
    ListView mList;
    private List<MarkPoint> points = new ArrayList<>();

    private void postMarks(QueryTransaction result, List marks) {
        // The query callback hands the list to the handler instead of touching views directly; the
        // transaction is not used.
        final PausableHandler handler = getHandler();
        handler.sendMessage(handler.obtainMessage(0, marks));
    }

    @Override
    public ReadFragment getReadFragment() {
        // This page sits in ChaptersFragment's pager, so the read fragment is its parent's parent.
        return (ReadFragment) getParentFragment().getParentFragment();
    }

    @Override
    protected View wrapWithLayout(View contentView) {
        return contentView;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_marks, container, false);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        if (msg.what == 0) {
            // Unchecked cast: the only message 0 sent here carries the query's list of bookmarks.
            List<MarkPoint> marks = (List<MarkPoint>) msg.obj;
            MarkAdapter adapter = (MarkAdapter) mList.getAdapter();
            adapter.replaceItems(marks);
            updateEmptyState();
        }
    }

    @Override
    protected void setupEmptyView(ViewGroup empty) {
        TextView emptyView = empty.findViewById(R.id.empty);
        TextView emptyDescView = empty.findViewById(R.id.empty_desc);

        // One hint color tints both the message and the 64 dp bookmark icon drawn above it.
        int contentHintColor = AndroidUtils.getAttrColor(activity, R.attr.colorContentHint);

        emptyView.setCompoundDrawablePadding(AndroidUtils.dpToPx(8.0F));
        emptyView.setTextColor(contentHintColor);
        emptyView.setText("本书暂时没有书签信息");
        emptyDescView.setVisibility(View.GONE);

        Drawable icon = new IconicsDrawable(activity).icon(CommunityMaterial.Icon.cmd_bookmark_outline).color(contentHintColor).sizeDp(64);
        emptyView.setCompoundDrawables(null, icon, null, null);
    }

    @Override
    protected String getTitle() {
        return "书签";
    }

    @Override
    protected void loadContent() {
        // Loads data on onViewCreated().
    }

    /**
     * Expects the adapter set in onViewCreated; called after loading and after each deletion.
     */
    void updateEmptyState() {
        MarkAdapter adapter = (MarkAdapter) mList.getAdapter();
        if (adapter.isEmpty()) {
            showEmpty();
        } else {
            showContentView();
        }
    }

    @Override
    protected void updateWidth() {
        // Ignore.
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        if (!enter) {
            // On exit, an alpha from 1 to 1 keeps the page fully visible for 250 ms instead of
            // removing it at once.
            animation = new AlphaAnimation(1, 1);
            animation.setDuration(250);
        } else {
            animation = super.onCreateAnimation(transit, true, nextAnim);
        }
        return animation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the adapter.
        MarkAdapter adapter = new MarkAdapter(this, readFragment, readView, menuLayout, activity, points);
        mList.setAdapter(adapter);
        showLoadingView();

        final Book book = readView.getBook();
        // Without a book no query runs and the loading view stays shown.
        if (book == null) {
            return;
        }

        // Selects bookmarks whose book id column equals this book's id; the callback runs once the
        // async query completes.
        SQLite.select().from(MarkPoint.class).where(MarkPointAdapter.bookIdColumn.eq(Long.valueOf(book.getId()))).async().queryListResultCallback((transaction, tResult) -> postMarks(transaction, tResult)).execute();
    }
}
