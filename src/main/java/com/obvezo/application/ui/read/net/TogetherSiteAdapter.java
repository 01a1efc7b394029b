/*
 * Shows saved SimpleTogetherSite entries as rows with a name, edit and delete buttons and a drag
 * handle, and lets rows be reordered by dragging. Taps go to the owning TogetherSiteFragment: the
 * row opens pickSitesForEdit, edit opens showEditDialog and delete calls confirmDelete. Each move
 * is applied to the shared items list and saved at once through persistSites.
 */
package com.obvezo.application.ui.read.net;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.obvezo.application.R;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.BaseRecyclerAdapter;

import java.util.List;

/**
 * 联合搜索站点列表
 */
class TogetherSiteAdapter extends BaseRecyclerAdapter<SimpleTogetherSite, RecyclerView.ViewHolder> implements DraggableItemAdapter {

    /**
     * Reached by the holders through adapter.fragment, and used in onMoveItem to save the order.
     */
    private final TogetherSiteFragment fragment;

    public TogetherSiteAdapter(TogetherSiteFragment fragment, List<SimpleTogetherSite> items) {
        super(fragment.getActivity(), items);
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataHolder(this, inflateItem(R.layout.item_together_site, parent));
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DataHolder) {
            ((DataHolder) holder).bind(getItem(position));
        }
    }

    /**
     * 判断触摸点是否落在拖动把手上，决定能否开始拖动
     */
    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        DataHolder itemHolder = (DataHolder) holder;
        View mRoot = itemHolder.mRoot;
        // Shifts the touch point into the root's coordinates by subtracting its left and top plus
        // its rounded translation, then tests it against the handle. With left 16 and translationX
        // 3.4 the offset is 16 + 3 = 19, so touch x 100 becomes 81.
        return AndroidUtils.isPointInView(itemHolder.mHandle, x - (mRoot.getLeft() + (int) (mRoot.getTranslationX() + 0.5f)),
                y - (mRoot.getTop() + (int) (mRoot.getTranslationY() + 0.5f)));
    }



    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // Returning null sets no bounds on where an item may be dragged; onCheckCanDrop also
        // accepts any target.
        return null;
    }

    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {

    }

    public void onSwipeItemFinished(RecyclerView.ViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Dropping onto the same position changes nothing, and nothing is saved.
        if (fromPosition == toPosition) {
            return;
        }
        // Remove then insert at toPosition on the shortened list. For example, moving 0 to 2 in
        // [A,B,C,D] gives [B,C,D], then [B,C,A,D].
        SimpleTogetherSite site = items.remove(fromPosition);

        items.add(toPosition, site);
        notifyItemMoved(fromPosition, toPosition);
        // The order is saved on each single move, not once when the drag ends.
        fragment.persistSites();
    }

    @Override
    public long getItemId(int position) {
        // Built from the site's id string, so the row id follows the site as rows move.
        return getItem(position).getId().hashCode();
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    static class DataHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
        @BindView(R.id.root)
        LinearLayout mRoot;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.edit)
        ImageView mEdit;
        @BindView(R.id.delete)
        ImageView mDelete;
        @BindView(R.id.handle)
        ImageView mHandle;
        /**
         * Set in bind and read by the click handlers, so they act on the item the row currently
         * shows after it is recycled.
         */
        private SimpleTogetherSite site;
        private final TogetherSiteAdapter adapter;

        public DataHolder(TogetherSiteAdapter adapter, View itemView) {
            super(itemView);
            // Views are bound before listeners are set on mEdit and mDelete; in the other order
            // those fields would still be null.
            ButterKnife.bind(this, itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this::onRootClick);
            mEdit.setOnClickListener(this::onEditClick);
            mDelete.setOnClickListener(this::onDeleteClick);
        }

        private void onDeleteClick(View v) {
            adapter.fragment.confirmDelete(site);
        }

        private void onEditClick(View v) {
            adapter.fragment.showEditDialog(site);
        }

        private void onRootClick(View v) {
            adapter.fragment.pickSitesForEdit(site);
        }

        public void bind(SimpleTogetherSite simpleTogetherSite) {
            site = simpleTogetherSite;
            mName.setText(site.getName());
        }
    }
}
