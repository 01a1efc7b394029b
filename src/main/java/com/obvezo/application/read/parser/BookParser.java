/*
 * Base of the text-book parsers. Callers get one from create and open the book with loadBook, then
 * loadChapters. After that they read chapters and raw bytes by byte offset, and call close at the
 * end. encoding and bomLength are protected for subclasses to set, and the getters pass them on.
 */
package com.obvezo.application.read.parser;

import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.read.read.FileSource;
import com.obvezo.view.tree.TreeNode;

import java.util.List;

/**
 * A text book (TXT or UMD) read as one run of encoded bytes. Positions and the count are byte
 * offsets into that text; create is the way in to the format's parser.
 */
public abstract class BookParser {

    protected FileSource source;
    protected String encoding;
    protected int bomLength;

    public BookParser(FileSource source) {
        this.source = source;
    }

    /**
     * The parser of a TXT or UMD file; null for any other format.
     */
    public static BookParser create(FileSource source, FormatType formatType) {
        // The enum is compared by identity, so a null format falls through and returns null.
        if (formatType == FormatType.TXT) {
            return new TxtParser(source);
        } else if (formatType == FormatType.UMD) {
            return new UmdParser(source);
        }
        return null;
    }

    public abstract boolean loadBook(Book book);

    /**
     * The slow part of opening: only a TXT scans its lines for headings.
     */
    public void loadChapters() {
    }

    public abstract Chapter getChapter(int pos, int direction);

    public abstract String getChapterTitle(int pos);

    public abstract List<TreeNode<Chapter>> getChapters();

    /**
     * @return the length of the text in bytes
     */
    public abstract int getChapterCount();

    /**
     * offset and size are byte counts into the text, within the range getChapterCount gives.
     */
    public abstract byte[] readBytes(int offset, int size);

    public abstract void close();

    public String getEncoding() {
        return encoding;
    }

    public int getBomLength() {
        return bomLength;
    }
}
