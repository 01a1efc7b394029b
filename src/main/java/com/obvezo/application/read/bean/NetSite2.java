/*
 * Cuts books, chapter lists and chapter text out of raw HTML pages, driven by text-marker
 * templates from the site settings inherited from _NetSite2. A template is a run of newline-ended
 * lines. A plain line moves a cursor past that text, a line with "*N" opens a field of type N, and
 * the next starred line closes it, so the text in between becomes the field. getSearchRequest,
 * search and verify fetch pages through NetBookCache and parse them with parseSearch or
 * parseBooks. requestNetChapters may follow a detail link before parseChapters reads the table of
 * contents, and getChapterContent cuts the body out of a chapter page. The transient search lists,
 * page counter and encoded key hold the state of one paged search, and clearSearch resets them.
 */
package com.obvezo.application.read.bean;

import android.text.Html;
import android.text.TextUtils;

import com.obvezo.app.LoadType;
import com.obvezo.application.read.ReadConstants;
import com.obvezo.application.ui.read.net.ContentSource;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.obvezo.application.ui.read.net.exception.NetChapterException;
import com.obvezo.application.ui.read.net.exception.NetContentException;
import com.obvezo.application.ui.read.net.exception.NetSearchException;
import com.obvezo.http.Model;
import com.obvezo.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.HttpUrl;

/**
 * All marker, template and flag getters called here come from _NetSite2; this class holds only the
 * parsing logic and the state of one paged search.
 */
public class NetSite2 extends _NetSite2 {

    /**
     * URLs already fetched in the current search. addSearchUrl refuses to queue any string found
     * here, so a results page is not queued again after it was read.
     */
    private transient List<String> searchConsumedUrls = new ArrayList<>();
    /**
     * Pending result-page URLs in the order they were found. getNextSearchUrl takes the first
     * entry, and addSearchConsumedUrl removes an entry once it is fetched.
     */
    private transient List<String> searchUrls = new ArrayList<>();
    /**
     * Counts the next-page links queued since the last clearSearch. parseSearch increments it
     * before it builds each page number.
     */
    private transient int nextSearchIndex;
    /**
     * The search key after encodeKey, set only by getSearchRequest. While it is null, parseSearch
     * queues no further pages.
     */
    private transient String searchEncodeKey;

    public NetSite2() {
    }

    /**
     * Java serialization (the net-book cache files, a parcelled NetBook) skips the initializers of
     * the transient search lists, so they are made again here.
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the non-transient fields first. nextSearchIndex comes back as 0 and
        // searchEncodeKey as null, because they are transient too.
        in.defaultReadObject();
        searchConsumedUrls = new ArrayList<>();
        searchUrls = new ArrayList<>();
    }

    /**
     * Reads the whole file as UTF-8 and passes its text to the superclass constructor; an
     * IOException from reading propagates to the caller.
     */
    public NetSite2(String file) throws IOException {
        super(org.greenrobot.essentials.io.FileUtils.readUtf8(new File(file)));
    }

    private static String clean(String s) {
        return s.replace("\uFFFC", "").replace('\u00A0', ' ')
                .replace('\u3000', ' ').replace('\t', ' ')
                .replaceAll(" +", " ").trim();
    }

    /**
     * For every pair with equal URLs the earlier entry is recorded, so the last occurrence of each
     * URL stays. For URLs a,b,a,a, index 0 is recorded twice and index 2 once. Removal goes
     * through List.remove(Object), so which element goes depends on NetChapter.equals. The list is
     * changed in place and must be mutable; lists of zero or one entry are left alone.
     */
    public static void deleteDuplicatedChapters(List<NetChapter> chapters) {
        List<NetChapter> duplicateds = new ArrayList<>();
        for (int i = 0; i < chapters.size() - 1; i++) {
            int next = i + 1;
            for (int j = next; j < chapters.size(); j++) {
                if (chapters.get(i).getUrl().equals(chapters.get(j).getUrl())) {
                    duplicateds.add(chapters.get(i));
                }
            }
        }
        for (NetChapter duplicated : duplicateds) {
            chapters.remove(duplicated);
        }
    }

    /**
     * An empty encoding falls back to ReadConstants.DEFAULT_ENCODING. "none" returns the key
     * unchanged, "unicode2" gives the %25u form, and any other value is passed to URLEncoder as a
     * charset name. Any failure, such as an unknown charset, returns the raw key.
     */
    public static String encodeKey(String key, String keyEncode) {
        if (TextUtils.isEmpty(keyEncode)) {
            keyEncode = ReadConstants.DEFAULT_ENCODING;
        }
        try {
            if (keyEncode.equals("none")) {
                return key;
            }
            if (keyEncode.equals("unicode2")) {
                return unicode2(key);
            }
            return URLEncoder.encode(key, keyEncode);
        } catch (Throwable e) {
            return key;
        }
    }

