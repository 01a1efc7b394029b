/*
 * Shows one book group as a child page of BookcaseFragment, drawn over a blurred snapshot of the
 * parent's content view, with an editable group name and a reorderable list of the group's books.
 * Most BookcaseCallback methods forward to the parent, which owns the editing state, the bookcase
 * data and saving. This fragment keeps only its item list, the pending item and the layout mode.
 * bindGroup must run before the view is created, because onViewCreated reads bookGroup. onCreate
 * rejects any parent that is not a BookcaseFragment. The list adapter is wrapped by swipe and drag
 * managers, and commitNameEdit saves a rename when the user taps or touches outside the name
 * field.
 */
package com.obvezo.application.ui.read;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.obvezo.app.BaseFragment;
import com.obvezo.app.EditTextHelper;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.glide.transformation.BlurTransformation;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookGroup;
import com.obvezo.application.read.bean.BookcaseItem;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.decoration.HeaderSpanLookup;

import java.util.ArrayList;
import java.util.List;

public class BookcaseGroupFragment extends BaseFragment implements BookcaseCallback {

    @BindView(R.id.background)
    ImageView mBackground;
    @BindView(R.id.name)
    EditText mName;
    @BindView(R.id.name_delete)
    ImageView mNameDelete;
    @BindView(R.id.list)
    RecyclerView mList;

    /**
     * Set in onCreate; nearly every callback depends on it.
     */
    private BookcaseFragment bookcaseFragment;
    /**
     * The outermost adapter (drag wrapping swipe wrapping the BookcaseAdapter), and the one set on
     * the list.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private BookcaseAdapter adapter;
    private RecyclerViewDragDropManager dragManager;
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager touchGuardManager;
    private com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager swipeManager;
    private BookGroup bookGroup;
    /**
     * An item waiting to be removed; applyPendingItem removes it, and refreshBooks drops it.
     */
    private BookcaseItem pendingItem;
    /**
     * Filled by bindGroup and handed to the adapter in onViewCreated.
     */
    private List<BookcaseItem> items = new ArrayList<>();
    /**
     * Starts false, so the first updateLayoutManager builds the staggered grid.
     */
    private boolean isListLayout = false;
    /**
     * Built in onViewCreated and attached only in list layout.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    @BindView(R.id.top_view)
    View mTopView;
    @BindView(R.id.bottom_view)
    View mBottomView;

    /**
     * The group is bound directly on the instance before the fragment is returned.
     */
    public static Fragment newInstance(BookGroup bookGroup) {
        BookcaseGroupFragment fragment = new BookcaseGroupFragment();
        fragment.bindGroup(bookGroup);
        return fragment;
    }

