package com.obvezo.application.ui.read;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.constraint.Guideline;
import android.support.v4.view.s;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.resource.bitmap.o;
import com.bumptech.glide.request.a.f;
import com.h6ah4i.android.widget.advrecyclerview.d.j;
import com.h6ah4i.android.widget.advrecyclerview.e.g;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.iconics.CommunityMaterial;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookGroup;
import com.obvezo.application.read.bean.BookcaseItem;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.ui.read.dialog.BookDeleteDialog;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.FileUtils;
import com.obvezo.view.BaseRecyclerAdapter;
import com.mikepenz.iconics.b_2;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for the bookcase, mixing Book and BookGroup rows. The host supplies the grid, select and
 * drag flags and receives clicks, moves and selection changes.
 */
class BookcaseAdapter extends BaseRecyclerAdapter<BookcaseItem, RecyclerView.ViewHolder>
        implements com.h6ah4i.android.widget.advrecyclerview.d.d<RecyclerView.ViewHolder>,
        g<RecyclerView.ViewHolder> {

    private final BookcaseGroupHost bookcaseView;
    private int spanCount;
    private int spacing;

    public BookcaseAdapter(BookcaseGroupHost bookcaseView, List<BookcaseItem> items) {
        super(bookcaseView.getActivity(), items);
        this.bookcaseView = bookcaseView;
        // Stable ids come from getItemId, so getId() must be unique across books and groups alike
        // and must not change while the item stays in the list.
        setHasStableIds(true);
    }

    // Books use types 0/1, groups 2/3; the odd types use the list layouts
    @Override
    public int getItemViewType(int position) {
        BookcaseItem item = getItem(position);
        if (item instanceof Book) {
            return bookcaseView.isGridMode() ? 1 : 0;
        }
        return bookcaseView.isGridMode() ? 3 : 2;
    }

    /**
     * The types handled here must match those from getItemViewType; any other value throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ListBookHolder(this, inflateItem(R.layout.item_book_list, parent));
        }
        if (viewType == 0) {
            return new BookHolder(this, inflateItem(R.layout.item_book, parent));
        }
        if (viewType == 3) {
            return new GroupListHolder(this, inflateItem(R.layout.item_book_group_list, parent));
        }
        if (viewType == 2) {
            return new GroupHolder(this, inflateItem(R.layout.item_book_group, parent));
        }
        throw new IllegalArgumentException("Wrong viewType");
    }

    /**
     * Ignores the range and payload and redraws every row.
     */
    @Override
    public void a(int positionStart, int itemCount, boolean payload) {
        notifyDataSetChanged();
    }

    /**
     * ListBookHolder and GroupListHolder are subclasses, so they match the BookHolder and
     * GroupHolder branches; the order of these checks decides which bind runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookHolder) {
            ((BookHolder) holder).bind((Book) getItem(position), position);
        } else if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).bind((BookGroup) getItem(position));
        } else if (holder instanceof GroupListHolder) {
            ((GroupListHolder) holder).bind((BookGroup) getItem(position));
        }
    }

    /**
     * A result of 0 hides the views behind the row and any other result shows them. The holder is
     * cast to BookHolder, so this expects book rows.
     */
    @Override
    public void a(RecyclerView.ViewHolder holder, int position, int result) {
        if (result == 0) {
            ((BookHolder) holder).mBehindViews.setVisibility(View.GONE);
        } else {
            ((BookHolder) holder).mBehindViews.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the item by equals; an item not in the list is ignored without error.
     */
    @Override
    public void removeItem(BookcaseItem item) {
        int index = items.indexOf(item);
        if (index != -1) {
            c(index);
        }
    }

    /**
     * Returns true for every holder and touch point.
     */
    @Override
    public boolean a(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return true;
    }

    @Override
    public j a_(RecyclerView.ViewHolder holder, int position) {
        return null;
    }

    /**
     * The item is removed before it is reinserted, so toPosition counts against the shortened
     * list: moving 0 to 2 in [A, B, C] gives [B, C, A]. The host hears of the move only after
     * items already reflects it.
     */
    @Override
    public void a_(int fromPosition, int toPosition) {
        BookcaseItem item = items.remove(fromPosition);
        items.add(toPosition, item);
        b(fromPosition, toPosition);
        bookcaseView.onItemMoved(fromPosition, toPosition);
    }

    /**
     * Select mode and group rows give 3. Only a Book outside select mode gives 2, which the method
     * below turns into a SelectSwipeAction.
     */
    @Override
    public int b(RecyclerView.ViewHolder holder, int position, int x, int y) {
        if (bookcaseView.isSelectMode()) {
            return 3;
        }
        if (!(getItem(position) instanceof Book)) {
            return 3;
        }
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Result 2 yields a SelectSwipeAction. Any other result yields a DeleteSwipeAction, or null
     * when position is -1 (RecyclerView.NO_POSITION).
     */
    @Override
    public com.h6ah4i.android.widget.advrecyclerview.e.a.a b(
            RecyclerView.ViewHolder holder, int position, int result) {
        if (result != 2) {
            if (position != -1) {
                return new DeleteSwipeAction(this, position);
            }
            return null;
        }
        return new SelectSwipeAction(this, position);
    }

    /**
     * Depends only on the host's drag flag, never on the two positions.
     */
    @Override
    public boolean b_(int fromPosition, int toPosition) {
        return bookcaseView.isDragEnabled();
    }

    /**
     * Hides the check mark. List holders are covered through their parent classes.
     */
    @Override
    public void c(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookHolder) {
            ((BookHolder) holder).mCheck.setVisibility(View.GONE);
        } else if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).mCheckLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The item that starts select mode is marked selected before the mode switches on, so the
     * host's selection count includes it. Once in select mode, further calls do nothing.
     */
    @Override
    public void c_(int position) {
        if (!bookcaseView.isSelectMode()) {
            getItem(position).setSelected(true);
            bookcaseView.setSelectMode(true);
            bookcaseView.notifySelectionChanged();
        }
    }

    /**
     * Redraws every row, not just the affected one.
     */
    @Override
    public void d(RecyclerView.ViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    @Override
    public void i(RecyclerView.ViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    /**
     * Holder for a single book. It is also the base of ListBookHolder, so changes here apply to
     * both layouts.
     */
    static class BookHolder extends com.h6ah4i.android.widget.advrecyclerview.g.b {
        @BindView(R.id.check)
        ImageView mCheck;
        @BindView(R.id.root)
        View mRoot;
        @BindView(R.id.font_views)
        View mFontViews;
        @BindView(R.id.cover_default)
        View mCoverDefault;
        @BindView(R.id.behind_views)
        View mBehindViews;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.format)
        TextView mFormat;
        @BindView(R.id.cover)
        ImageView mCover;
        @BindView(R.id.updated_tips)
        ImageView mUpdatedTips;
        @BindView(R.id.finished_tips)
        TextView mFinishedTips;
        @BindView(R.id.more_info)
        View mMoreInfo;
        @BindView(R.id.delete)
        View mDelete;
        @BindView(R.id.cover_name)
        TextView mCoverName;
        @BindView(R.id.cover_progress)
        TextView mCoverProgress;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.sub)
        TextView mSub;
        @BindView(R.id.progress)
        TextView mProgress;
        protected Book book;
        protected int position;
        /**
         * Progress is a fraction that the percent pattern multiplies by 100: 0.1234 shows as
         * "12.34%" and 1 as "100.00%".
         */
        private DecimalFormat percentFormat = new DecimalFormat("##0.00%");
        protected float swipeOffset;
        protected final BookcaseAdapter adapter;
        private Drawable checkedIcon;
        private Drawable uncheckedIcon;

        public BookHolder(BookcaseAdapter adapter, View view) {
            super(view);
            // Views must be bound before the listeners and icons below use them.
            ButterKnife.bind(this, view);

            this.adapter = adapter;
            Activity activity = adapter.bookcaseView.getActivity();

            mFontViews.setOnClickListener(this::onCoverClick);
            mMoreInfo.setOnClickListener(this::onMoreInfoClick);
            mDelete.setOnClickListener(this::onDeleteClick);

            mUpdatedTips.setImageDrawable(AndroidUtils.getDrawable(activity, R.drawable.ic_badge));

            s.a(mFinishedTips, AndroidUtils.getDrawable(activity, R.drawable.bg_label));

            int color = AndroidUtils.getThemeColor(activity, R.attr.colorMenuDeleteBackground);
            // Both check icons are built once per holder at size 16 in the theme's delete
            // background colour, then reused on every bind.
            checkedIcon = new b_2(activity, CommunityMaterial.Icon.cmd_check_circle)
                    .e(16).a(color);
            uncheckedIcon = new b_2(activity, CommunityMaterial.Icon.cmd_checkbox_blank_circle_outline)
                    .e(16).a(color);
            // This runs inside the constructor, so a subclass override executes before the
            // subclass's own field initialisers. ListBookHolder's override relies on no fields of
            // its own.
            initSwipeLayout();
        }

        private void onDeleteClick(View view) {
            BookDeleteDialog.show(adapter.bookcaseView, book);
        }

        private void onMoreInfoClick(View view) {
            adapter.bookcaseView.onItemMoreInfo(book);
        }

        /**
         * In select mode a tap toggles selection and swaps the icon in place without rebinding the
         * row. Otherwise it opens the book.
         */
        private void onCoverClick(View view) {
            if (adapter.bookcaseView.isSelectMode()) {
                book.setSelected(!book.isSelected());
                mCheck.setImageDrawable(book.isSelected() ? checkedIcon : uncheckedIcon);
                adapter.bookcaseView.notifySelectionChanged();
            } else {
                adapter.bookcaseView.onItemClick(book);
            }
        }

        /**
         * Every view is set on each call because the holder is recycled between books and would
         * otherwise keep the previous book's state.
         */
        public void bind(Book book, int position) {
            this.book = book;
            this.position = position;

            mName.setText(book.getName());
            // mCoverName, mTitle, mSub, mProgress and mCoverProgress can be null, so every use of
            // them is guarded.
            if (mCoverName != null) {
                mCoverName.setText(book.getName());
            }
            if (mTitle != null) {
                mTitle.setText(book.getName());
            }
            // IPUB books are labelled "在线" (online); other formats show the format's string form
            // between dashes.
            mFormat.setText(
                    String.format("- %s -", FormatType.IPUB.equals(book.getFormatType()) ? "在线"
                            : book.getFormatType()));
            // Cover source order: the book itself, then a net book's icon if present. hideCover
            // overrides both with null.
            Object icon = book;
            if (book.getNetBook() != null) {
                icon = book.getNetBook().getIcon();
            }
            if (book.isHideCover()) {
                icon = null;
            }

            com.bumptech.glide.load.d transformation;
            // Night mode adds two transformations ahead of o. The same transformation goes to the
            // cover and the default cover, so both match.
            if (AppManager.getInstance().isNightModeActive()) {
                transformation = new com.bumptech.glide.load.d<>(
                        new jp.wasabeef.glide.transformations.a.a(-0.3F),
                        new jp.wasabeef.glide.transformations.a.c(),
                        new o());
            } else {
                transformation = new com.bumptech.glide.load.d<>(
                        new o());
            }

            e_2.a(adapter.bookcaseView.getRequestManager())
                    .a(icon)
                    .a(com.bumptech.glide.load.resource.b.c.c())
                    .a(com.bumptech.glide.request.g.b().b(transformation))
                    .a(mCover);

            // The default cover goes into a custom target, not an ImageView, and is applied to
            // mCoverDefault when it arrives.
            e_2.a(adapter.bookcaseView.getRequestManager())
                    .a(Integer.valueOf(R.drawable.ic_book_cover))
                    .a(com.bumptech.glide.request.g.a(transformation))
                    .a(new f<Drawable>() {
                        @Override
                        public void a(
                                Drawable resource,
                                com.bumptech.glide.request.b.d<? super Drawable> transition) {
                            s.a(mCoverDefault, resource);
                        }
                    });

            mUpdatedTips.setVisibility(book.isUpdated() ? View.VISIBLE : View.GONE);
            mFinishedTips.setVisibility(book.isFinished() ? View.VISIBLE : View.GONE);

            mCheck.setVisibility(adapter.bookcaseView.isSelectMode() ? View.VISIBLE : View.GONE);
            mCheck.setImageDrawable(book.isSelected() ? checkedIcon : uncheckedIcon);

            // Only the book equal to getLastReadBook() gets swipeOffset and all others get 0. This
            // is set on every bind so a recycled holder does not keep it.
            a(book.equals(adapter.bookcaseView.getLastReadBook()) ? swipeOffset : 0.0F);

            // A progress of exactly 0 reads as unread ("未读"); any other value is shown as a
            // percentage.
            if (book.getProgress() == 0) {
                if (mCoverProgress != null) {
                    mCoverProgress.setText("未读");
                }
            } else {
                if (mCoverProgress != null) {
                    mCoverProgress
                            .setText(
                                    String.format("已读: %s", percentFormat.format(book.getProgress())));
                }
            }

            // Local files show their size and percent progress. File.length() is 0 for a missing
            // file, so a deleted book shows zero size instead of failing.
            if (book.getFormatType() != FormatType.IPUB) {
                if (mSub != null) {
                    mSub.setVisibility(View.VISIBLE);
                }
                if (mProgress != null) {
                    mProgress.setVisibility(View.VISIBLE);
                }
                File file = new File(book.getPath());
                if (mSub != null) {
                    mSub.setText(FileUtils.formatSize(file.length()));
                }
                // These returns end bind. They sit at the very end today, but a step added after
                // this if/else would be skipped whenever mProgress is null.
                if (book.getProgress() == 0) {
                    if (mProgress == null) {
                        return;
                    }
                    mProgress.setText("未读");
                } else {
                    if (mProgress == null) {
                        return;
                    }
                    mProgress
                            .setText(String.format("已读至 : %s", percentFormat.format(book.getProgress())));
                }
            } else {
                if (mSub != null) {
                    mSub.setVisibility(View.VISIBLE);
                }
                if (mProgress != null) {
                    mProgress.setVisibility(View.VISIBLE);
                }
                // Both chapters must be known to show chapter progress. If either is null, the row
                // reads as unread whatever the progress value.
                String latestChapter = book.getLastChapter();
                String currentChapter = book.getCurrentChapter();
                if (latestChapter != null && currentChapter != null) {
                    if (mSub != null) {
                        mSub.setText(String.format("最新章节 : %s", latestChapter));
                    }
                    if (book.getProgress() == 0) {
                        if (mProgress == null) {
                            return;
                        }
                        mProgress.setText("未读");
                    } else {
                        if (mProgress == null) {
                            return;
                        }
                        mProgress.setText(String
                                .format("已读: %s %s", currentChapter,
                                        percentFormat.format(book.getProgress())));
                    }
                } else {
                    if (mProgress == null) {
                        return;
                    }
                    mProgress.setText("未读");
                }
            }
        }


        @Override
        public View p_() {
            return mFontViews;
        }

        // The swipe amount is the width of the behind views relative to one grid cell
        protected void initSwipeLayout() {
            int spacing = adapter.spacing;
            int spanCount = adapter.spanCount;
            // setSpanInfo must have run first, because spanCount 0 makes this integer division
            // throw. Example: width 1080, spacing 20 and spanCount 3 give (1080 - 80) / 3 = 333 px
            // per cell.
            int span = (AndroidUtils.getScreenWidth() - spacing * (spanCount + 1)) / spanCount;

            AndroidUtils.measureView(mBehindViews);
            // A negative fraction of one cell: 200 px of behind views over a 333 px cell give
            // about -0.60.
            swipeOffset = -mBehindViews.getMeasuredWidth() * 1F / span;

            c(swipeOffset);
            d(0);
        }
    }

    /**
     * List-layout holder. It differs only in measuring the swipe against the full screen width.
     */
    static class ListBookHolder extends BookHolder {
        public ListBookHolder(BookcaseAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        protected void initSwipeLayout() {
            AndroidUtils.measureView(mBehindViews);
            // Example: 270 px of behind views on a 1080 px screen give -0.25. Span info is not
            // read, so this works even when spanCount is 0.
            swipeOffset = -mBehindViews.getMeasuredWidth() * 1F / AndroidUtils.getScreenWidth();

            c(swipeOffset);
            d(0);
        }
    }

    /**
     * Holder for a group, showing up to four of its books as covers plus the name, count and check
     * mark.
     */
    static class GroupHolder extends com.h6ah4i.android.widget.advrecyclerview.g.a {
        private final BookcaseAdapter adapter;
        @BindView(R.id.more_info)
        TextView mMoreInfo;
        @BindView(R.id.delete)
        TextView mDelete;
        @BindView(R.id.behind_views)
        LinearLayout mBehindViews;
        @BindView(R.id.guideline_horizontal)
        Guideline mGuidelineHorizontal;
        @BindView(R.id.guideline_vertical)
        Guideline mGuidelineVertical;
        @BindView(R.id.name_0)
        TextView mName0;
        @BindView(R.id.format_0)
        TextView mFormat0;
        @BindView(R.id.cover_default_0)
        FrameLayout mCoverDefault0;
        @BindView(R.id.cover_0)
        ImageView mCover0;
        @BindView(R.id.book_0)
        FrameLayout mBook0;
        @BindView(R.id.name_1)
        TextView mName1;
        @BindView(R.id.format_1)
        TextView mFormat1;
        @BindView(R.id.cover_default_1)
        FrameLayout mCoverDefault1;
        @BindView(R.id.cover_1)
        ImageView mCover1;
        @BindView(R.id.book_1)
        FrameLayout mBook1;
        @BindView(R.id.name_2)
        TextView mName2;
        @BindView(R.id.format_2)
        TextView mFormat2;
        @BindView(R.id.cover_default_2)
        FrameLayout mCoverDefault2;
        @BindView(R.id.cover_2)
        ImageView mCover2;
        @BindView(R.id.book_2)
        FrameLayout mBook2;
        @BindView(R.id.name_3)
        TextView mName3;
        @BindView(R.id.format_3)
        TextView mFormat3;
        @BindView(R.id.cover_default_3)
        FrameLayout mCoverDefault3;
        @BindView(R.id.cover_3)
        ImageView mCover3;
        @BindView(R.id.book_3)
        FrameLayout mBook3;
        @BindView(R.id.updated_tips)
        ImageView mUpdatedTips;
        @BindView(R.id.font_views)
        ViewGroup mFontViews;
        @BindView(R.id.group_name)
        TextView mGroupName;
        @BindView(R.id.count)
        TextView mCount;
        @BindView(R.id.check)
        ImageView mCheck;
        @BindView(R.id.check_layout)
        FrameLayout mCheckLayout;
        @BindView(R.id.root)
        FrameLayout mRoot;
        @BindView(R.id.names)
        TextView mNames;

        private BookGroup group;
        private Drawable uncheckedIcon;
        private Drawable checkedIcon;

        public GroupHolder(BookcaseAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            ButterKnife.bind(this, view);
            Activity activity = adapter.activity;

            mUpdatedTips.setImageDrawable(AndroidUtils.getDrawable(activity, R.drawable.ic_badge));

            int color = AndroidUtils.getThemeColor(activity, R.attr.colorMenuDeleteBackground);
            checkedIcon = new b_2(activity, CommunityMaterial.Icon.cmd_check_circle)
                    .e(16).a(color);
            uncheckedIcon = new b_2(activity, CommunityMaterial.Icon.cmd_checkbox_blank_circle_outline)
                    .e(16).a(color);
            // The check layout toggles selection. A click on the whole row goes through the rx
            // chain to onRxClick and opens the group's more info.
            mCheckLayout.setOnClickListener(this::onCheckClick);
            com.jakewharton.rxbinding2.a.a.a(view)
                    .c(500L, TimeUnit.MILLISECONDS)
                    .d(this::onRxClick);
        }

        /**
         * Does nothing outside select mode.
         */
        private void onCheckClick(View v) {
            if (adapter.bookcaseView.isSelectMode()) {
                group.setSelected(!group.isSelected());
                mCheck.setImageDrawable(group.isSelected() ? checkedIcon : uncheckedIcon);
                adapter.bookcaseView.notifySelectionChanged();
            }
        }

        /**
         * Fills slot position (0 to 3) when the group has that many books and hides the slot
         * otherwise, so a recycled holder never shows covers from a larger group. Example: a group
         * of 2 books shows slots 0 and 1 and hides 2 and 3.
         */
        private void bindBookCover(List<Book> books, int position, View view, TextView name,
                                   TextView format, View coverDefault, ImageView cover) {
            if (books.size() > position) {
                view.setVisibility(View.VISIBLE);
                Book book = books.get(position);
                name.setText(book.getName());
                format.setText(String.format("- %s -",
                        FormatType.IPUB.equals(book.getFormatType()) ? "在线" : book.getFormatType()));

                Object icon = book;
                if (book.getNetBook() != null) {
                    icon = book.getNetBook().getIcon();
                }
                if (book.isHideCover()) {
                    icon = null;
                }

                com.bumptech.glide.load.d transformation;
                if (AppManager.getInstance().isNightModeActive()) {
                    transformation = new com.bumptech.glide.load.d<>(
                            new jp.wasabeef.glide.transformations.a.a(-0.3F),
                            new jp.wasabeef.glide.transformations.a.c(),
                            new o());
                } else {
                    transformation = new com.bumptech.glide.load.d<>(
                            new o());
                }

                e_2.a(adapter.bookcaseView.getRequestManager())
                        .a(icon)
                        .a(com.bumptech.glide.load.resource.b.c.c())
                        .a(com.bumptech.glide.request.g.a(transformation))
                        .a(cover);

                e_2.a(adapter.bookcaseView.getRequestManager())
                        .a(Integer.valueOf(R.drawable.ic_book_cover))
                        .a(com.bumptech.glide.load.resource.b.c.c())
                        .a(com.bumptech.glide.request.g.a(transformation))
                        .a(new f<Drawable>() {
                            @Override
                            public void a(
                                    Drawable resource,
                                    com.bumptech.glide.request.b.d<? super Drawable> transition) {
                                s.a(coverDefault, resource);
                            }
                        });
            } else {
                view.setVisibility(View.GONE);
            }
        }

        /**
         * Declared to throw Exception so it can serve as the rx consumer.
         */
        private void onRxClick(Object ignore) throws Exception {
            adapter.bookcaseView.onItemMoreInfo(group);
        }

        public void bind(BookGroup group) {
            this.group = group;
            mGroupName.setText(group.getGroupName());
            // The count is the size plus "本", e.g. "5本" for five books, although at most four
            // covers are shown.
            mCount.setText(String.format("%s本", group.getBooks().size()));
            if (mNames != null) {
                mNames.setText(group.getBookNames());
            }

            mUpdatedTips.setVisibility(group.hasUpdatedBook() ? View.VISIBLE : View.GONE);

            mCheckLayout.setVisibility(adapter.bookcaseView.isSelectMode() ? View.VISIBLE : View.GONE);
            mCheck.setImageDrawable(group.isSelected() ? checkedIcon : uncheckedIcon);

            bindBookCover(group.getBooks(), 0, mBook0, mName0, mFormat0, mCoverDefault0, mCover0);
            bindBookCover(group.getBooks(), 1, mBook1, mName1, mFormat1, mCoverDefault1, mCover1);
            bindBookCover(group.getBooks(), 2, mBook2, mName2, mFormat2, mCoverDefault2, mCover2);
            bindBookCover(group.getBooks(), 3, mBook3, mName3, mFormat3, mCoverDefault3, mCover3);
        }
    }

    /**
     * Same binding and behaviour as GroupHolder; only the inflated layout differs.
     */
    static class GroupListHolder extends GroupHolder {

        public GroupListHolder(BookcaseAdapter adapter, View view) {
            super(adapter, view);
        }
    }

    /**
     * Swipe action built for any result other than 2. It keeps the position it was created with.
     */
    private static class DeleteSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.e.a.b {
        private BookcaseAdapter adapter;
        private final int position;

        DeleteSwipeAction(BookcaseAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        /**
         * Passes null to onItemClick, then calls c with the stored position. The position is not
         * rechecked, so it must still be valid when this runs.
         */
        @Override
        protected void d() {
            super.d();
            adapter.bookcaseView.onItemClick((BookcaseItem) null);
            adapter.c(position);
        }

        /**
         * After f the adapter is null, so d must not run after it.
         */
        @Override
        protected void f() {
            super.f();
            adapter = null;
        }
    }

    /**
     * Swipe action for result 2, which only a book row outside select mode produces.
     */
    private static class SelectSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.e.a.c {
        private BookcaseAdapter adapter;
        private final int position;
        private boolean checked;

        SelectSwipeAction(BookcaseAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        /**
         * Looks up the item before calling c, using the position stored at creation.
         */
        @Override
        protected void d() {
            super.d();
            BookcaseItem item = adapter.getItem(position);
            adapter.bookcaseView.onItemClick(item);
            adapter.c(position);
            checked = true;
        }

        @Override
        protected void e() {
            super.e();
        }

        @Override
        protected void f() {
            super.f();
            adapter = null;
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Must run before any grid BookHolder is created. Holders read these values only in their
     * constructor, so later changes leave existing swipe offsets as they were.
     */
    public void setSpanInfo(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }
}
