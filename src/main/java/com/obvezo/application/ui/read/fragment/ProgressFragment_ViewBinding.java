/*
 * Connects a ProgressFragment to its inflated layout. The constructor looks up five required views
 * by id, assigns them to the fragment's fields, and sends clicks on the previous-chapter and
 * next-chapter buttons to the fragment's onClick. It also keeps those two clickable views, because
 * unbind must detach their listeners after nulling the fragment's fields. unbind may run only
 * once.
 */
package com.obvezo.application.ui.read.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class ProgressFragment_ViewBinding implements Unbinder {
  private ProgressFragment target;

  private View preChapterView;

  private View nextChapterView;

  public ProgressFragment_ViewBinding(final ProgressFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has another type, so binding stops at once instead of leaving a null
    // field.
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.pre_chapter, "field 'mPreChapter' and method 'onClick'");
    target.mPreChapter = Utils.castView(view, R.id.pre_chapter, "field 'mPreChapter'", ImageView.class);
    // Kept only so unbind can remove the listener, since the anonymous listener below holds the
    // fragment through target.
    preChapterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_chapter, "field 'mNextChapter' and method 'onClick'");
    target.mNextChapter = Utils.castView(view, R.id.next_chapter, "field 'mNextChapter'", ImageView.class);
    nextChapterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressSeekBar = Utils.findRequiredViewAsType(source, R.id.progress_seek_bar, "field 'mProgressSeekBar'", SeekBar.class);
    target.mCache = Utils.findRequiredViewAsType(source, R.id.cache, "field 'mCache'", TextView.class);
  }

  @Override
  public void unbind() {
    ProgressFragment target = this.target;
    // target is cleared before anything else, so a second unbind call throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mPreChapter = null;
    target.mNextChapter = null;
    target.mProgressSeekBar = null;
    target.mCache = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the fragment.
    preChapterView.setOnClickListener(null);
    preChapterView = null;
    nextChapterView.setOnClickListener(null);
    nextChapterView = null;
  }
}
