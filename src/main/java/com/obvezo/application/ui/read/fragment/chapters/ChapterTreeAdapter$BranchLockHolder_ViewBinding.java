/*
 * Looks up the same padding, indicator and title ids as the branch binding but stores them in the
 * holder used for locked chapter rows, and sets those fields back to null on unbind.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class ChapterTreeAdapter$BranchLockHolder_ViewBinding implements Unbinder {
    private ChapterTreeAdapter.BranchLockHolder target;

    public ChapterTreeAdapter$BranchLockHolder_ViewBinding(ChapterTreeAdapter.BranchLockHolder target, View source) {
        this.target = target;

        // A missing id or a view of another type makes these lookups fail while the holder is
        // being built.
        target.mPadding = Utils.findRequiredViewAsType(source, R.id.padding, "field 'mPadding'", Space.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds no target and throws IllegalStateException.
        ChapterTreeAdapter.BranchLockHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPadding = null;
        target.mIndicator = null;
        target.mTitle = null;
    }
}
