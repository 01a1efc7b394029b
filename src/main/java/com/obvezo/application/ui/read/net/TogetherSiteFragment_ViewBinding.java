/*
 * Binds the fragment's mList field to the list view found in the given root, and clears it on
 * unbind; the constructor fails when that view is missing or of another type.
 */
package com.obvezo.application.ui.read.net;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class TogetherSiteFragment_ViewBinding implements Unbinder {
  private TogetherSiteFragment target;

  public TogetherSiteFragment_ViewBinding(TogetherSiteFragment target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", FastScrollRecyclerView.class);
  }

  @Override
  public void unbind() {
    TogetherSiteFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