    /**
     * List mode uses the list drag shadow, vertical padding only, a linear manager and the spacing
     * decoration. Grid mode uses the grid shadow, 12dp padding on all sides, a staggered grid with
     * the adapter's span count, and no decoration. It needs dragManager and adapter to exist
     * already.
     */
    private void updateLayoutManager() {
        int padding = AndroidUtils.dpToPx(12.0F);
        if (isListLayout) {
            final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.bg_shadow_drag);
            dragManager.setDraggingItemShadowDrawable(drawable);
            mList.setPadding(0, padding, 0, padding);
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            mList.addItemDecoration(itemDecoration);
        } else {
            final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.bg_shadow_grid_book_drag);
            dragManager.setDraggingItemShadowDrawable(drawable);
            mList.setPadding(padding, padding, padding, padding);
            mList.setLayoutManager(new StaggeredGridLayoutManager(adapter.getSpanCount(), StaggeredGridLayoutManager.VERTICAL));
            mList.removeItemDecoration(itemDecoration);
        }
    }

    /**
     * A group page never opens another group; calling this always throws.
     */
    @Override
    public void openGroup(BookGroup group) {
        throw new IllegalStateException("Impossible!");
    }

    @Override
    public void openBook(Book book) {
        bookcaseFragment.openBook(book);
    }

    @Override
    public void showBookInfo(Book book) {
        bookcaseFragment.showBookInfo(book);
    }

    @Override
    public void deleteBooks(List<Book> books, boolean deleteFile) {
        bookcaseFragment.deleteBooks(books, deleteFile);
    }

    @Override
    protected String getTitle() {
        return "分组";
    }

    @Override
    public void setPendingItem(BookcaseItem item) {
        pendingItem = item;
    }

    @Override
    public boolean isEditing() {
        return bookcaseFragment.isEditing();
    }

    @Override
    public BookcaseItem getPendingItem() {
        return pendingItem;
    }

    @Override
    public void applyPendingItem() {
        // The field is cleared before removeItem, so code reached from removeItem sees no pending
        // item.
        if (pendingItem == null) {
            return;
        }
        BookcaseItem item = pendingItem;
        pendingItem = null;
        adapter.removeItem(item);
    }

    @Override
    public boolean isDefaultGroupMode() {
        return bookcaseFragment.isDefaultGroupMode();
    }

    /**
     * The parent's adapter is refreshed for this group before the parent rebuilds its select bar.
     */
    @Override
    public void updateSelectBar() {
        bookcaseFragment.adapter.refresh(bookGroup);
        bookcaseFragment.updateSelectBar();
    }

    @Override
    public boolean isListMode() {
        return isListLayout;
    }

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void setEditing(boolean isEdit) {
        bookcaseFragment.setEditing(isEdit);
    }

    /**
     * The book is moved within the group's own list by removing it and reinserting it. For
     * example, moving 0 to 2 in [A,B,C,D] gives [B,C,D] and then [B,C,A,D]. The parent is then
     * told about the move, and the group is reported as changed.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        List<Book> books = bookGroup.getBooks();
        books.add(toPosition, books.remove(fromPosition));
        bookcaseFragment.onItemMoved(fromPosition, toPosition);
        bookcaseFragment.notifyGroupChanged(bookGroup);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_bookcase_group, container, false);
    }

    /**
     * The instanceof test also rejects a null parent, so every other method can rely on
     * bookcaseFragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof BookcaseFragment) {
            bookcaseFragment = ((BookcaseFragment) parentFragment);
        } else {
            throw new IllegalStateException("Parent fragment must be BookcaseFragment");
        }
    }

    /**
     * background is bound to this method but has no case, so a tap on it is consumed and does
     * nothing.
     */
    @OnClick({R.id.background, R.id.top_view, R.id.bottom_view})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view:
            case R.id.bottom_view:
                // A tap outside the list first ends a pending name edit and is consumed. Only a
                // tap with no edit in progress pops this page.
                if (commitNameEdit()) {
                    return;
                }
                getFragmentManager().popBackStackImmediate();
                break;
        }
    }

    /**
     * Turns off the drawing cache that onViewCreated enabled on the parent's view and destroys the
     * cached snapshot.
     */
    @Override
    public void onDestroyView() {
        View view = bookcaseFragment.getContentView();
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's current content is captured through its drawing cache and blurred by Glide
        // into the background. Memory and disk caching are skipped for this one-off bitmap, and
        // the window background color goes to the blur transformation.
        final View contentView = bookcaseFragment.getContentView();
        contentView.setDrawingCacheEnabled(true);
        final Bitmap bitmap = contentView.getDrawingCache();
        final int backgroundColor = AndroidUtils.getAttrColor(activity, R.attr.colorWindowBackground);
        Glide.with(this)
                .load(bitmap)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.skipMemoryCacheOf(true)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                        .priority(Priority.IMMEDIATE)
                        .transform(new com.bumptech.glide.load.MultiTransformation(new BlurTransformation(10, 10, backgroundColor)))
                )
                .into(mBackground);
        EditTextHelper.bindClearButton(mName, mNameDelete);
        mName.setText(bookGroup.getGroupName());
        // setup recycler view
        itemDecoration = new HeaderSpanLookup() {
            @Override
            protected int getSpacing(int position, RecyclerView parent) {
                return position == 0 || position == adapter.getItemCount() ? 0 : 1;
            }
        };
        // The column count is the screen width divided by 120dp, rounded. For example, 1080 px at
        // density 3 gives 1080/360 = 3 spans, and 1200 px gives 3.33, which rounds to 3.
        int minimumWidth = AndroidUtils.dpToPx(120.0F);
        float screenWidth = AndroidUtils.getScreenWidth();
        int spanCount = Math.round(screenWidth / minimumWidth);

        int padding = AndroidUtils.dpToPx(24.0F);
        adapter = new BookcaseAdapter(this, items);
        adapter.setSpanInfo(spanCount, padding);
        mList.setItemAnimator(new com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator());
        touchGuardManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);
        dragManager = new RecyclerViewDragDropManager();
        // Drag starts only on a long press, never on plain movement.
        dragManager.setInitiateOnLongPress(true);
        dragManager.setInitiateOnMove(false);
        // Drop targets are checked only outside default-group mode.
        dragManager.setCheckCanDropEnabled(!bookcaseFragment.isDefaultGroupMode());
        swipeManager = new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager();
        swipeManager.setOnItemSwipeEventListener(new com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager.OnItemSwipeEventListener() {
            @Override
            public void onItemSwipeFinished(int itemPosition, int result, int afterSwipeReaction) {

            }

            @Override
            public void onItemSwipeStarted(int itemPosition) {
                dragManager.cancelDrag();
            }
        });
        // The adapter is wrapped by swipeManager first, then dragManager, and the outermost
        // wrapper is the one set on the list.
        wrappedAdapter = swipeManager.createWrappedAdapter(adapter);
        wrappedAdapter = dragManager.createWrappedAdapter(wrappedAdapter);
        // The layout manager and decoration are set before the adapter, and updateLayoutManager
        // needs dragManager and adapter, which are created above.
        updateLayoutManager();
        mList.setAdapter(wrappedAdapter);
        touchGuardManager.attachRecyclerView(mList);
        // RecyclerView offers touches to item touch listeners in the order they were added: first
        // the touch guard, then this listener, then the swipe and drag managers.
        mList.addOnItemTouchListener(new DragExpandListener(this, swipeManager, dragManager));
        swipeManager.attachRecyclerView(mList);
        swipeManager.setLongPressTimeout(0);
        dragManager.attachRecyclerView(mList);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.bg_shadow_grid_book_drag);
            if (drawable != null) {
                mList.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator(drawable));
            }
        }

        /*
        设置textView获取焦点后点击其他地方则textView失去焦点
         */
        mList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            // Returning true on ACTION_DOWN intercepts the whole gesture, so a touch that commits
            // the name edit does not also reach a list item.
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    return commitNameEdit();
                }
                return false;
            }
        });
    }

    /**
     * Each call appends the group's books to items without clearing it first.
     */
    public void bindGroup(BookGroup bookGroup) {
        this.bookGroup = bookGroup;
        items.addAll(bookGroup.getBooks());
    }

    /**
     * Looks the group up in the parent's data. If it is gone (index -1), the page closes;
     * otherwise the stored instance replaces the local one, and its books refill the adapter.
     */
    public void refreshGroup() {
        int index = bookcaseFragment.bookcaseData.indexOfGroup(bookGroup);
        if (index == -1) {
            getFragmentManager().popBackStackImmediate();
        } else {
            bookGroup = (BookGroup) bookcaseFragment.bookcaseData.getItem(index);
            adapter.replaceItems(bookGroup.getBooks());
        }
    }

    /**
     * The pending item is dropped, and a group left with no books closes the page.
     */
    public void refreshBooks() {
        pendingItem = null;
        if (bookGroup.getBooks().isEmpty()) {
            getFragmentManager().popBackStackImmediate();
        } else {
            adapter.replaceItems(bookGroup.getBooks());
        }
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches by equals and adopts the parent's instance. If no item matches, nothing changes.
     */
    public void reloadGroup() {
        for (BookcaseItem item : bookcaseFragment.bookcaseData.getItems()) {
            if (bookGroup.equals(item)) {
                bookGroup = (BookGroup) item;
                adapter.replaceItems(bookGroup.getBooks());
                break;
            }
        }
    }

    /**
     * Returns true whenever the name field had focus, meaning the touch is consumed, and false
     * otherwise. An empty name restores the old one, and an unchanged name just closes the
     * keyboard. The unchanged check comes before the duplicate check, so keeping the same name is
     * never reported as already taken. A name already used by another group shows a toast and
     * keeps focus and the keyboard so it can be corrected. Any other name is set on the group and
     * saved through the parent.
     */
    private boolean commitNameEdit() {
        if (mName.hasFocus()) {
            String newName = mName.getText().toString();
            if (TextUtils.isEmpty(newName)) {
                AndroidUtils.hideSoftInput(activity, mName.getWindowToken());
                mName.clearFocus();
                mName.setText(bookGroup.getGroupName());
                return true;
            }
            if (newName.equals(bookGroup.getGroupName())) {
                AndroidUtils.hideSoftInput(activity, mName.getWindowToken());
                mName.clearFocus();
                return true;
            }
            if (bookcaseFragment.bookcaseData.hasGroupNamed(newName)) {
                ToastUtils.showToast("分组已存在");
                return true;
            }
            AndroidUtils.hideSoftInput(activity, mName.getWindowToken());
            mName.clearFocus();
            bookGroup.setGroupName(newName);
            bookcaseFragment.saveGroup(bookGroup);
            return true;
        }
        return false;
    }
}
