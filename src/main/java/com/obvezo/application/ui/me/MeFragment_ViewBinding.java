/*
 * Binds a MeFragment's views from an inflated source view. Each of the four required views is
 * found by id and stored in a fragment field. The info layout, membership and logout views also
 * get debounced click listeners, and all three forward to the fragment's one onClick, which must
 * tell them apart by view id. Those three views are kept in this object so that unbind can detach
 * their listeners. unbind clears target first, so a second call throws IllegalStateException.
 */
package com.obvezo.application.ui.me;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class MeFragment_ViewBinding implements Unbinder {
  private MeFragment target;

  private View infoLayoutView;

  private View membershipView;

  private View logoutView;

  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id. The description string names the
    // field and method in that error message.
    view = Utils.findRequiredView(source, R.id.info_layout, "field 'mInfoLayout' and method 'onClick'");
    target.mInfoLayout = Utils.castView(view, R.id.info_layout, "field 'mInfoLayout'", FrameLayout.class);
    infoLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The nickname view has no listener, so it needs no stored reference for unbind.
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.membership, "field 'mMembership' and method 'onClick'");
    target.mMembership = Utils.castView(view, R.id.membership, "field 'mMembership'", TextView.class);
    membershipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'onClick'");
    target.mLogout = Utils.castView(view, R.id.logout, "field 'mLogout'", TextView.class);
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MeFragment target = this.target;
    // The null check makes a repeated unbind fail loudly instead of hitting the already-nulled
    // view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInfoLayout = null;
    target.mNickname = null;
    target.mMembership = null;
    target.mLogout = null;

    // Each anonymous listener captures target, so removing the listeners stops the views from
    // keeping the fragment reachable.
    infoLayoutView.setOnClickListener(null);
    infoLayoutView = null;
    membershipView.setOnClickListener(null);
    membershipView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
