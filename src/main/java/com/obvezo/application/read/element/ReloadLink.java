/*
 * A LinkItem without a resource, so it lays out as text and is still tappable. setLink keeps the
 * href and url, and so getUri, the same.
 */
package com.obvezo.application.read.element;

import com.obvezo.application.read.link.LinkItem;

/**
 * The tappable line of the error page; its URI asks the reader to load the chapter again.
 */
public class ReloadLink extends LinkItem {

    public final String text;

    public ReloadLink(String text) {
        super(null, null);
        this.text = text;
    }

    public void setLink(String link) {
        this.link = link;
        this.url = link;
    }
}
