/*
 * Builds the reader's settings panel and writes each choice straight into the reader's
 * ConfigurationV2, then repaints or updates the reader view. loadContent reads the configuration
 * and marks the matching font-style, line-space, animation and theme buttons as selected.
 * onViewCreated must run first, because it installs the ThemeAdapter that loadContent casts and
 * fills; onViewStateRestored then calls loadContent. onClick handles font size and traditional
 * script itself and passes animation, line-space and custom-theme buttons to helpers that keep one
 * button of each group selected. Choosing a font opens a file picker with request code 100,
 * onActivityResult stores the chosen path, and a long press clears it.
 */
package com.obvezo.application.ui.read.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.ToastUtils;
import com.mob.analysdk.AnalySDK;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.ConfigurationV2;
import com.obvezo.application.read.bean.Theme;
import com.obvezo.filepicker.FilePickerActivity;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.recyclerview.HeaderSpanLookup;

import java.io.File;
import java.util.ArrayList;

public class SettingFragment extends BaseReadFragment {
  /**
   * Each annotated view is assigned when SettingFragment_ViewBinding binds the layout and is set
   * back to null by its unbind, so these fields are null outside that window.
   */
  @BindView(R.id.font_size_title)
  TextView mFontSizeTitle;
  @BindView(R.id.font_size_minus)
  TextView mFontSizeMinus;
  @BindView(R.id.font_size_plus)
  TextView mFontSizePlus;

  @BindView(R.id.font_style_title)
  TextView mFontStyleTitle;
  @BindView(R.id.traditional)
  TextView mTraditional;
  @BindView(R.id.typeface)
  AppCompatTextView mTypeface;

  @BindView(R.id.animation_type_title)
  TextView mAnimationTypeTitle;
  @BindView(R.id.simulation)
  TextView mSimulation;
  @BindView(R.id.cover)
  TextView mCover;
  @BindView(R.id.slide)
  TextView mSlide;
  @BindView(R.id.none)
  TextView mNone;

  @BindView(R.id.typesetting_title)
  TextView mTypesettingTitle;
  @BindView(R.id.typesetting_small)
  ImageView mTypesettingSmall;
  @BindView(R.id.typesetting_middle)
  ImageView mTypesettingMiddle;
  @BindView(R.id.typesetting_large)
  ImageView mTypesettingLarge;
  @BindView(R.id.typesetting_custom)
  AppCompatTextView mTypesettingCustom;

  @BindView(R.id.background_title)
  TextView mBackgroundTitle;
  @BindView(R.id.list)
  RecyclerView mList;
  @BindView(R.id.background_custom)
  AppCompatTextView mBackgroundCustom;

  /**
   * The analytics events of this panel.
   */
  private final Statistics statistics = new Statistics();

