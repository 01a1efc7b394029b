/*
 * Binds the panel's tab strip and view pager into a ChaptersFragment by id, casting each to its
 * own type, and releases both on unbind. A second unbind call throws IllegalStateException because
 * the target is already cleared.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;
import com.obvezo.view.NavigationTabStrip;
import com.obvezo.view.ViewPagerFixed;

public class ChaptersFragment_ViewBinding implements Unbinder {
  private ChaptersFragment target;

  public ChaptersFragment_ViewBinding(ChaptersFragment target, View source) {
    this.target = target;

    target.mTabStrip = Utils.findRequiredViewAsType(source, R.id.tab_strip, "field 'mTabStrip'", NavigationTabStrip.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPagerFixed.class);
  }

  @Override
  public void unbind() {
    ChaptersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabStrip = null;
    target.mPager = null;
  }
}
