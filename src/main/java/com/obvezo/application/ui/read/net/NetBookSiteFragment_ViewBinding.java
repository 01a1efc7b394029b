/*
 * Looks up the fragment's list and progress bar in the given root and stores them in its fields;
 * unbind clears them again. Each lookup fails at once if the view is missing or has another type.
 */
package com.obvezo.application.ui.read.net;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.obvezo.application.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class NetBookSiteFragment_ViewBinding implements Unbinder {
    private NetBookSiteFragment target;

    public NetBookSiteFragment_ViewBinding(NetBookSiteFragment target, View source) {
        this.target = target;
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", FastScrollRecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", SpinKitView.class);
    }

    @Override
    public void unbind() {
        NetBookSiteFragment target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mList = null;
        target.mProgressBar = null;
    }
}
