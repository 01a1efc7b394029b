/*
 * Adapts an OrderFragment's order list to a RecyclerView on top of LoadMoreAdapter, with an
 * optional footer row. getItemCount, getItemViewType and getOrder all test
 * loadMoreCallback.hasFooter() with the same last-position rule, so they agree as long as
 * hasFooter does not change between their calls. onCreateViewHolder builds a LoadMoreViewHolder or
 * a DataHolder by type, and onBindViewHolder fills the holder with formatted user and order text
 * or binds the footer. A DataHolder copies a long-pressed text to the clipboard, and clicks on the
 * user or order area call OrderFragment dialogs with the holder's last bound order.
 */
package com.obvezo.application.ui.me.admin;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.bean.Order;
import com.obvezo.application.bean.User;
import com.obvezo.application.iconics.CommunityMaterial;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.EndlessScrollListener;
import com.obvezo.view.LoadMoreAdapter;
import com.obvezo.view.LoadMoreViewHolder;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

/**
 * Admin list of orders. While loadMoreCallback.hasFooter() holds, a load-more footer is the last
 * row.
 */
class OrderAdapter extends LoadMoreAdapter {

  /**
   * Holders use the fragment for Glide requests and for the edit and membership dialogs.
   */
  private OrderFragment fragment;

  public OrderAdapter(OrderFragment fragment, List<Order> orders, EndlessScrollListener.LoadMoreCallback loadMoreCallback) {
    // The fragment's activity goes to LoadMoreAdapter, and DataHolder reads it back as
    // adapter.activity for the icon, its theme color and the clipboard.
    super(fragment.getActivity(), orders, loadMoreCallback);
    this.fragment = fragment;
  }

  @Override
  public int getItemCount() {
    // one extra row for the load-more footer
    int count = 0;
    // The footer counts only while hasFooter(); if super counts 20 rows, this returns 21 then and
    // 20 otherwise.
    if (loadMoreCallback.hasFooter()) {
      count++;
    }
    return super.getItemCount() + count;
  }

