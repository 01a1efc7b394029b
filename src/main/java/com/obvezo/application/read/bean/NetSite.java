/*
 * Holds one site's scraping rules (selectors, URL templates, user agents, JavaScript-loading flags
 * and delays) and uses them to search a book site, read a book's detail page, build its chapter
 * list and pull out chapter text. Every network-facing method first checks siteV2: when it is set,
 * the call goes to NetSite2 and the selector fields are not used. Otherwise pages come through
 * NetBookCache, are parsed with Jsoup, and values are taken out with SelectorParser. Search paging
 * shares two transient lists: parseSearch queues "more results" links, and getSearchRequest
 * consumes them on LoadType.More. Identity for equals, hashCode and getId is the host, or siteV2's
 * URL.
 */
package com.obvezo.application.read.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvezo.app.LoadType;
import com.obvezo.application.AppManager;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.obvezo.application.ui.read.net.ContentSource;
import com.obvezo.application.ui.read.net.SelectorParser;
import com.obvezo.application.ui.read.net.exception.NetChapterException;
import com.obvezo.application.ui.read.net.exception.NetContentException;
import com.obvezo.application.ui.read.net.exception.NetSearchException;
import com.obvezo.http.Model;
import com.obvezo.utils.Logger;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Stored as a DBFlow BaseModel and also Java-serializable; transient members below are per-session
 * search state and are not serialized.
 */
public class NetSite extends BaseModel implements SearchSource, Serializable {
    private String author;
    private boolean enabled;
    private int order;
    private int type;
    private String name;
    private String host;
    private String encoding;
    private String indexUrl;

    /**
     * Charset name passed with the keyword to NetSite2.encodeKey before the keyword is put into
     * searchUrl or searchPostParams.
     */
    private String searchEncoding;

    // 搜索地址
    private String searchUrl;
    // 搜索参数
    private String searchPostParams;

    // 搜索更多
    private String searchMore;
    /**
     * Extracted from each element matched by searchMore; both must be non-empty before parseSearch
     * collects any paging links.
     */
    private String searchMoreHref;

    // 书本
    private String books;
    /**
     * These book selectors run relative to each element matched by books in parseSearch, not to
     * the whole page.
     */
    private String bookIcon;
    private String bookName;
    private String bookUrl;
    private String bookDesc;
    private String bookAuthor;
    private String bookCategory;
    private String bookUpdateTime;
    private String bookLastChapterName;

    // 详情
    private boolean searchToDetail;
    /**
     * The detail selectors run on a whole document, in parseDetail and in parseSearch's fallback;
     * only detailChaptersUrl decides whether parseDetail reports success.
     */
    private String detailChaptersUrl;
    private String detailBookIcon;
    private String detailBookName;
    private String detailBookDesc;
    private String detailBookAuthor;
    private String detailBookCategory;
    private String detailBookUpdateTime;
    private String detailBookLastChapterName;


    // 章节
    private String chapters;
    /**
     * Extracted from each element matched by chapters; chaptersReverse makes parseChapters walk
     * those matches from last to first.
     */
    private String chapterName;
    private String chapterUrl;
    private boolean chaptersReverse;

    // 章节内容
    private String content;

    // 章节内容删除内容
    private String contentRemove;

    // 章节内容替换
    private String contentReplace;

    // 版本
    private int version;
    /**
     * Returned by getTips only when siteV2 is null; setTips writes it to both places.
     */
    private String tips;

    // 除去重复章节
    private boolean deleteDuplicatedChapters;

    // 章节重排
    private boolean resortChapters;

    // Javascript动态加载内容
    //     加载内容
    private boolean javascriptContent;
    /**
     * Used with javascriptContent when fetch and verify load chapter pages; fetch passes 0 instead
     * when skipJavascript is set.
     */
    private int contentDelay;
    //     加载搜索
    private boolean javascriptSearch;
    /**
     * Paired with javascriptSearch for every search fetch: getSearchRequest, search and verify.
     */
    private int searchDelay;
    //     加载TOC
    private boolean javascriptTOC;
    /**
     * Paired with javascriptTOC when chapter-list pages are fetched in refreshNetChapters and
     * requestNetChapters.
     */
    private int TOCDelay;

    /**
     * searchUserAgent is sent only on search fetches; userAgent is used for table-of-contents,
     * chapter and download fetches.
     */
    private String searchUserAgent;
    private String userAgent;

