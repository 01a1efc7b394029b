/*
 * The constructor copies link into url, so getUrl and getUri return the href until url is changed.
 * damaged and the size are set separately.
 */
package com.obvezo.application.read.link;

/**
 * A link or an image of a book: link is the href or image source, resource the Glide model that
 * loads the image, and width/height its size in px.
 */
public class LinkItem extends UriItem {

    public String link;
    public Object resource;
    /**
     * When set, TextElement draws the chapter manager's placeholder in place of the image.
     */
    private boolean damaged;
    private int width;
    private int height;

    public LinkItem(String link, Object resource) {
        this.link = link;
        this.url = link;
        this.resource = resource;
    }

    public void setDamaged(boolean damaged) {
        this.damaged = damaged;
    }

    public boolean isDamaged() {
        return damaged;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }
}
