/*
 * Stores the ReadView with id readView from the fragment's view into mReadView, throwing if it is
 * missing. unbind clears that field and throws once the bindings are already cleared.
 */
package com.obvezo.application.ui.read;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;
import com.obvezo.application.read.view.ReadView;

public class ReadFragment_ViewBinding implements Unbinder {
  private ReadFragment target;

  public ReadFragment_ViewBinding(ReadFragment target, View source) {
    this.target = target;

    target.mReadView = Utils.findRequiredViewAsType(source, R.id.readView, "field 'mReadView'", ReadView.class);
  }

  @Override
  public void unbind() {
    ReadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mReadView = null;
  }
}
