/*
 * Attaches debounced click listeners to the pay and open_membership views; both forward to the
 * fragment's single onClick. No fields are bound, so only these two views are kept, so that unbind
 * can remove their listeners. unbind throws IllegalStateException on a second call.
 */
package com.obvezo.application.ui.me;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class MembershipManualFragment_ViewBinding implements Unbinder {
  private MembershipManualFragment target;

  private View payView;

  private View openMembershipView;

  public MembershipManualFragment_ViewBinding(final MembershipManualFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing. The description names only the method, because
    // no field is bound.
    view = Utils.findRequiredView(source, R.id.pay, "method 'onClick'");
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_membership, "method 'onClick'");
    openMembershipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    payView.setOnClickListener(null);
    payView = null;
    openMembershipView.setOnClickListener(null);
    openMembershipView = null;
  }
}
