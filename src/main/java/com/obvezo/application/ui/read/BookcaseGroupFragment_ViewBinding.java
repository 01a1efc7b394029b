/*
 * Connects BookcaseGroupFragment's fields to views in the inflated layout. The background, top and
 * bottom views get debounced click listeners that forward to the fragment's onClick, matching the
 * ids in its @OnClick. The name field, its clear button and the list are only assigned. The
 * clickable views are kept in private fields so that unbind, which succeeds only once, can detach
 * their listeners.
 */
package com.obvezo.application.ui.read;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class BookcaseGroupFragment_ViewBinding implements Unbinder {
  private BookcaseGroupFragment target;

  private View backgroundView;
  private View topView;
  private View bottomView;

  public BookcaseGroupFragment_ViewBinding(final BookcaseGroupFragment target, View source) {
    this.target = target;

    View view;
    // The background is clickable, but the fragment's onClick has no case for it, so taps on it
    // are consumed without action.
    view = Utils.findRequiredView(source, R.id.background, "field 'mBackground' and method 'onClick'");
    target.mBackground = Utils.castView(view, R.id.background, "field 'mBackground'", ImageView.class);
    backgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", EditText.class);
    target.mNameDelete = Utils.findRequiredViewAsType(source, R.id.name_delete, "field 'mNameDelete'", ImageView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    // The top and bottom views are plain Views, so the found view is assigned with no cast.
    view = Utils.findRequiredView(source, R.id.top_view, "field 'mTopView' and method 'onClick'");
    target.mTopView = view;
    topView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_view, "field 'mBottomView' and method 'onClick'");
    target.mBottomView = view;
    bottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * target is nulled first, so a second call throws. Detaching the listeners drops their
   * references to the fragment.
   */
  @Override
  public void unbind() {
    BookcaseGroupFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mBackground = null;
    target.mName = null;
    target.mNameDelete = null;
    target.mList = null;
    target.mTopView = null;
    target.mBottomView = null;

    backgroundView.setOnClickListener(null);
    backgroundView = null;
    topView.setOnClickListener(null);
    topView = null;
    bottomView.setOnClickListener(null);
    bottomView = null;
  }
}