    /**
     * Returns the text from the next bookStart at or after from up to and including the first
     * character of bookEnd, plus the index of bookEnd as the resume point. For html
     * "<li>A</li><li>B</li>" with markers "<li>" and "</li>", the result is "<li>A<" with end 5,
     * and the next call finds "<li>" at 10.
     */
    private static Fragment getBookFragment(String html, String bookStart, String bookEnd, int from) {
        // A from of -1 is the stop signal: the previous fragment had no end marker.
        if (TextUtils.isEmpty(html) || from == -1) {
            return null;
        }
        int start = html.indexOf(bookStart, from);
        if (start == -1) {
            return null;
        }
        int end;
        if (TextUtils.isEmpty(bookEnd)) {
            end = html.length() - 1;
        } else {
            // The end marker is searched only after the start marker, so the two may share
            // characters without matching at the same place.
            end = html.indexOf(bookEnd, start + bookStart.length());
        }
        // When bookEnd is missing, the text runs to the end of html and the -1 end stops the loop
        // in parseBooks on the next call.
        String item = html.substring(start, end == -1 ? html.length() - 1 : end + 1);
        return new Fragment(item, end);
    }

    /**
     * An empty chapterStart makes the item begin exactly at start. The end marker is searched from
     * itemStart + 1 and is included whole in the text. The returned end is the index of that
     * marker, not past it, so the next call searches for chapterStart from the marker itself. With
     * no end marker, the text runs to the end of html and -1 ends the loop.
     */
    private static Fragment getChapterFragment(String html, String chapterStart, String chapterEnd, int start) {
        if (TextUtils.isEmpty(html) || start == -1) {
            return null;
        }
        int itemStart;
        if (TextUtils.isEmpty(chapterStart)) {
            itemStart = start;
        } else {
            itemStart = html.indexOf(chapterStart, start);
        }
        int itemEnd;
        if (TextUtils.isEmpty(chapterEnd)) {
            itemEnd = -1;
        } else {
            itemEnd = html.indexOf(chapterEnd, itemStart + 1);
        }
        // The end search above already ran with itemStart at -1 (that is, from index 0), but its
        // result is thrown away here.
        if (itemStart == -1) {
            return null;
        }
        String item;
        if (itemEnd != -1) {
            item = html.substring(itemStart, itemEnd + chapterEnd.length());
        } else {
            item = html.substring(itemStart, html.length());
        }
        return new Fragment(item, itemEnd);
    }

