/*
 * Connects UpdateFragment's fields to views in the inflated layout and forwards clicks to its
 * onClick. The constructor looks up each view by id and assigns the matching field. The negative,
 * positive and root views also get debounced click listeners, and those views are kept in private
 * fields. unbind nulls the fragment's fields and detaches the listeners, and it can succeed only
 * once.
 */
package com.obvezo.application.ui.other;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class UpdateFragment_ViewBinding implements Unbinder {
  private UpdateFragment target;

  private View negativeView;
  private View positiveView;
  private View rootView;

  /**
   * A required view that is missing or of the wrong type makes the lookup throw, with the quoted
   * field description in the message.
   */
  public UpdateFragment_ViewBinding(final UpdateFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mUpgradeInfo = Utils.findRequiredViewAsType(source, R.id.upgrade_info, "field 'mUpgradeInfo'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    View view;
    // The view found here serves both as the mNegative field and as a click source. It is kept in
    // negativeView so unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.negative, "field 'mNegative' and method 'onClick'");
    target.mNegative = Utils.castView(view, R.id.negative, "field 'mNegative'", TextView.class);
    negativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.positive, "field 'mPositive' and method 'onClick'");
    target.mPositive = Utils.castView(view, R.id.positive, "field 'mPositive'", TextView.class);
    positiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The root is made clickable as well, but the fragment's onClick has no case for its id, so
    // taps inside the dialog are consumed without effect.
    view = Utils.findRequiredView(source, R.id.root, "field 'mRoot' and method 'onClick'");
    target.mRoot = Utils.castView(view, R.id.root, "field 'mRoot'", LinearLayout.class);
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * target is cleared first, so a second call throws. Detaching the listeners drops their
   * references to the fragment.
   */
  @Override
  public void unbind() {
    UpdateFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mTitle = null;
    target.mUpgradeInfo = null;
    target.mContent = null;
    target.mNegative = null;
    target.mPositive = null;
    target.mRoot = null;

    negativeView.setOnClickListener(null);
    negativeView = null;
    positiveView.setOnClickListener(null);
    positiveView = null;
    rootView.setOnClickListener(null);
    rootView = null;
  }
}
