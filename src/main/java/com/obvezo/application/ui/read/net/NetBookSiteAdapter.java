/*
 * Binds net book sites to draggable rows and writes each row action straight to the site or hands
 * it to NetBookSiteFragment. The adapter's items list is shared with the fragment: delete removes
 * from it only through the fragment's callback, and a drag rewrites it and saves every site's
 * order. The fragment's verifying flag gates both toggling and dragging, so rows cannot change
 * while a check runs. Holders keep the bound site so their click listeners, set once at creation,
 * always act on the row's current site.
 */
package com.obvezo.application.ui.read.net;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.BaseRecyclerAdapter;

import java.util.List;

/**
 * The rows of the rule manager: the switch enables a site, the verify icon checks it, the delete
 * icon removes it and the handle drags it; a dropped row stores the new order of every site.
 */
class NetBookSiteAdapter extends BaseRecyclerAdapter<NetSite, NetBookSiteAdapter.DataHolder>
        implements DraggableItemAdapter<NetBookSiteAdapter.DataHolder> {
    /**
     * Queried for pending and verifying state on every bind and touch, and given the verify and
     * delete actions.
     */
    private final NetBookSiteFragment fragment;

    NetBookSiteAdapter(NetBookSiteFragment fragment, List<NetSite> items) {
        super(fragment.getActivity(), items);
        this.fragment = fragment;
        // Row ids come from getItemId below, so a row keeps its id while it moves during a drag.
        setHasStableIds(true);
    }

    /**
     * Redraws the row of one site.
     */
    void notifySiteChanged(NetSite site) {
        // A site no longer in the list gives -1 and is ignored, so a late notification for a
        // removed site redraws nothing.
        int position = items.indexOf(site);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id follows the host, not the position, so it survives reordering; it relies on each
        // row having its own host.
        return getItem(position).getHost().hashCode();
    }

    @Override
    public DataHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataHolder(inflateItem(R.layout.item_net_book_site, parent));
    }

    @Override
    public void onBindViewHolder(DataHolder holder, int position) {
        NetSite site = getItem(position);
        holder.site = site;
        // Sites the fragment reports as pending get the " (新)" suffix after their name.
        holder.name.setText(fragment.isPending(site) ? site.getName() + " (新)" : site.getName());
        holder.check.setChecked(site.isEnabled());
        // The second line shows the host until the site has been verified. After that it shows
        // "校验通过" when the message is empty, or "校验失败: " followed by the message.
        String state = site.getHost();
        if (site.isVerified()) {
            state = TextUtils.isEmpty(site.getVerifyMessage()) ? "校验通过" : "校验失败: " + site.getVerifyMessage();
        }
        holder.host.setText(state);
    }

    private void toggle(DataHolder holder) {
        // Enabling is locked while verification runs, so the verified set cannot change under it.
        if (fragment.isVerifying()) {
            ToastUtils.showToast("正在校验书源, 请稍后");
            return;
        }
        NetSite site = holder.site;
        site.setEnabled(!site.isEnabled());
        // The flag is saved at once, then the box is set from the saved value and the fragment
        // refreshes its state.
        site.save();
        holder.check.setChecked(site.isEnabled());
        fragment.dispatchLoadState();
    }

    private void delete(DataHolder holder) {
        NetSite site = holder.site;
        // The fragment carries out the delete; the site leaves items only if the fragment runs the
        // callback.
        fragment.deleteSite(site, () -> items.remove(site));
    }

    @Override
    public boolean onCheckCanStartDrag(DataHolder holder, int position, int x, int y) {
        // x and y are shifted into the row's own coordinates before the handle test: left 0,
        // translationX 10.4 gives (int) 10.9 = 10, so x 50 becomes 40. Drags are refused during
        // verification.
        View root = holder.itemView;
        return !fragment.isVerifying() && AndroidUtils.isPointInView(holder.handle,
                x - (root.getLeft() + (int) (root.getTranslationX() + 0.5f)),
                y - (root.getTop() + (int) (root.getTranslationY() + 0.5f)));
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(DataHolder holder, int position) {
        // Null sets no range, so a row may be dragged anywhere in the list.
        return null;
    }

    /**
     * Every site takes its list position as its order, so the list reads back in this order.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A drop on its own place changes and saves nothing.
        if (fromPosition == toPosition) {
            return;
        }
        // Removal comes first, so toPosition indexes the shortened list: [A, B, C] moved from 0 to
        // 2 gives [B, C], then [B, C, A].
        items.add(toPosition, items.remove(fromPosition));
        // Every site is renumbered and saved, not just the moved one, so stored orders stay 0..n-1
        // without gaps or duplicates.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setOrder(i);
            items.get(i).save();
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop position is accepted.
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // All rows are rebound after a drag, whatever its result, so the rows match the reordered
        // list.
        notifyDataSetChanged();
    }

    class DataHolder extends AbstractDraggableItemViewHolder {
        final TextView name;
        final TextView host;
        final CheckBox check;
        final ImageView handle;
        /**
         * Set on each bind; the listeners below read it when clicked, not when created.
         */
        NetSite site;

        DataHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            host = itemView.findViewById(R.id.host);
            check = itemView.findViewById(R.id.check);
            handle = itemView.findViewById(R.id.handle);
            // Both the row and the box toggle; toggle sets the box from the saved flag, so both
            // paths end in the same state.
            itemView.setOnClickListener(v -> toggle(this));
            check.setOnClickListener(v -> toggle(this));
            itemView.findViewById(R.id.verify).setOnClickListener(v -> fragment.showSiteVerification(site));
            itemView.findViewById(R.id.delete).setOnClickListener(v -> delete(this));
        }
    }
}
