/*
 * Binds an order row's view holder. Twelve fields are filled from the item view by id, and each
 * missing or wrongly typed view throws during construction. Long-click listeners on user_id,
 * user_name, order_id and order_pay_name pass the pressed TextView to onLongClickCopy. Debounced
 * click listeners on user_layout and order_layout forward to onClick. Those six views are kept so
 * that unbind can remove their listeners after nulling the fields, and a second unbind throws
 * IllegalStateException.
 */
package com.obvezo.application.ui.me.admin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class OrderAdapter$DataHolder_ViewBinding implements Unbinder {
  private OrderAdapter.DataHolder target;

  private View userIdView;

  private View userNameView;

  private View orderIdView;

  private View orderPayNameView;

  private View userLayoutView;

  private View orderLayoutView;

  public OrderAdapter$DataHolder_ViewBinding(final OrderAdapter.DataHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds the view and checks its type, so a user_icon that is not
    // an ImageView fails here.
    target.mUserIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'mUserIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.user_id, "field 'mUserId' and method 'onLongClickCopy'");
    target.mUserId = Utils.castView(view, R.id.user_id, "field 'mUserId'", TextView.class);
    userIdView = view;
    // Long clicks use a plain OnLongClickListener, not a debounced one. The boolean from
    // onLongClickCopy is returned, and true consumes the press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // castParam casts the pressed view to TextView for onLongClickCopy's first parameter and
        // fails if the view is not a TextView. The strings and indices only label that error.
        return target.onLongClickCopy(Utils.castParam(v, "onLongClick", 0, "onLongClickCopy", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.user_name, "field 'mUserName' and method 'onLongClickCopy'");
    target.mUserName = Utils.castView(view, R.id.user_name, "field 'mUserName'", TextView.class);
    userNameView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickCopy(Utils.castParam(v, "onLongClick", 0, "onLongClickCopy", 0, TextView.class));
      }
    });
    // mUserVip and the order text views below get no listener, so no references to them are kept
    // for unbind.
    target.mUserVip = Utils.findRequiredViewAsType(source, R.id.user_vip, "field 'mUserVip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.order_id, "field 'mOrderId' and method 'onLongClickCopy'");
    target.mOrderId = Utils.castView(view, R.id.order_id, "field 'mOrderId'", TextView.class);
    orderIdView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickCopy(Utils.castParam(v, "onLongClick", 0, "onLongClickCopy", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.order_pay_name, "field 'mOrderPayName' and method 'onLongClickCopy'");
    target.mOrderPayName = Utils.castView(view, R.id.order_pay_name, "field 'mOrderPayName'", TextView.class);
    orderPayNameView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onLongClickCopy(Utils.castParam(v, "onLongClick", 0, "onLongClickCopy", 0, TextView.class));
      }
    });
    target.mOrderNumber = Utils.findRequiredViewAsType(source, R.id.order_number, "field 'mOrderNumber'", TextView.class);
    target.mOrderPrice = Utils.findRequiredViewAsType(source, R.id.order_price, "field 'mOrderPrice'", TextView.class);
    target.mOrderRemarks = Utils.findRequiredViewAsType(source, R.id.order_remarks, "field 'mOrderRemarks'", TextView.class);
    target.mOrderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'mOrderStatus'", TextView.class);
    target.mOrderCreateTime = Utils.findRequiredViewAsType(source, R.id.order_create_time, "field 'mOrderCreateTime'", TextView.class);
    target.mOrderDoneTime = Utils.findRequiredViewAsType(source, R.id.order_done_time, "field 'mOrderDoneTime'", TextView.class);
    // user_layout and order_layout are bound only for the click method. They have no holder field,
    // so only these stored references let unbind reach them.
    view = Utils.findRequiredView(source, R.id.user_layout, "method 'onClick'");
    userLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_layout, "method 'onClick'");
    orderLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    OrderAdapter.DataHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserIcon = null;
    target.mUserId = null;
    target.mUserName = null;
    target.mUserVip = null;
    target.mOrderId = null;
    target.mOrderPayName = null;
    target.mOrderNumber = null;
    target.mOrderPrice = null;
    target.mOrderRemarks = null;
    target.mOrderStatus = null;
    target.mOrderCreateTime = null;
    target.mOrderDoneTime = null;

    // Long-click listeners are cleared with setOnLongClickListener(null) and click listeners with
    // setOnClickListener(null), matching how each view was wired.
    userIdView.setOnLongClickListener(null);
    userIdView = null;
    userNameView.setOnLongClickListener(null);
    userNameView = null;
    orderIdView.setOnLongClickListener(null);
    orderIdView = null;
    orderPayNameView.setOnLongClickListener(null);
    orderPayNameView = null;
    userLayoutView.setOnClickListener(null);
    userLayoutView = null;
    orderLayoutView.setOnClickListener(null);
    orderLayoutView = null;
  }
}
