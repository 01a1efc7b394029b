/*
 * Binds the five views of one book tile in GroupBookAdapter.DataHolder: the name, the format
 * label, the default cover frame, the cover image and the enclosing frame. The constructor fails
 * through Utils if any id is missing or belongs to a view of another class. unbind nulls all five
 * fields and throws once the bindings are already cleared.
 */
package com.obvezo.application.ui.read;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class GroupBookAdapter$DataHolder_ViewBinding implements Unbinder {
  private GroupBookAdapter.DataHolder target;

  public GroupBookAdapter$DataHolder_ViewBinding(GroupBookAdapter.DataHolder target,
      View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mFormat = Utils.findRequiredViewAsType(source, R.id.format, "field 'mFormat'", TextView.class);
    target.mCoverDefault = Utils.findRequiredViewAsType(source, R.id.cover_default, "field 'mCoverDefault'", FrameLayout.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    target.mBook = Utils.findRequiredViewAsType(source, R.id.book, "field 'mBook'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    GroupBookAdapter.DataHolder target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mFormat = null;
    target.mCoverDefault = null;
    target.mCover = null;
    target.mBook = null;
  }
}
