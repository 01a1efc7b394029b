package com.obvezo.application.read.view;

import com.obvezo.application.read.bean.Book;

/**
 * Callbacks for book lifecycle, page visibility and chapter changes.
 */
public interface BookListener {
    void onBookOpened(Book book);

    void onBookNotOpened(Book book);

    void onProgressChanged(Book book);

    /**
     * The prompt drawn before the book's first page; getEndPrompt gives the one after its last.
     */
    String getTitle();

    String getEndPrompt();

    void onPageShown();

    void onPageHidden();

    void onPrevPageTurned();

    void onNextPageTurned();
}
