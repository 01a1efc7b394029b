/*
 * Connects a BookHolder's fields to the views inside one inflated book item, looked up by resource
 * id, and sets them back to null on unbind. Each field is filled once in the constructor, and
 * unbind reverses that. The BookHolder constructor triggers this binding through ButterKnife.bind,
 * and its click listeners and bind method then use these fields.
 */
package com.obvezo.application.ui.read;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvezo.application.R;

public class BookcaseAdapter$BookHolder_ViewBinding implements Unbinder {
  private BookcaseAdapter.BookHolder target;

  /**
   * The required lookups throw IllegalStateException if source lacks the id or the view has the
   * wrong type, so every layout given to a BookHolder must contain these eleven ids.
   */
  public BookcaseAdapter$BookHolder_ViewBinding(BookcaseAdapter.BookHolder target, View source) {
    this.target = target;

    target.mRoot = butterknife.internal.Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.mFontViews = butterknife.internal.Utils.findRequiredView(source, R.id.font_views, "field 'mFontViews'");
    target.mCoverDefault = butterknife.internal.Utils.findRequiredView(source, R.id.cover_default, "field 'mCoverDefault'");
    target.mBehindViews = butterknife.internal.Utils.findRequiredView(source, R.id.behind_views, "field 'mBehindViews'");
    target.mName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mFormat = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.format, "field 'mFormat'", TextView.class);
    target.mCover = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cover, "field 'mCover'", ImageView.class);
    target.mUpdatedTips = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.updated_tips, "field 'mUpdatedTips'", ImageView.class);
    target.mCheck = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.check, "field 'mCheck'", ImageView.class);
    target.mFinishedTips = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.finished_tips, "field 'mFinishedTips'", TextView.class);
    target.mMoreInfo = butterknife.internal.Utils.findRequiredView(source, R.id.more_info, "field 'mMoreInfo'");
    target.mDelete = butterknife.internal.Utils.findRequiredView(source, R.id.delete, "field 'mDelete'");
    // The last five lookups are optional and leave the field null when the layout lacks the id,
    // which is why BookHolder.bind null-checks mCoverName, mCoverProgress, mTitle, mSub and
    // mProgress.
    target.mCoverName = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.cover_name, "field 'mCoverName'", TextView.class);
    target.mCoverProgress = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.cover_progress, "field 'mCoverProgress'", TextView.class);
    target.mTitle = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSub = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.sub, "field 'mSub'", TextView.class);
    target.mProgress = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.progress, "field 'mProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    BookcaseAdapter.BookHolder target = this.target;
    // The target is cleared first, so a second unbind fails here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mFontViews = null;
    target.mCoverDefault = null;
    target.mBehindViews = null;
    target.mName = null;
    target.mFormat = null;
    target.mCover = null;
    target.mUpdatedTips = null;
    target.mCheck = null;
    target.mFinishedTips = null;
    target.mMoreInfo = null;
    target.mDelete = null;
    target.mCoverName = null;
    target.mCoverProgress = null;
    target.mTitle = null;
    target.mSub = null;
    target.mProgress = null;
  }
}
