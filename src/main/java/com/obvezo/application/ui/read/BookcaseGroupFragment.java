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
import com.bumptech.glide.e_2;
import com.bumptech.glide.request.g;
import com.h6ah4i.android.widget.advrecyclerview.d.l;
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

/**
 * Shows one BookGroup over a blurred snapshot of the parent BookcaseFragment. Edits, moves and
 * locking are forwarded to that parent.
 */
public class BookcaseGroupFragment extends BaseFragment implements BookcaseGroupHost {

    @BindView(R.id.background)
    ImageView mBackground;
    @BindView(R.id.name)
    EditText mName;
    @BindView(R.id.name_delete)
    ImageView mNameDelete;
    @BindView(R.id.list)
    RecyclerView mList;

    private BookcaseFragment bookcaseFragment;
    private RecyclerView.Adapter wrappedAdapter;
    private BookcaseAdapter adapter;
    private l dragManager;
    private com.h6ah4i.android.widget.advrecyclerview.f.a swipeManager;
    private com.h6ah4i.android.widget.advrecyclerview.e.c expandableManager;
    private BookGroup bookGroup;
    private BookcaseItem editingItem;
    private List<BookcaseItem> items = new ArrayList<>();
    private boolean isListLayout = false;
    private RecyclerView.g itemDecoration;
    @BindView(R.id.top_view)
    View mTopView;
    @BindView(R.id.bottom_view)
    View mBottomView;

    /**
     * bindGroup runs before any view exists, so items already holds the books when onViewCreated
     * hands it to the adapter.
     */
    public static Fragment newInstance(BookGroup bookGroup) {
        BookcaseGroupFragment fragment = new BookcaseGroupFragment();
        fragment.bindGroup(bookGroup);
        return fragment;
    }

    /**
     * Needs dragManager, adapter and itemDecoration, so it is called only after onViewCreated
     * builds them. The list layout has no side padding; the grid pads all sides by 12dp and takes
     * its span count from the adapter.
     */
    private void updateLayoutManager() {
        int padding = AndroidUtils.dpToPx(12.0F);
        if (isListLayout) {
            final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(mActivity, R.drawable.bg_shadow_drag);
            dragManager.a(drawable);
            mList.setPadding(0, padding, 0, padding);
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            mList.a(itemDecoration);
        } else {
            final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(mActivity, R.drawable.bg_shadow_grid_book_drag);
            dragManager.a(drawable);
            mList.setPadding(padding, padding, padding, padding);
            mList.setLayoutManager(new StaggeredGridLayoutManager(adapter.getSpanCount(), StaggeredGridLayoutManager.VERTICAL));
            mList.b(itemDecoration);
        }
    }

    @Override
    public void openGroup(BookGroup group) {
        // Groups never contain groups, so nothing can ask this screen to open one.
        throw new IllegalStateException("Impossible!");
    }

    @Override
    public void addBook(Book book) {
        bookcaseFragment.addBook(book);
    }

    @Override
    public void removeBook(Book book) {
        bookcaseFragment.removeBook(book);
    }

    @Override
    public void showBooks(List<Book> books, boolean shouldRead) {
        bookcaseFragment.showBooks(books, shouldRead);
    }

    @Override
    protected String getTitle() {
        return "分组";
    }

    @Override
    public void setEditingItem(BookcaseItem item) {
        editingItem = item;
    }

    @Override
    public boolean isLockedMode() {
        return bookcaseFragment.isLockedMode();
    }

    @Override
    public BookcaseItem getEditingItem() {
        return editingItem;
    }

    @Override
    public void removeEditingItem() {
        // The field is cleared before removeItem, so code reached from removeItem sees no editing
        // item.
        if (editingItem == null) {
            return;
        }
        BookcaseItem item = editingItem;
        editingItem = null;
        adapter.removeItem(item);
    }

    @Override
    public boolean isReorderable() {
        return bookcaseFragment.isReorderable();
    }

