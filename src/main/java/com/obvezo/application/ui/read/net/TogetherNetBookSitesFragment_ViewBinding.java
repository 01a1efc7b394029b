/*
 * Attaches TogetherNetBookSitesFragment's mList to the view with id list inside the given root,
 * and unbind sets mList back to null.
 */
package com.obvezo.application.ui.read.net;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class TogetherNetBookSitesFragment_ViewBinding implements Unbinder {
    private TogetherNetBookSitesFragment fragment;

    public TogetherNetBookSitesFragment_ViewBinding(TogetherNetBookSitesFragment fragment, View view) {
        this.fragment = fragment;
        fragment.mList = Utils.findRequiredViewAsType(view, R.id.list, "field 'mList'", FastScrollRecyclerView.class);
    }

    @Override
    public void unbind() {
        TogetherNetBookSitesFragment target = fragment;
        // A second unbind throws, because the first one drops the fragment reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        fragment = null;
        target.mList = null;
    }
}
