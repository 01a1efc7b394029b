/*
 * Fills the five view fields of a TogetherSiteAdapter.DataHolder (name, edit, delete, drag handle
 * and root) from an item view, and unbind sets them back to null. ButterKnife.bind(this, itemView)
 * in the holder's constructor resolves to this class by name, so the fields are ready when that
 * call returns.
 */
package com.obvezo.application.ui.read.net;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvezo.application.R;

public class TogetherSiteAdapter$DataHolder_ViewBinding implements Unbinder {
    private TogetherSiteAdapter.DataHolder holder;

    public TogetherSiteAdapter$DataHolder_ViewBinding(TogetherSiteAdapter.DataHolder holder, View view) {
        this.holder = holder;
        // Each lookup is required, so an item layout missing any of these ids fails here.
        holder.mName = Utils.findRequiredViewAsType(view, R.id.name, "field 'mName'", TextView.class);
        holder.mEdit = Utils.findRequiredViewAsType(view, R.id.edit, "field 'mEdit'", ImageView.class);
        holder.mDelete = Utils.findRequiredViewAsType(view, R.id.delete, "field 'mDelete'", ImageView.class);
        holder.mHandle = Utils.findRequiredViewAsType(view, R.id.handle, "field 'mHandle'", ImageView.class);
        holder.mRoot = Utils.findRequiredViewAsType(view, R.id.root, "field 'mRoot'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        TogetherSiteAdapter.DataHolder target = holder;
        // A second unbind throws, because the first one drops the holder reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        holder = null;

        target.mName = null;
        target.mEdit = null;
        target.mDelete = null;
        target.mHandle = null;
        target.mRoot = null;
    }
}