    /**
     * The parent adapter gets the updated group before the parent redraws its select bar.
     */
    @Override
    public void updateSelectBar() {
        bookcaseFragment.adapter.updateGroup(bookGroup);
        bookcaseFragment.updateSelectBar();
    }

    @Override
    public boolean isListLayout() {
        return isListLayout;
    }

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public void setEditMode(boolean isEdit) {
        bookcaseFragment.setEditMode(isEdit);
    }

    @Override
    public void moveBook(int fromPosition, int toPosition) {
        // Remove-then-insert, e.g. [A,B,C,D] moving 0 to 2 gives [B,C,A,D]. The parent repeats the
        // same move and is then notified.
        List<Book> books = bookGroup.getBooks();
        books.add(toPosition, books.remove(fromPosition));
        bookcaseFragment.moveBook(fromPosition, toPosition);
        bookcaseFragment.notifyGroupChanged(bookGroup);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_bookcase_group, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen only works nested in a BookcaseFragment; any other parent fails in onCreate.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof BookcaseFragment) {
            bookcaseFragment = ((BookcaseFragment) parentFragment);
        } else {
            throw new IllegalStateException("Parent fragment must be BookcaseFragment");
        }
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view:
            case R.id.bottom_view:
                // A tap outside the list first ends a pending name edit and is consumed. Only a
                // tap with no edit in progress reaches getFragmentManager().b().
                if (commitNameEdit()) {
                    return;
                }
                getFragmentManager().b();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the parent's drawing cache, which onViewCreated enabled for the background
        // snapshot.
        View view = bookcaseFragment.getContentView();
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's current content is captured as a bitmap and blurred into mBackground. The
        // cache stays enabled until onDestroyView.
        final View contentView = bookcaseFragment.getContentView();
        contentView.setDrawingCacheEnabled(true);
        final Bitmap bitmap = contentView.getDrawingCache();
        final int backgroundColor = AndroidUtils.getThemeColor(mActivity, R.attr.colorWindowBackground);
        e_2.a(this)
                .a(bitmap)
                .a(com.bumptech.glide.load.resource.b.c.c())
                .a(g.a(true)
                        .b(com.bumptech.glide.load.engine.h.b)
                        .a(Priority.IMMEDIATE)
                        .b(new com.bumptech.glide.load.d(new BlurTransformation(10, 10, backgroundColor)))
                )
                .a(mBackground);
        EditTextHelper.bindClearButton(mName, mNameDelete);
        mName.setText(bookGroup.getGroupName());
        // setup recycler view
        itemDecoration = new HeaderSpanLookup() {
            @Override
            protected int getSpanSize(int position, RecyclerView parent) {
                // The header at position 0 and the footer get 0, every book gets 1.
                return position == 0 || position == adapter.getFooterPosition() ? 0 : 1;
            }
        };
        int minimumWidth = AndroidUtils.dpToPx(120.0F);
        float screenWidth = AndroidUtils.getScreenWidth();
        // Columns are about 120dp wide, rounded. For example, a 1080 px screen at density 3 is 360
        // dp, giving 3 columns.
        int spanCount = Math.round(1 * screenWidth / minimumWidth);

