/*
 * pageIndex picks the page, start and end give the first and last marked positions on it, and url
 * holds the address of a tapped link.
 */
package com.obvezo.application.read.bean;

/**
 * A marked range on one page, both ends inclusive: a selection, a tapped link or a spoken span.
 */
public class MarkItem {
    public int pageIndex;
    public int start;
    public int end;
    public String url;
}
