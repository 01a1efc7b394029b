/*
 * Turns a plain-text site rule into a bean of scraping settings, and downloads pages with some of
 * them. The String constructor strips carriage returns and byte-order marks, then fills each field
 * through the static readers. Single-line values follow a key ending in "*" and run to the next
 * line break. Multi-line blocks sit between paired "//..._start" and "//..._end" markers, and
 * chapterUrl gathers every matching line. The integer and boolean readers trim and parse the
 * single-line value, falling back to 0 or false. fetch forwards the user agent and content
 * JavaScript settings to NetBookCache, and the other accessors just read or replace fields.
 */
package com.obvezo.application.read.bean;

import android.text.TextUtils;

import com.obvezo.application.ui.read.net.NetBookCache;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于URL搭配正则的拼装规则
 */
public class _NetSite2 implements Serializable {
    /**
     * After the parsing constructor, a field is null, 0 or false when its key is absent, depending
     * on its type. The exceptions are userAgent and searchAgent, which take a fixed browser
     * string, and chapterUrl, which becomes an empty list.
     */
    private String site;
    private String name;
    private int version;
    private int important;
    private int siteType;
    private String userAgent;
    private String searchAgent;
    private boolean multiDomains;
    private boolean downloadable;

    private String url;//主页url
    private String specialTip;
    private String search;
    private String postParams;
    private String searchAuthor;
    private String keyEncode;//搜索词转码

    private String searchStart;
    private String searchEnd;
    private String bookStart;
    private String bookEnd;

    /**
     * Holds a multi-line block read from between //search_start and //search_end, not a single key
     * line; the line break just before the end marker stays in the text.
     */
    private String searchItem;
    private String bookItem;

    private String chapterStart;
    private String chapterEnd;
    private String chapterItemStart;
    private String chapterItemEnd;
    /**
     * Read as a block between //chapter_start and //chapter_end, the same way as searchItem.
     */
    private String chapterItem;
    private boolean chapterReverse;

    private String brokenBookTag;
    private String brokenChapterTag;
    private String brokenContentTag;

    //目录URL原型以及小说ID等
    private String chapterUrlFormat; //目录URL格式
    private String chapterBookIdStart; //目录URL中bookId开始关键字
    private String chapterBookIdEnd; //目录URL中bookId结束关键字
    private String bookUrlFormat; //小说URL格式
    private String bestCoverTag;
    /**
     * Unlike the other fields, this collects every chapterUrl* line in file order. It is empty
     * rather than null when none exist, but stays null after the no-arg constructor.
     */
    private List<String> chapterUrl; //目录URL列表

    private boolean chapterUrlBackward;
    private boolean extendChapters;
    private boolean resortChapters;
    private boolean deleteDuplicatedChapters;
    private boolean allowParkBookInfo;

    private boolean javascriptSearch;
    /**
     * searchDelay, TOCDelay, contentDelay and contentTimeout are plain ints from the rule file, 0
     * when their key is missing or blank; within this class only contentDelay is used, by fetch.
     */
    private int searchDelay;
    private boolean javascriptTOC;
    private int TOCDelay;
    /**
     * Together with contentDelay, this decides the JavaScript arguments fetch forwards, unless the
     * caller asks to skip JavaScript.
     */
    private boolean javascriptContent;
    private int contentDelay;
    private int contentTimeout;

    private int webReadLevel;
    private boolean contentPureText;
    private boolean contentKeepHtml;
    /**
     * contentItem and deleteItem are multi-line blocks bounded by //content_start and
     * //content_end, and by //delete_start and //delete_end.
     */
    private String contentItem;
    private String deleteItem;
    private boolean deleteInHtml;

    private String nextPageStyle;
    private String nextPageTag;
    private String nextPageUrl;

    private boolean primary;

    private String vip;
    private String vipNot;
    private String vipStart;

    private boolean showChapterListAtBegin;

    private String icon;

    private String bookPageFormat;
    private String chapterPageFormat;
    private String contentPageFormat;

    private String bookPageUrl;
    private String chapterPageUrl;
    private String contentPageUrl;

