/*
 * Holds the shelf's display items. An ungrouped book stands alone, and books sharing a groupName
 * merge into one BookGroup at the position of the first such book. Books enter through setBooks,
 * or through applyGroupMode, which re-sorts the flattened list and regroups it with groupBooks.
 * reorder renumbers every book in display order. save then writes each book's order and group name
 * in an async DBFlow transaction.
 */
package com.obvezo.application.read.bean;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 书架
 */

public class BookShelf {
    /**
     * Mixes Book and BookGroup entries. The code casts any entry that is not a Book to BookGroup.
     */
    private final List<BookcaseItem> items = new ArrayList<>();
    /**
     * Counts books, not items. setBooks and setData set it, and removeBooks lowers it.
     */
    private int count;
    private final TimeComparator timeComparator = new TimeComparator();
    private final UpdatedTimeComparator updatedTimeComparator = new UpdatedTimeComparator();
    private final OrderComparator orderComparator = new OrderComparator();

    public BookShelf() {

    }

    /**
     * Sorts newest first, for example times 5 and 9 give the item with 9 first. It compares the
     * two longs rather than subtracting them.
     */
    private static class TimeComparator implements Comparator<BookcaseItem> {
        @Override
        public int compare(BookcaseItem h1, BookcaseItem h2) {
            if (h1.getTime() > h2.getTime()) {
                return -1;
            } else if (h1.getTime() < h2.getTime()) {
                return 1;
            }
            return 0;
        }
    }

