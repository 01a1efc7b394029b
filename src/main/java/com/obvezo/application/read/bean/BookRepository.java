package com.obvezo.application.read.bean;

import android.text.TextUtils;

import com.obvezo.application.ui.read.net.NetBookCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookRepository {

    /**
     * Returns null when there is no cursor or no matching row. Only the first row is read.
     */
    public static Book getBookById(long bookId) {
        com.raizlabs.android.dbflow.structure.a.j cursor = com.raizlabs.android.dbflow.sql.language.q.a(new com.raizlabs.android.dbflow.sql.language.a.a[0])
                .a(Book.class).a(new com.raizlabs.android.dbflow.sql.language.p[]{BookTable.id.a(Long.valueOf(bookId))}).j();
        if (cursor == null) {
            return null;
        }
        Book book = null;
        if (cursor.moveToNext()) {
            book = new Book();
            readBook(cursor, book);
        }
        cursor.close();
        return book;
    }

    /**
     * Looks up a stored IPUB book by the net book's name and author. The first match wins, and
     * null means none was found.
     */
    public static Book findByNetBook(NetBook netBook) {
        com.raizlabs.android.dbflow.structure.a.j cursor = com.raizlabs.android.dbflow.sql.language.q.a(new com.raizlabs.android.dbflow.sql.language.a.a[0])
                .a(Book.class)
                .a(BookTable.formatType.a(FormatType.IPUB), BookTable.name.d().a(netBook.getName()), BookTable.author.d().a(netBook.getAuthor()))
                .j();
        if (cursor == null) {
            return null;
        }
        Book book = null;
        if (cursor.moveToNext()) {
            book = new Book();
            readBook(cursor, book);
        }
        cursor.close();
        return book;
    }

    /**
     * Uses the same order codes as BookShelf.sort: 1 is time, 2 is updated time, and anything else
     * is the stored order.
     */
    public static BookShelf loadShelf(int order) {
        BookShelf shelf = new BookShelf();
        com.raizlabs.android.dbflow.sql.language.u_2 select = com.raizlabs.android.dbflow.sql.language.q.a(new com.raizlabs.android.dbflow.sql.language.a.a[0])
                .a(Book.class)
                .a(new com.raizlabs.android.dbflow.sql.language.p[]{BookTable.time.b(Long.valueOf(Integer.MIN_VALUE))});
        if (order == 1) {
            select = select.a(BookTable.time, false);
        } else if (order == 2) {
            select = select.a(BookTable.updatedTime, false);
        } else {
            select = select.a(BookTable.order, true);
        }
        com.raizlabs.android.dbflow.structure.a.j cursor = select.j();
        if (cursor == null) {
            // Without a cursor the shelf stays empty, with count 0.
            return shelf;
        }
        List<Book> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            Book book = new Book();
            readBook(cursor, book);
            list.add(book);
        }
        cursor.close();
        shelf.setBooks(list);
        return shelf;
    }

    /**
     * Mark points are deleted before the book row, all through the same wrapper. The local file is
     * deleted only when asked and when a path is set.
     */
    public static void deleteBook(Book book, boolean deleteLocal, com.raizlabs.android.dbflow.structure.a.i wrapper) {
        com.raizlabs.android.dbflow.sql.language.q.b(MarkPoint.class)
                .a(new com.raizlabs.android.dbflow.sql.language.p[]{MarkPointAdapter.bookIdColumn.a(Long.valueOf(book.getId()))}).f(wrapper);
        if (deleteLocal && !TextUtils.isEmpty(book.getPath())) {
            new File(book.getPath()).delete();
        }
        NetBook info = book.getNetBook();
        if (info != null) {
            NetBookCache.getInstance().deleteBookCache(info);
        }
        com.raizlabs.android.dbflow.sql.language.q.a().a(Book.class)
                .a(new com.raizlabs.android.dbflow.sql.language.p[]{BookTable.id.a(Long.valueOf(book.getId()))})
                .f(wrapper);
    }

    public static void readBook(com.raizlabs.android.dbflow.structure.a.j cursor, Book book) {
        book.setId(cursor.d(BookTable.id.c().h()));
        book.setPath(cursor.a(BookTable.path.c().h()));
        book.setName(cursor.a(BookTable.name.c().h()));
        book.setAuthor(cursor.a(BookTable.author.c().h()));
        book.setEncoding(cursor.a(BookTable.encoding.c().h()));
        book.setBomLength(cursor.b(BookTable.bomLength.c().h()));
        // The format is stored as an enum constant name. A missing column, a null value or an
        // unknown name yields a null format instead of throwing.
        int index = cursor.getColumnIndex(BookTable.formatType.c().h());
        if (index != -1 && !cursor.isNull(index)) {
            try {
                String value = cursor.getString(index);
                FormatType formatType = FormatType.valueOf(value);
                book.setFormatType(formatType);
            } catch (IllegalArgumentException e) {
                book.setFormatType(null);
            }
        } else {
            book.setFormatType(null);
        }
        book.setOrder(cursor.b(BookTable.order.c().h()));
        book.setTime(cursor.d(BookTable.time.c().h()));
        book.setPosition(cursor.b(BookTable.position.c().h()));
        book.setPageId(cursor.b(BookTable.pageId.c().h()));
        book.setProgress(cursor.c(BookTable.progress.c().h()));
        book.setContentReplace(cursor.a(BookTable.contentReplace.c().h()));
        book.setFinished(cursor.e(BookTable.finished.c().h()));
        book.setUpdated(cursor.e(BookTable.updated.c().h()));
        book.setUpdatedTime(cursor.d(BookTable.updatedTime.c().h()));
        book.setChapterSize(cursor.b(BookTable.chapterSize.c().h()));
        book.setCurrentChapter(cursor.a(BookTable.currentChapter.c().h()));
        book.setLastChapter(cursor.a(BookTable.lastChapter.c().h()));
        book.setHideCover(cursor.e(BookTable.hideCover.c().h()));
        book.setGroupName(cursor.a(BookTable.groupName.c().h()));
        // Only IPUB books have their net book data loaded from the cache.
        if (book.getFormatType() == FormatType.IPUB) {
            NetBookCache.getInstance().loadNetBook(book);
        }
    }
}
