/*
 * Lists the books of one group, one tile per book, with no extra rows. Each DataHolder shows the
 * book's name, its format label and a cover loaded through Glide. The load is tied to the owner's
 * fragment and darkened in night mode. ButterKnife looks the views up when a holder is created,
 * and bind fills them for each position.
 */
package com.obvezo.application.ui.read;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.view.BaseRecyclerAdapter;

public class GroupBookAdapter extends BaseRecyclerAdapter<Book, RecyclerView.ViewHolder> {
    /**
     * Supplies the host activity used for inflation and the fragment that scopes each Glide load.
     */
    private BookcaseCallback owner;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataHolder(this, inflateItem(R.layout.item_group_book, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DataHolder) {
            ((DataHolder) holder).bind(getItem(position));
        }
    }

    static class DataHolder extends RecyclerView.ViewHolder {
        private final GroupBookAdapter adapter;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.format)
        TextView mFormat;
        @BindView(R.id.cover_default)
        FrameLayout mCoverDefault;
        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.book)
        FrameLayout mBook;

        public DataHolder(GroupBookAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            ButterKnife.bind(this, view);
        }

        public void bind(Book book) {
            mName.setText(book.getName());
            // IPUB books get the online label, and other books show their format; both appear as
            // "- X -".
            mFormat.setText(String.format("- %s -", FormatType.IPUB.equals(book.getFormatType()) ? "在线" : book.getFormatType()));
            // A net book's icon is the cover source, otherwise the Book itself is. A hidden cover
            // passes null, so only the book placeholder stays.
            Object icon = (book.getNetBook() != null) ? book.getNetBook().getIcon() : book;
            if (book.isHideCover()) {
                icon = null;
            }

            MultiTransformation transformation;
            // Night mode applies a -0.3 brightness shift and a contrast filter before the center
            // crop.
            if (AppManager.getInstance().isNightModeActive()) {
                transformation = new MultiTransformation<>(new
                        jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(-0.3f), new jp.wasabeef.glide.transformations
                        .gpu.ContrastFilterTransformation(), new
                        CenterCrop());
            } else {
                transformation = new MultiTransformation<>(new
                        CenterCrop());
            }

            Glide.with(adapter.owner.getFragment()).load(icon)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_book_cover).transform(transformation))
                    .into(mCover);
        }
    }

    /**
     * owner must be non-null, because its host activity is read in the super call before the field
     * is set.
     */
    protected GroupBookAdapter(BookcaseCallback owner, java.util.List<Book> items) {
        super(owner.getHostActivity(), items);
        this.owner = owner;
    }
}
