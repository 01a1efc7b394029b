/*
 * Lists a book's chapters as title rows for the chapter menu, optionally in reverse order. It
 * highlights the current chapter and greys out net chapters that are not cached. Each row's
 * DataHolder is stored as the view's tag, so recycled views reuse it. Tapping a row asks the read
 * fragment to hide its bars, then closes the menu and makes the read view jump to that chapter.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvezo.application.R;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetChapter;
import com.obvezo.application.read.bean.NetSource;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.application.ui.read.ReadFragment;
import com.obvezo.application.ui.read.ReadMenuLayout;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.obvezo.view.SimpleListAdapter;

import java.util.List;

public class ChaptersAdapter extends SimpleListAdapter {

    private ReadFragment readFragment;
    private ReadMenuLayout menuLayout;
    private ReadView readView;
    /**
     * Index of the current chapter in the underlying list order; getCurrentPosition maps it to a
     * row position.
     */
    private int currentIndex;
    private boolean reversed;

    public int getCurrentPosition() {
        // When reversed, row and list indexes mirror each other: with 10 chapters, list index 2
        // shows at row 7.
        return reversed ? getCount() - currentIndex - 1 : currentIndex;
    }

    public Chapter getChapter(int pos) {
        // Calls super.getItem rather than getItem, because the override below routes back here and
        // would loop forever.
        return (Chapter) super.getItem(reversed ? getCount() - pos - 1 : pos);
    }

    @Override
    public Object getItem(int i) {
        return getChapter(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DataHolder holder;
        if (view != null) {
            holder = (DataHolder) view.getTag();
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.item_simple_title, viewGroup, false);
            holder = new DataHolder(this, view);
        }
        // Rebinding on every call is needed, since a recycled view still holds the previous row's
        // chapter.
        holder.bind(getChapter(i), i);
        return holder.itemView;
    }

    static class DataHolder extends RecyclerView.ViewHolder {
        private final ChaptersAdapter adapter;
        @BindView(R.id.title)
        TextView mTitle;
        private Chapter chapter;

        public DataHolder(ChaptersAdapter adapter, View itemView) {
            super(itemView);
            itemView.setTag(this);
            this.adapter = adapter;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View view) {
            final ReadMenuLayout menuLayout = adapter.menuLayout;
            final ReadView readView = adapter.readView;
            // The jump is posted after the bars are hidden. The menu and read view are
            // taken from the adapter at click time.
            adapter.readFragment.runAndHideUi(() -> jumpToChapter(menuLayout, readView));
        }

        private void jumpToChapter(ReadMenuLayout menuLayout, ReadView readView) {
            menuLayout.setMenuVisible(false);
            readView.jumpToChapter(chapter);
        }

        public void bind(Chapter chapter, int index) {
            this.chapter = chapter;
            mTitle.setText(chapter.getTitle());
            // Only the row whose position equals the adapter's current position is shown as
            // selected.
            mTitle.setSelected(index == adapter.getCurrentPosition());
            NetBook netBook = adapter.readView.getBook().getNetBook();
            // Only books with a net source check the download cache; for other books the enabled
            // state is left as it is.
            if (netBook != null) {
                NetSource source = netBook.getNetSource();
                NetChapter netChapter = source.getNetChapters().get(chapter.getPageId());
                boolean downloaded = NetBookCache.getInstance().isChapterDownloaded(netBook, netChapter);
                mTitle.setEnabled(downloaded);
            }
        }

    }

    public ChaptersAdapter(ReadFragment readFragment, ReadView readView, ReadMenuLayout menuLayout, Activity activity, List<Chapter> chapters) {
        super(activity, chapters);
        this.readFragment = readFragment;
        this.readView = readView;
        this.menuLayout = menuLayout;
    }


}
