/*
 * Binds the chapter list view into ChapterFragment.mList through ButterKnife and sets it back to
 * null on unbind, which may run only once: the target is dropped on the first call, so a second
 * one throws IllegalStateException.
 */
package com.obvezo.application.ui.read.fragment.chapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class ChapterFragment_ViewBinding implements Unbinder {
    private ChapterFragment target;

    public ChapterFragment_ViewBinding(ChapterFragment target, View source) {
        this.target = target;

        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", FastScrollRecyclerView.class);
    }

    @Override
    public void unbind() {
        ChapterFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mList = null;
    }
}
