/*
 * Shows the reader's theme swatches as a list of round icons, with a check mark on the row whose
 * theme equals the reader's current one. A tap on a row makes that theme the reader's
 * configuration, repaints the reader, reloads the owning panel and leaves the night theme if it is
 * on. The reader view comes through setReadView and must be set before any row is bound or tapped,
 * since both read its configuration.
 */
package com.obvezo.application.ui.read.fragment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Theme;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.BaseRecyclerAdapter;

import java.util.List;

class ThemeAdapter extends BaseRecyclerAdapter<Theme, RecyclerView.ViewHolder> {
    /**
     * The panel that is reloaded after a theme is picked; it also supplies the activity to the
     * base adapter.
     */
    private final BaseReadFragment fragment;
    private ReadView readView;

    public ThemeAdapter(BaseReadFragment fragment, List<Theme> list) {
        super(fragment.getActivity(), list);
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataHolder(this, inflateItem(R.layout.item_theme, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataHolder dataHolder = (DataHolder) holder;
        Theme theme = getItem(position);
        dataHolder.bind(theme);
    }

    public void setReadView(ReadView readView) {
        this.readView = readView;
    }

    /**
     * No swatch stays checked: the rows are bound again after the theme has changed to one that
     * isn't in the list (the custom theme).
     */
    public void clearSelection() {
        notifyDataSetChanged();
    }

    static class DataHolder extends RecyclerView.ViewHolder {
        private final ThemeAdapter adapter;

        @BindView(R.id.icon)
        ImageView mIcon;

        @BindView(R.id.check)
        ImageView mCheck;
        private Theme theme;

        public DataHolder(final ThemeAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            ButterKnife.bind(this, itemView);

            StateListDrawable selector = new StateListDrawable();
            Drawable normal = AndroidUtils.getDrawable(adapter.activity, R.drawable.ic_check_circle_outline_normal);
            Drawable select = AndroidUtils.getDrawable(adapter.activity, R.drawable.ic_check_circle_outline_selected);
            // StateListDrawable uses the first matching entry, so pressed or selected rows show
            // the selected circle and every other row the normal one.
            selector.addState(new int[]{android.R.attr.state_pressed}, select);
            selector.addState(new int[]{android.R.attr.state_selected}, select);
            selector.addState(new int[]{-android.R.attr.state_selected}, normal);
            mCheck.setImageDrawable(selector);

            itemView.setOnClickListener(this::onThemeClick);
        }

        private void onThemeClick(View view) {
            // The refresh is only requested here; rows are rebound on a later layout pass, after
            // the new theme is set below, so the check moves to the tapped row.
            adapter.notifyDataSetChanged();
            adapter.readView.getConfiguration().setTheme(theme);
            adapter.readView.repaint();
            // reload does nothing if the panel no longer has a view.
            adapter.fragment.reload();
            if (AppManager.getInstance().isNightTheme())
                AppManager.getInstance().setNightTheme(false);
        }

        public void bind(Theme theme) {
            this.theme = theme;
            // Selection uses equals, so a theme that is equal but not the same object still gets
            // the check.
            mCheck.setSelected(theme.equals(adapter.readView.getConfiguration().getTheme()));

            MultiTransformation multi;
            // In night mode the swatch is darkened by a brightness filter of -0.3 before it is
            // center-cropped and cut to a circle; otherwise only the two crops apply.
            if (AppManager.getInstance().isNightModeActive()) {
                multi = new MultiTransformation<>(new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(-0.3F), new CenterCrop(), new CircleCrop());
            } else {
                multi = new MultiTransformation<>(new CenterCrop(), new CircleCrop());
            }
            // The Theme object itself is the Glide model, and each new image cross-fades over the
            // old one.
            Glide.with(adapter.activity)
                    .load(theme)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().transform(multi))
                    .into(mIcon);
        }
    }
}