  @Override
  public int getItemViewType(int position) {
    // 0: load-more footer, 1: order item
    // Must agree with getItemCount and getOrder: the footer is always the last position, and only
    // while hasFooter() holds.
    if (loadMoreCallback.hasFooter() && position == getItemCount() - 1) {
      return 0;
    } else {
      return 1;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case 0:
        return new LoadMoreViewHolder(inflateItem(R.layout.listview_more, parent), loadMoreCallback);
      case 1:
        return new DataHolder(this, inflateItem(R.layout.item_order, parent));
      default:
        // getItemViewType returns only 0 or 1, so this branch is reached only by a type this
        // adapter never produces.
        throw new IllegalStateException("Error view type.");
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Dispatch is by holder class, not by position, so the footer holder never reaches getOrder.
    if (holder instanceof DataHolder) {
      ((DataHolder) holder).bind(getOrder(position));
    } else if (holder instanceof LoadMoreViewHolder) {
      bindFooter((LoadMoreViewHolder) holder);
    }
  }

  public Order getOrder(int position) {
    // With a footer and 20 orders, getItemCount is 21, so position 20 returns null and positions 0
    // to 19 return the orders.
    if (loadMoreCallback.hasFooter() && position == getItemCount() - 1) {
      return null;
    } else {
      return (Order) super.getItem(position);
    }
  }

  @Override
  public Object getItem(int position) {
    // Routing getItem through getOrder makes the footer position yield null instead of a
    // LoadMoreAdapter lookup.
    return getOrder(position);
  }

  static class DataHolder extends RecyclerView.ViewHolder {
    private final OrderAdapter adapter;

    @BindView(R.id.user_icon)
    ImageView mUserIcon;
    @BindView(R.id.user_id)
    TextView mUserId;
    @BindView(R.id.user_name)
    TextView mUserName;
    @BindView(R.id.user_vip)
    TextView mUserVip;
    @BindView(R.id.order_id)
    TextView mOrderId;
    @BindView(R.id.order_pay_name)
    TextView mOrderPayName;
    @BindView(R.id.order_number)
    TextView mOrderNumber;
    @BindView(R.id.order_price)
    TextView mOrderPrice;
    @BindView(R.id.order_remarks)
    TextView mOrderRemarks;
    @BindView(R.id.order_status)
    TextView mOrderStatus;
    @BindView(R.id.order_create_time)
    TextView mOrderCreateTime;
    @BindView(R.id.order_done_time)
    TextView mOrderDoneTime;

    /**
     * Set by each bind and passed to the fragment dialogs by onClick; null until the first bind.
     */
    private Order order;
    private IconicsDrawable icon;

    public DataHolder(OrderAdapter adapter, View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      this.adapter = adapter;
      Activity activity = adapter.activity;
      // One 32dp placeholder icon, tinted with the theme's colorContentPrimary, is built per
      // holder and reused across every bind.
      this.icon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_account_circle)
          .color(AndroidUtils.getAttrColor(activity, R.attr.colorContentPrimary))
          .sizeDp(32);
    }

    private void bind(Order order) {
      this.order = order;

      User user = order.getUser();
      // Glide.with(fragment) ties the load to the fragment's lifecycle. The placeholder shows
      // until the avatar arrives, and the avatar is cropped to a circle.
      Glide.with(adapter.fragment)
          .load(user.getAvatar())
          .apply(RequestOptions.placeholderOf(icon).circleCrop())
          .into(mUserIcon);
      mUserId.setText(String.valueOf(user.getId()));
      mUserName.setText(user.getNickname());
      // getVip 0 gives "VIP: [未开通]". Otherwise the text is the level plus " lv [", then 已过期 if not
      // isVip, else the formatted expiry plus 到期 when the expiry time is positive, else 终身. Level
      // 2 with an active VIP and expiry 0 gives "VIP: 2 lv [终身]".
      mUserVip.setText("VIP: " + (user.getVip() == 0 ?
          "[未开通]" : user.getVipLevel() + " lv [" + (!user.isVip() ? "已过期" : user.getVipExpireTime() > 0 ?
          DateFormat.format("yyyy-M-d HH:mm", user.getVipExpireTime()) + "到期" : "终身") + "]"));

      mOrderId.setText(String.valueOf(order.getId()));
      mOrderPayName.setText(order.getPayName());
      mOrderNumber.setText(order.getOrderNumber());
      mOrderPrice.setText(String.valueOf(order.getPrice()));
      mOrderRemarks.setText(order.getRemarks());
      // Status 1 and 2 have their own labels, and every other value, including 0, shows 未处理.
      String status = order.getStatus() == 1 ? "已处理" :
          order.getStatus() == 2 ? "无效订单" : "未处理";
      mOrderStatus.setText(status);
      // A time of 0 shows "--"; any other value is formatted as epoch milliseconds, for example
      // "2019-3-5 14:07".
      mOrderCreateTime.setText(order.getCreateTime() == 0 ? "--" : DateFormat.format("yyyy-M-d HH:mm", order.getCreateTime()));
      mOrderDoneTime.setText(order.getDoneTime() == 0 ? "--" : DateFormat.format("yyyy-M-d HH:mm", order.getDoneTime()));
    }

    @OnLongClick({R.id.user_id, R.id.user_name, R.id.order_id, R.id.order_pay_name})
    public boolean onLongClickCopy(TextView text) {
      // Copies the displayed text, so for user_id this is the id as String.valueOf wrote it.
      String copied = text.getText().toString();
      AndroidUtils.copyToClipboard(adapter.activity, copied);
      ToastUtils.showToast(String.format("'%s'已复制", copied));
      // Returning true consumes the long press, so no click follows it.
      return true;
    }

    @OnClick({R.id.user_layout, R.id.order_layout})
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.user_layout:
          // Passes the order from the latest bind, so the dialog always refers to the row
          // currently shown in this holder.
          adapter.fragment.showUpdateMemberDialog(order);
          break;
        case R.id.order_layout:
          adapter.fragment.showEditDialog(order);
          break;
        default:
          break;
      }
    }
  }
}
