/*
 * Abstract base for the per-format chapter sources that a PageRenderer reads from. The static
 * create method picks a concrete subclass from the book's format and records that format on the
 * book. Callers then call openBook and walk the content as ElementGroup units, by chapter index,
 * first and last group, and previous and next neighbours. The hooks onResume, onPause, resetSlots,
 * refreshChapters, findPageId, getDamagedImage and loadDrawable have defaults that do nothing or
 * return -1 or null.
 */
package com.obvezo.application.read.read;

import android.graphics.drawable.Drawable;

import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.read.pub.PageLoader;
import com.obvezo.application.read.link.LinkItem;
import com.obvezo.application.read.text.TextChapterManager;
import com.obvezo.view.tree.TreeNode;

import java.util.List;

public abstract class ChapterManager {

    protected PageRenderer renderer;

    public ChapterManager(PageRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * The format comes from the book if it is already set. Otherwise it is IPUB for any book with
     * a net source, and else it comes from the path. TXT and UMD get a TextChapterManager; EPUB,
     * AZW, AZW3, MOBI and IPUB get a PageLoader.
     */
    public static ChapterManager create(PageRenderer renderer, Book book) {
        FormatType formatType;
        if (book.getFormatType() != null) {
            formatType = book.getFormatType();
        } else {
            if (book.getNetBook() != null) {
                formatType = FormatType.IPUB;
            } else {
                formatType = FormatType.getFormatType(book.getPath());
            }
        }
        //记录
        book.setFormatType(formatType);
        if (FormatType.TXT == formatType || FormatType.UMD == formatType) {
            return new TextChapterManager(renderer);
        } else if (FormatType.EPUB == formatType ||
                FormatType.AZW == formatType || FormatType.AZW3 == formatType || FormatType.MOBI == formatType
                || FormatType.IPUB == formatType
        ) {
            return new PageLoader(renderer);
        } else {
            // Any other format yields null, so callers must check the result before using it.
            return null;
        }

    }

    public abstract boolean openBook(Book mBook);

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * @return 页面数量
     */
    public abstract int getChapterCount();

    public abstract ElementGroup firstGroup(int index);

    public abstract ElementGroup lastGroup(int index);

    public abstract ElementGroup previousGroup(ElementGroup paragraph);

    public abstract ElementGroup nextGroup(ElementGroup paragraph);

    public abstract int getOffsetForRatio(int index, float bottom);

    public abstract Chapter getChapter(int pageIndex, int offset, int type);

    public abstract List<TreeNode<Chapter>> getChapters();

    public abstract ElementGroup groupAt(int index, int bottom);

    public int findPageId(int pageIndex, String title) {
        return -1;
    }

    public Drawable getDamagedImage() {
        return null;
    }

    public Drawable loadDrawable(LinkItem link) {
        return null;
    }

    public abstract String getTitle(int chapterIndex, int startIndex);

    public abstract void release();

    public abstract float getProgress(int pageIndex, int elementIndex);

    public void resetSlots() {

    }

    /**
     * Loads the chapter list again, after opening or once the book's chapters changed.
     */
    public void refreshChapters() {
    }
}
