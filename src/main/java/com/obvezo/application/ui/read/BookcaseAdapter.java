/*
 * Shows the bookcase as a RecyclerView of books and book groups, each drawn as a grid cell or a
 * list row depending on what the host reports at the time. Rows can be dragged to reorder the
 * shared items list, and a book row can be swiped left to reveal the actions behind it. Editing
 * state, selection updates, the pending swiped item and navigation all go through the host
 * callback; the adapter keeps only the span data it needs for swipe sizes. setSpanInfo must be
 * called before any book holder is created, because the holder constructor reads spanCount and
 * spacing to size its swipe.
 */
package com.obvezo.application.ui.read;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.constraint.Guideline;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.SimpleTarget;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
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
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Items live in the base class's items list; onMoveItem reorders that list in place, and the view
 * holders reach the host through their adapter reference.
 */
class BookcaseAdapter extends BaseRecyclerAdapter<BookcaseItem, RecyclerView.ViewHolder>
        implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter<RecyclerView.ViewHolder>,
        SwipeableItemAdapter<RecyclerView.ViewHolder> {

    /**
     * The host supplies the activity, the fragment used for Glide requests, the list, editing and
     * default-group modes, the pending item, and the navigation actions.
     */
    private final BookcaseCallback host;
    /**
     * Both span values start at 0 and are read only by BookHolder.initSwipeLayout when a holder is
     * built, so later changes leave the swipe sizes of existing holders unchanged.
     */
    private int spanCount;
    private int spacing;

    public BookcaseAdapter(BookcaseCallback host, List<BookcaseItem> items) {
        super(host.getHostActivity(), items);
        this.host = host;
        // This is set in the constructor, before any RecyclerView observes the adapter, because
        // RecyclerView refuses the change once observers exist; it depends on getItemId returning
        // a unique id for each item.
        setHasStableIds(true);
    }

    // Books use types 0/1, groups 2/3; the odd types use the list layouts
    @Override
    public int getItemViewType(int position) {
        BookcaseItem item = getItem(position);
        if (item instanceof Book) {
            // The mode is read on every call, so after a switch between grid and list the new type
            // no longer matches pooled holders of the old mode, and new holders are created.
            return host.isListMode() ? 1 : 0;
        }
        return host.isListMode() ? 3 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The list holders subclass the grid holders, so onBindViewHolder and onSwipeItemStarted
        // handle them through their parents' branches.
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
        // Any type other than 0 to 3 is rejected here.
        throw new IllegalArgumentException("Wrong viewType");
    }

    @Override
    public void onItemDragFinished(int positionStart, int itemCount, boolean payload) {
        // A full redraw after a drag lets every row pick up a change in editing state, such as
        // check icons that onItemDragStarted made visible.
        notifyDataSetChanged();
    }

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
     * The neutral background hides the views behind the row and any other shows them. The holder is
     * cast to BookHolder, so this expects book rows.
     */
    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type) {
        if (type == SwipeableItemConstants.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND) {
            ((BookHolder) holder).mBehindViews.setVisibility(View.GONE);
        } else {
            ((BookHolder) holder).mBehindViews.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeItem(BookcaseItem item) {
        // Only redraws the row holding item; items itself is not changed, and an item not found
        // (index -1) is ignored.
        int index = items.indexOf(item);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Any row can start a drag from any touch point; whether the drop is accepted is decided
        // in onCheckCanDrop.
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // The removal comes before the insertion, so toPosition counts in the shortened list:
        // moving 0 to 2 in [A, B, C] gives [B, C] and then [B, C, A].
        BookcaseItem item = items.remove(fromPosition);
        items.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
        // The host is told after the views are notified, with the same two positions.
        host.onItemMoved(fromPosition, toPosition);
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // During editing, and for any item that is not a Book, the value 3 is returned; only books
        // outside edit mode get REACTION_CAN_SWIPE_LEFT.
        if (host.isEditing()) {
            return 3;
        }
        if (!(getItem(position) instanceof Book)) {
            return 3;
        }
        return SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, books and groups must not share an id, or RecyclerView would treat
        // two different rows as the same item.
        return getItem(position).getId();
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(
            RecyclerView.ViewHolder holder, int position, int result) {
        // A left swipe returns SelectSwipeAction, which marks the item as pending so it stays slid
        // open. Any other result with a valid position returns DeleteSwipeAction, which clears the
        // pending item so the row slides back to 0. With no position, null is returned.
        if (result != SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            if (position != RecyclerView.NO_POSITION) {
                return new DeleteSwipeAction(this, position);
            }
            return null;
        }
        return new SelectSwipeAction(this, position);
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        // Drops are accepted only while the host is in default group mode, so outside it a drag
        // can start but cannot complete a move.
        return host.isDefaultGroupMode();
    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
        // The check views are hidden while a row is swiped. GroupListHolder falls into the
        // GroupHolder branch, and ListBookHolder into the BookHolder branch.
        if (holder instanceof BookHolder) {
            ((BookHolder) holder).mCheck.setVisibility(View.GONE);
        } else if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).mCheckLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemDragStarted(int position) {
        // The first drag outside edit mode selects the dragged item and turns on editing. A drag
        // made while already editing leaves the selection as it is.
        if (!host.isEditing()) {
            getItem(position).setSelected(true);
            host.setEditing(true);
            host.updateSelectBar();
        }
    }

    public void d(RecyclerView.ViewHolder holder, int position) {
        // Both arguments are ignored and every row is redrawn.
        notifyDataSetChanged();
    }

    public void i(RecyclerView.ViewHolder holder, int position) {
        // Both arguments are ignored and every row is redrawn.
        notifyDataSetChanged();
    }

    /**
     * A book cell in the grid and the base class of the list row. Its front views in mFontViews
     * slide left to reveal mBehindViews, which hold the more-info and delete actions.
     */
    static class BookHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder {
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
        /**
         * book and position are replaced on each bind, and the click handlers act on the book
         * bound last.
         */
        protected Book book;
        protected int position;
        /**
         * The percent suffix makes DecimalFormat multiply by 100, so a progress of 0.1234 prints
         * as "12.34%" and 1 prints as "100.00%".
         */
        private DecimalFormat percentFormat = new DecimalFormat("##0.00%");
        /**
         * A negative fraction of the row width, set once by initSwipeLayout and reused by every
         * bind whose book is the pending item.
         */
        protected float swipeOffset;
        protected final BookcaseAdapter adapter;
        /**
         * Both icons are built once per holder and swapped on selection changes, so no new
         * drawable is made per bind.
         */
        private Drawable checkedIcon;
        private Drawable uncheckedIcon;

        public BookHolder(BookcaseAdapter adapter, View view) {
            super(view);
            // Binding has to come first, because the listeners and drawables below are set on the
            // bound fields.
            ButterKnife.bind(this, view);

            this.adapter = adapter;
            Activity activity = adapter.host.getHostActivity();

            mFontViews.setOnClickListener(this::onCoverClick);
            mMoreInfo.setOnClickListener(this::onMoreInfoClick);
            mDelete.setOnClickListener(this::onDeleteClick);

            // The badge image is set once here, and bind only changes its visibility.
            mUpdatedTips.setImageDrawable(AndroidUtils.getDrawable(activity, R.drawable.ic_badge));

            ViewCompat.setBackground(mFinishedTips, AndroidUtils.getDrawable(activity, R.drawable.bg_label));

            int color = AndroidUtils.getAttrColor(activity, R.attr.colorMenuDeleteBackground);
            // Both check icons are 16dp and tinted with the theme's colorMenuDeleteBackground
            // attribute.
            checkedIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_check_circle)
                    .sizeDp(16).color(color);
            uncheckedIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_checkbox_blank_circle_outline)
                    .sizeDp(16).color(color);
            // This runs inside the constructor, so an override such as ListBookHolder's can only
            // rely on fields bound above and not on fields of its own subclass.
            initSwipeLayout();
        }

        private void onDeleteClick(View view) {
            BookDeleteDialog.show(adapter.host, book);
        }

        private void onMoreInfoClick(View view) {
            adapter.host.showBookInfo(book);
        }

        private void onCoverClick(View view) {
            if (adapter.host.isEditing()) {
                // In edit mode a tap flips the selection and swaps the icon in place without a
                // rebind; outside edit mode it opens the book.
                book.setSelected(!book.isSelected());
                mCheck.setImageDrawable(book.isSelected() ? checkedIcon : uncheckedIcon);
                adapter.host.updateSelectBar();
            } else {
                adapter.host.openBook(book);
            }
        }

        /**
         * Grid and list layouts share this method, so each optional view is null-checked. The
         * method returns early from the progress branches when mProgress is null, and those
         * returns are its last steps.
         */
        public void bind(Book book, int position) {
            this.book = book;
            this.position = position;

            mName.setText(book.getName());
            if (mCoverName != null) {
                mCoverName.setText(book.getName());
            }
            if (mTitle != null) {
                mTitle.setText(book.getName());
            }
            // IPUB books show the fixed label, as in "- 在线 -"; any other format shows its own
            // text, for example "- EPUB -" for a value whose text is EPUB.
            mFormat.setText(
                    String.format("- %s -", FormatType.IPUB.equals(book.getFormatType()) ? "在线"
                            : book.getFormatType()));
            // The cover model starts as the Book, is replaced by the net book's icon when there is
            // one, and becomes null when the cover is hidden, so Glide gets no model to load.
            Object icon = book;
            if (book.getNetBook() != null) {
                icon = book.getNetBook().getIcon();
            }
            if (book.isHideCover()) {
                icon = null;
            }

            com.bumptech.glide.load.MultiTransformation transformation;
            // Night mode adds two transformations ahead of CenterCrop. The same transformation goes to the
            // cover and the default cover, so both match.
            if (AppManager.getInstance().isNightModeActive()) {
                transformation = new com.bumptech.glide.load.MultiTransformation<>(
                        new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(-0.3F),
                        new jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation(),
                        new CenterCrop());
            } else {
                transformation = new com.bumptech.glide.load.MultiTransformation<>(
                        new CenterCrop());
            }

            // mCover uses noTransformation plus the chosen transformation, with a cross-fade, so
            // the grayed night cover and the plain day cover both end with CenterCrop.
            Glide.with(adapter.host.getFragment())
                    .load(icon)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .apply(com.bumptech.glide.request.RequestOptions.noTransformation().transform(transformation))
                    .into(mCover);

            // The default cover goes into a SimpleTarget because it is set as the background of
            // mCoverDefault rather than as an image.
            Glide.with(adapter.host.getFragment())
                    .load(R.drawable.ic_book_cover)
                    .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(transformation))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(
                                Drawable resource,
                                com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            ViewCompat.setBackground(mCoverDefault, resource);
                        }
                    });

            // Both labels are set on each bind, so a recycled holder shows them only for books
            // that are updated or finished.
            mUpdatedTips.setVisibility(book.isUpdated() ? View.VISIBLE : View.GONE);
            mFinishedTips.setVisibility(book.isFinished() ? View.VISIBLE : View.GONE);

            // The check icon is shown only in edit mode, and its drawable follows the book's
            // selection.
            mCheck.setVisibility(adapter.host.isEditing() ? View.VISIBLE : View.GONE);
            mCheck.setImageDrawable(book.isSelected() ? checkedIcon : uncheckedIcon);

            // Only the book equal to getPendingItem() gets swipeOffset and all others get 0. This
            // is set on every bind so a recycled holder does not keep it.
            setSwipeItemHorizontalSlideAmount(book.equals(adapter.host.getPendingItem()) ? swipeOffset : 0.0F);

            // A progress of 0 shows "未读", and 0.5 shows "已读: 50.00%".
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

            // A local book shows its file size in mSub, read from the file at book.getPath();
            // File.length gives 0 for a missing file. A progress of 0.25 then reads "已读至 :
            // 25.00%".
            if (book.getFormatType() != FormatType.IPUB) {
                if (mSub != null) {
                    mSub.setVisibility(View.VISIBLE);
                }
                if (mProgress != null) {
                    mProgress.setVisibility(View.VISIBLE);
                }
                File file = new File(book.getPath());
                if (mSub != null) {
                    mSub.setText(FileUtils.formatFileSize(file.length()));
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
                // An online book needs both chapters before it can show its latest chapter and its
                // position; if either is null, only the unread label is set.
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
        public View getSwipeableContainerView() {
            // The swipe moves mFontViews, and the behind views stay put under it.
            return mFontViews;
        }

        // The swipe amount is the width of the behind views relative to one grid cell
        protected void initSwipeLayout() {
            int spacing = adapter.spacing;
            int spanCount = adapter.spanCount;
            // Integer division: with a 1080px screen, spacing 10 and 3 spans, the cell is (1080 -
            // 40) / 3 = 346. A spanCount of 0 throws ArithmeticException, which is why setSpanInfo
            // must come first.
            int cellWidth = (AndroidUtils.getScreenWidth() - spacing * (spanCount + 1)) / spanCount;

            AndroidUtils.measureView(mBehindViews);
            // With behind views 173px wide and a 346px cell, swipeOffset is -0.5, so a left swipe
            // can reach half a cell and a right swipe none.
            swipeOffset = -mBehindViews.getMeasuredWidth() * 1F / cellWidth;

            setMaxLeftSwipeAmount(swipeOffset);
            setMaxRightSwipeAmount(0);
        }
    }

    /**
     * A book row in list mode, bound the same way as a grid cell but with its swipe scaled to the
     * screen width.
     */
    static class ListBookHolder extends BookHolder {
        public ListBookHolder(BookcaseAdapter adapter, View view) {
            super(adapter, view);
        }

        @Override
        protected void initSwipeLayout() {
            AndroidUtils.measureView(mBehindViews);
            // The list row spans the screen, so behind views 270px wide on a 1080px screen give a
            // swipeOffset of -0.25.
            swipeOffset = -mBehindViews.getMeasuredWidth() * 1F / AndroidUtils.getScreenWidth();

            setMaxLeftSwipeAmount(swipeOffset);
            setMaxRightSwipeAmount(0);
        }
    }

    /**
     * A group cell that previews up to four of its books. It can be dragged but not swiped, a tap
     * on the whole cell opens the group, and the check layout toggles its selection during
     * editing.
     */
    static class GroupHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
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

            int color = AndroidUtils.getAttrColor(activity, R.attr.colorMenuDeleteBackground);
            checkedIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_check_circle)
                    .sizeDp(16).color(color);
            uncheckedIcon = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_checkbox_blank_circle_outline)
                    .sizeDp(16).color(color);
            // Check taps do nothing outside edit mode.
            mCheckLayout.setOnClickListener(this::onCheckClick);
            // throttleFirst passes the first click and drops any more within 500 ms, so a quick
            // double tap opens the group once.
            com.jakewharton.rxbinding2.view.RxView.clicks(view)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(this::onRxClick);
        }

        private void onCheckClick(View v) {
            if (adapter.host.isEditing()) {
                group.setSelected(!group.isSelected());
                mCheck.setImageDrawable(group.isSelected() ? checkedIcon : uncheckedIcon);
                adapter.host.updateSelectBar();
            }
        }

        private void bindBookCover(List<Book> books, int position, View view, TextView name,
                                   TextView format, View coverDefault, ImageView cover) {
            // Slot position is filled only if the group has a book at that index; for example,
            // with 2 books slots 0 and 1 are shown and slots 2 and 3 are set to GONE.
            if (books.size() > position) {
                view.setVisibility(View.VISIBLE);
                Book book = books.get(position);
                name.setText(book.getName());
                format.setText(String.format("- %s -",
                        FormatType.IPUB.equals(book.getFormatType()) ? "在线" : book.getFormatType()));

                // The cover model follows the same order as in BookHolder.bind: the Book, then the
                // net book's icon, then null for a hidden cover.
                Object icon = book;
                if (book.getNetBook() != null) {
                    icon = book.getNetBook().getIcon();
                }
                if (book.isHideCover()) {
                    icon = null;
                }

                com.bumptech.glide.load.MultiTransformation transformation;
                if (AppManager.getInstance().isNightModeActive()) {
                    transformation = new com.bumptech.glide.load.MultiTransformation<>(
                            new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(-0.3F),
                            new jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation(),
                            new CenterCrop());
                } else {
                    transformation = new com.bumptech.glide.load.MultiTransformation<>(
                            new CenterCrop());
                }

                // Unlike BookHolder, both preview loads use bitmapTransform, and the default cover
                // also cross-fades.
                Glide.with(adapter.host.getFragment())
                        .load(icon)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(transformation))
                        .into(cover);

                Glide.with(adapter.host.getFragment())
                        .load(R.drawable.ic_book_cover)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(transformation))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(
                                    Drawable resource,
                                    com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                ViewCompat.setBackground(coverDefault, resource);
                            }
                        });
            } else {
                view.setVisibility(View.GONE);
            }
        }

        /**
         * The throws clause matches the consumer RxJava expects, which is why this method is
         * passed to subscribe.
         */
        private void onRxClick(Object ignore) throws Exception {
            adapter.host.openGroup(group);
        }

        public void bind(BookGroup group) {
            this.group = group;
            mGroupName.setText(group.getGroupName());
            // The count is the number of books in the group followed by 本, for example "5本".
            mCount.setText(String.format("%s本", group.getBooks().size()));
            if (mNames != null) {
                mNames.setText(group.getBookNames());
            }

            mUpdatedTips.setVisibility(group.hasUpdatedBook() ? View.VISIBLE : View.GONE);

            // In edit mode the whole check layout is shown, and it is hidden again when the row
            // starts swiping.
            mCheckLayout.setVisibility(adapter.host.isEditing() ? View.VISIBLE : View.GONE);
            mCheck.setImageDrawable(group.isSelected() ? checkedIcon : uncheckedIcon);

            // Only the first four books of the group are previewed, one per slot.
            bindBookCover(group.getBooks(), 0, mBook0, mName0, mFormat0, mCoverDefault0, mCover0);
            bindBookCover(group.getBooks(), 1, mBook1, mName1, mFormat1, mCoverDefault1, mCover1);
            bindBookCover(group.getBooks(), 2, mBook2, mName2, mFormat2, mCoverDefault2, mCover2);
            bindBookCover(group.getBooks(), 3, mBook3, mName3, mFormat3, mCoverDefault3, mCover3);
        }
    }

    /**
     * Behaves the same as GroupHolder; only the layout it inflates differs.
     */
    static class GroupListHolder extends GroupHolder {

        public GroupListHolder(BookcaseAdapter adapter, View view) {
            super(adapter, view);
        }
    }

    /**
     * Used for swipe results that are not a left swipe. It clears the pending item and redraws the
     * row, so the next bind gives the row a slide of 0.
     */
    private static class DeleteSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {
        private BookcaseAdapter adapter;
        private final int position;

        DeleteSwipeAction(BookcaseAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        /**
         * Passes null to setPendingItem, then redraws the stored position. The position is not
         * rechecked, so it must still be valid when this runs.
         */
        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            adapter.host.setPendingItem(null);
            adapter.notifyItemChanged(position);
        }

        /**
         * After onCleanUp the adapter is null, so onPerformAction must not run after it.
         */
        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }
    }

    /**
     * Used for a left swipe. It makes the swiped item the host's pending item, and the redraw lets
     * bind keep that row at its swipeOffset, leaving the behind views visible.
     */
    private static class SelectSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {
        private BookcaseAdapter adapter;
        private final int position;
        private boolean checked;

        SelectSwipeAction(BookcaseAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        /**
         * Looks up the item before the redraw, using the position stored at creation.
         */
        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            BookcaseItem item = adapter.getItem(position);
            adapter.host.setPendingItem(item);
            adapter.notifyItemChanged(position);
            checked = true;
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }
    }

    /**
     * Redraws the row of item, if it is in the list.
     */
    public void refresh(BookcaseItem item) {
        int index = items.indexOf(item);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Returns 0 until setSpanInfo has been called.
     */
    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Must run before any book holder is built, because BookHolder.initSwipeLayout reads both
     * values and divides by spanCount.
     */
    public void setSpanInfo(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }
}
