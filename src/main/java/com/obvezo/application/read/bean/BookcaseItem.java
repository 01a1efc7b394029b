/*
 * Books and groups share these getters and a selection flag, so the shelf can hold both in one
 * list.
 */
package com.obvezo.application.read.bean;

/**
 * One entry of the bookshelf: a book or a group of books.
 */
public interface BookcaseItem {

    long getId();

    long getTime();

    long getUpdatedTime();

    int getOrder();

    boolean isSelected();

    void setSelected(boolean selected);
}
