/*
 * Reads and deletes books stored through DBFlow. Each lookup queries the Book table, turns the
 * first row or every row into a Book with readBook, and closes the cursor. loadBookShelf builds a
 * BookShelf sorted by one of three columns. deleteBook removes a book's mark points, its optional
 * local file, its network cache and its row, using the caller's DatabaseWrapper. readBook also
 * loads net-book data for IPUB books through NetBookCache.
 */
package com.obvezo.application.read.bean;

import android.text.TextUtils;

import com.obvezo.application.ui.read.net.NetBookCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookRepository {

    /**
     * Returns null both when the query yields no cursor and when no row has this id. Only the
     * first row is read.
     */
    public static Book getBookById(long bookId) {
        com.raizlabs.android.dbflow.structure.database.FlowCursor cursor = com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                .from(Book.class).where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{BookTable.id.eq(Long.valueOf(bookId))}).query();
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
     * Matches IPUB rows whose name and author exactly equal the net book's, with each column
     * qualified by its table name. If several rows match, the first one the cursor yields is
     * returned, and no match gives null.
     */
    public static Book findByNetBook(NetBook netBook) {
        com.raizlabs.android.dbflow.structure.database.FlowCursor cursor = com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                .from(Book.class)
                .where(BookTable.formatType.eq(FormatType.IPUB), BookTable.name.withTable().eq(netBook.getName()), BookTable.author.withTable().eq(netBook.getAuthor()))
                .query();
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
     * Order code 1 sorts by time, newest first. Code 2 sorts by updatedTime, newest first. Any
     * other value sorts by order, ascending. These codes are the same ones applyGroupMode uses.
     * Rows whose time equals Integer.MIN_VALUE are left out.
     */
    public static BookShelf loadBookShelf(int order) {
        BookShelf shelf = new BookShelf();
        com.raizlabs.android.dbflow.sql.language.Where select = com.raizlabs.android.dbflow.sql.language.SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                .from(Book.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{BookTable.time.notEq(Long.valueOf(Integer.MIN_VALUE))});
        if (order == 1) {
            select = select.orderBy(BookTable.time, false);
        } else if (order == 2) {
            select = select.orderBy(BookTable.updatedTime, false);
        } else {
            select = select.orderBy(BookTable.order, true);
        }
        com.raizlabs.android.dbflow.structure.database.FlowCursor cursor = select.query();
        if (cursor == null) {
            // Without a cursor the caller gets an empty shelf whose book count stays 0.
            return shelf;
        }
        // The list is presized to the row count, so it does not grow while rows are read.
        List<Book> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            Book book = new Book();
            readBook(cursor, book);
            list.add(book);
        }
        cursor.close();
        // setBooks groups the books and sets the shelf's count to the number of rows read.
        shelf.setBooks(list);
        return shelf;
    }

    /**
     * Mark points are deleted before the book row, and both deletes run on the given wrapper. The
     * file and cache removals act outside the database.
     */
    public static void deleteBook(Book book, boolean deleteLocal, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        com.raizlabs.android.dbflow.sql.language.SQLite.delete(MarkPoint.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{MarkPointAdapter.bookIdColumn.eq(Long.valueOf(book.getId()))}).execute(wrapper);
        if (deleteLocal && !TextUtils.isEmpty(book.getPath())) {
            // The result of File.delete is ignored, so a missing or undeletable file does not stop
            // the row from being removed. The file is touched only when deleteLocal is true and
            // the path is non-empty.
            new File(book.getPath()).delete();
        }
        NetBook info = book.getNetBook();
        if (info != null) {
            // getNetBook is non-null for IPUB books read through readBook, because readBook loads
            // that data.
            NetBookCache.getInstance().deleteBookCache(info);
        }
        com.raizlabs.android.dbflow.sql.language.SQLite.delete().from(Book.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{BookTable.id.eq(Long.valueOf(book.getId()))})
                .execute(wrapper);
    }

    /**
     * Fills every column by its raw name, and the OrDefault getters fall back to a default value
     * when a column is absent or null. The caller owns the cursor and its position: only the
     * current row is read.
     */
    public static void readBook(com.raizlabs.android.dbflow.structure.database.FlowCursor cursor, Book book) {
        book.setId(cursor.getLongOrDefault(BookTable.id.getNameAlias().nameRaw()));
        book.setPath(cursor.getStringOrDefault(BookTable.path.getNameAlias().nameRaw()));
        book.setName(cursor.getStringOrDefault(BookTable.name.getNameAlias().nameRaw()));
        book.setAuthor(cursor.getStringOrDefault(BookTable.author.getNameAlias().nameRaw()));
        book.setEncoding(cursor.getStringOrDefault(BookTable.encoding.getNameAlias().nameRaw()));
        book.setBomLength(cursor.getIntOrDefault(BookTable.bomLength.getNameAlias().nameRaw()));
        // The format is stored as an enum constant name. A missing column, a null value or a
        // string that matches no FormatType constant makes valueOf throw or be skipped, and each
        // of these leaves the format null.
        int index = cursor.getColumnIndex(BookTable.formatType.getNameAlias().nameRaw());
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
        book.setOrder(cursor.getIntOrDefault(BookTable.order.getNameAlias().nameRaw()));
        book.setTime(cursor.getLongOrDefault(BookTable.time.getNameAlias().nameRaw()));
        book.setPosition(cursor.getIntOrDefault(BookTable.position.getNameAlias().nameRaw()));
        book.setPageId(cursor.getIntOrDefault(BookTable.pageId.getNameAlias().nameRaw()));
        book.setProgress(cursor.getFloatOrDefault(BookTable.progress.getNameAlias().nameRaw()));
        book.setContentReplace(cursor.getStringOrDefault(BookTable.contentReplace.getNameAlias().nameRaw()));
        book.setFinished(cursor.getBooleanOrDefault(BookTable.finished.getNameAlias().nameRaw()));
        book.setUpdated(cursor.getBooleanOrDefault(BookTable.updated.getNameAlias().nameRaw()));
        book.setUpdatedTime(cursor.getLongOrDefault(BookTable.updatedTime.getNameAlias().nameRaw()));
        book.setChapterSize(cursor.getIntOrDefault(BookTable.chapterSize.getNameAlias().nameRaw()));
        book.setCurrentChapter(cursor.getStringOrDefault(BookTable.currentChapter.getNameAlias().nameRaw()));
        book.setLastChapter(cursor.getStringOrDefault(BookTable.lastChapter.getNameAlias().nameRaw()));
        book.setHideCover(cursor.getBooleanOrDefault(BookTable.hideCover.getNameAlias().nameRaw()));
        book.setGroupName(cursor.getStringOrDefault(BookTable.groupName.getNameAlias().nameRaw()));
        // This check comes after every field is set, so loadNetBook receives a fully filled book.
        // Non-IPUB books get no net-book data.
        if (book.getFormatType() == FormatType.IPUB) {
            NetBookCache.getInstance().loadNetBook(book);
        }
    }
}
