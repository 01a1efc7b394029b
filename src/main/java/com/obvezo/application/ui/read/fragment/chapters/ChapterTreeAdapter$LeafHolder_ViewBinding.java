/*
 * Binds a chapter leaf row: the indent space, the extra space in place of the indicator column,
 * and the title, each found by id and cast, and clears them when unbind runs.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class ChapterTreeAdapter$LeafHolder_ViewBinding implements Unbinder {
    private ChapterTreeAdapter.LeafHolder target;

    public ChapterTreeAdapter$LeafHolder_ViewBinding(ChapterTreeAdapter.LeafHolder target, View source) {
        this.target = target;

        target.mPadding = Utils.findRequiredViewAsType(source, R.id.padding, "field 'mPadding'", Space.class);
        target.mIndicatorPadding = Utils.findRequiredViewAsType(source, R.id.indicator_padding, "field 'mIndicatorPadding'", Space.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        // Only the first unbind succeeds; the target is nulled there, so any later call throws
        // IllegalStateException.
        ChapterTreeAdapter.LeafHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPadding = null;
        target.mIndicatorPadding = null;
        target.mTitle = null;
    }
}
