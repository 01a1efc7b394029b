/*
 * Shows the shelf's groups as move targets for the books selected in the parent BookcaseFragment,
 * and moves those books when a target is picked. onCreate requires that parent. onViewCreated
 * reads the selection and builds the target list, whose first entry stands for the plain bookcase.
 * When all selected books share one group, it drops that group from the list, then hands the list
 * to ChosenGroupAdapter. Tapping a group, or saving a new name in the create-group dialog, sets
 * each selected book's group name and ends the parent's select mode.
 */
package com.obvezo.application.ui.read;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.obvezo.app.BaseFragment;
import com.obvezo.app.EditTextHelper;
import com.obvezo.app.ToastUtils;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookGroup;
import com.obvezo.application.read.bean.BookcaseItem;
import com.obvezo.dialog.CustomDialog;
import com.obvezo.utils.AndroidUtils;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 选择分组列表
 */
public class ChosenGroupFragment extends BaseFragment {

    @BindView(R.id.list)
    RecyclerView mList;
    /**
     * The parent fragment, set in onCreate. It supplies the selection and the shelf items, and it
     * receives exitSelectMode after a move.
     */
    private BookcaseFragment bookcase;
    /**
     * Move targets in display order. Index 0 is the bookcase entry built in onViewCreated, and
     * this same list is given to the adapter.
     */
    private List<BookGroup> groups = new ArrayList<>();
    /**
     * The selected books, read from the bookcase in onViewCreated; moveBooksToGroup relies on this
     * being set.
     */
    private List<Book> books;
    /**
     * The number of real groups on the shelf, counted before the selection's own group is removed
     * from groups. It drives the non-VIP limit of five.
     */
    private int groupCount;

