/*
 * Binds the bookmark ListView into a MarkFragment by id, casting it to ListView, and clears it on
 * unbind. A second unbind throws IllegalStateException since the target is already null.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class MarkFragment_ViewBinding implements Unbinder {
  private MarkFragment target;

  public MarkFragment_ViewBinding(MarkFragment target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", ListView.class);
  }

  @Override
  public void unbind() {
    MarkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
