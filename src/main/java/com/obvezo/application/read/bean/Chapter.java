/*
 * Holds one table-of-contents entry: a title, a page id, a position and an untyped obj payload.
 * The two-argument constructor leaves pageId at 0 and obj null, and no code here assigns percent.
 */
package com.obvezo.application.read.bean;

import java.io.Serializable;

public class Chapter implements Serializable {

    private String title;
    private int pageId;
    private int position;
    private int percent;
    private Object obj;

    public Chapter() {
    }

    public Chapter(int pageId, int position, String title, Object obj) {
        this.pageId = pageId;
        this.position = position;
        this.title = title;
        this.obj = obj;
    }

    public Chapter(int position, String title) {
        this.position = position;
        this.title = title;
    }

    public Object getObj() {
        return obj;
    }

    public int getPageId() {
        return pageId;
    }

    public int getPercent() {
        return percent;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