    //========== 搜索辅助参数 =================
    private transient boolean verified;
    /**
     * verified, verifiedStep and verifyMessage are only stored and returned by this class; verify
     * itself does not set them.
     */
    private transient int verifiedStep;
    /**
     * Search-page URLs already fetched; addSearchUrl consults it so a page is not queued twice
     * during one search.
     */
    private transient List<String> searchConsumedUrls = new ArrayList<>();
    /**
     * Queue of search-result pages still to fetch; hasMore is true exactly while it is non-empty,
     * and getNextSearchUrl reads its head.
     */
    private transient List<String> searchUrls = new ArrayList<>();
    /**
     * Kept from the first page of a search so "%s" in POST params can be filled again when later
     * pages are fetched with LoadType.More.
     */
    private transient String searchEncodeKey;
    private transient String verifyMessage;

    /**
     * Java serialization (the net-book cache files, a parcelled NetBook) skips the initializers of
     * the transient search lists, so they are made again here.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the non-transient fields first; the two lists must then be rebuilt, or the
        // first search call would hit a null list.
        in.defaultReadObject();
        searchConsumedUrls = new ArrayList<>();
        searchUrls = new ArrayList<>();
    }

    /**
     * Not transient, so a NetSite2 set here is serialized with this object and keeps taking over
     * the delegating methods.
     */
    private NetSite2 siteV2;

    /**
     * Moves the URL from the queue to the consumed list, so getNextSearchUrl does not return it
     * again and hasMore drops to false once every found page is fetched.
     */
    private void addSearchConsumedUrl(String url) {
        searchConsumedUrls.add(url);
        searchUrls.remove(url);
    }

    /**
     * Only non-empty URLs that are neither fetched nor queued, and for which okhttp3.HttpUrl.parse returns
     * non-null, are queued. The same link found on several pages is queued once.
     */
    private void addSearchUrl(String url) {
        if (!TextUtils.isEmpty(url) && !searchConsumedUrls.contains(url) && !searchUrls.contains(url)
                && okhttp3.HttpUrl.parse(url) != null) searchUrls.add(url);
    }

