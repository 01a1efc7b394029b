/*
 * Holds charset name strings only. Each underscore name is the very same String as its plain twin,
 * so code may compare either spelling with equals or ==.
 */
package com.obvezo.application.read;

/**
 * Charset names shared by the readers and the net-book sites.
 */
public class ReadConstants {

    /** Chinese text without a byte order mark, and keywords of sites that name no encoding. */
    public static final String DEFAULT_ENCODING = "GBK";

    /** The encoding of the site-search pages the default sites use. */
    public static final String SEARCH_CHARSET = "utf-8";

    /** Java charset names of the byte order marks a TXT may start with; both spellings are used. */
    public static final String UTF8 = "UTF-8";
    public static final String UTF16_LE = "UTF-16LE";
    public static final String UTF16_BE = "UTF-16BE";
    public static final String UTF32_LE = "UTF-32LE";
    public static final String UTF32_BE = "UTF-32BE";
    public static final String UTF_8 = UTF8;
    public static final String UTF_16LE = UTF16_LE;
    public static final String UTF_16BE = UTF16_BE;
    public static final String UTF_32LE = UTF32_LE;
    public static final String UTF_32BE = UTF32_BE;
    /**
     * GB18030 is the larger Chinese encoding that contains GBK.
     */
    public static final String GB18030 = "GB18030";

    /** Decodes the links of pub books. */
    public static final String ENCODING = "UTF-8";
}