  /**
   * Thin wrapper that sends a named event to AnalySDK; it is used by the custom line-space and
   * custom theme buttons.
   */
  private static class Statistics {
    void onEvent(String name) {
      AnalySDK.trackEvent(name);
    }
  }

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.content_read_setting_menu, parent, false);
  }

  @Override
  public void loadContent() {
    // This method only reflects the stored configuration in the buttons; it writes no value back
    // to the configuration.
    ConfigurationV2 configuration = readView.getConfiguration();
    mTraditional.setSelected(configuration.isFan());
    mTypeface.setSelected(!TextUtils.isEmpty(configuration.getTtfPath()));

    // -1 表示自定义行距
    mTypesettingSmall.setSelected(configuration.getLineSpace() == 10.0F);
    mTypesettingMiddle.setSelected(configuration.getLineSpace() == 15.0F);
    mTypesettingLarge.setSelected(configuration.getLineSpace() == 20.0F);
    mTypesettingCustom.setSelected(configuration.getLineSpace() == -1.0F);

    // 动画类型：0 无，1 仿真，2 覆盖，4 滑动
    mNone.setSelected(configuration.getAnimationType() == 0);
    mCover.setSelected(configuration.getAnimationType() == 2);
    mSimulation.setSelected(configuration.getAnimationType() == 1);
    mSlide.setSelected(configuration.getAnimationType() == 4);

    // The cast relies on onViewCreated having installed a ThemeAdapter on mList before this runs.
    ThemeAdapter adapter = (ThemeAdapter) mList.getAdapter();
    adapter.replaceItems(configuration.getThemes());
    adapter.setReadView(readView);
    mBackgroundCustom.setSelected(configuration.isCustomTheme());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 100 is the one the typeface button passes to startForResult; every other result
    // goes to the superclass.
    if (resultCode == Activity.RESULT_OK && requestCode == 100) {
      String[] paths = data.getStringArrayExtra("file_picker_path");
      // The picker was opened in single-selection mode, so only the first returned path is used.
      String path = paths[0];
      ConfigurationV2 configuration = readView.getConfiguration();
      configuration.setTtfPath(path);
      mTypeface.setSelected(true);
      readView.repaint();
      // The toast tells the user that a long press on the typeface button clears the font, which
      // is what onLongClick does.
      ToastUtils.showToast("长按『更改字体』清除字体");
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @OnClick({R.id.font_size_minus, R.id.font_size_plus, R.id.traditional, R.id.typeface, R.id.simulation, R.id.cover,
      R.id.slide, R.id.none, R.id.typesetting_small, R.id.typesetting_middle, R.id.typesetting_large,
      R.id.typesetting_custom, R.id.background_custom})
  public void onClick(View v) {
    ConfigurationV2 configuration = readView.getConfiguration();
    // Read once before the switch, though only the two font-size cases use it.
    float normalFontSize = configuration.getNormalFontSize();
    switch (v.getId()) {
      case R.id.font_size_minus:
        // 10号为最小字体
        if (normalFontSize <= 10) return;
        // Worked case: a size of 11 becomes 10 and the break leads to the repaint below; the next
        // minus click then returns early at 10 without repainting.
        configuration.setNormalFontSize(normalFontSize - 1);
        break;
      case R.id.font_size_plus:
        // 40号为最大字体
        if (normalFontSize >= 40) return;
        // The same pattern works upward: 39 becomes 40, and later plus clicks stop at the guard
        // above.
        configuration.setNormalFontSize(normalFontSize + 1);
        break;
      case R.id.traditional:
        configuration.setFan(!configuration.isFan());
        mTraditional.setSelected(configuration.isFan());
        break;
      case R.id.typeface:
        Bundle bundle = new Bundle();
        String[] exts = {"ttf", "otf"};
        String ttfPath = configuration.getTtfPath();
        // When a font is already set, the picker starts in that font file's parent directory.
        if (!TextUtils.isEmpty(ttfPath))
          bundle.putString("path", new File(ttfPath).getParent());
        bundle.putString("file_picker_title", "选择字体文件");
        bundle.putStringArray("file_picker_exts", exts);
        bundle.putBoolean("file_picker", true);
        bundle.putBoolean("file_picker_single", true);
        // There is no repaint here because the font only changes once the picker result reaches
        // onActivityResult.
        ActivityLauncher.startForResult(this, FilePickerActivity.class, bundle, 100);
        return;
      case R.id.simulation:
      case R.id.cover:
      case R.id.slide:
      case R.id.none:
        // The helpers update button state and the reader themselves, so these cases return instead
        // of reaching the shared repaint.
        updateAnimationType(v);
        return;
      case R.id.typesetting_small:
      case R.id.typesetting_middle:
      case R.id.typesetting_large:
      case R.id.typesetting_custom:
        updateLineSpace(v);
        return;
      case R.id.background_custom:
        applyCustomTheme();
        return;
      default:
        return;
    }
    // Only the font-size and traditional cases reach this line, because only they break out of the
    // switch.
    readView.repaint();
  }

  @OnLongClick(R.id.typeface)
  public boolean onLongClick(View v) {
    // Returns true, consuming the long press, only when a font path was set and has just been
    // cleared; otherwise false leaves the press unconsumed.
    switch (v.getId()) {
      case R.id.typeface:
        ConfigurationV2 configuration = readView.getConfiguration();
        if (!TextUtils.isEmpty(configuration.getTtfPath())) {
          configuration.setTtfPath(null);
          mTypeface.setSelected(false);
          readView.repaint();
          return true;
        }
        return false;
    }
    return false;
  }

  private void updateAnimationType(View v) {
    ConfigurationV2 configuration = readView.getConfiguration();
    int animationType = configuration.getAnimationType();
    // For the four ids that onClick passes in, exactly one of these switches matches. Pressing the
    // already active type returns before any button or reader state changes. Example: pressing
    // cover while the type is 2 returns at once; while the type is 0, it becomes 2 and only mCover
    // stays selected.
    switch (v.getId()) {
      case R.id.none:
        if (animationType == 0) return;
        animationType = 0;
    }
    switch (v.getId()) {
      case R.id.cover:
        if (animationType == 2) return;
        animationType = 2;
    }
    switch (v.getId()) {
      case R.id.simulation:
        if (animationType == 1) return;
        animationType = 1;
    }
    switch (v.getId()) {
      case R.id.slide:
        if (animationType == 4) return;
        animationType = 4;
    }
    // Clearing all four buttons and then selecting v keeps a single animation button highlighted.
    mNone.setSelected(false);
    mCover.setSelected(false);
    mSimulation.setSelected(false);
    mSlide.setSelected(false);
    v.setSelected(true);

    configuration.setAnimationType(animationType);
    // The new type is stored in the configuration and also handed to the reader view directly.
    readView.setAnimationType(animationType);
  }

  private void updateLineSpace(View v) {
    ConfigurationV2 configuration = readView.getConfiguration();
    float lineSpace = configuration.getLineSpace();
    switch (v.getId()) {
      case R.id.typesetting_small:
        if (lineSpace == 10.0F) return;
        lineSpace = 10.0F;
        break;
      case R.id.typesetting_middle:
        if (lineSpace == 15.0F) return;
        lineSpace = 15.0F;
        break;
      case R.id.typesetting_large:
        if (lineSpace == 20.0F) return;
        lineSpace = 20.0F;
        break;
      case R.id.typesetting_custom:
        // The event is logged on every press of the custom button, before the early return, even
        // when custom spacing is already active.
        statistics.onEvent("custom_typesetting");
        if (lineSpace == -1.0F) return;
        lineSpace = -1.0F;
        break;
    }
    // Example: pressing middle while the spacing is 10.0F sets lineSpace to 15.0F, leaves only the
    // middle icon selected, then stores the value and repaints.
    mTypesettingSmall.setSelected(false);
    mTypesettingMiddle.setSelected(false);
    mTypesettingLarge.setSelected(false);
    mTypesettingCustom.setSelected(false);
    v.setSelected(true);

    configuration.setLineSpace(lineSpace);
    readView.repaint();
  }

  private void applyCustomTheme() {
    ConfigurationV2 configuration = readView.getConfiguration();
    Theme customTheme = configuration.getCustomTheme();
    // When the custom button is already selected, the press is only logged and the theme is left
    // as it is.
    if (mBackgroundCustom.isSelected()) {
      statistics.onEvent("custom_theme");
    } else {
      // Otherwise the event is logged only outside night mode, the preset list loses its
      // selection, the custom theme is applied and repainted, and night mode is switched off if it
      // was on.
      if (!AppManager.getInstance().isNightModeActive()) {
        statistics.onEvent("custom_theme");
      }
      ((ThemeAdapter) mList.getAdapter()).clearSelection();
      configuration.setTheme(customTheme);
      readView.repaint();
      if (AppManager.getInstance().isNightModeActive()) {
        AppManager.getInstance().setNightTheme(false);
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final ThemeAdapter adapter = new ThemeAdapter(this, new ArrayList<Theme>());
    // 5.8dp converted to pixels, used as the gap between list items.
    final int spacing = AndroidUtils.dpToPx(5.8f);
    mList.addItemDecoration(new HeaderSpanLookup() {
      @Override
      protected int getSpacing(int position, RecyclerView parent) {
        // Position 0 and a position equal to the adapter's item count get no spacing; every other
        // position gets the fixed gap.
        if (position == 0 || position == adapter.getItemCount()) {
          return 0;
        } else {
          return spacing;
        }
      }
    });
    // A horizontal list backed by the ThemeAdapter created above; the adapter starts empty and
    // loadContent fills it.
    mList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    mList.setAdapter(adapter);

    // The line-space icons are tinted with the traditional button's text color list, so they
    // change color with their selected state the same way that text button does.
    ColorStateList colorStateList = mTraditional.getTextColors();

    Drawable drawableSmall = AndroidUtils.getDrawable(getContext(), R.drawable.ic_read_space_small);
    DrawableCompat.setTintList(drawableSmall, colorStateList);
    mTypesettingSmall.setImageDrawable(drawableSmall);

    Drawable drawableMiddle = AndroidUtils.getDrawable(getContext(), R.drawable.ic_read_space_middle);
    DrawableCompat.setTintList(drawableMiddle, colorStateList);
    mTypesettingMiddle.setImageDrawable(drawableMiddle);

    Drawable drawableLarge = AndroidUtils.getDrawable(getContext(), R.drawable.ic_read_space_large);
    DrawableCompat.setTintList(drawableLarge, colorStateList);
    mTypesettingLarge.setImageDrawable(drawableLarge);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // Runs after onViewCreated in the fragment lifecycle, so the adapter cast in loadContent finds
    // a ThemeAdapter; it also needs readView to be available by this point.
    loadContent();
  }
}