    /**
     * Narrows a page to the region between two markers. An empty start begins at 0 and an empty or
     * missing end runs to the end of the page, while a missing start gives null. The region keeps
     * the first character of the end marker: for "x<ul>a</ul>" with "<ul>" and "</ul>" the result
     * is "<ul>a<".
     */
    private static String getExploreString(String html, String exploreStart, String exploreEnd) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        int start;
        if (TextUtils.isEmpty(exploreStart)) {
            start = 0;
        } else {
            start = html.indexOf(exploreStart);
        }
        int end;
        if (TextUtils.isEmpty(exploreEnd)) {
            end = -1;
        } else {
            end = html.indexOf(exploreEnd, start + 1);
        }
        if (start == -1) {
            return null;
        }
        if (end != -1) {
            end += 1;
        } else {
            end = html.length();
        }
        return html.substring(start, end);
    }

    /**
     * Unlike getExploreString, both markers are required, and the result leaves both of them out.
     * For html "id=42;" with start "id=" and end ";" the result is "42". Only the first start
     * marker counts.
     */
    private static String getString(String html, String start, String end) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        if (TextUtils.isEmpty(start)
                || TextUtils.isEmpty(end)) {
            return null;
        }
        int from = html.indexOf(start);
        if (from == -1) {
            return null;
        }
        int to = html.indexOf(end, from + start.length());
        if (to == -1) {
            return null;
        }
        return html.substring(from + start.length(), to);
    }

    /**
     * Each UTF-16 char becomes "%25u" plus four lower-case hex digits, padded with zeros. "%25" is
     * a percent-encoded "%", so a decoded URL carries "%uXXXX". For example, "A" becomes
     * "%25u0041", and a surrogate pair gives two entries.
     */
    public static String unicode2(String s) {
        char[] chars = s.toCharArray();
        String result = "";
        for (char ci : chars) {
            String hex = Integer.toHexString(ci);
            while (hex.length() < 4) {
                hex = "0" + hex;
            }
            result += "%25u" + hex;
        }
        return result;
    }

    /**
     * Rejects null chapters and chapters with an empty name or URL. When a broken-chapter tag is
     * set, it also rejects any chapter whose name or URL contains that tag; an empty tag turns
     * this check off.
     */
    private boolean isValidChapter(NetChapter chapter) {
        String brokenTag = getBrokenChapterTag();
        if (chapter == null) {
            return false;
        }
        if (TextUtils.isEmpty(chapter.getName())
                || TextUtils.isEmpty(chapter.getUrl())) {
            return false;
        }
        if (TextUtils.isEmpty(brokenTag)) {
            return true;
        }
        if (chapter.getName().contains(brokenTag)
                || chapter.getUrl().contains(brokenTag)) {
            return false;
        }
        return true;
    }

    /**
     * Walks the book template one line at a time over html, moving the cursor bookPos. With lines
     * `<a href="*5`, `">*`, `*1`, `</a>*` over `<a href="/b/7">Foo</a>`, the URL is "/b/7" and the
     * name is "Foo". Once an opening marker is missing, type becomes -1 and the remaining starred
     * lines are skipped. The char after an opening star must be a digit, or Integer.valueOf throws
     * NumberFormatException, which is not caught here.
     */
    private NetBook parseBook(NetSite site, String baseUri, String html, String bookItem, boolean detailUrl) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }

        int bookPos = 0;
        int pos = 0;
        int type = 0;
        NetBook book = new NetBook();
        String bookUrlFragment = null;
        String bookIdFragment = null;
        while (true) {
            // The template ends at the first empty line or at a last line with no newline, so
            // every template line needs a trailing "\n".
            int nextPos = bookItem.indexOf("\n", pos);
            if (nextPos == -1 || nextPos == pos) {
                break;
            }
            String fragment = bookItem.substring(pos, nextPos);
            pos = nextPos + 1;
            int start = fragment.indexOf("*");
            if (start == -1) {
                // A plain line that is not found leaves the cursor where it is; the walk goes on.
                int newBookPos = html.indexOf(fragment, bookPos);
                if (newBookPos != -1) {
                    // 移动开始位置
                    bookPos = newBookPos + fragment.length();
                }
            } else if (type == 0) {
                // type
                type = Integer.valueOf(fragment.substring(start + 1, start + 2));
                // Only the text before the star is matched. An empty prefix matches at bookPos
                // itself, so the field then starts right at the cursor.
                fragment = fragment.substring(0, start);
                int newBookPos = html.indexOf(fragment, bookPos);
                if (newBookPos == -1) {
                    // 标签没找到
                    type = -1;
                } else {
                    // 移动开始位置
                    bookPos = newBookPos + fragment.length();
                }
            } else if (type != -1) {
                // On a closing line the char after the star is not read; the text before it is the
                // field's closing marker.
                fragment = fragment.substring(0, start);
                int end = html.indexOf(fragment, bookPos);
                String item = null;
                if (end != -1) {
                    item = html.substring(bookPos, end);
                } else {
                    // A missing closing marker drops this field and keeps the cursor. With type
                    // back at 0, the next starred line opens a new field.
                    type = 0;
                    continue;
                }
                // Types outside 1–9 store nothing, but they still reset type and move the cursor.
                switch (type) {
                    // 名字
                    case 1:
                        book.setName(clean(Html.fromHtml(item).toString()));
                        break;
                    // 作者
                    case 2:
                        book.setAuthor(clean(Html.fromHtml(item).toString()));
                        break;
                    // 描述
                    case 3:
                        book.setDesc(clean(Html.fromHtml(item).toString()));
                        break;
                    // 分类
                    case 4:
                        book.setCategory(clean(Html.fromHtml(item).toString()));
                        break;
                    // 链接地址
                    case 5:
                        item = resolve(baseUri, item);
                        bookUrlFragment = item;
                        break;
                    // 封面
                    case 6:
                        item = resolve(baseUri, item);
                        // Keeps the first cover unless a best-cover tag is set and the current
                        // icon lacks it. With tag "big", "s.jpg" is replaced by "big.jpg", and a
                        // later "x.jpg" no longer replaces it.
                        if (!TextUtils.isEmpty(book.getIcon())) {
                            String bestCoverTag = getBestCoverTag();
                            if (!TextUtils.isEmpty(bestCoverTag)
                                    && !book.getIcon().contains(bestCoverTag)) {
                                book.setIcon(item);
                            }
                        } else {
                            book.setIcon(item);
                        }
                        break;
                    // 字数
                    case 7:
                        // The word count goes through clean only, not Html.fromHtml, so entities
                        // in it stay as they are.
                        book.setWords(clean(item));
                        break;
                    // 更新时间
                    case 8:
                        book.setUpdateTime(clean(Html.fromHtml(item).toString()));
                        break;
                    // bookId
                    case 9:
                        item = item.trim();
                        bookIdFragment = item;
                        break;
                }
                // 下次从结束位置开始
                type = 0;
                // The next field search starts after this closing marker.
                bookPos = end + fragment.length();
            }
        }

        // 重构链接地址
        String bookUrlFormat = getBookUrlFormat();
        // An explicit URL from type 5 wins. Otherwise "%id" in the format is replaced by the
        // type-9 id, so format "/book/%id/" with id "123" gives "/book/123/". Unlike type 5, this
        // URL is not resolved against baseUri here.
        if (TextUtils.isEmpty(bookUrlFragment)
                && !TextUtils.isEmpty(bookUrlFormat)
                && !TextUtils.isEmpty(bookIdFragment)) {
            bookUrlFragment = bookUrlFormat.replace("%id", bookIdFragment);
        }

        String name = book.getName();
        if (!TextUtils.isEmpty(name)) {
            // A name longer than 120 characters makes the whole book invalid.
            if (name.length() > 120) {
                // 长度大于120 一般是无效的
                return null;
            }
        }

        // Both a name and a URL are needed. A type-5 URL that could not be resolved is null and
        // fails here.
        if (TextUtils.isEmpty(name)
                || TextUtils.isEmpty(bookUrlFragment)) {
            return null;
        }

        String brokenTag = getBrokenBookTag();
        if (!TextUtils.isEmpty(brokenTag)) {
            if (name.contains(brokenTag) || bookUrlFragment.contains(brokenTag)) {
                return null;
            }
        }
        // detailUrl is true for entries from a results list and false for a single book page;
        // parseDetail looks for a chapter-list link only when it is true.
        book.setNetSource(new NetSource(detailUrl, bookUrlFragment, site));
        return book;
    }

    /**
     * Takes book fragments one after another, each search starting at the previous fragment's end,
     * until getBookFragment returns null. Each fragment is parsed with the search-item template,
     * and fragments that yield no valid book are skipped. Empty html gives an empty mutable list,
     * which parseSearch may add to.
     */
    private List<NetBook> parseBooks(NetSite site, String baseUri, String html) {
        List<NetBook> books = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return books;
        }
        String bookStart = getBookStart();
        String bookEnd = getBookEnd();
        String bookItem = getSearchItem();

        Fragment fragment = null;
        while (true) {
            fragment = getBookFragment(html, bookStart, bookEnd, fragment == null ? 0 : fragment.end);
            if (fragment == null) {
                break;
            }
            NetBook book = parseBook(site, baseUri, fragment.text, bookItem, true);
            if (book != null) {
                books.add(book);
            }
        }
        return books;
    }

    /**
     * Uses the same template walk as parseBook, with the chapter-item template. Type 1 is the name
     * and type 2 a resolved URL. Types 3–6 fill "%s3" to "%s6" in the chapter URL format once
     * "%id" is replaced by the book id. For format "/%id/%s3.html", id "9" and type 3 "100", this
     * gives "/9/100.html". The chapter is returned even when it lacks a name or URL, and
     * isValidChapter filters it later.
     */
    private NetChapter parseChapter(String baseUri, String bookIdFragment, String html) {

        if (TextUtils.isEmpty(html)) {
            return null;
        }

        int pos = 0;
        int type = 0;
        int chapterPos = 0;
        String chapterItem = getChapterItem();
        NetChapter chapter = new NetChapter();
        String chapterUrlFormat = getChapterUrlFormat();
        // Without a book id, the format is kept as it is, "%id" included.
        String urlFragment = chapterUrlFormat;
        if (!TextUtils.isEmpty(bookIdFragment)
                && !TextUtils.isEmpty(chapterUrlFormat)) {
            urlFragment = chapterUrlFormat.replace("%id", bookIdFragment);
        }
        while (true) {
            int nextPos = chapterItem.indexOf("\n", pos);
            if (nextPos == -1 || nextPos == pos) {
                break;
            }
            String fragment = chapterItem.substring(pos, nextPos);
            pos = nextPos + 1;
            int start = fragment.indexOf("*");
            if (start == -1) {
                int newChapterPos = html.indexOf(fragment, chapterPos);
                if (newChapterPos != -1) {
                    // 移动开始位置
                    chapterPos = newChapterPos + fragment.length();
                }
            } else if (type == 0) {
                // type
                type = Integer.valueOf(fragment.substring(start + 1, start + 2));
                fragment = fragment.substring(0, start);
                int newChapterPos = html.indexOf(fragment, chapterPos);
                if (newChapterPos == -1) {
                    // 标签没找到
                    type = -1;
                } else {
                    // 移动开始位置
                    chapterPos = newChapterPos + fragment.length();
                }
            } else if (type != -1) {
                // As in parseBook, the text before the closing star is the end marker of the
                // field.
                fragment = fragment.substring(0, start);
                int end = html.indexOf(fragment, chapterPos);
                String item = null;
                if (end != -1) {
                    item = html.substring(chapterPos, end);
                } else {
                    type = 0;
                    continue;
                }
                switch (type) {
                    case 1:
                        chapter.setName(clean(Html.fromHtml(item).toString()));
                        break;
                    case 2:
                        chapter.setUrl(resolve(baseUri, item));
                        break;
                    case 3:
                        if (!TextUtils.isEmpty(urlFragment)) {
                            // String.replace swaps every "%s3" in the URL, not just the first one.
                            urlFragment = urlFragment.replace("%s3", item);
                        }
                        break;
                    case 4:
                        if (!TextUtils.isEmpty(urlFragment)) {
                            urlFragment = urlFragment.replace("%s4", item);
                        }
                        break;
                    case 5:
                        if (!TextUtils.isEmpty(urlFragment)) {
                            urlFragment = urlFragment.replace("%s5", item);
                        }
                        break;
                    case 6:
                        if (!TextUtils.isEmpty(urlFragment)) {
                            urlFragment = urlFragment.replace("%s6", item);
                        }
                        break;
                    default:
                        break;
                }
                // 下次从结束位置开始
                type = 0;
                chapterPos = end + fragment.length();
            }
        }
        // The format URL is used only when type 2 gave no URL; it is resolved against baseUri like
        // type 2.
        if (TextUtils.isEmpty(chapter.getUrl()) && !TextUtils.isEmpty(urlFragment)) {
            chapter.setUrl(resolve(baseUri, urlFragment));
        }
        return chapter;
    }

    /**
     * Narrows the page to the chapter-list region, then parses chapter fragments one by one and
     * keeps the valid ones. Afterwards it applies, in order, reversing, removing duplicates and
     * sorting. The order matters: duplicate removal keeps the last occurrence in the list it gets,
     * so after a reversal the copy that came first on the page is kept. A page without the region
     * gives an immutable empty list.
     */
    private List<NetChapter> parseChapters(String baseUri, String html) {
        String chapterStart = getChapterStart();
        String chapterEnd = getChapterEnd();
        String chaptersHtml = getExploreString(html, chapterStart, chapterEnd);

        if (TextUtils.isEmpty(chaptersHtml)) {
            return Collections.emptyList();
        }

        String bookIdStart = getChapterBookIdStart();
        String bookIdEnd = getChapterBookIdEnd();
        // The book id is read from the whole page, not only from the chapter region, so its
        // markers may lie outside that region.
        String bookId = getString(html, bookIdStart, bookIdEnd);

        String chapterItemStart = getChapterItemStart();
        String chapterItemEnd = getChapterItemEnd();

        List<NetChapter> chapters = new ArrayList<>();
        Fragment fragment = null;
        while (true) {
            // Each search starts at the previous fragment's end marker; -1 makes
            // getChapterFragment return null and ends the loop.
            fragment = getChapterFragment(chaptersHtml, chapterItemStart, chapterItemEnd, fragment == null ? 0 : fragment.end);
            if (fragment == null) {
                break;
            }
            NetChapter chapter = parseChapter(baseUri, bookId, fragment.text);
            if (isValidChapter(chapter)) {
                chapters.add(chapter);
            }
        }

        List<NetChapter> result = chapters;

        // 反转列表
        if (isChapterReverse()) {
            // Reversal builds a new list. Without it, result is the same ArrayList as chapters and
            // is changed in place below.
            result = new ArrayList<>();
            for (int i = chapters.size() - 1; i >= 0; i--) {
                result.add(chapters.get(i));
            }
        }

        // 拓展
        if (isExtendChapters()) {
            int max = result.size();
        }

        // 删除重复
        if (isDeleteDuplicatedChapters()) {
            deleteDuplicatedChapters(result);
        }

        if (isResortChapters()) {
            // Sorts by plain string order of the URLs, so "/10.html" comes before "/9.html".
            Collections.sort(result, (c1, c2) -> c1.getUrl().compareTo(c2.getUrl()));
        }
        return result;
    }

    /**
     * Looks for a link to the real chapter list. Each configured marker is found in turn after the
     * previous one, or, in backward mode, as its last occurrence starting at or before the current
     * position. The URL runs from after the last marker to the next quote, is HTML-unescaped and
     * resolved. For `<a class="toc" href="/list/5/">` with markers `class="toc"` and `href="`, it
     * gives "/list/5/". On success the source URL and the book's source id are set.
     */
    private boolean parseDetail(String baseUri, String html, NetSource source, NetBook book) {
        List<String> chapterUrls = getChapterUrl();
        if (chapterUrls == null || chapterUrls.isEmpty() || !source.isDetailUrl()) {
            return false;
        }
        // The flag is cleared before the scan, so even a failed scan is not tried again for this
        // source and the next requestNetChapters parses the page directly.
        source.setDetailUrl(false);

        boolean backward = isChapterUrlBackward();
        int pos = 0;
        if (backward) {
            pos = html.length();
        }

        String chapterUrl = null;
        for (String s : chapterUrls) {
            chapterUrl = s;
            if (backward) {
                pos = html.lastIndexOf(chapterUrl, pos);
            } else {
                pos = html.indexOf(chapterUrl, pos);
            }
            if (pos == -1) {
                return false;
            }
            pos += chapterUrl.length();
        }

        // A last marker ending in a single quote means the value ends at the next single quote;
        // otherwise it ends at a double quote.
        String chapterUrlEnd = "\"";
        if (chapterUrl.endsWith("'")) {
            chapterUrlEnd = "'";
        }
        int end = html.indexOf(chapterUrlEnd, pos);
        if (end == -1) {
            return false;
        }
        String url = html.substring(pos, end);
        url = Html.fromHtml(url).toString();
        url = resolve(baseUri, url);
        if (url != null) {
            source.setUrl(url);
            book.setNetSourceId(url);
            return true;
        }
        return false;
    }

    /**
     * Parses the results region with the search-item template. When that finds no book and the
     * site allows it, the whole page is read once as a single book page with the book template,
     * and detailUrl is false.
     */
    private List<NetBook> parseSearch(NetSite site, String baseUri, String html) {
        String resultsHtml = getExploreString(html, getSearchStart(), getSearchEnd());
        List<NetBook> books = parseBooks(site, baseUri, resultsHtml);
        if (books.isEmpty() && isAllowParkBookInfo()) {
            NetBook book = parseBook(site, baseUri, html, getBookItem(), false);
            if (book != null) {
                books.add(book);
            }
        }
        // Paging starts only when more than one book was found, the next-page tag is present and
        // getSearchRequest set the key (search(site, book) reads one page only).
        // The style's last character is replaced by a page number. For style "p=1" the pages are
        // p=1, then p=2, and so on. For any other final character they are p=2, then p=3.
        if (books.size() > 1 && searchEncodeKey != null
                && !TextUtils.isEmpty(getNextPageTag())
                && html.contains(getNextPageTag())) {
            nextSearchIndex++;
            String pageStyle = getNextPageStyle();
            // Drops the style's final character; the page number is appended below.
            String nextPage = pageStyle.substring(0, pageStyle.length() - 1);
            nextPage += pageStyle.endsWith("1") ? nextSearchIndex : nextSearchIndex + 1;
            String nextUrl = getNextPageUrl();
            if (TextUtils.isEmpty(nextUrl)) {
                // Without a next-page template, the page part is appended to the search URL after
                // "&".
                nextUrl = getSearch().replace("%s", searchEncodeKey) + "&" + nextPage;
            } else {
                // With a template, its page style is replaced by the new page part, so template
                // "/s?q=%s&p=0" with style "p=0" gives "/s?q=KEY&p=2" for the first queued page.
                // nextPage is reused here to hold the whole URL before the key is filled in.
                nextPage = nextUrl.replace(pageStyle, nextPage);
                nextUrl = nextPage.replace("%s", searchEncodeKey);
            }
            // addSearchUrl resolves the URL against this page and skips URLs that are already
            // queued or consumed.
            addSearchUrl(baseUri, nextUrl);
        }
        return books;
    }

    private String resolve(String baseUri, String path) {
        HttpUrl base = HttpUrl.parse(baseUri);
        if (base == null) {
            return null;
        }
        final HttpUrl resolve = base.resolve(Html.fromHtml(path).toString());
        String url = null;
        if (resolve != null) {
            url = resolve.toString();
        }
        return url;
    }


    /**
     * Both lists are matched by exact string, so the URL must be written the same way as when it
     * was queued.
     */
    public void addSearchConsumedUrl(String url) {
        searchConsumedUrls.add(url);
        searchUrls.remove(url);
    }

    /**
     * The duplicate check uses the raw URL, but the URL is stored in its resolved form. URLs that
     * cannot be resolved are dropped.
     */
    public void addSearchUrl(String baseUrl, String url) {
        if (!TextUtils.isEmpty(url)
                && !searchConsumedUrls.contains(url)
                && !searchUrls.contains(url)) {
            url = resolve(baseUrl, url);
            if (url != null) {
                searchUrls.add(url);
            }
        }
    }

    /**
     * Called by getSearchRequest whenever a new search starts, so pages from an earlier key are
     * not fetched.
     */
    public void clearSearch() {
        nextSearchIndex = 0;
        searchEncodeKey = null;
        searchUrls.clear();
        searchConsumedUrls.clear();
    }

    /**
     * Reads the chapter page through NetBookCache and walks the content template. A "*1" line sets
     * start just after its text, and a missing "*1" gives up. A "*2" line sets end at its text and
     * ends the walk; a missing "*2" is passed over. Template "<div id=\"c\">*1\n</div>*2\n" cuts
     * out the text between those tags. Star digits other than 1 and 2 are ignored.
     */
    public String getChapterContent(NetBook book, NetChapter chapter) throws IOException {
        HttpUrl url = HttpUrl.parse(chapter.getUrl());
        if (url == null) {
            return null;
        }

        String html = null;
        okio.BufferedSource source = null;
        int start = -1;
        int end = -1;
        try {
            source = NetBookCache.getInstance().openChapterSource(book, chapter);
            html = ContentSource.decode(source.inputStream(), null);

            String contentItem = getContentItem();
            int pos = 0;
            int newPos = 0;
            while (true) {
                int nextPos = contentItem.indexOf("\n", newPos);
                if (nextPos == -1 || nextPos == newPos) {
                    // Reaching the end of the template without a found "*2" leaves end at -1, so
                    // no content is returned.
                    end = -1;
                    break;
                }
                String fragment = contentItem.substring(newPos, nextPos);
                newPos = nextPos + 1;
                int index = fragment.indexOf("*");
                if (index == -1) {
                    int i = html.indexOf(fragment, pos);
                    if (i != -1) {
                        // 移动开始位置
                        pos = i + fragment.length();
                    }
                } else {
                    int type = Integer.valueOf(fragment.substring(index + 1, index + 2));
                    fragment = fragment.substring(0, index);
                    int i = html.indexOf(fragment, pos);
                    if (type == 1) {
                        if (i != -1) {
                            start = pos = i + fragment.length();
                        } else {
                            // 开始标签没找到
                            end = -1;
                            break;
                        }
                    } else if (type == 2) {
                        if (i != -1) {
                            end = i;
                            break;
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A non-digit after a star is logged and turns the result into null; an IOException
            // propagates instead.
            Logger.error(e);
            html = null;
            start = -1;
            end = -1;
        } finally {
            // Runs on both success and failure, so the chapter source is closed before the method
            // returns.
            org.greenrobot.essentials.io.IoUtils.safeClose(source);
        }
        if (start == -1 || end == -1 || TextUtils.isEmpty(html)) {
            return null;
        }

        String content = html.substring(start, end);

        // Each removal line needs a trailing newline. A line starting with "*" is removed
        // literally, and any other line is treated as a regular expression. "*ADS\n<p>\\s*</p>\n"
        // removes every "ADS" and every empty paragraph.
        String deleteItem = getDeleteItem();
        if (!TextUtils.isEmpty(deleteItem)) {
            if (isDeleteInHtml()) {
                int pos = 0;
                while (true) {
                    int nextPos = deleteItem.indexOf("\n", pos);
                    if (nextPos == -1) break;
                    String fragment = deleteItem.substring(pos, nextPos);
                    if (fragment.startsWith("*")) {
                        fragment = fragment.substring(1);
                        content = content.replace(fragment, "");
                    } else {
                        content = content.replaceAll(fragment, "");
                    }
                    pos = nextPos + 1;
                }
            }
        }
        // The result is wrapped in a single div, so it has one root element even when the cut
        // starts or ends mid-markup.
        content = "<div>" + content + "</div>";
        return content;
    }

    @Override
    public String getName() {
        boolean hasJS = isJavascriptTOC() || isJavascriptContent();
        return super.getName() + (hasJS ? "(JS)" : "");
    }

    public HttpUrl getNextSearchUrl() {
        // searchUrls must not be empty, so callers check hasMore first. The result is null if the
        // queued URL cannot be parsed.
        return HttpUrl.parse(searchUrls.get(0));
    }

    /**
     * Observable.create runs this work again for each subscription. Unless this is a LoadType.More
     * call with queued pages, it resets the search, encodes the key and builds the first URL;
     * otherwise it takes the next queued page. It emits one Model with the parsed books and the
     * load type, then completes.
     */
    public Observable<Model<List<NetBook>>> getSearchRequest(NetSite site,
                                                             String key,
                                                             LoadType loadType) {
        return Observable.create(emitter -> {
            HttpUrl url;
            // In More mode, searchEncodeKey is kept from the first call, and parseSearch needs it
            // to queue later pages.
            if (searchUrls.isEmpty() || loadType != LoadType.More) {
                clearSearch();
                searchEncodeKey = encodeKey(key, getKeyEncode());
                url = getSearchUrl(searchEncodeKey);
            } else {
                url = getNextSearchUrl();
            }

            String params = null;
            if (!TextUtils.isEmpty(getPostParams())) {
                // For POST searches, the key fills "%s" in the body as well as in the URL.
                params = getPostParams().replace("%s", searchEncodeKey);
            }

            ContentSource source =
                    NetBookCache.getInstance().fetchPageOrBrowser(url.toString(),
                            params,
                            getSearchAgent(),
                            isJavascriptSearch(),
                            getSearchDelay());

            List<NetBook> books = parseSearch(site, source.getName(), source.getContent());
            Model<List<NetBook>> model = new Model<>();
            model.setData(books);
            model.setLoadType(loadType);

            // Marking the page as consumed drops it from searchUrls, so the next More call takes
            // the page that parseSearch just queued.
            addSearchConsumedUrl(url.toString());
            emitter.onNext(model);
            emitter.onComplete();
        });
    }

    /**
     * Fills "%s" in the search template with an already encoded key. The result is null when no
     * template is set or the result cannot be parsed.
     */
    public HttpUrl getSearchUrl(String key) {
        if (getSearch() == null) {
            return null;
        }
        return HttpUrl.parse(getSearch().replace("%s", key));
    }

    public boolean hasMore() {
        return !searchUrls.isEmpty();
    }

    /**
     * Fetches a table-of-contents page and parses it without the detail step; requestNetChapters
     * calls it after parseDetail has changed the source URL. A URL that cannot be parsed gives an
     * empty mutable list.
     */
    public List<NetChapter> refreshNetChapters(final String detailUrl) throws IOException {

        HttpUrl url = HttpUrl.parse(detailUrl);
        if (url == null) {
            return new ArrayList<>();
        }
        ContentSource source =
                NetBookCache.getInstance().fetchPageOrBrowser(url.toString(),
                        null,
                        getUserAgent(),
                        isJavascriptTOC(),
                        getTOCDelay());

        // The source name serves as the base URI for relative links on the page.
        return parseChapters(source.getName(), source.getContent());
    }

    public List<NetChapter> requestNetChapters(NetSource netSource,
                                               NetBook book) throws IOException {
        HttpUrl url = HttpUrl.parse(netSource.getUrl());
        if (url == null) {
            return new ArrayList<>();
        }
        ContentSource source =
                NetBookCache.getInstance().fetchPageOrBrowser(url.toString(),
                        null,
                        getUserAgent(),
                        isJavascriptTOC(),
                        getTOCDelay());

        // If a chapter-list link is found, netSource now points to it and that page is fetched
        // again; otherwise this page is taken as the chapter list.
        boolean hasDetail = parseDetail(source.getName(), source.getContent(), netSource, book);
        if (hasDetail) {
            // 重新加载
            return refreshNetChapters(netSource.getUrl());
        }

        return parseChapters(source.getName(), source.getContent());
    }

    /**
     * Runs a one-page search for the book's title and checks each result whose name matches it
     * exactly. Each such result has its chapter list loaded; the first one equal to book has its
     * source saved to NetBookCache and ends the loop. The method returns true only when that
     * source was not saved before. Any Throwable is logged, and the method returns the value
     * wasNew has at that point.
     */
    public boolean search(NetSite site, NetBook book) {
        boolean wasNew = false;
        String name = book.getName();
        String key = encodeKey(name, getKeyEncode());
        HttpUrl url = getSearchUrl(key);

        try {
            String params = null;
            if (!TextUtils.isEmpty(getPostParams())) {
                params = getPostParams().replace("%s", key);
            }

            ContentSource source =
                    NetBookCache.getInstance().fetchPageOrBrowser(url.toString(),
                            params,
                            getSearchAgent(),
                            isJavascriptSearch(),
                            getSearchDelay());
            List<NetBook> netBooks = parseSearch(site, source.getName(), source.getContent());
            for (NetBook netBook : netBooks) {
                if (netBook.getName().equals(name)) {
                    final NetSource netSource = netBook.getNetSource();
                    // Chapters are loaded before the equality check, so results that share the
                    // name but are not equal to book still cost a table-of-contents request.
                    netSource.setNetChapters(netSource.requestNetChapters(netBook));
                    if (netBook.equals(book)) {
                        wasNew = !NetBookCache.getInstance().isSourceSaved(book, netSource);
                        NetBookCache.getInstance().saveSource(book, netSource);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(e, "搜索失败: %s", url);
        }

        return wasNew;
    }

    /**
     * Checks a site setup from end to end with a test key: search, the first book's chapter list,
     * then the first chapter's text. It throws NetSearchException, NetChapterException or
     * NetContentException, each with the URL involved, at the first stage that yields nothing. It
     * uses parseBooks directly, so no result pages are queued.
     */
    public void verify(NetSite site, String key) throws IOException {
        key = encodeKey(key, getKeyEncode());
        HttpUrl url = getSearchUrl(key);
        String params = getPostParams();
        if (!TextUtils.isEmpty(params)) {
            params = params.replace("%s", key);
        }

        ContentSource source =
                NetBookCache.getInstance().fetchPageOrBrowser(url.toString(),
                        params,
                        getSearchAgent(),
                        isJavascriptSearch(),
                        getSearchDelay());

        String html = source.getContent();
        String searchExplore = getExploreString(html, getSearchStart(), getSearchEnd());
        List<NetBook> netBooks = parseBooks(site, source.getName(), searchExplore);
        if (netBooks.isEmpty() && isAllowParkBookInfo()) {
            NetBook book = parseBook(site, source.getName(), html, getBookItem(), false);
            if (book != null) {
                netBooks.add(book);
            }
        }
        if (netBooks.isEmpty()) {
            // 抛出搜索异常
            throw new NetSearchException(String.format("没有搜索到书籍\n搜索网址: %s", url));
        }

        // Only the first book is checked, and only the first chapter below.
        NetBook netBook = netBooks.get(0);
        final NetSource netSource = netBook.getNetSource();
        List<NetChapter> chapters = requestNetChapters(netSource, netBook);
        if (chapters.isEmpty()) {
            // 抛出章节异常
            throw new NetChapterException(String.format("没有找到章节列表\n书名: %s\n章节列表网址: %s",
                    netBook.getName(),
                    netSource.getUrl()));

        }
        NetChapter chapter = chapters.get(0);
        // The chapter page is fetched fresh with the content settings rather than read through
        // openChapterSource as getChapterContent does.
        source =
                NetBookCache.getInstance().fetchPageOrBrowser(chapter.getUrl(),
                        null,
                        getUserAgent(),
                        isJavascriptContent(),
                        getContentDelay());

        html = source.getContent();

        String contentItem = getContentItem();
        int pos = 0;
        int newPos = 0;
        int start = -1;
        int end = -1;
        // Uses the same marker walk as getChapterContent, without the removal step. Here a
        // NumberFormatException from a bad star digit propagates to the caller.
        while (true) {
            int nextPos = contentItem.indexOf("\n", newPos);
            if (nextPos == -1 || nextPos == newPos) {
                end = -1;
                break;
            }
            String fragment = contentItem.substring(newPos, nextPos);
            newPos = nextPos + 1;
            int index = fragment.indexOf("*");
            if (index == -1) {
                int i = html.indexOf(fragment, pos);
                if (i != -1) {
                    // 移动开始位置
                    pos = i + fragment.length();
                }
            } else {
                int type = Integer.valueOf(fragment.substring(index + 1, index + 2));
                fragment = fragment.substring(0, index);
                int i = html.indexOf(fragment, pos);
                if (type == 1) {
                    if (i != -1) {
                        start = pos = i + fragment.length();
                    } else {
                        // 开始标签没找到
                        end = -1;
                        break;
                    }
                } else if (type == 2) {
                    if (i != -1) {
                        end = i;
                        break;
                    }
                }
            }
        }
        if (start == -1 || end == -1 || TextUtils.isEmpty(html)) {
            // 抛出内容异常
            throw new NetContentException(String.format("没有找到章节内容\n章节名: %s\n章节网址: %s",
                    chapter.getName(),
                    chapter.getUrl()));
        }
    }

    /**
     * Holds one extracted item and the index where the search for the next item starts; -1 means
     * no further item follows.
     */
    private static class Fragment {
        private String text;
        private int end;

        public Fragment(String text, int end) {
            this.text = text;
            this.end = end;
        }
    }
}
