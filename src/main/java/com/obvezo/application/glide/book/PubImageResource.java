/*
 * Immutable once built. BookGlideModule's loader passes book, chapterId and src to openResource
 * and keys caching on toString.
 */
package com.obvezo.application.glide.book;

import com.obvezo.application.read.pub.PubBook;

/**
 * Glide model of an image inside a pub book, addressed relative to one of its pages.
 */
public class PubImageResource {

    public final String bookPath;
    public final PubBook book;
    public final int width;
    public final int height;
    public final int chapterId;
    public final String src;

    public PubImageResource(String bookPath, PubBook book, int width, int height, int chapterId, String src) {
        this.bookPath = bookPath;
        this.book = book;
        this.width = width;
        this.height = height;
        this.chapterId = chapterId;
        this.src = src;
    }

    /**
     * Identifies the image for Glide's caches.
     */
    @Override
    public String toString() {
        // bookPath a.pub, chapterId 3 and src img/c.png give a.pub#3#img/c.png; book, width and
        // height are not part of the key.
        return bookPath + "#" + chapterId + "#" + src;
    }
}
