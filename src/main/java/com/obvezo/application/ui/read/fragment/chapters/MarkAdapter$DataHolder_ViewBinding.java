/*
 * Binds a bookmark row's three text views, for content, progress and time, into a
 * MarkAdapter.DataHolder by id, and clears them again on unbind. The target reference is dropped
 * first, so unbinding twice throws IllegalStateException instead of clearing twice.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class MarkAdapter$DataHolder_ViewBinding implements Unbinder {
  private MarkAdapter.DataHolder target;

  public MarkAdapter$DataHolder_ViewBinding(MarkAdapter.DataHolder target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
  }

  @Override
  public void unbind() {
    MarkAdapter.DataHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mProgress = null;
    target.mTime = null;
  }
}
