/*
 * Binds BookcaseFragment's list and swipe-refresh fields to required views in the given source and
 * clears them on unbind; it attaches no click listeners.
 */
package com.obvezo.application.ui.read;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class BookcaseFragment_ViewBinding implements Unbinder {

    private BookcaseFragment target;

    public BookcaseFragment_ViewBinding(BookcaseFragment target, View source) {
        this.target = target;
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        target.mRefresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    }

    /**
     * target is nulled before the fields are cleared, so calling unbind a second time throws.
     */
    @Override
    public void unbind() {
        BookcaseFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mList = null;
        target.mRefresh = null;
    }
}
