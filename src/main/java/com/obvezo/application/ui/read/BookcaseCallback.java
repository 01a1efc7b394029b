/*
 * Contract for the host of a BookcaseAdapter. It supplies the activity and fragment, the list mode
 * and editing state, tracks the single swiped-open item, and carries out the open, info, group and
 * delete actions the rows trigger.
 */
package com.obvezo.application.ui.read;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookGroup;
import com.obvezo.application.read.bean.BookcaseItem;

import java.util.List;

/**
 * The host of a BookcaseAdapter: the shelf (BookcaseFragment) or a group page
 * (BookcaseGroupFragment).
 */
public interface BookcaseCallback {
    Activity getHostActivity();

    /**
     * True shows the list layouts.
     */
    boolean isListMode();

    void onItemMoved(int fromPosition, int toPosition);

    boolean isEditing();

    void setEditing(boolean editing);

    void updateSelectBar();

    boolean isDefaultGroupMode();

    Fragment getFragment();

    /**
     * The item swiped open to show its actions, or null.
     */
    void setPendingItem(BookcaseItem item);

    /**
     * DragExpandListener reads this on each touch-down and compares rows against it by identity.
     */
    BookcaseItem getPendingItem();

    /**
     * Closes the swiped-open item.
     */
    void applyPendingItem();

    void openBook(Book book);

    void showBookInfo(Book book);

    void openGroup(BookGroup group);

    void deleteBooks(List<Book> books, boolean deleteFile);
}
