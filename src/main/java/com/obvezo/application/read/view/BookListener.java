package com.obvezo.application.read.view;

import com.obvezo.application.read.bean.Book;

/**
 * Callbacks for book lifecycle, page visibility and chapter changes.
 */
public interface BookListener {
    void onBookOpened(Book book);

    void onBookChanged(Book book);

    void onBookClosed(Book book);

    String getTitle();

    String getAuthor();

    void onPageShown();

    void onPageHidden();

    void onChapterChanged();

    void onRefresh();
}
