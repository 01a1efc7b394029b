/*
 * Wires the views of one group tile in ChosenGroupAdapter.DataHolder. The constructor looks up
 * each id in the inflated item view and stores the view in the matching holder field, and unbind
 * clears those fields again. The tile has four book slots, numbered 0 to 3. Each slot is made of a
 * name, a format label, a default cover frame, a cover image and an enclosing frame. The tile also
 * has the group name, a count, a check mark and the root. Construction comes first, and unbind can
 * succeed only once.
 */
package com.obvezo.application.ui.read;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class ChosenGroupAdapter$DataHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets this to null, which is how a second unbind call is detected.
   */
  private ChosenGroupAdapter.DataHolder target;

  /**
   * Every lookup is required: if an id is missing from source or the view is not of the requested
   * class, Utils throws and the later fields stay unset. The quoted field name only labels that
   * failure.
   */
  public ChosenGroupAdapter$DataHolder_ViewBinding(ChosenGroupAdapter.DataHolder target, View source) {
    this.target = target;

    // Slot 0 views. Slots 1 to 3 below repeat the same five-view pattern with their own ids.
    target.mName0 = Utils.findRequiredViewAsType(source, R.id.name_0, "field 'mName0'", TextView.class);
    target.mFormat0 = Utils.findRequiredViewAsType(source, R.id.format_0, "field 'mFormat0'", TextView.class);
    target.mCoverDefault0 = Utils.findRequiredViewAsType(source, R.id.cover_default_0, "field 'mCoverDefault0'", FrameLayout.class);
    target.mCover0 = Utils.findRequiredViewAsType(source, R.id.cover_0, "field 'mCover0'", ImageView.class);
    target.mBook0 = Utils.findRequiredViewAsType(source, R.id.book_0, "field 'mBook0'", FrameLayout.class);
    target.mName1 = Utils.findRequiredViewAsType(source, R.id.name_1, "field 'mName1'", TextView.class);
    target.mFormat1 = Utils.findRequiredViewAsType(source, R.id.format_1, "field 'mFormat1'", TextView.class);
    target.mCoverDefault1 = Utils.findRequiredViewAsType(source, R.id.cover_default_1, "field 'mCoverDefault1'", FrameLayout.class);
    target.mCover1 = Utils.findRequiredViewAsType(source, R.id.cover_1, "field 'mCover1'", ImageView.class);
    target.mBook1 = Utils.findRequiredViewAsType(source, R.id.book_1, "field 'mBook1'", FrameLayout.class);
    target.mName2 = Utils.findRequiredViewAsType(source, R.id.name_2, "field 'mName2'", TextView.class);
    target.mFormat2 = Utils.findRequiredViewAsType(source, R.id.format_2, "field 'mFormat2'", TextView.class);
    target.mCoverDefault2 = Utils.findRequiredViewAsType(source, R.id.cover_default_2, "field 'mCoverDefault2'", FrameLayout.class);
    target.mCover2 = Utils.findRequiredViewAsType(source, R.id.cover_2, "field 'mCover2'", ImageView.class);
    target.mBook2 = Utils.findRequiredViewAsType(source, R.id.book_2, "field 'mBook2'", FrameLayout.class);
    target.mName3 = Utils.findRequiredViewAsType(source, R.id.name_3, "field 'mName3'", TextView.class);
    target.mFormat3 = Utils.findRequiredViewAsType(source, R.id.format_3, "field 'mFormat3'", TextView.class);
    target.mCoverDefault3 = Utils.findRequiredViewAsType(source, R.id.cover_default_3, "field 'mCoverDefault3'", FrameLayout.class);
    target.mCover3 = Utils.findRequiredViewAsType(source, R.id.cover_3, "field 'mCover3'", ImageView.class);
    target.mBook3 = Utils.findRequiredViewAsType(source, R.id.book_3, "field 'mBook3'", FrameLayout.class);
    // These group-level views belong to the whole tile and are bound after the four slots.
    target.mGroupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupName'", TextView.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
    target.mCheckLayout = Utils.findRequiredViewAsType(source, R.id.check_layout, "field 'mCheckLayout'", FrameLayout.class);
    target.mCheck = Utils.findRequiredViewAsType(source, R.id.check, "field 'mCheck'", ImageView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field before clearing makes a repeated unbind fail
    // with IllegalStateException.
    ChosenGroupAdapter.DataHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference means the holder no longer keeps its layout's views reachable
    // once unbound.
    target.mName0 = null;
    target.mFormat0 = null;
    target.mCoverDefault0 = null;
    target.mCover0 = null;
    target.mBook0 = null;
    target.mName1 = null;
    target.mFormat1 = null;
    target.mCoverDefault1 = null;
    target.mCover1 = null;
    target.mBook1 = null;
    target.mName2 = null;
    target.mFormat2 = null;
    target.mCoverDefault2 = null;
    target.mCover2 = null;
    target.mBook2 = null;
    target.mName3 = null;
    target.mFormat3 = null;
    target.mCoverDefault3 = null;
    target.mCover3 = null;
    target.mBook3 = null;
    target.mGroupName = null;
    target.mCount = null;
    target.mCheckLayout = null;
    target.mCheck = null;
    target.mRoot = null;
  }
}
