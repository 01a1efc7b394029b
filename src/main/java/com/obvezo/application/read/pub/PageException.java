/*
 * Reports that one page or net chapter failed to load, carrying either a message or a cause plus
 * the page id, so a handler can tell which page failed.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.read.BookException;

/**
 * One page (or net chapter) could not be loaded; unchecked, and it keeps the page's id.
 */
public class PageException extends BookException {

    private final int pageId;

    public PageException(int pageId, String message) {
        super(message);
        this.pageId = pageId;
    }

    public PageException(int pageId, Throwable cause) {
        super(cause);
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }
}
