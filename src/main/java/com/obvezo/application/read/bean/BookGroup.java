/*
 * Gathers books that share one name so a shelf can show them as a single item. The group takes its
 * id, time, updated time and order from its first book. Selection is passed to every member, and
 * renaming updates each book's own group name. Equality and hash depend only on the name.
 */
package com.obvezo.application.read.bean;

import java.util.ArrayList;
import java.util.List;

public class BookGroup implements BookcaseItem {
    /**
     * getBooks hands out this list itself, so callers that change it change the group. Its order
     * matters because the first book supplies the group's id, times and order.
     */
    private List<Book> books = new ArrayList<>();
    private String groupName;

    public BookGroup(String groupName) {
        this.groupName = groupName;
    }

    public BookGroup(String groupName, Book book) {
        this(groupName);
        books.add(book);
    }

    /**
     * Each member's own groupName is rewritten so that BookShelf.save stores the new name on every
     * book row.
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
        for (Book book : books) {
            book.setGroupName(groupName);
        }
    }

    public String getGroupName() {
        return this.groupName;
    }

    public List<Book> getBooks() {
        return this.books;
    }

    @Override
    public long getId() {
        // An empty group reports id 0. Otherwise it reports its first book's id, for example 42
        // when the first book's id is 42.
        return books.isEmpty() ? 0 : books.get(0).getId();
    }

    @Override
    public long getTime() {
        return books.isEmpty() ? 0 : books.get(0).getTime();
    }

    @Override
    public long getUpdatedTime() {
        return books.isEmpty() ? 0 : books.get(0).getUpdatedTime();
    }

    @Override
    public int getOrder() {
        // An empty group gives -1. Under ascending order sorting this places it before books
        // numbered from 0, since -1 - 0 is negative.
        return books.isEmpty() ? -1 : books.get(0).getOrder();
    }

    @Override
    public boolean isSelected() {
        // A group counts as selected as soon as any one member is selected, even if the others are
        // not.
        for (Book book : books) {
            if (book.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSelected(boolean isSelect) {
        for (Book book : books) {
            book.setSelected(isSelect);
        }
    }

    public boolean containsBook(Book book) {
        return books.contains(book);
    }

    public boolean addBook(Book book) {
        return books.add(book);
    }

    public boolean removeBook(Book book) {
        return books.remove(book);
    }

    public boolean hasUpdatedBook() {
        for (Book book : books) {
            if (book.isUpdated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The separator is added only once the builder already holds text. Names "A" and "B" give "A |
     * B", and a single book gives just its name.
     */
    public String getBookNames() {
        StringBuilder sb = new StringBuilder();
        for (Book book : books) {
            if (sb.length() > 0) {
                sb.append(" | ");
            }
            sb.append(book.getName());
        }
        return sb.toString();
    }

    public List<Book> getSelectedBooks() {
        List<Book> list = new ArrayList<>();
        for (Book book : books) {
            if (book.isSelected()) {
                list.add(book);
            }
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BookGroup group = (BookGroup) o;
        // Only the name is compared, so two different group objects with the same name are equal
        // in indexOfGroup and in list lookups.
        return groupName.equals(group.groupName);
    }

    @Override
    public int hashCode() {
        return groupName.hashCode();
    }
}
