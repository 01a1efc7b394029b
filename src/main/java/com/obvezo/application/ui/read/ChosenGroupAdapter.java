/*
 * Lists book groups as tiles in a RecyclerView and reports taps back to the ChosenGroupFragment
 * that created it. The item count is the group list plus one: every position but the last shows a
 * DataHolder tile for a group, and the last shows an AddHolder tile. Tapping a group tile calls
 * the fragment's moveBooksToGroup with that tile's group, and tapping the add tile calls
 * showCreateGroupDialog. A group tile previews up to four of its books, loading covers through
 * Glide with a darker filter in night mode.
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
import com.obvezo.application.read.bean.BookGroup;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.view.BaseRecyclerAdapter;

import java.util.List;

/**
 * The items are the fragment's group list, passed to BaseRecyclerAdapter. The adapter keeps the
 * fragment so that its holders can call back into it.
 */
class ChosenGroupAdapter extends BaseRecyclerAdapter<BookGroup, RecyclerView.ViewHolder> {

    private final ChosenGroupFragment fragment;

    public ChosenGroupAdapter(ChosenGroupFragment fragment, List<BookGroup> items) {
        super(fragment.getActivity(), items);
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // The extra row is the add tile. With three groups the count is 4, and position 3 is the
        // add tile. An empty group list still shows the add tile alone.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the add tile and type 1 a group tile; onCreateViewHolder switches on these
        // two values.
        return position == getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new DataHolder(this, inflateItem(R.layout.item_book_group, parent));
            case 2:
                return new AddHolder(this, inflateItem(R.layout.item_book_group_add, parent));
        }
        // This is reached only for a view type other than 1 or 2, which getItemViewType never
        // returns.
        throw new IllegalStateException("Error view type.");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add tile has nothing to bind, and the instanceof check keeps getItem from being
        // asked for the last position, which lies one past the group list.
        if (holder instanceof DataHolder) {
            ((DataHolder) holder).bind(getItem(position));
        }
    }

    /**
     * Holds one group tile. The group field keeps the group bound most recently, so a tap on a
     * recycled holder refers to its current group.
     */
    static class DataHolder extends RecyclerView.ViewHolder {
        private final ChosenGroupAdapter adapter;
        @BindView(R.id.root)
        FrameLayout mRoot;
        @BindView(R.id.name_0)
        TextView mName0;
        @BindView(R.id.name_1)
        TextView mName1;
        @BindView(R.id.name_2)
        TextView mName2;
        @BindView(R.id.name_3)
        TextView mName3;
        @BindView(R.id.format_0)
        TextView mFormat0;
        @BindView(R.id.format_1)
        TextView mFormat1;
        @BindView(R.id.format_2)
        TextView mFormat2;
        @BindView(R.id.format_3)
        TextView mFormat3;
        @BindView(R.id.cover_default_0)
        FrameLayout mCoverDefault0;
        @BindView(R.id.cover_default_1)
        FrameLayout mCoverDefault1;
        @BindView(R.id.cover_default_2)
        FrameLayout mCoverDefault2;
        @BindView(R.id.cover_default_3)
        FrameLayout mCoverDefault3;
        @BindView(R.id.cover_0)
        ImageView mCover0;
        @BindView(R.id.cover_1)
        ImageView mCover1;
        @BindView(R.id.cover_2)
        ImageView mCover2;
        @BindView(R.id.cover_3)
        ImageView mCover3;
        @BindView(R.id.book_0)
        FrameLayout mBook0;
        @BindView(R.id.book_1)
        FrameLayout mBook1;
        @BindView(R.id.book_2)
        FrameLayout mBook2;
        @BindView(R.id.book_3)
        FrameLayout mBook3;
        @BindView(R.id.group_name)
        TextView mGroupName;
        @BindView(R.id.count)
        TextView mCount;
        @BindView(R.id.check_layout)
        FrameLayout mCheckLayout;
        @BindView(R.id.check)
        ImageView mCheck;
        private BookGroup group;

        public DataHolder(ChosenGroupAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            ButterKnife.bind(this, view);

            // The listener is set once per holder and reads the group field when clicked, so it
            // acts on whatever group bind stored last.
            view.setOnClickListener((v) -> onItemClick(v));
        }

        private void onItemClick(View view) {
            adapter.fragment.moveBooksToGroup(group);
        }

        /**
         * Fills one of the four book slots from the book at idx, or hides the slot with GONE when
         * the group has idx books or fewer. For example, a group of two books shows slots 0 and 1
         * and hides 2 and 3.
         */
        private void bindBook(List<Book> books, int idx, View layout, TextView name, TextView
                format, ImageView cover) {
            if (books.size() <= idx) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                Book book = books.get(idx);
                name.setText(book.getName());
                // IPUB books show the fixed online label, and other formats show the format value
                // itself; both are wrapped as "- X -".
                format.setText(String.format("- %s -", FormatType.IPUB.equals(book
                        .getFormatType()) ? "在线" : book.getFormatType()));
                // A book with a net book loads that net book's icon; otherwise the Book itself is
                // handed to Glide as the model. Hiding the cover sets the model to null, which
                // leaves the book placeholder in the view.
                Object icon = (book.getNetBook() != null) ? book.getNetBook().getIcon() : book;
                if (book.isHideCover()) {
                    icon = null;
                }

                MultiTransformation transformation;
                // In night mode the cover gets a -0.3 brightness shift and a contrast filter
                // before the center crop; otherwise it is only center-cropped.
                if (AppManager.getInstance().isNightModeActive()) {
                    transformation = new MultiTransformation<>(new
                            jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(-0.3f), new
                            jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation(), new CenterCrop());
                } else {
                    transformation = new MultiTransformation<>(new CenterCrop());
                }
                // Glide.with(fragment) ties the load to the fragment's lifecycle, and the
                // cross-fade replaces the placeholder cover once the image arrives.
                Glide.with(adapter.fragment).load(icon).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_book_cover).transform(transformation)).into(cover);
            }
        }

        public void bind(BookGroup group) {
            this.group = group;

            mGroupName.setText(group.getGroupName());
            // An empty group hides the count with INVISIBLE rather than GONE, so the tile keeps
            // its layout. A group of three books shows the count as "3本".
            int bookCount = group.getBooks().size();
            if (bookCount == 0) {
                mCount.setVisibility(View.INVISIBLE);
            } else {
                mCount.setVisibility(View.VISIBLE);
                mCount.setText(String.format("%s本", bookCount));
            }

            List<Book> books = group.getBooks();

            // Only the first four books are previewed; any book beyond index 3 is counted but not
            // shown.
            bindBook(books, 0, mBook0, mName0, mFormat0, mCover0);
            bindBook(books, 1, mBook1, mName1, mFormat1, mCover1);
            bindBook(books, 2, mBook2, mName2, mFormat2, mCover2);
            bindBook(books, 3, mBook3, mName3, mFormat3, mCover3);
        }
    }

    /**
     * Holds the trailing add tile, which binds no data and only opens the create-group dialog.
     */
    static class AddHolder extends RecyclerView.ViewHolder {

        public AddHolder(ChosenGroupAdapter adapter, View view) {
            super(view);
            view.setOnClickListener((v) -> onAddClick(adapter, v));
        }

        private static void onAddClick(ChosenGroupAdapter adapter, View v) {
            adapter.fragment.showCreateGroupDialog();
        }
    }
}
