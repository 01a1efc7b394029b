/*
 * Abstract ClickableSpan that holds a fixed url string; subclasses supply onClick and can read the
 * url through getUrl.
 */
package com.obvezo.utils.span;

import android.text.style.ClickableSpan;

/**
 * A clickable span that carries the link it stands for.
 */
public abstract class LinkSpan extends ClickableSpan {
    private final String url;

    public LinkSpan(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
