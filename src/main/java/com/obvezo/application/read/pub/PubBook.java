/*
 * The contract for books rendered as HTML pages. Implementations supply page streams, resources
 * and a chapter tree. The default methods derive chapter and title lookups from that tree through
 * ChapterLookup, so they stay correct only while getChapters returns the current tree.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.bean.Chapter;
import com.obvezo.view.tree.TreeNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A book made of HTML pages (EPUB spine items, MOBI parts, net chapters) and a chapter tree whose
 * chapters point at pages.
 */
public interface PubBook {

    List<TreeNode<Chapter>> getChapters();

    /**
     * The page a link of the given page leads to; -1 when it leads nowhere in the book.
     */
    int getPageId(int chapterId, String href);

    InputStream getInputStream(int page) throws IOException;

    /**
     * An image or other file a page refers to, by its address relative to that page.
     */
    InputStream openResource(int page, String src) throws IOException;

    void updateChapters();

    default Chapter getChapter(int page, int direction) {
        // The direction argument is passed to ChapterLookup unchanged.
        return ChapterLookup.findChapterByPageId(getChapters(), page, direction);
    }

    String getPath();

    default String getTitle(int page) {
        Chapter chapter = getChapter(page, 0);
        // Returns an empty string rather than null when no chapter covers the page.
        return chapter == null ? "" : chapter.getTitle();
    }

    void recycle();

    int getPageSize();
}
