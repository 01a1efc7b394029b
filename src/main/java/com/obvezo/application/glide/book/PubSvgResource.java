/*
 * Holds the SVG markup itself rather than a path to it, together with the book, the page's
 * chapterId and the requested size. BookGlideModule registers a loader only for PubImageResource.
 */
package com.obvezo.application.glide.book;

import com.obvezo.application.read.pub.PubBook;

/**
 * Glide model of an inline SVG of a pub book page. No SVG decoder is registered, so such an image
 * is drawn as the damaged-image placeholder.
 */
public class PubSvgResource {

    public final String bookPath;
    public final PubBook book;
    public final int width;
    public final int height;
    public final int chapterId;
    public final String svg;

    public PubSvgResource(String bookPath, PubBook book, int width, int height, int chapterId, String svg) {
        this.bookPath = bookPath;
        this.book = book;
        this.width = width;
        this.height = height;
        this.chapterId = chapterId;
        this.svg = svg;
    }
}
