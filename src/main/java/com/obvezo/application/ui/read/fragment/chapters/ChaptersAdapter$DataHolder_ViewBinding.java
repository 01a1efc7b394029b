/*
 * Binds the chapter row's title view into a ChaptersAdapter.DataHolder and clears it again. The
 * constructor looks up R.id.title in the row view and casts it to TextView. Unbind drops the
 * reference and may run only once.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class ChaptersAdapter$DataHolder_ViewBinding implements Unbinder {
  private ChaptersAdapter.DataHolder target;

  public ChaptersAdapter$DataHolder_ViewBinding(ChaptersAdapter.DataHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    ChaptersAdapter.DataHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