        int padding = AndroidUtils.dpToPx(24.0F);
        adapter = new BookcaseAdapter(this, items);
        adapter.setSpanInfo(spanCount, padding);
        mList.setItemAnimator(new com.h6ah4i.android.widget.advrecyclerview.b.b());
        swipeManager = new com.h6ah4i.android.widget.advrecyclerview.f.a();
        swipeManager.b(true);
        swipeManager.a(true);
        dragManager = new l();
        dragManager.a(true);
        dragManager.b(false);
        dragManager.c(!bookcaseFragment.isLockedMode());
        expandableManager = new com.h6ah4i.android.widget.advrecyclerview.e.c();
        expandableManager.a(new com.h6ah4i.android.widget.advrecyclerview.e.c.b() {
            @Override
            public void a(int groupPosition, int childPosition, int extra) {

            }

            @Override
            public void a(int groupPosition) {
                dragManager.e();
            }
        });
        // The adapter is wrapped by expandableManager first, then dragManager, and the outermost
        // wrapper is the one set on the list.
        wrappedAdapter = expandableManager.a(adapter);
        wrappedAdapter = dragManager.a(wrappedAdapter);
        updateLayoutManager();
        mList.setAdapter(wrappedAdapter);
        swipeManager.a(mList);
        mList.a(new DragExpandListener(this, expandableManager, dragManager));
        expandableManager.a(mList);
        expandableManager.a(0);
        dragManager.a(mList);
        // Below API 21 an extra decoration built from the grid drag shadow is added, only if the
        // drawable loads.
        if (Build.VERSION.SDK_INT < 21) {
            final NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(mActivity, R.drawable.bg_shadow_grid_book_drag);
            if (drawable != null) {
                mList.a(new com.h6ah4i.android.widget.advrecyclerview.c.a(drawable));
            }
        }

        /*
        设置textView获取焦点后点击其他地方则textView失去焦点
         */
        mList.a(new RecyclerView.s() {
            @Override
            public boolean a(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    return commitNameEdit();
                }
                return false;
            }
        });
    }

    /**
     * items is only appended to; newInstance calls this once on a new fragment.
     */
    public void bindGroup(BookGroup bookGroup) {
        this.bookGroup = bookGroup;
        items.addAll(bookGroup.getBooks());
    }

    public void refreshGroup() {
        // If the group is no longer in the parent data this screen leaves. Otherwise it switches
        // to the stored instance at that index.
        int index = bookcaseFragment.bookcaseData.indexOfGroup(bookGroup);
        if (index == -1) {
            getFragmentManager().b();
        } else {
            bookGroup = ((BookGroup) bookcaseFragment.bookcaseData.getItem(index));
            adapter.replaceItems(bookGroup.getBooks());
        }
    }

    public void refreshBooks() {
        // An empty group leaves the screen instead of showing an empty list.
        editingItem = null;
        if (bookGroup.getBooks().isEmpty()) {
            getFragmentManager().b();
        } else {
            adapter.replaceItems(bookGroup.getBooks());
        }
    }

    public void notifyDataChanged() {
        adapter.notifyDataChanged();
    }

    public void reloadGroup() {
        for (BookcaseItem item : bookcaseFragment.bookcaseData.getItems()) {
            // Matches by equals and switches to the parent's instance. With no match, group and
            // list stay as they were.
            if (bookGroup.equals(item)) {
                bookGroup = (BookGroup) item;
                adapter.replaceItems(bookGroup.getBooks());
                break;
            }
        }
    }

    /**
     * Returns true whenever the name field had focus, so the caller treats the tap as consumed. An
     * empty name restores the old one; an unchanged name just closes editing. A duplicate shows a
     * toast and keeps focus and keyboard. Only a new unique name is saved through the parent.
     */
    private boolean commitNameEdit() {
        if (mName.hasFocus()) {
            String newName = mName.getText().toString();
            if (TextUtils.isEmpty(newName)) {
                AndroidUtils.hideKeyboard(mActivity, mName);
                mName.clearFocus();
                mName.setText(bookGroup.getGroupName());
                return true;
            }
            if (newName.equals(bookGroup.getGroupName())) {
                AndroidUtils.hideKeyboard(mActivity, mName);
                mName.clearFocus();
                return true;
            }
            if (bookcaseFragment.bookcaseData.hasGroupNamed(newName)) {
                ToastUtils.showToast("分组已存在");
                return true;
            }
            AndroidUtils.hideKeyboard(mActivity, mName);
            mName.clearFocus();
            bookGroup.setGroupName(newName);
            bookcaseFragment.saveGroup(bookGroup);
            return true;
        }
        return false;
    }
}