    /**
     * Leaves every field at its Java default, so chapterUrl is null here rather than the empty
     * list the parsing constructor builds; fields can then be filled through the setters.
     */
    public _NetSite2() {

    }

    /**
     * Parses a whole rule file held in one String, and cfg must not be null since stripCrAndBom
     * calls replace on it. Each field is looked up on its own, so key order in the file does not
     * matter. Each lookup takes the first occurrence of the key text anywhere in cfg, including
     * inside an earlier block or value. A non-numeric int value throws NumberFormatException out
     * of the constructor.
     */
    public _NetSite2(String cfg) {
        // Must run before any lookup: values end at \n, so with CRLF line ends every String value
        // would otherwise keep a trailing \r.
        cfg = stripCrAndBom(cfg);
        //source
        site = getString(cfg, "site*");
        name = getString(cfg, "name*");
        version = getInt(cfg, "version*");
        important = getInt(cfg, "important*");
        siteType = getInt(cfg, "siteType*");
        // The default applies only when the key is absent; "userAgent*" followed directly by a
        // line break yields an empty string instead, which fetch passes on unchanged.
        userAgent = getString(cfg, "userAgent*", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
        searchAgent = getString(cfg, "searchAgent*", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:27.0) Gecko/20100101 Firefox/27.0");
        multiDomains = getBoolean(cfg, "multiDomains*");
        downloadable = getBoolean(cfg, "downloadable*");
        //URL
        url = getString(cfg, "url*");
        specialTip = getString(cfg, "specialTip*");
        search = getString(cfg, "search*");
        postParams = getString(cfg, "postParams*");
        searchAuthor = getString(cfg, "searchAuthor*");
        keyEncode = getString(cfg, "keyEncode*");
        //regex interception
        searchStart = getString(cfg, "searchStart*");
        searchEnd = getString(cfg, "searchEnd*");
        bookStart = getString(cfg, "bookStart*");
        bookEnd = getString(cfg, "bookEnd*");
        //searchItem bookItem import fields
        searchItem = getString(cfg, "//search_start", "//search_end", null);
        bookItem = getString(cfg, "//book_start", "//book_end", null);
        chapterStart = getString(cfg, "chapterStart*");
        chapterEnd = getString(cfg, "chapterEnd*");
        chapterItemStart = getString(cfg, "chapterItemStart*");
        chapterItemEnd = getString(cfg, "chapterItemEnd*");
        //chapter import fields
        chapterItem = getString(cfg, "//chapter_start", "//chapter_end", null);
        chapterReverse = getBoolean(cfg, "chapterReverse*");
        //Broken
        brokenBookTag = getString(cfg, "brokenBookTag*");
        brokenChapterTag = getString(cfg, "brokenChapterTag*");
        brokenContentTag = getString(cfg, "brokenContentTag*");
        //URL檢測
        chapterUrlFormat = getString(cfg, "chapterUrlFormat*");
        chapterBookIdStart = getString(cfg, "chapterBookIdStart*");
        chapterBookIdEnd = getString(cfg, "chapterBookIdEnd*");
        bookUrlFormat = getString(cfg, "bookUrlFormat*");
        bestCoverTag = getString(cfg, "bestCoverTag*");
        // Collects every chapterUrl* line: "chapterUrl*a\nchapterUrl*b\n" gives [a, b].
        chapterUrl = getStrings(cfg, "chapterUrl*");
        //Special option
        chapterUrlBackward = getBoolean(cfg, "chapterUrlBackword*");
        extendChapters = getBoolean(cfg, "extendChapters*");
        resortChapters = getBoolean(cfg, "resortChapters*");
        deleteDuplicatedChapters = getBoolean(cfg, "deleteDuplicatedChapters*");
        allowParkBookInfo = getBoolean(cfg, "allowParkBookInfo*");
        javascriptSearch = getBoolean(cfg, "javascriptSearch*");
        searchDelay = getInt(cfg, "searchDelay*");
        javascriptTOC = getBoolean(cfg, "javascriptTOC*");
        TOCDelay = getInt(cfg, "TOCDelay*");
        javascriptContent = getBoolean(cfg, "javascriptContent*");
        contentDelay = getInt(cfg, "contentDelay*");
        contentTimeout = getInt(cfg, "contentTimeout*");
        //Content
        webReadLevel = getInt(cfg, "webReadLevel*");
        contentPureText = getBoolean(cfg, "contentPureText*");
        contentKeepHtml = getBoolean(cfg, "contentKeepHtml*");
        contentItem = getString(cfg, "//content_start", "//content_end", null);
        deleteItem = getString(cfg, "//delete_start", "//delete_end", null);
        deleteInHtml = getBoolean(cfg, "deleteInHtml*");
        //Next Page
        nextPageStyle = getString(cfg, "nextPageStyle*");
        nextPageTag = getString(cfg, "nextPageTag*");
        nextPageUrl = getString(cfg, "nextPageUrl*");
        //UI
        primary = getBoolean(cfg, "primary*");
        vip = getString(cfg, "vip*");
        vipNot = getString(cfg, "vipNot*");
        vipStart = getString(cfg, "vipStart*");

        showChapterListAtBegin = getBoolean(cfg, "showChapterListAtBegin*");

        icon = getString(cfg, "icon*");
        bookPageFormat = getString(cfg, "bookPageFormat*");
        // Loaded from the key spelled chapterPageForamt*, unlike its neighbours bookPageFormat*
        // and contentPageFormat*.
        chapterPageFormat = getString(cfg, "chapterPageForamt*");
        contentPageFormat = getString(cfg, "contentPageFormat*");

        bookPageUrl = getString(cfg, "bookPageUrl*");
        chapterPageUrl = getString(cfg, "chapterPageUrl*");
        contentPageUrl = getString(cfg, "contentPageUrl*");
    }

    /**
     * Defaults to false, so a missing key and a value such as "no" read the same.
     */
    private static boolean getBoolean(String cfg, String key) {
        return getBoolean(cfg, key, false);
    }

    /**
     * Trims before testing, so a value of only spaces counts as empty and gives def. Any other
     * text goes through Boolean.parseBoolean, where only "true" in any letter case gives true:
     * "TRUE" is true, while "yes" or "1" is false.
     */
    private static boolean getBoolean(String cfg, String key, boolean def) {
        String v = getString(cfg, key);
        if (v != null) {
            v = v.trim();
        }
        if (TextUtils.isEmpty(v)) {
            return def;
        } else {
            return Boolean.parseBoolean(v);
        }
    }

    /**
     * Defaults to 0, so a missing key cannot be told apart from an explicit 0.
     */
    private static int getInt(String cfg, String key) {
        return getInt(cfg, key, 0);
    }

    /**
     * Trims like getBoolean, so "version* 12 \n" gives 12. A non-empty value that is not a decimal
     * int, such as "12ms" or "99999999999", throws NumberFormatException rather than falling back
     * to def.
     */
    private static int getInt(String cfg, String key, int def) {
        String v = getString(cfg, key);
        if (v != null) {
            v = v.trim();
        }
        if (TextUtils.isEmpty(v)) {
            return def;
        } else {
            return Integer.parseInt(v);
        }
    }

    /**
     * Defaults to null, which is what most String fields get when their key is absent.
     */
    private static String getString(String cfg, String key) {
        return getString(cfg, key, null);
    }

    /**
     * Finds the first occurrence of key by plain, case-sensitive substring search and returns
     * everything after it up to the next \n, untrimmed, so "site* abc\n" gives " abc". A key
     * present with nothing after it returns "", not def. The key's line must end with \n;
     * otherwise indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    private static String getString(String cfg, String key, String def) {
        int i = cfg.indexOf(key);
        if (i == -1) {
            return def;
        }

        int valueStart = i + key.length();
        return cfg.substring(valueStart, cfg.indexOf("\n", valueStart));
    }

    /**
     * Reads a multi-line block. The end marker is searched only after the start marker, and the
     * body begins just past the first \n after the start marker, so any text on the start marker's
     * own line is dropped. If that \n falls after the end marker, the begin index exceeds end and
     * substring throws.
     */
    private static String getString(String cfg, String startKey, String endKey, String def) {
        int i = cfg.indexOf(startKey);
        if (i == -1) {
            return def;
        }

        int end = cfg.indexOf(endKey, i + startKey.length());
        if (end == -1) {
            return def;
        }

        return cfg.substring(cfg.indexOf("\n", i + startKey.length()) + 1, end);
    }

    /**
     * Collects every occurrence of key in order, resuming each search at the \n that ended the
     * previous value, so values never overlap. Returns an empty list when the key never appears.
     * As with getString, each occurrence must be followed by \n, or i becomes -1 and substring
     * throws.
     */
    private static List<String> getStrings(String cfg, String key) {
        List<String> list = new ArrayList<>();
        int i = 0;
        while (true) {
            i = cfg.indexOf(key, i);
            if (i == -1) {
                break;
            }
            int valueStart = i + key.length();
            i = cfg.indexOf("\n", valueStart);
            list.add(cfg.substring(valueStart, i));
        }
        return list;
    }

    /**
     * Removes every \r and every U+FEFF anywhere in the text, not only at the start, so CRLF and
     * LF files parse alike.
     */
    private static String stripCrAndBom(String str) {
        str = str.replace("\r", "");
        str = str.replace("\ufeff", "");
        return str;
    }

    /**
     * Always downloads with userAgent, never searchAgent. When skipJavascript is true, the site's
     * javascriptContent and contentDelay are not passed; false and 0 are sent instead. IOException
     * from the download propagates to the caller.
     */
    public void fetch(String url, File output, boolean skipJavascript) throws IOException {
        // Both branches read the current field values, so a change made through
        // setJavascriptContent or setContentDelay takes effect on the next call.
        if (skipJavascript) {
            NetBookCache.getInstance().downloadToFile(url, userAgent, false, 0, output);
        } else {
            NetBookCache.getInstance().downloadToFile(url, userAgent, javascriptContent, contentDelay, output);
        }
    }

    public String getBestCoverTag() {
        return bestCoverTag;
    }

    public String getBookEnd() {
        return bookEnd;
    }

    public String getBookItem() {
        return bookItem;
    }

    public String getBookPageFormat() {
        return bookPageFormat;
    }

    public String getBookPageUrl() {
        return bookPageUrl;
    }

    public String getBookStart() {
        return bookStart;
    }

    public String getBookUrlFormat() {
        return bookUrlFormat;
    }

    public String getBrokenBookTag() {
        return brokenBookTag;
    }

    public String getBrokenChapterTag() {
        return brokenChapterTag;
    }

    public String getBrokenContentTag() {
        return brokenContentTag;
    }

    public String getChapterBookIdEnd() {
        return chapterBookIdEnd;
    }

    public String getChapterBookIdStart() {
        return chapterBookIdStart;
    }

    public String getChapterEnd() {
        return chapterEnd;
    }

    public String getChapterItem() {
        return chapterItem;
    }

    public String getChapterItemEnd() {
        return chapterItemEnd;
    }

    public String getChapterItemStart() {
        return chapterItemStart;
    }

    public String getChapterPageFormat() {
        return chapterPageFormat;
    }

    public String getChapterPageUrl() {
        return chapterPageUrl;
    }

    public String getChapterStart() {
        return chapterStart;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object and
     * in toString.
     */
    public List<String> getChapterUrl() {
        return chapterUrl;
    }

    public String getChapterUrlFormat() {
        return chapterUrlFormat;
    }

    public int getContentDelay() {
        return contentDelay;
    }

    public String getContentItem() {
        return contentItem;
    }

    public String getContentPageFormat() {
        return contentPageFormat;
    }

    public String getContentPageUrl() {
        return contentPageUrl;
    }

    public int getContentTimeout() {
        return contentTimeout;
    }

    public String getDeleteItem() {
        return deleteItem;
    }

    public String getIcon() {
        return icon;
    }

    public int getImportant() {
        return important;
    }

    public String getKeyEncode() {
        return keyEncode;
    }

    public String getName() {
        return name;
    }

    public String getNextPageStyle() {
        return nextPageStyle;
    }

    public String getNextPageTag() {
        return nextPageTag;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getPostParams() {
        return postParams;
    }

    public String getSearch() {
        return search;
    }

    public String getSearchAgent() {
        return searchAgent;
    }

    public String getSearchAuthor() {
        return searchAuthor;
    }

    public int getSearchDelay() {
        return searchDelay;
    }

    public String getSearchEnd() {
        return searchEnd;
    }

    /**
     * Empty string when //search_end directly follows the start marker's line, and null when
     * either marker is missing.
     */
    public String getSearchItem() {
        return searchItem;
    }

    public String getSearchStart() {
        return searchStart;
    }

    public String getSite() {
        return site;
    }

    public int getSiteType() {
        return siteType;
    }

    public String getSpecialTip() {
        return specialTip;
    }

    public int getTOCDelay() {
        return TOCDelay;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getVersion() {
        return version;
    }

    public String getVip() {
        return vip;
    }

    public String getVipNot() {
        return vipNot;
    }

    public String getVipStart() {
        return vipStart;
    }

    public int getWebReadLevel() {
        return webReadLevel;
    }

    public boolean isAllowParkBookInfo() {
        return allowParkBookInfo;
    }

    public boolean isChapterReverse() {
        return chapterReverse;
    }

    public boolean isChapterUrlBackward() {
        return chapterUrlBackward;
    }

    public boolean isContentKeepHtml() {
        return contentKeepHtml;
    }

    public boolean isContentPureText() {
        return contentPureText;
    }

    public boolean isDeleteDuplicatedChapters() {
        return deleteDuplicatedChapters;
    }

    public boolean isDeleteInHtml() {
        return deleteInHtml;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isExtendChapters() {
        return extendChapters;
    }

    public boolean isJavascriptContent() {
        return javascriptContent;
    }

    public boolean isJavascriptSearch() {
        return javascriptSearch;
    }

    public boolean isJavascriptTOC() {
        return javascriptTOC;
    }

    public boolean isMultiDomains() {
        return multiDomains;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isResortChapters() {
        return resortChapters;
    }

    public boolean isShowChapterListAtBegin() {
        return showChapterListAtBegin;
    }

    /**
     * Setters only store values; nothing validates them, so a negative delay, for example, is kept
     * as given.
     */
    public void setAllowParkBookInfo(boolean allowParkBookInfo) {
        this.allowParkBookInfo = allowParkBookInfo;
    }

    public void setBestCoverTag(String bestCoverTag) {
        this.bestCoverTag = bestCoverTag;
    }

    public void setBookEnd(String bookEnd) {
        this.bookEnd = bookEnd;
    }

    public void setBookItem(String bookItem) {
        this.bookItem = bookItem;
    }

    public void setBookPageFormat(String bookPageFormat) {
        this.bookPageFormat = bookPageFormat;
    }

    public void setBookPageUrl(String bookPageUrl) {
        this.bookPageUrl = bookPageUrl;
    }

    public void setBookStart(String bookStart) {
        this.bookStart = bookStart;
    }

    public void setBookUrlFormat(String bookUrlFormat) {
        this.bookUrlFormat = bookUrlFormat;
    }

    public void setBrokenBookTag(String brokenBookTag) {
        this.brokenBookTag = brokenBookTag;
    }

    public void setBrokenChapterTag(String brokenChapterTag) {
        this.brokenChapterTag = brokenChapterTag;
    }

    public void setBrokenContentTag(String brokenContentTag) {
        this.brokenContentTag = brokenContentTag;
    }

    public void setChapterBookIdEnd(String chapterBookIdEnd) {
        this.chapterBookIdEnd = chapterBookIdEnd;
    }

    public void setChapterBookIdStart(String chapterBookIdStart) {
        this.chapterBookIdStart = chapterBookIdStart;
    }

    public void setChapterEnd(String chapterEnd) {
        this.chapterEnd = chapterEnd;
    }

    public void setChapterItem(String chapterItem) {
        this.chapterItem = chapterItem;
    }

    public void setChapterItemEnd(String chapterItemEnd) {
        this.chapterItemEnd = chapterItemEnd;
    }

    public void setChapterItemStart(String chapterItemStart) {
        this.chapterItemStart = chapterItemStart;
    }

    public void setChapterPageFormat(String chapterPageFormat) {
        this.chapterPageFormat = chapterPageFormat;
    }

    public void setChapterPageUrl(String chapterPageUrl) {
        this.chapterPageUrl = chapterPageUrl;
    }

    public void setChapterReverse(boolean chapterReverse) {
        this.chapterReverse = chapterReverse;
    }

    public void setChapterStart(String chapterStart) {
        this.chapterStart = chapterStart;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setChapterUrl(List<String> chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public void setChapterUrlBackward(boolean chapterUrlBackward) {
        this.chapterUrlBackward = chapterUrlBackward;
    }

    public void setChapterUrlFormat(String chapterUrlFormat) {
        this.chapterUrlFormat = chapterUrlFormat;
    }

    public void setContentDelay(int contentDelay) {
        this.contentDelay = contentDelay;
    }

    public void setContentItem(String contentItem) {
        this.contentItem = contentItem;
    }

    public void setContentKeepHtml(boolean contentKeepHtml) {
        this.contentKeepHtml = contentKeepHtml;
    }

    public void setContentPageFormat(String contentPageFormat) {
        this.contentPageFormat = contentPageFormat;
    }

    public void setContentPageUrl(String contentPageUrl) {
        this.contentPageUrl = contentPageUrl;
    }

    public void setContentPureText(boolean contentPureText) {
        this.contentPureText = contentPureText;
    }

    public void setContentTimeout(int contentTimeout) {
        this.contentTimeout = contentTimeout;
    }

    public void setDeleteDuplicatedChapters(boolean deleteDuplicatedChapters) {
        this.deleteDuplicatedChapters = deleteDuplicatedChapters;
    }

    public void setDeleteInHtml(boolean deleteInHtml) {
        this.deleteInHtml = deleteInHtml;
    }

    public void setDeleteItem(String deleteItem) {
        this.deleteItem = deleteItem;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public void setExtendChapters(boolean extendChapters) {
        this.extendChapters = extendChapters;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImportant(int important) {
        this.important = important;
    }

    public void setJavascriptContent(boolean javascriptContent) {
        this.javascriptContent = javascriptContent;
    }

    public void setJavascriptSearch(boolean javascriptSearch) {
        this.javascriptSearch = javascriptSearch;
    }

    public void setJavascriptTOC(boolean javascriptTOC) {
        this.javascriptTOC = javascriptTOC;
    }

    public void setKeyEncode(String keyEncode) {
        this.keyEncode = keyEncode;
    }

    public void setMultiDomains(boolean multiDomains) {
        this.multiDomains = multiDomains;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNextPageStyle(String nextPageStyle) {
        this.nextPageStyle = nextPageStyle;
    }

    public void setNextPageTag(String nextPageTag) {
        this.nextPageTag = nextPageTag;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public void setPostParams(String postParams) {
        this.postParams = postParams;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setResortChapters(boolean resortChapters) {
        this.resortChapters = resortChapters;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setSearchAgent(String searchAgent) {
        this.searchAgent = searchAgent;
    }

    public void setSearchAuthor(String searchAuthor) {
        this.searchAuthor = searchAuthor;
    }

    public void setSearchDelay(int searchDelay) {
        this.searchDelay = searchDelay;
    }

    public void setSearchEnd(String searchEnd) {
        this.searchEnd = searchEnd;
    }

    public void setSearchItem(String searchItem) {
        this.searchItem = searchItem;
    }

    public void setSearchStart(String searchStart) {
        this.searchStart = searchStart;
    }

    public void setShowChapterListAtBegin(boolean showChapterListAtBegin) {
        this.showChapterListAtBegin = showChapterListAtBegin;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteType(int siteType) {
        this.siteType = siteType;
    }

    public void setSpecialTip(String specialTip) {
        this.specialTip = specialTip;
    }

    public void setTOCDelay(int TOCDelay) {
        this.TOCDelay = TOCDelay;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setVipNot(String vipNot) {
        this.vipNot = vipNot;
    }

    public void setVipStart(String vipStart) {
        this.vipStart = vipStart;
    }

    public void setWebReadLevel(int webReadLevel) {
        this.webReadLevel = webReadLevel;
    }

    @Override
    public String toString() {
        // Lists fields in declaration order but leaves out specialTip. chapterReverse is quoted
        // like the strings, and chapterUrl prints through List.toString, as in [a, b].
        return "_NetSite2{" +
                "site='" + site + '\'' +
                ", name='" + name + '\'' +
                ", version=" + version +
                ", important=" + important +
                ", siteType=" + siteType +
                ", userAgent='" + userAgent + '\'' +
                ", searchAgent='" + searchAgent + '\'' +
                ", multiDomains=" + multiDomains +
                ", downloadable=" + downloadable +
                ", url='" + url + '\'' +
                ", search='" + search + '\'' +
                ", postParams='" + postParams + '\'' +
                ", searchAuthor='" + searchAuthor + '\'' +
                ", keyEncode='" + keyEncode + '\'' +
                ", searchStart='" + searchStart + '\'' +
                ", searchEnd='" + searchEnd + '\'' +
                ", bookStart='" + bookStart + '\'' +
                ", bookEnd='" + bookEnd + '\'' +
                ", searchItem='" + searchItem + '\'' +
                ", bookItem='" + bookItem + '\'' +
                ", chapterStart='" + chapterStart + '\'' +
                ", chapterEnd='" + chapterEnd + '\'' +
                ", chapterItemStart='" + chapterItemStart + '\'' +
                ", chapterItemEnd='" + chapterItemEnd + '\'' +
                ", chapterItem='" + chapterItem + '\'' +
                ", chapterReverse='" + chapterReverse + '\'' +
                ", brokenBookTag='" + brokenBookTag + '\'' +
                ", brokenChapterTag='" + brokenChapterTag + '\'' +
                ", brokenContentTag='" + brokenContentTag + '\'' +
                ", chapterUrlFormat='" + chapterUrlFormat + '\'' +
                ", chapterBookIdStart='" + chapterBookIdStart + '\'' +
                ", chapterBookIdEnd='" + chapterBookIdEnd + '\'' +
                ", bookUrlFormat='" + bookUrlFormat + '\'' +
                ", bestCoverTag='" + bestCoverTag + '\'' +
                ", chapterUrl=" + chapterUrl +
                ", chapterUrlBackward=" + chapterUrlBackward +
                ", extendChapters=" + extendChapters +
                ", resortChapters=" + resortChapters +
                ", deleteDuplicatedChapters=" + deleteDuplicatedChapters +
                ", allowParkBookInfo=" + allowParkBookInfo +
                ", javascriptSearch=" + javascriptSearch +
                ", searchDelay=" + searchDelay +
                ", javascriptTOC=" + javascriptTOC +
                ", TOCDelay=" + TOCDelay +
                ", javascriptContent=" + javascriptContent +
                ", contentDelay=" + contentDelay +
                ", contentTimeout=" + contentTimeout +
                ", webReadLevel=" + webReadLevel +
                ", contentPureText=" + contentPureText +
                ", contentKeepHtml=" + contentKeepHtml +
                ", contentItem='" + contentItem + '\'' +
                ", deleteItem='" + deleteItem + '\'' +
                ", deleteInHtml=" + deleteInHtml +
                ", nextPageStyle='" + nextPageStyle + '\'' +
                ", nextPageTag='" + nextPageTag + '\'' +
                ", nextPageUrl='" + nextPageUrl + '\'' +
                ", primary=" + primary +
                ", vip='" + vip + '\'' +
                ", vipNot='" + vipNot + '\'' +
                ", vipStart='" + vipStart + '\'' +
                ", showChapterListAtBegin=" + showChapterListAtBegin +
                ", icon='" + icon + '\'' +
                ", bookPageFormat='" + bookPageFormat + '\'' +
                ", chapterPageFormat='" + chapterPageFormat + '\'' +
                ", contentPageFormat='" + contentPageFormat + '\'' +
                ", bookPageUrl='" + bookPageUrl + '\'' +
                ", chapterPageUrl='" + chapterPageUrl + '\'' +
                ", contentPageUrl='" + contentPageUrl + '\'' +
                '}';
    }
}
