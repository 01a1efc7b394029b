/*
 * A saved reading position in a book, a page id and position, a progress fraction and a text
 * excerpt, plus the time it was made. It extends a DBFlow model so it can be stored through that
 * library.
 */
package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class MarkPoint extends BaseModel implements Serializable {
    private Book book;
    private int pageId;
    private int position;
    private float progress;
    private String content;
    private long time;

    /**
     * A no-argument constructor for the model library. time stays 0 until setTime is called.
     */
    public MarkPoint() {

    }

    /**
     * Stamps the mark with the current wall-clock time in milliseconds since the epoch.
     */
    public MarkPoint(Book book, int pageId, int position, float progress, String content) {
        this.book = book;
        this.pageId = pageId;
        this.position = position;
        this.progress = progress;
        this.content = content;
        this.time = System.currentTimeMillis();
    }

    public Book getBook() {
        return book;
    }

    public String getContent() {
        return content;
    }

    public int getPageId() {
        return pageId;
    }

    public int getPosition() {
        return position;
    }

    public float getProgress() {
        return progress;
    }

    public long getTime() {
        return time;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