    private static class UpdatedTimeComparator implements Comparator<BookcaseItem> {
        @Override
        public int compare(BookcaseItem h1, BookcaseItem h2) {
            if (h1.getUpdatedTime() > h2.getUpdatedTime()) {
                return -1;
            } else if (h1.getUpdatedTime() < h2.getUpdatedTime()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Sorts ascending, for example orders 3 and 1 put the item with 1 first.
     */
    private static class OrderComparator implements Comparator<BookcaseItem> {
        @Override
        public int compare(BookcaseItem h1, BookcaseItem h2) {
            return h1.getOrder() - h2.getOrder();
        }
    }

    /**
     * Besides reporting whether a group with the book's name already exists, it adds the book to
     * that group. The caller must therefore not add the book again.
     */
    private static boolean isParentAdded(List<BookcaseItem> list, Book book) {
        for (BookcaseItem item : list) {
            if (item instanceof BookGroup
                    && ((BookGroup) item).getGroupName().equals(book.getGroupName())) {
                ((BookGroup) item).addBook(book);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the input order. For example, A (no group), B (g1), C (no group) and D (g1) become [A,
     * g1{B, D}, C]. The group sits where its first member was, and that member supplies the
     * group's order and times.
     */
    private static List<BookcaseItem> groupBooks(List<Book> allBooks) {
        List<BookcaseItem> items = new ArrayList<>();
        for (Book book : allBooks) {
            if (TextUtils.isEmpty(book.getGroupName())) {
                items.add(book);
            } else {
                if (!isParentAdded(items, book)) {
                    items.add(new BookGroup(book.getGroupName(), book));
                }
            }
        }
        return items;
    }

    /**
     * Only the order and groupName columns of the row with this book's id are changed.
     */
    private static void saveBook(com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper, Book book) {
        com.raizlabs.android.dbflow.sql.language.SQLite.update(Book.class)
                .set(BookTable.order.eq(Integer.valueOf(book.getOrder())), BookTable.groupName.eq(book.getGroupName()))
                .where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{BookTable.id.eq(Long.valueOf(book.getId()))}).execute(wrapper);
    }

    /**
     * Each book inside each group is written too, so the numbers from reorder persist for grouped
     * books as well.
     */
    private void saveItems(com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        for (BookcaseItem item : items) {
            if (item instanceof Book) {
                saveBook(wrapper, (Book) item);
            } else {
                for (Book book : ((BookGroup) item).getBooks()) {
                    saveBook(wrapper, book);
                }
            }
        }
    }

    /**
     * For a grouped book this gives the group's index, and it gives -1 if the book is nowhere on
     * the shelf.
     */
    public int indexOf(Book book) {
        for (int i = 0; i < items.size(); i++) {
            BookcaseItem item = items.get(i);
            if (item instanceof Book) {
                if (item.equals(book)) {
                    return i;
                }
            } else if (item instanceof BookGroup && ((BookGroup) item).containsBook(book)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfGroup(BookGroup bookGroup) {
        for (int i = 0; i < items.size(); i++) {
            BookcaseItem item = items.get(i);
            if (item instanceof BookGroup) {
                if (item.equals(bookGroup)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Flattens in display order, with each group's books in their group order.
     */
    public List<Book> getBooks() {
        List<Book> list = new ArrayList<>();
        for (BookcaseItem item : items) {
            if (item instanceof Book) {
                list.add((Book) item);
            } else {
                list.addAll(((BookGroup) item).getBooks());
            }
        }
        return list;
    }


    /**
     * @param order 0 order, 1 time, 2 updatedTime
     */
    public void applyGroupMode(int order) {
        // Flattening first discards the old grouping. Sorting then decides the order before
        // regrouping, for example code 1 puts the most recent time first. count is left unchanged.
        List<Book> books = getBooks();
        Collections.sort(books, order == 1 ? timeComparator : order == 2 ? updatedTimeComparator : orderComparator);
        items.clear();
        items.addAll(groupBooks(books));
    }

    /**
     * Only item references are copied, so both shelves share the same Book and BookGroup objects.
     */
    public void setData(BookShelf bookShelf) {
        items.clear();
        items.addAll(bookShelf.items);
        count = bookShelf.count;
    }

    public void setBooks(List<Book> books) {
        items.clear();
        items.addAll(groupBooks(books));
        count = books.size();
    }

    /**
     * A group passes the flag on to all of its books.
     */
    public void setAllSelected(boolean selected) {
        for (BookcaseItem item : items) {
            item.setSelected(selected);
        }
    }

    public boolean hasGroupNamed(String name) {
        for (int i = 0; i < items.size(); i++) {
            BookcaseItem item = items.get(i);
            if (item instanceof BookGroup) {
                if (((BookGroup) item).getGroupName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public BookcaseItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The live list is returned, so changes made through it change the shelf.
     */
    public List<BookcaseItem> getItems() {
        return this.items;
    }

    public void removeBooks(List<Book> books) {
        for (Book book : books) {
            // First tries to match a top-level Book with equals. Failing that, it removes the book
            // from the first group that holds it. A group left empty is dropped through the
            // iterator, which avoids a ConcurrentModificationException.
            boolean success = items.remove(book);
            if (!success) {
                for (Iterator<BookcaseItem> iterator = items.iterator(); iterator.hasNext(); ) {
                    BookcaseItem item = iterator.next();
                    if (item instanceof BookGroup) {
                        BookGroup group = (BookGroup) item;
                        if (group.removeBook(book)) {
                            if (group.getBooks().isEmpty()) {
                                iterator.remove();
                            }
                            break;
                        }
                    }
                }
            }
        }
        // count drops by the full size of the argument list.
        count -= books.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int getBookCount() {
        return count;
    }

    /**
     * Numbers run through groups in place. For example, [A, g{B, C}, D] gives A=0, B=1, C=2 and
     * D=3. Only memory changes here, and save writes the numbers out.
     */
    public void reorder() {
        int order = 0;
        for (BookcaseItem item : items) {
            if (item instanceof Book) {
                ((Book) item).setOrder(order++);
            } else {
                BookGroup bookGroup = (BookGroup) item;
                for (Book book : bookGroup.getBooks()) {
                    book.setOrder(order++);
                }
            }
        }
    }

    public void save() {
        // The transaction runs on DBFlow's background queue, so save returns before any row is
        // written. saveItems reads items when the transaction actually runs.
        FlowManager.getDatabase(DbMigrations.class).beginTransactionAsync(wrapper -> saveItems(wrapper)).execute();
    }

    /**
     * A top-level book is checked by its own flag, while a group contributes only its selected
     * members.
     */
    public List<Book> getSelectedBooks() {
        List<Book> list = new ArrayList<>();
        for (BookcaseItem item : items) {
            if (item instanceof Book) {
                if (item.isSelected()) {
                    list.add((Book) item);
                }
            } else {
                list.addAll(((BookGroup) item).getSelectedBooks());
            }
        }
        return list;
    }
}