    private void onBackClick(View v) {
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * An empty name gets an inline error, and a name equal to any listed target gets a toast. In
     * both cases the method returns with the dialog still open.
     */
    private void saveGroup(TextView name, DialogPlus dialog, View v) {
        String bookGroupName = name.getText().toString();
        if (TextUtils.isEmpty(bookGroupName)) {
            name.setError("请输入名称");
            return;
        }
        for (BookGroup group : groups) {
            if (bookGroupName.equals(group.getGroupName())) {
                ToastUtils.showToast("分组已存在");
                return;
            }
        }
        // The new group exists only as the name written into each selected book; the dialog closes
        // after the move.
        moveBooksToGroup(new BookGroup(bookGroupName));
        dialog.dismiss();
    }

    /**
     * Runs when the dialog shows: it focuses the name field, puts the cursor after any existing
     * text and opens the soft keyboard.
     */
    private void showKeyboard(DialogPlus dialog) {
        EditText input = (EditText) dialog.findViewById(R.id.name);
        input.requestFocus();
        input.setSelection(input.length());
        AndroidUtils.showSoftInput(activity, input);
    }

    private static void dismissDialog(DialogPlus dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Empty handler. Only the listener's presence on the root matters.
     */
    private static void ignoreClick(View v) {
    }

    private void hideKeyboard(DialogPlus dialog) {
        // Uses the window's token: DialogPlus lays its input over the activity's own window.
        AndroidUtils.hideSoftInput(activity, activity.getWindow().getDecorView()
                .getWindowToken());
    }

    protected static ChosenGroupFragment newInstance() {
        return new ChosenGroupFragment();
    }

    /**
     * 移动书本到目标分组
     *
     * @param targetGroup 目标分组
     */
    public void moveBooksToGroup(BookGroup targetGroup) {
        // Choosing the bookcase target stores null, so those books end up with no group name. Any
        // other target stores its own name; for example, moving to group A sets each book's group
        // name to A.
        for (Book book : books) {
            book.setGroupName("书架".equals(targetGroup.getGroupName()) ? null : targetGroup
                    .getGroupName());
        }
        // Called once, after every selected book has been updated.
        bookcase.exitSelectMode();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.content_list, container, false);
    }

    protected String getTitleFormat() {
        return "移动%s本图书到…";
    }

    public void showCreateGroupDialog() {

        // Non-VIP users cannot create a sixth group: with five groups on the shelf the toast shows
        // and no dialog opens.
        if (groupCount >= 5 && !AppManager.getInstance().isVip()) {
            ToastUtils.showToast("非VIP最多创建5个分组");
            return;
        }

        DialogPlus dialog = new CustomDialog.Builder(activity)
                .setContentLayout(R.layout.dialog_create_book_group)
                .setOnDismissListener((holder) -> hideKeyboard(holder))
                .setOnShowListener((holder) -> showKeyboard(holder))
                .useDefaultSettings()
                .build()
                .getDialogPlus();
        // Resizes the window when the keyboard opens, so the dialog is laid out above the
        // keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        // With the resize mode set above, this lets the dialog's holder view apply system window
        // insets, so the dialog stays clear of the keyboard.
        dialog.getHolderView().setFitsSystemWindows(true);
        TextView name = (TextView) dialog.findViewById(R.id.name);
        TextView cancel = (TextView) dialog.findViewById(R.id.negative);
        TextView ok = (TextView) dialog.findViewById(R.id.positive);
        cancel.setText(R.string.cancel);
        cancel.setVisibility(View.VISIBLE);
        // Cancel only dismisses the dialog, and the dismiss listener then hides the keyboard.
        cancel.setOnClickListener((v) -> dismissDialog(dialog, v));
        ok.setBackgroundResource(R.drawable.bg_border_br5_transparent);
        ok.setText(R.string.ok);
        // OK dismisses the dialog only after saveGroup accepts the name.
        ok.setOnClickListener((v) -> saveGroup(name, dialog, v));
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment must be a child of BookcaseFragment; any other parent, or none, throws
        // here.
        Fragment target = getParentFragment();
        if (target != null && target instanceof BookcaseFragment) {
            bookcase = (BookcaseFragment) target;
        } else {
            throw new IllegalStateException("Parent fragment must be BookcaseFragment");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(AndroidUtils.getAttrColor(activity, R.attr
                .colorWindowBackground));
        // A click listener makes the root consume taps, so touches on empty areas do not reach
        // views beneath this fragment.
        view.setOnClickListener((v) -> ignoreClick(v));

        Toolbar toolbar = getToolbar();

        books = bookcase.getSelectedBooks();
        int count = books.size();
        // With three selected books, the title shows 3 in place of %s.
        EditTextHelper.setToolbarTitle(getActivity(), toolbar, String.format("移动%s本图书到…",
                count));

        // Books without a group name belong to the bookcase target, so null and empty names both
        // map to that entry's name.
        Set<String> groupNames = new HashSet<>();
        for (Book book : books) {
            String groupName = book.getGroupName();
            if (TextUtils.isEmpty(groupName)) {
                groupName = "书架";
            }
            groupNames.add(groupName);
        }

        // Shelf items are either groups or loose books. Each group is listed and counted, and each
        // loose book is added to the bookcase entry so that its tile previews them.
        List<BookcaseItem> items = bookcase.bookcaseData.getItems();
        BookGroup bookcaseGroup = new BookGroup("书架");
        groups.add(bookcaseGroup);

        for (BookcaseItem bookcaseItem : items) {
            if (bookcaseItem instanceof BookGroup) {
                groupCount++;
                groups.add((BookGroup) bookcaseItem);
            } else {
                Book book = (Book) bookcaseItem;
                bookcaseGroup.addBook(book);
            }
        }

        // When all selected books share one group, that group is not offered as a target
        if (groupNames.size() == 1) {
            // Only the first target with that name is removed. If every selected book is loose,
            // the bookcase entry at index 0 is the one removed.
            String groupName = groupNames.iterator().next();
            Iterator<BookGroup> iterator = groups.iterator();
            while (iterator.hasNext()) {
                BookGroup group = iterator.next();
                if (group.getGroupName().equals(groupName)) {
                    iterator.remove();
                    break;
                }
            }
        }

        // A text cancel button is placed at the toolbar's start and pops this fragment off the
        // back stack immediately.
        TextView cancel = (TextView) getLayoutInflater().inflate(R.layout.layout_text_menu,
                toolbar, false);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener((v) -> onBackClick(v));
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.START;
        toolbar.addView(cancel, layoutParams);

        int space = AndroidUtils.dpToPx(12.0F);

        // The column count is the screen width divided by 120dp, rounded. At 3 px per dp, a 1080
        // px wide screen gives 1080 / 360 = 3 columns.
        int spanCount = Math.round(AndroidUtils.getScreenWidth() * 1f / AndroidUtils.dpToPx(120.0F));
        mList.setPadding(space, space, space, space);
        mList.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager
                .VERTICAL));
        mList.setAdapter(new ChosenGroupAdapter(this, groups));

        // Before Lollipop, item shadows come from a nine-patch decoration; on later versions no
        // decoration is added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable
                    .bg_shadow_grid_book_drag);
            if (drawable != null) {
                mList.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator(drawable));
            }
        }
    }
}
