/*
 * Connects a SettingFragment to its inflated layout. The constructor looks up each view the
 * fragment uses by id, casts it to the field's type and assigns it. The thirteen option buttons
 * also get a debouncing click listener that forwards to the fragment's onClick, and the typeface
 * button also gets a long-click listener that forwards to onLongClick. Each clickable view is kept
 * in a private field so that unbind, after nulling the fragment's fields, can detach its
 * listeners; unbind may be called only once.
 */
package com.obvezo.application.ui.read.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null value means the bindings were
   * already released.
   */
  private SettingFragment target;

  /**
   * This field and the twelve that follow are kept only for unbind, which must detach the
   * listeners because they hold target.
   */
  private View fontSizeMinusView;

  private View fontSizePlusView;

  private View traditionalView;

  private View typefaceView;

  private View simulationView;

  private View coverView;

  private View slideView;

  private View noneView;

  private View typesettingSmallView;

  private View typesettingMiddleView;

  private View typesettingLargeView;

  private View typesettingCustomView;

  private View backgroundCustomView;

  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field and method when the id is missing, and
    // castView throws when the view has another type, so a layout mismatch stops binding at once.
    target.mFontSizeTitle = Utils.findRequiredViewAsType(source, R.id.font_size_title, "field 'mFontSizeTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.font_size_minus, "field 'mFontSizeMinus' and method 'onClick'");
    target.mFontSizeMinus = Utils.castView(view, R.id.font_size_minus, "field 'mFontSizeMinus'", TextView.class);
    fontSizeMinusView = view;
    // ButterKnife's DebouncingOnClickListener ignores further debounced clicks until the main
    // thread has run again, then calls doClick. doClick just hands the view to the fragment's
    // onClick, which dispatches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.font_size_plus, "field 'mFontSizePlus' and method 'onClick'");
    target.mFontSizePlus = Utils.castView(view, R.id.font_size_plus, "field 'mFontSizePlus'", TextView.class);
    fontSizePlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mFontStyleTitle = Utils.findRequiredViewAsType(source, R.id.font_style_title, "field 'mFontStyleTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.traditional, "field 'mTraditional' and method 'onClick'");
    target.mTraditional = Utils.castView(view, R.id.traditional, "field 'mTraditional'", TextView.class);
    traditionalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The typeface view takes both listeners: a tap opens the font picker through onClick, and a
    // long press clears the font through onLongClick.
    view = Utils.findRequiredView(source, R.id.typeface, "field 'mTypeface', method 'onClick', and method 'onLongClick'");
    target.mTypeface = Utils.castView(view, R.id.typeface, "field 'mTypeface'", AppCompatTextView.class);
    typefaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The long-click listener is not debounced and returns the fragment's result, so a false
    // return leaves the long press unconsumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClick(p0);
      }
    });
    target.mAnimationTypeTitle = Utils.findRequiredViewAsType(source, R.id.animation_type_title, "field 'mAnimationTypeTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.simulation, "field 'mSimulation' and method 'onClick'");
    target.mSimulation = Utils.castView(view, R.id.simulation, "field 'mSimulation'", TextView.class);
    simulationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cover, "field 'mCover' and method 'onClick'");
    target.mCover = Utils.castView(view, R.id.cover, "field 'mCover'", TextView.class);
    coverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.slide, "field 'mSlide' and method 'onClick'");
    target.mSlide = Utils.castView(view, R.id.slide, "field 'mSlide'", TextView.class);
    slideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.none, "field 'mNone' and method 'onClick'");
    target.mNone = Utils.castView(view, R.id.none, "field 'mNone'", TextView.class);
    noneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTypesettingTitle = Utils.findRequiredViewAsType(source, R.id.typesetting_title, "field 'mTypesettingTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.typesetting_small, "field 'mTypesettingSmall' and method 'onClick'");
    // The three spacing buttons are ImageViews whose icons the fragment sets in onViewCreated; the
    // custom spacing button that follows is a text view.
    target.mTypesettingSmall = Utils.castView(view, R.id.typesetting_small, "field 'mTypesettingSmall'", ImageView.class);
    typesettingSmallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.typesetting_middle, "field 'mTypesettingMiddle' and method 'onClick'");
    target.mTypesettingMiddle = Utils.castView(view, R.id.typesetting_middle, "field 'mTypesettingMiddle'", ImageView.class);
    typesettingMiddleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.typesetting_large, "field 'mTypesettingLarge' and method 'onClick'");
    target.mTypesettingLarge = Utils.castView(view, R.id.typesetting_large, "field 'mTypesettingLarge'", ImageView.class);
    typesettingLargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.typesetting_custom, "field 'mTypesettingCustom' and method 'onClick'");
    target.mTypesettingCustom = Utils.castView(view, R.id.typesetting_custom, "field 'mTypesettingCustom'", AppCompatTextView.class);
    typesettingCustomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The titles and the list are bound without listeners, so unbind only nulls their fields.
    target.mBackgroundTitle = Utils.findRequiredViewAsType(source, R.id.background_title, "field 'mBackgroundTitle'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.background_custom, "field 'mBackgroundCustom' and method 'onClick'");
    target.mBackgroundCustom = Utils.castView(view, R.id.background_custom, "field 'mBackgroundCustom'", AppCompatTextView.class);
    backgroundCustomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingFragment target = this.target;
    // A second call throws because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields leaves it holding no references to the released views; code
    // that reads them after unbind gets null.
    target.mFontSizeTitle = null;
    target.mFontSizeMinus = null;
    target.mFontSizePlus = null;
    target.mFontStyleTitle = null;
    target.mTraditional = null;
    target.mTypeface = null;
    target.mAnimationTypeTitle = null;
    target.mSimulation = null;
    target.mCover = null;
    target.mSlide = null;
    target.mNone = null;
    target.mTypesettingTitle = null;
    target.mTypesettingSmall = null;
    target.mTypesettingMiddle = null;
    target.mTypesettingLarge = null;
    target.mTypesettingCustom = null;
    target.mBackgroundTitle = null;
    target.mList = null;
    target.mBackgroundCustom = null;

    // Detaching the listeners drops the views' references to the anonymous listeners, which hold
    // target; the view fields are then nulled as well.
    fontSizeMinusView.setOnClickListener(null);
    fontSizeMinusView = null;
    fontSizePlusView.setOnClickListener(null);
    fontSizePlusView = null;
    traditionalView.setOnClickListener(null);
    traditionalView = null;
    // typeface is the only view with two listeners, so both are removed.
    typefaceView.setOnClickListener(null);
    typefaceView.setOnLongClickListener(null);
    typefaceView = null;
    simulationView.setOnClickListener(null);
    simulationView = null;
    coverView.setOnClickListener(null);
    coverView = null;
    slideView.setOnClickListener(null);
    slideView = null;
    noneView.setOnClickListener(null);
    noneView = null;
    typesettingSmallView.setOnClickListener(null);
    typesettingSmallView = null;
    typesettingMiddleView.setOnClickListener(null);
    typesettingMiddleView = null;
    typesettingLargeView.setOnClickListener(null);
    typesettingLargeView = null;
    typesettingCustomView.setOnClickListener(null);
    typesettingCustomView = null;
    backgroundCustomView.setOnClickListener(null);
    backgroundCustomView = null;
  }
}
