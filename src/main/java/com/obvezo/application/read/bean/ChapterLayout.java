/*
 * Adds nothing to Page2; its one constructor hands an existing page to Page2's constructor.
 */
package com.obvezo.application.read.bean;

/**
 * A page drawn in place of another one, such as the error page; it shares that page's bitmap.
 */
public class ChapterLayout extends Page2 {

    public ChapterLayout(Page2 page) {
        super(page);
    }
}
