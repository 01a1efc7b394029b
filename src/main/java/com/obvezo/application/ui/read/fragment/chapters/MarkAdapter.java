/*
 * Shows a book's bookmarks as rows with their text, reading progress and time. Each row's holder
 * lives in the view's tag and keeps the bound bookmark. A tap hides the reader's bars and then
 * jumps the read view to that bookmark. A long press opens a dialog to delete this bookmark or
 * every bookmark of its book. Either choice updates the database in the background, updates the
 * list at once, and then refreshes the owning MarkFragment's empty view.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvezo.application.R;
import com.obvezo.application.read.bean.MarkPoint;
import com.obvezo.application.read.bean.MarkPointAdapter;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.application.ui.read.ReadFragment;
import com.obvezo.application.ui.read.ReadMenuLayout;
import com.obvezo.dialog.CustomDialog;
import com.obvezo.view.SimpleListAdapter;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.text.DecimalFormat;
import java.util.List;

public class MarkAdapter extends SimpleListAdapter<MarkPoint> {

    /**
     * Owning page, told to recheck its empty view after deletions.
     */
    private final MarkFragment fragment;
    private final ReadFragment readFragment;
    private final ReadMenuLayout menuLayout;
    private final ReadView readView;

    public MarkAdapter(MarkFragment fragment, ReadFragment readFragment, ReadView readView, ReadMenuLayout menuLayout, Activity activity, List<MarkPoint> points) {
        super(activity, points);
        this.fragment = fragment;
        this.readFragment = readFragment;
        this.readView = readView;
        this.menuLayout = menuLayout;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DataHolder holder;
        if (view != null) {
            holder = (DataHolder) view.getTag();
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.item_bookmark, viewGroup, false);
            holder = new DataHolder(this, view);
        }
        // Recycled rows are rebound, which also replaces the bookmark their clicks act on.
        holder.bind(getItem(i), i);
        return holder.itemView;
    }

    static class DataHolder extends RecyclerView.ViewHolder {

        private MarkAdapter adapter;
        @BindView(R.id.content)
        TextView mContent;
        @BindView(R.id.progress)
        TextView mProgress;
        @BindView(R.id.time)
        TextView mTime;

        private MarkPoint point;
        /**
         * Percent format multiplies by 100 and keeps two decimals: a progress of 0.4567 shows as
         * 45.67%.
         */
        private DecimalFormat progressFormat = new DecimalFormat("##0.00%");

        public DataHolder(MarkAdapter adapter, View itemView) {
            super(itemView);
            itemView.setTag(this);
            this.adapter = adapter;
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(v -> onItemClick(v));
            // The long-press handler returns true, consuming the press so it is not also handled
            // as a tap.
            itemView.setOnLongClickListener(v -> showMarkMenu(v));
        }

        public void bind(MarkPoint mark, int index) {
            this.point = mark;
            mContent.setText(mark.getContent());
            mProgress.setText(progressFormat.format(mark.getProgress()));
            mTime.setText(DateFormat.format("yyyy/M/d HH:mm:ss", mark.getTime()));
        }

        private void onItemClick(View view) {
            final ReadMenuLayout menuLayout = adapter.menuLayout;
            final ReadView readView = adapter.readView;

            // The jump is posted after the bars are hidden, using the menu and read
            // view captured at click time.
            adapter.readFragment.runAndHideUi(() -> jumpToMark(menuLayout, readView));
        }

        private boolean showMarkMenu(View view) {
            // The bookmark is captured now, so the dialog acts on it even if this holder is
            // rebound while the dialog is open.
            final MarkPoint point = this.point;
            CustomDialog dialog = new CustomDialog.Builder(adapter.readFragment.getActivity()).setContentLayout(R.layout.dialog_bookmark).useDefaultSettings().show();
            TextView delete = (TextView) dialog.getDialogPlus().findViewById(R.id.delete);
            TextView clear = (TextView) dialog.getDialogPlus().findViewById(R.id.clear);
            delete.setOnClickListener(v -> deleteMark(point, dialog, v));
            clear.setOnClickListener(v -> clearAllMarks(point, dialog, v));
            return true;
        }

        private void clearAllMarks(MarkPoint point, CustomDialog dialog, View v) {
            // Deletes every bookmark row with this bookmark's book id without waiting for the
            // query; the list is cleared right away.
            SQLite.delete(MarkPoint.class).where(MarkPointAdapter.bookIdColumn.eq(Long.valueOf(point.getBook().getId()))).async().execute();
            adapter.clearItems();
            dialog.dismiss();
            adapter.fragment.updateEmptyState();
        }

        private void deleteMark(MarkPoint point, CustomDialog dialog, View v) {
            // The row is removed from the database in the background and from the list
            // immediately.
            point.async().delete();
            adapter.removeItem(point);
            dialog.dismiss();
            // Called last, so the empty view shows if this was the only bookmark.
            adapter.fragment.updateEmptyState();
        }

        private void jumpToMark(ReadMenuLayout menuLayout, ReadView readView) {
            menuLayout.setMenuVisible(false);
            readView.jumpToMarkPoint(point);
        }

    }
}
