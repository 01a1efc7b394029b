/*
 * Binds the icon and check ImageViews of a theme row into its holder through ButterKnife, and
 * clears them again on unbind; a second unbind throws IllegalStateException because the target is
 * dropped on the first.
 */
package com.obvezo.application.ui.read.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class ThemeAdapter$DataHolder_ViewBinding implements Unbinder {
    private ThemeAdapter.DataHolder target;

    public ThemeAdapter$DataHolder_ViewBinding(ThemeAdapter.DataHolder target, View source) {
        this.target = target;

        // Each lookup fails if the row layout lacks the id or holds a different view type.
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
        target.mCheck = Utils.findRequiredViewAsType(source, R.id.check, "field 'mCheck'", ImageView.class);
    }

    @Override
    public void unbind() {
        ThemeAdapter.DataHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIcon = null;
        target.mCheck = null;
    }
}
