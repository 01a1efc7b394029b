/*
 * Connects the fields of a GroupHolder, a cell that previews the books of one group, to the views
 * inside its inflated layout, and sets them back to null on unbind. The layout holds four preview
 * slots, numbered 0 to 3, and each slot has a container, a name, a format label, a default-cover
 * frame and a cover image. It also holds the group name, count, badge, check icon and check
 * layout, plus the actions behind the row. GroupHolder.bindBookCover fills one slot per call, and
 * GroupHolder.bind calls it for each of the four slots.
 */
package com.obvezo.application.ui.read;

import android.support.constraint.Guideline;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvezo.application.R;

public class BookcaseAdapter$GroupHolder_ViewBinding implements Unbinder {
  private BookcaseAdapter.GroupHolder target;

  /**
   * Every lookup but the last is required and typed, so a layout missing one of these ids, or
   * holding a view of another class under it, throws IllegalStateException while the holder is
   * being built.
   */
  public BookcaseAdapter$GroupHolder_ViewBinding(BookcaseAdapter.GroupHolder target,
      View source) {
    this.target = target;

    // The behind actions are typed as TextView here, while the book binding accepts any View under
    // the same ids, so the group layouts are stricter about what these ids may hold.
    target.mMoreInfo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.more_info, "field 'mMoreInfo'", TextView.class);
    target.mDelete = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.delete, "field 'mDelete'", TextView.class);
    target.mBehindViews = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.behind_views, "field 'mBehindViews'", LinearLayout.class);
    target.mGuidelineHorizontal = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.guideline_horizontal, "field 'mGuidelineHorizontal'", Guideline.class);
    target.mGuidelineVertical = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.guideline_vertical, "field 'mGuidelineVertical'", Guideline.class);
    target.mName0 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name_0, "field 'mName0'", TextView.class);
    target.mFormat0 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.format_0, "field 'mFormat0'", TextView.class);
    target.mCoverDefault0 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover_default_0, "field 'mCoverDefault0'", FrameLayout.class);
    target.mCover0 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover_0, "field 'mCover0'", ImageView.class);
    target.mBook0 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.book_0, "field 'mBook0'", FrameLayout.class);
    target.mName1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name_1, "field 'mName1'", TextView.class);
    target.mFormat1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.format_1, "field 'mFormat1'", TextView.class);
    target.mCoverDefault1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover_default_1, "field 'mCoverDefault1'", FrameLayout.class);
    target.mCover1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover_1, "field 'mCover1'", ImageView.class);
    target.mBook1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.book_1, "field 'mBook1'", FrameLayout.class);
    target.mName2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name_2, "field 'mName2'", TextView.class);
    target.mFormat2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.format_2, "field 'mFormat2'", TextView.class);
    target.mCoverDefault2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover_default_2, "field 'mCoverDefault2'", FrameLayout.class);
    target.mCover2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover_2, "field 'mCover2'", ImageView.class);
    target.mBook2 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.book_2, "field 'mBook2'", FrameLayout.class);
    target.mName3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name_3, "field 'mName3'", TextView.class);
    target.mFormat3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.format_3, "field 'mFormat3'", TextView.class);
    target.mCoverDefault3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover_default_3, "field 'mCoverDefault3'", FrameLayout.class);
    target.mCover3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover_3, "field 'mCover3'", ImageView.class);
    target.mBook3 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.book_3, "field 'mBook3'", FrameLayout.class);
    target.mUpdatedTips = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.updated_tips, "field 'mUpdatedTips'", ImageView.class);
    target.mFontViews = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.font_views, "field 'mFontViews'", ViewGroup.class);
    target.mGroupName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_name, "field 'mGroupName'", TextView.class);
    target.mCount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
    target.mCheck = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.check, "field 'mCheck'", ImageView.class);
    target.mCheckLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.check_layout, "field 'mCheckLayout'", FrameLayout.class);
    target.mRoot = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.root, "field 'mRoot'", FrameLayout.class);
    // Only the names summary is optional, so a layout without it gets null here, and
    // GroupHolder.bind checks for that before setting its text.
    target.mNames = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.names, "field 'mNames'", TextView.class);
  }

  @Override
  public void unbind() {
    BookcaseAdapter.GroupHolder target = this.target;
    // Once the bindings are cleared the target is null, so a second unbind throws here before any
    // field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMoreInfo = null;
    target.mDelete = null;
    target.mBehindViews = null;
    target.mGuidelineHorizontal = null;
    target.mGuidelineVertical = null;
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
    target.mUpdatedTips = null;
    target.mFontViews = null;
    target.mGroupName = null;
    target.mCount = null;
    target.mCheck = null;
    target.mCheckLayout = null;
    target.mRoot = null;
    target.mNames = null;
  }
}
