/*
 * Looks up the RecyclerView with id list in the fragment's view and stores it in mList, throwing
 * if it is missing. unbind clears mList and throws when it is called a second time.
 */
package com.obvezo.application.ui.read;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class ChosenGroupFragment_ViewBinding implements Unbinder {
  private ChosenGroupFragment target;

  public ChosenGroupFragment_ViewBinding(ChosenGroupFragment target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChosenGroupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