    /**
     * Resets paging so a fresh keyword starts with an empty queue and no memory of pages from the
     * previous search.
     */
    private void clearSearch() {
        searchUrls.clear();
        searchConsumedUrls.clear();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty queue; getSearchRequest only calls it after
     * checking that searchUrls is non-empty.
     */
    private String getNextSearchUrl() {
        return searchUrls.get(0);
    }
    //========== 搜索辅助参数 =================

    public NetSite() {
    }

    /**
     * Fields missing from this parameter list (order, version, tips, searchPostParams, the
     * JavaScript flags and delays, both user agents, siteV2) keep their defaults of false, 0 or
     * null.
     */
    public NetSite(String author, boolean enabled, int type, String name, String host, String encoding,
                   String indexUrl, String searchEncoding, String searchUrl, String searchMore, String searchMoreHref,
                   String books, String bookIcon, String bookName, String bookUrl, String bookDesc,
                   String bookAuthor, String bookCategory, String bookUpdateTime, String bookLastChapterName,
                   boolean searchToDetail, String detailChaptersUrl, String detailBookIcon, String detailBookName,
                   String detailBookDesc, String detailBookAuthor, String detailBookCategory,
                   String detailBookUpdateTime, String detailBookLastChapterName, String chapters,
                   String chapterName, String chapterUrl, boolean chaptersReverse, String content,
                   String contentRemove, String contentReplace) {
        this.author = author;
        this.enabled = enabled;
        this.type = type;
        this.name = name;
        this.host = host;
        this.encoding = encoding;
        this.indexUrl = indexUrl;
        this.searchEncoding = searchEncoding;
        this.searchUrl = searchUrl;
        this.searchMore = searchMore;
        this.searchMoreHref = searchMoreHref;
        this.books = books;
        this.bookIcon = bookIcon;
        this.bookName = bookName;
        this.bookUrl = bookUrl;
        this.bookDesc = bookDesc;
        this.bookAuthor = bookAuthor;
        this.bookCategory = bookCategory;
        this.bookUpdateTime = bookUpdateTime;
        this.bookLastChapterName = bookLastChapterName;
        this.searchToDetail = searchToDetail;
        this.detailChaptersUrl = detailChaptersUrl;
        this.detailBookIcon = detailBookIcon;
        this.detailBookName = detailBookName;
        this.detailBookDesc = detailBookDesc;
        this.detailBookAuthor = detailBookAuthor;
        this.detailBookCategory = detailBookCategory;
        this.detailBookUpdateTime = detailBookUpdateTime;
        this.detailBookLastChapterName = detailBookLastChapterName;
        this.chapters = chapters;
        this.chapterName = chapterName;
        this.chapterUrl = chapterUrl;
        this.chaptersReverse = chaptersReverse;
        this.content = content;
        this.contentRemove = contentRemove;
        this.contentReplace = contentReplace;
    }

    /**
     * Equality depends only on getId, so two sites with the same host are equal even if every
     * selector differs, and two sites whose ids are both null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetSite netSite = (NetSite) o;
        return getId() != null ? getId().equals(netSite.getId()) : netSite.getId() == null;

    }

    /**
     * With skipJavascript, JavaScript loading is off and the delay is 0, regardless of
     * javascriptContent.
     */
    public void fetch(String url, File cacheFile, boolean skipJavascript) throws IOException {
        // With a NetSite2 present, the local userAgent, javascriptContent and contentDelay are
        // ignored and siteV2 decides how to download.
        if (siteV2 != null) {
            siteV2.fetch(url, cacheFile, skipJavascript);
        } else {
            if (skipJavascript) {
                NetBookCache.getInstance().downloadToFile(url, userAgent, false, 0, cacheFile);
            } else {
                NetBookCache.getInstance().downloadToFile(url, userAgent, javascriptContent, contentDelay, cacheFile);
            }
        }
    }

    public String getAuthor() {
        return author;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookCategory() {
        return bookCategory;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public String getBookIcon() {
        return bookIcon;
    }

    public String getBookLastChapterName() {
        return bookLastChapterName;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookUpdateTime() {
        return bookUpdateTime;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public String getBooks() {
        return books;
    }

    /**
     * Reads the chapter page from NetBookCache's chapter source rather than the network, picks the
     * content element, strips unwanted nodes, and returns that element's inner HTML, or null when
     * the content selector matches nothing.
     */
    public String getChapterContent(NetBook netBook, NetChapter netChapter)
            throws IOException {
        if (siteV2 != null) {
            return siteV2.getChapterContent(netBook, netChapter);
        } else {
            okio.BufferedSource source = null;
            try {
                source = NetBookCache.getInstance().openChapterSource(netBook, netChapter);
                // Passing a null charset lets Jsoup detect the encoding from a byte-order mark or
                // meta tag, falling back to UTF-8; the chapter URL serves as base so relative
                // links resolve.
                Element contentElement = SelectorParser.selectElement(Jsoup.parse(source.inputStream(), null, netChapter.getUrl()),
                        getContent());
                if (contentElement != null) {
                    String removeText = getContentRemove();
                    Gson gson = AppManager.getInstance().getGson();
                    // contentRemove is a JSON array of selectors, for example ["script", ".ad"]; a
                    // null or empty string makes Gson return null, and then nothing is removed.
                    List<String> removeList = gson.fromJson(removeText, new TypeToken<List<String>>() {
                    }.getType());
                    if (removeList != null && !removeList.isEmpty()) {
                        for (String remove : removeList) {
                            Elements es = contentElement.select(remove);
                            if (es != null) {
                                // Detaches every match from the tree, so html() on the content
                                // element no longer includes it.
                                es.remove();
                            }
                        }
                    }
                }
                return contentElement != null ? contentElement.html() : null;
            } finally {
                // Closed in finally so the cached source is released even when parsing or selector
                // handling throws.
                if (source != null) source.close();
            }
        }
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public String getChapters() {
        return chapters;
    }

    public String getContent() {
        return content;
    }

    public int getContentDelay() {
        return contentDelay;
    }

    public String getContentRemove() {
        return contentRemove;
    }

    public String getContentReplace() {
        return contentReplace;
    }

    public String getDetailBookAuthor() {
        return detailBookAuthor;
    }

    public String getDetailBookCategory() {
        return detailBookCategory;
    }

    public String getDetailBookDesc() {
        return detailBookDesc;
    }

    public String getDetailBookIcon() {
        return detailBookIcon;
    }

    public String getDetailBookLastChapterName() {
        return detailBookLastChapterName;
    }

    public String getDetailBookName() {
        return detailBookName;
    }

    public String getDetailBookUpdateTime() {
        return detailBookUpdateTime;
    }

    public String getDetailChaptersUrl() {
        return detailChaptersUrl;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * siteV2's URL takes precedence, which also changes the id used for equality and hashing.
     */
    public String getHost() {
        return siteV2 != null ? siteV2.getUrl() : host;
    }

    /**
     * The host serves as the identifier; equals and hashCode both go through this method.
     */
    @Override
    public String getId() {
        return getHost();
    }

    public String getIndexUrl() {
        return indexUrl;
    }

    @Override
    public String getName() {
        return siteV2 != null ? siteV2.getName() : name;
    }

    public int getOrder() {
        return order;
    }

    public int getSearchDelay() {
        return searchDelay;
    }

    public String getSearchEncoding() {
        return searchEncoding;
    }

    public String getSearchMore() {
        return searchMore;
    }

    public String getSearchMoreHref() {
        return searchMoreHref;
    }

    public String getSearchPostParams() {
        return searchPostParams;
    }

    @Override
    public Observable<Model<List<NetBook>>> getSearchRequest(final String keyword, final LoadType loadType) {
        return siteV2 != null ? siteV2.getSearchRequest(this, keyword, loadType)
                : Observable.create(emitter -> {
                    String searchUrl;
                    // A new search runs when loadType is anything other than More, or when nothing
                    // is queued: both lists are cleared and the keyword is encoded again.
                    // Otherwise the first queued page is fetched.
                    if (searchUrls.isEmpty() || loadType != LoadType.More) {
                        clearSearch();
                        searchEncodeKey = NetSite2.encodeKey(keyword, searchEncoding);
                        searchUrl = getSearchUrl(searchEncodeKey);
                    } else {
                        searchUrl = getNextSearchUrl();
                    }
                    String searchParams = null;
                    if (!TextUtils.isEmpty(searchPostParams)) {
                        // Every "%s" in the POST template becomes the encoded key; on More pages
                        // the key saved by the first request is reused.
                        searchParams = searchPostParams.replace("%s", searchEncodeKey);
                    }
                    ContentSource content = NetBookCache.getInstance().fetchPageOrBrowser(searchUrl, searchParams, searchUserAgent,
                            javascriptSearch, searchDelay);
                    List<NetBook> netBooks = parseSearch(content.getName(), content.getContent());
                    Model<List<NetBook>> model = new Model<>();
                    model.setData(netBooks);
                    model.setLoadType(loadType);
                    // Marking the URL consumed after parseSearch also removes it from the queue
                    // when the fetched page linked to itself. Example: page A lists links A and B,
                    // so the queue becomes [A, B], then [B], and hasMore stays true for B.
                    addSearchConsumedUrl(searchUrl);
                    emitter.onNext(model);
                    emitter.onComplete();
                });

    }

    public String getSearchUrl() {
        return searchUrl;
    }

    /**
     * searchUrl is a String.format template: "search?q=%s" with key "abc" gives "search?q=abc"; a
     * null key formats as an empty string, and a null template returns "".
     */
    private String getSearchUrl(String encodedKey) {
        if (searchUrl == null) return "";
        return String.format(searchUrl, encodedKey == null ? "" : encodedKey);
    }

    public String getSearchUserAgent() {
        return searchUserAgent;
    }

    public NetSite2 getSiteV2() {
        return siteV2;
    }

    public int getTOCDelay() {
        return TOCDelay;
    }

    public String getTips() {
        return siteV2 != null ? siteV2.getSpecialTip() : tips;
    }

    public int getType() {
        return type;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getVerifiedStep() {
        return verifiedStep;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean hasMore() {
        // For local rules, more pages exist only while links found by parseSearch are still
        // unfetched.
        return siteV2 != null ? siteV2.hasMore() : !searchUrls.isEmpty();
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing the same id, with 0 for a null id.
        return getId() != null ? getId().hashCode() : 0;
    }

    public boolean isChaptersReverse() {
        return chaptersReverse;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDeleteDuplicatedChapters() {
        return deleteDuplicatedChapters;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isJavascriptContent() {
        return siteV2 != null ? siteV2.isJavascriptContent() : javascriptContent;
    }

    public boolean isJavascriptSearch() {
        return siteV2 != null ? siteV2.isJavascriptSearch() : javascriptSearch;
    }

    public boolean isJavascriptTOC() {
        return siteV2 != null ? siteV2.isJavascriptTOC() : javascriptTOC;
    }

    public boolean isResortChapters() {
        return resortChapters;
    }

    public boolean isSearchToDetail() {
        return searchToDetail;
    }

    /**
     * A local rule set must have all nine core fields non-null; having siteV2 set is enough on its
     * own.
     */
    public boolean isValid() {
        return (host != null && name != null && searchUrl != null && books != null && bookUrl != null &&
                bookName != null && chapters != null && chapterUrl != null && content != null)
                || siteV2 != null;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * Fetches the chapter-list page and turns every element matching the chapters selector into a
     * NetChapter; parseChapters throws NetChapterException when nothing matches.
     */
    public List<NetChapter> refreshNetChapters(String url) throws IOException {
        if (siteV2 != null) {
            return siteV2.refreshNetChapters(url);
        } else {
            List<NetChapter> netChapters;
            ContentSource content = NetBookCache.getInstance().fetchPageOrBrowser(url, null, userAgent, javascriptTOC, TOCDelay);
            Document parent = Jsoup.parse(content.getContent(), content.getName());
            Elements elements = parent.select(getChapters());
            netChapters = parseChapters(elements);
            return netChapters;
        }
    }

    /**
     * The book URL may point at a detail page or straight at a chapter list. A source flagged as a
     * detail URL is parsed as detail first; otherwise the chapters selector is tried, and if it
     * finds nothing the page is treated as detail. An empty list comes back when no chapter-list
     * URL is found.
     */
    public List<NetChapter> requestNetChapters(NetSource netSource, NetBook netBook) throws IOException {
        if (siteV2 != null) {
            return siteV2.requestNetChapters(netSource, netBook);
        } else {
            List<NetChapter> netChapters;
            try {
                String url = netSource.getUrl();
                ContentSource contentResponse = NetBookCache.getInstance().fetchPageOrBrowser(url, null, userAgent, javascriptTOC,
                        TOCDelay);
                Document document = Jsoup.parse(contentResponse.getContent(), contentResponse.getName());

                if (netSource.isDetailUrl()) {
                    if (parseDetail(document, netSource, netBook)) {
                        // parseDetail has already replaced the source URL with the chapter-list
                        // URL, so this fetches a second page rather than the same one again.
                        return refreshNetChapters(netSource.getUrl());
                    }
                } else {
                    Elements chapters = document.select(getChapters());
                    if (chapters == null || chapters.isEmpty()) {
                        if (parseDetail(document, netSource, netBook)) {
                            return refreshNetChapters(netSource.getUrl());
                        }
                    } else {
                        netChapters = parseChapters(chapters);
                        return netChapters;
                    }
                }
            } finally {
                // 来自XX
                if (netBook != null && TextUtils.isEmpty(netBook.getAuthor())) {
                    // Runs in finally, so a book without an author gets a placeholder naming this
                    // site even when fetching or parsing throws.
                    netBook.setAuthor(String.format("[来自%s]", getName()));
                }
            }

            return Collections.emptyList();
        }
    }

    /**
     * Searches this site for the book's name and saves the first result equal to book as a source
     * for it. Returns true only when that source was not already saved. Errors are logged and not
     * rethrown, so the result is the wasNew value at the moment of failure.
     */
    public boolean search(NetBook book) {
        if (siteV2 != null) {
            return siteV2.search(this, book);
        } else {
            // The encoded key stays local, but parseSearch still queues any paging links it finds
            // into searchUrls, which getSearchRequest shares.
            String searchEncodeKey = NetSite2.encodeKey(book.getName(), searchEncoding);
            String url = getSearchUrl(searchEncodeKey);
            String searchParams = null;
            if (!TextUtils.isEmpty(searchPostParams)) {
                searchParams = searchPostParams.replace("%s", searchEncodeKey);
            }
            boolean wasNew = false;
            try {
                ContentSource content = NetBookCache.getInstance().fetchPageOrBrowser(url, searchParams, searchUserAgent,
                        javascriptSearch, searchDelay);
                List<NetBook> netBooks = parseSearch(content.getName(), content.getContent());
                for (NetBook netBook : netBooks) {
                    if (netBook.getName().equals(book.getName())) {
                        NetSource netSource = netBook.getNetSource();
                        // Chapters are requested for every result with an exactly equal name,
                        // before the equals check decides whether it is the wanted book.
                        netSource.setNetChapters(netSource.requestNetChapters(netBook));
                        // Only a result equal to book is saved, and it ends the loop, so later
                        // matches are never fetched.
                        if (netBook.equals(book)) {
                            wasNew = !NetBookCache.getInstance().isSourceSaved(book, netSource);
                            NetBookCache.getInstance().saveSource(book, netSource);
                            // The result's icon fills only an empty icon on the stored book, which
                            // is then saved again; an existing icon is never replaced.
                            if (!TextUtils.isEmpty(netBook.getIcon()) && TextUtils.isEmpty(book.getIcon())) {
                                book.setIcon(netBook.getIcon());
                                NetBookCache.getInstance().saveBook(book);
                            }
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.error(e, "搜索失败: %s", new Object[]{url});
            }
            return wasNew;
        }
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookCategory(String bookCategory) {
        this.bookCategory = bookCategory;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public void setBookIcon(String bookIcon) {
        this.bookIcon = bookIcon;
    }

    public void setBookLastChapterName(String bookLastChapterName) {
        this.bookLastChapterName = bookLastChapterName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookUpdateTime(String bookUpdateTime) {
        this.bookUpdateTime = bookUpdateTime;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public void setBooks(String books) {
        this.books = books;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
    }

    public void setChaptersReverse(boolean chaptersReverse) {
        this.chaptersReverse = chaptersReverse;
    }

    private boolean checked;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentDelay(int contentDelay) {
        this.contentDelay = contentDelay;
    }

    public void setContentRemove(String contentRemove) {
        this.contentRemove = contentRemove;
    }

    public void setContentReplace(String contentReplace) {
        this.contentReplace = contentReplace;
    }

    public void setDeleteDuplicatedChapters(boolean deleteDuplicatedChapters) {
        this.deleteDuplicatedChapters = deleteDuplicatedChapters;
    }

    public void setDetailBookAuthor(String detailBookAuthor) {
        this.detailBookAuthor = detailBookAuthor;
    }

    public void setDetailBookCategory(String detailBookCategory) {
        this.detailBookCategory = detailBookCategory;
    }

    public void setDetailBookDesc(String detailBookDesc) {
        this.detailBookDesc = detailBookDesc;
    }

    public void setDetailBookIcon(String detailBookIcon) {
        this.detailBookIcon = detailBookIcon;
    }

    public void setDetailBookLastChapterName(String detailBookLastChapterName) {
        this.detailBookLastChapterName = detailBookLastChapterName;
    }

    public void setDetailBookName(String detailBookName) {
        this.detailBookName = detailBookName;
    }

    public void setDetailBookUpdateTime(String detailBookUpdateTime) {
        this.detailBookUpdateTime = detailBookUpdateTime;
    }

    public void setDetailChaptersUrl(String detailChaptersUrl) {
        this.detailChaptersUrl = detailChaptersUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Keeps the local host in step with siteV2 so both places hold the same value.
     */
    public void setHost(String host) {
        if (siteV2 != null) {
            siteV2.setUrl(host);
        }
        this.host = host;
    }

    public void setIndexUrl(String indexUrl) {
        this.indexUrl = indexUrl;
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

    public void setName(String name) {
        if (siteV2 != null) {
            siteV2.setName(name);
        }
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setResortChapters(boolean resortChapters) {
        this.resortChapters = resortChapters;
    }

    public void setSearchDelay(int searchDelay) {
        this.searchDelay = searchDelay;
    }

    public void setSearchEncoding(String searchEncoding) {
        this.searchEncoding = searchEncoding;
    }

    public void setSearchMore(String searchMore) {
        this.searchMore = searchMore;
    }

    public void setSearchMoreHref(String searchMoreHref) {
        this.searchMoreHref = searchMoreHref;
    }

    public void setSearchPostParams(String searchPostParams) {
        this.searchPostParams = searchPostParams;
    }

    public void setSearchToDetail(boolean searchToDetail) {
        this.searchToDetail = searchToDetail;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public void setSearchUserAgent(String searchUserAgent) {
        this.searchUserAgent = searchUserAgent;
    }

    public void setSiteV2(NetSite2 siteV2) {
        this.siteV2 = siteV2;
    }

    public void setTOCDelay(int TOCDelay) {
        this.TOCDelay = TOCDelay;
    }

    public void setTips(String tips) {
        if (siteV2 != null) {
            siteV2.setSpecialTip(tips);
        }
        this.tips = tips;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setVerifiedStep(int verifiedStep) {
        this.verifiedStep = verifiedStep;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Checks the rules end to end with a keyword: search, the first result's chapter list, and the
     * first chapter's text. Each stage that comes up empty throws its own exception naming the URL
     * involved, and network errors pass through as IOException.
     */
    public void verify(String keyword) throws IOException {
        if (siteV2 != null) {
            siteV2.verify(this, keyword);
        } else {
            String searchEncodeKey = NetSite2.encodeKey(keyword, searchEncoding);
            String url = getSearchUrl(searchEncodeKey);
            String searchParams = null;
            if (!TextUtils.isEmpty(searchPostParams)) {
                searchParams = searchPostParams.replace("%s", searchEncodeKey);
            }
            ContentSource content = NetBookCache.getInstance().fetchPageOrBrowser(url, searchParams, searchUserAgent,
                    javascriptSearch, searchDelay);
            // No paging is used here, but parseSearch may still add links to the shared searchUrls
            // queue.
            List<NetBook> netBooks = parseSearch(content.getName(), content.getContent());
            if (netBooks.isEmpty()) {
                throw new NetSearchException(String.format("没有搜索到书籍\n搜索网址: %s", url));
            }
            NetBook netBook = netBooks.get(0);
            NetSource source = netBook.getNetSource();
            // May also throw NetChapterException from parseChapters before the empty check below
            // is reached.
            List<NetChapter> netChapters = requestNetChapters(source, netBook);
            if (netChapters.isEmpty()) {
                throw new NetChapterException(String.format("没有找到章节列表\n书名: %s\n章节列表网址: %s", netBook.getName(), source.getUrl()));
            }
            NetChapter netChapter = netChapters.get(0);
            ContentSource chapterContent = NetBookCache.getInstance().fetchPageOrBrowser(netChapter.getUrl(), null, userAgent,
                    javascriptContent, contentDelay);
            Document document = Jsoup.parse(chapterContent.getContent(), netChapter.getUrl());
            Element contentElement = SelectorParser.selectElement(document, getContent());
            // An element that exists but holds only whitespace or markup also fails, because
            // hasText requires non-blank text.
            if (contentElement == null || !contentElement.hasText())
                throw new NetContentException(String.format("没有找到章节内容\n章节名: %s\n章节网址: %s", netChapter.getName(), netChapter.getUrl()));
        }
    }

    /**
     * Turns matched elements into NetChapters in page order, or reversed, then optionally removes
     * duplicates and sorts. Throws NetChapterException when there are no matches, so callers never
     * get an empty list from here.
     */
    private List<NetChapter> parseChapters(Elements chapters) {
        List<NetChapter> netChapters = new ArrayList<>();
        if (chapters.size() == 0) {
            throw new NetChapterException("未找到章节列表.");
        }
        String chapterName;
        String chapterUrl;
        NetChapter netChapter;
        Element element;
        if (isChaptersReverse()) {
            // Counts down from size to 1 and reads index i - 1; with 3 matches the elements are
            // read in the order 2, 1, 0.
            for (int i = chapters.size(); i > 0; i--) {
                element = chapters.get(i - 1);
                chapterName = SelectorParser.extractValue(element, getChapterName());
                chapterUrl = SelectorParser.extractValue(element, getChapterUrl());
                netChapter = new NetChapter(chapterName, chapterUrl);
                netChapters.add(netChapter);
            }
        } else {
            for (int i = 0; i < chapters.size(); i++) {
                element = chapters.get(i);
                chapterName = SelectorParser.extractValue(element, getChapterName());
                chapterUrl = SelectorParser.extractValue(element, getChapterUrl());
                netChapter = new NetChapter(chapterName, chapterUrl);
                netChapters.add(netChapter);
            }
        }

        // Duplicates are removed before any re-sorting, so the resort only reorders the chapters
        // that remain.
        if (isDeleteDuplicatedChapters()) NetSite2.deleteDuplicatedChapters(netChapters);

        if (isResortChapters()) {
            // URLs are compared as plain strings, not numbers: "ch10" sorts before "ch9" because
            // '1' comes before '9'.
            Collections.sort(netChapters, (o1, o2) -> o1.getUrl().compareTo(o2.getUrl()));
        }

        return netChapters;
    }

    /**
     * Reads a book's detail page. Returns true only when a chapter-list URL is found; in that case
     * the source is pointed at that URL and empty fields on netBook are filled from the page.
     */
    private boolean parseDetail(Document document, NetSource netSource, NetBook netBook) {
        boolean done = false;

        // 章节列表网址
        String chaptersUrl = SelectorParser.extractValue(document, getDetailChaptersUrl());
        // 没有章节列表网址则不可能获取到章节列表
        netSource.setDetailUrl(false);
        if (!TextUtils.isEmpty(chaptersUrl)) {
            done = true;

            netSource.setUrl(chaptersUrl);
            // The source id on the book follows the new chapter-list URL as well.
            netBook.setNetSourceId(chaptersUrl);

            // 图片
            String icon = SelectorParser.extractValue(document, getDetailBookIcon());
            // Values already on netBook, for example from the search results, take priority; each
            // detail value is used only for a field that is still empty.
            if (!TextUtils.isEmpty(icon) && TextUtils.isEmpty(netBook.getIcon())) {
                netBook.setIcon(icon);
            }
            // 书名
            String bookName = SelectorParser.extractValue(document, getDetailBookName());
            if (!TextUtils.isEmpty(bookName) && TextUtils.isEmpty(netBook.getName())) {
                netBook.setName(bookName);
            }
            // 介绍
            String desc = SelectorParser.extractValue(document, getDetailBookDesc());
            if (!TextUtils.isEmpty(desc) && TextUtils.isEmpty(netBook.getDesc())) {
                netBook.setDesc(desc);
            }
            // 作者
            String author = SelectorParser.extractValue(document, getDetailBookAuthor());
            if (!TextUtils.isEmpty(author) && TextUtils.isEmpty(netBook.getAuthor())) {
                netBook.setAuthor(author);
            }
            // 分类
            String category = SelectorParser.extractValue(document, getDetailBookCategory());
            if (!TextUtils.isEmpty(category) && TextUtils.isEmpty(netBook.getCategory())) {
                netBook.setCategory(category);
            }
            // 更新时间
            String updateTime = SelectorParser.extractValue(document, getDetailBookUpdateTime());
            if (!TextUtils.isEmpty(updateTime) && TextUtils.isEmpty(netBook.getUpdateTime())) {
                netBook.setUpdateTime(updateTime);
            }
            // 更新章节
            String chapterName = SelectorParser.extractValue(document, getDetailBookLastChapterName());
            if (!TextUtils.isEmpty(chapterName) && TextUtils.isEmpty(netBook.getLastChapter())) {
                netBook.setLastChapter(chapterName);
            }
        }

        return done;
    }

    /**
     * url becomes the Jsoup base URI, so relative links in the results resolve against the fetched
     * page.
     */
    private List<NetBook> parseSearch(String url, String html) {
        List<NetBook> netBooks = new ArrayList<>();

        Document document = Jsoup.parse(html, url);
        Element item;
        String name;
        String lastChapter;
        String bookUrl;

        // Paging links are queued through addSearchUrl, which skips empty, already seen or
        // unparseable URLs.
        if (!TextUtils.isEmpty(getSearchMore()) && !TextUtils.isEmpty(getSearchMoreHref())) {
            Elements searchMores = document.select(getSearchMore());
            for (Element searchMore : searchMores) {
                addSearchUrl(SelectorParser.extractValue(searchMore, getSearchMoreHref()));
            }
        }

        Elements books = document.select(getBooks());
        for (int i = 0; i < books.size(); i++) {
            item = books.get(i);
            name = SelectorParser.extractValue(item, getBookName());
            // The loop stops at the first item whose name comes out empty: with 5 matches and no
            // name on the third, only 2 books are returned.
            if (TextUtils.isEmpty(name)) {
                break;
            }
            String author = SelectorParser.extractValue(item, getBookAuthor());
            String icon = SelectorParser.extractValue(item, getBookIcon());
            bookUrl = SelectorParser.extractValue(item, getBookUrl());
            String desc = SelectorParser.extractValue(item, getBookDesc());
            String category = SelectorParser.extractValue(item, getBookCategory());
            String updateTime = SelectorParser.extractValue(item, getBookUpdateTime());
            lastChapter = SelectorParser.extractValue(item, getBookLastChapterName());

            NetBook netBook = new NetBook(name, author, icon, desc, category, updateTime, lastChapter);
            // searchToDetail marks bookUrl as a detail page, so requestNetChapters runs
            // parseDetail on it first.
            netBook.setNetSource(new NetSource(searchToDetail, bookUrl, this));
            netBooks.add(netBook);
        }

        // 在搜索结果没有列表时，把结果当做书籍详细，相当于searchToDetail
        if (netBooks.isEmpty() && getDetailBookName() != null) {
            // 书名
            name = SelectorParser.extractValue(document, getDetailBookName());
            if (!TextUtils.isEmpty(name)) {
                // 图片
                String icon = SelectorParser.extractValue(document, getDetailBookIcon());
                // 章节列表网址
                String chaptersUrl = SelectorParser.extractValue(document, getDetailChaptersUrl());
                // 介绍
                String desc = SelectorParser.extractValue(document, getDetailBookDesc());
                // 作者
                String author = SelectorParser.extractValue(document, getDetailBookAuthor());
                // 分类
                String category = SelectorParser.extractValue(document, getDetailBookCategory());
                // 更新时间
                String updateTime = SelectorParser.extractValue(document, getDetailBookUpdateTime());
                // 更新章节
                lastChapter = SelectorParser.extractValue(document, getDetailBookLastChapterName());

                if (!TextUtils.isEmpty(name)) {
                    // 作者
                    if (TextUtils.isEmpty(author)) {
                        // A missing author becomes the same "[来自site]" placeholder used in
                        // requestNetChapters.
                        author = String.format("[来自%s]", getName());
                    }

                    NetBook netBook = new NetBook(name, author, icon, desc, category, updateTime, lastChapter);
                    // Uses the chapter-list URL when the page gives one, otherwise the search page
                    // itself; the source is not marked as a detail page, so requestNetChapters
                    // tries the chapters selector on that URL first.
                    bookUrl = TextUtils.isEmpty(chaptersUrl) ? url : chaptersUrl;
                    netBook.setNetSource(new NetSource(false, bookUrl, this));
                    netBooks.add(netBook);
                }
            }
        }

        return netBooks;
    }

}
