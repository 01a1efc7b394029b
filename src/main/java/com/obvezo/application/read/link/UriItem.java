/*
 * url is public and may be set directly; getUri returns it as it stands, null while unset.
 */
package com.obvezo.application.read.link;

/**
 * Something on a page that leads to a URI when tapped.
 */
public class UriItem {

    public String url;

    public String getUri() {
        return url;
    }
}
