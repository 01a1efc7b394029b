package com.obvezo.application.read;

/**
 * Charset names shared by the readers and the net-book sites.
 */
public class ReadConstants {

    /** Chinese text without a byte order mark, and keywords of sites that name no encoding. */
    public static final String DEFAULT_ENCODING = "GBK";

    /** The encoding of the site-search pages the default sites use. */
    public static final String SEARCH_CHARSET = "utf-8";
}
