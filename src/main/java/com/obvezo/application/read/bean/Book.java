/*
 * Represents one bookcase entry, stored through DBFlow, that is either a local file (the path
 * constructor, which takes its format from the path) or a network book (the NetBook constructor,
 * which uses FormatType.IPUB). It also moves between components as a Parcel: writeToParcel and the
 * Parcel constructor must handle the same fields in the same order. For network books,
 * getNetChapter fetches a chapter through the site and getChapterDocument wraps it in an HTML
 * document. Before wrapping, the text passes through replace rules that getReplaces loads once and
 * caches until replacesChanged clears them.
 */
package com.obvezo.application.read.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obvezo.application.AppManager;
import com.obvezo.application.read.pub.PageException;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Equality and hash use only id, path and netBook, so two instances with different names or
 * progress still count as equal.
 */
public class Book extends BaseModel implements Parcelable, BookcaseItem, Serializable {

    private long id;

    private String path;

    private String name;
    private String author;
    private String encoding;
    private int bomLength;
    private FormatType formatType;
    private int order;
    private long time;
    private int pageId, position;
    private boolean finished, updated;
    private long updatedTime;
    private int chapterSize;
    private String currentChapter, lastChapter;
    private float progress;
    private String contentReplace;
    private boolean hideCover;
    private String groupName;

    /**
     * The path constructor leaves this null, but getFileInputStream and getNetChapter dereference
     * it, so they need a network book.
     */
    private NetBook netBook;

    /**
     * Transient, so Java serialization skips these fields; writeToParcel does not write them
     * either, so they reset after both serialization and parceling.
     */
    private transient boolean selected, updatedThisTime;
    private transient List<Replace> replaces;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one method
     * must be added at the same position in the other, or every later value is read shifted.
     */
    protected Book(Parcel in) {
        id = in.readLong();
        path = in.readString();
        name = in.readString();
        author = in.readString();
        encoding = in.readString();
        bomLength = in.readInt();
        int tmpFormatType = in.readInt();
        // The value -1 stands for a null format, and any other value is an enum ordinal.
        // Reordering FormatType constants therefore changes how already-parceled values decode.
        formatType = tmpFormatType == -1 ? null : FormatType.values()[tmpFormatType];
        order = in.readInt();
        time = in.readLong();
        pageId = in.readInt();
        position = in.readInt();
        finished = in.readByte() != 0;
        updated = in.readByte() != 0;
        updatedTime = in.readLong();
        chapterSize = in.readInt();
        currentChapter = in.readString();
        lastChapter = in.readString();
        progress = in.readFloat();
        contentReplace = in.readString();
        hideCover = in.readByte() != 0;
        groupName = in.readString();
        netBook = in.readParcelable(NetBook.class.getClassLoader());
    }

    public Book() {
    }

    /**
     * Unlike the path constructor, path stays null and time is set to Integer.MIN_VALUE rather
     * than the current time; only updatedTime gets the clock.
     */
    public Book(NetBook netBook) {
        this.netBook = netBook;
        this.name = netBook.getName();
        this.author = netBook.getAuthor();
        this.formatType = FormatType.IPUB;
        this.time = Integer.MIN_VALUE;
        this.updatedTime = System.currentTimeMillis();
    }

    /**
     * Calls System.currentTimeMillis twice, so time and updatedTime can differ by a millisecond.
     */
    public Book(String path) {
        this.path = path;
        this.formatType = FormatType.getFormatType(path);
        this.time = System.currentTimeMillis();
        this.updatedTime = System.currentTimeMillis();
    }

    /**
     * Builds the rule list lazily, in three stages: enabled global rules from the database,
     * ordered by ORDER ascending, then the site's JSON rules, then this book's contentReplace
     * JSON. Rules are applied in list order, so a book rule sees text that global and site rules
     * have already changed. Gson returns null for null JSON, so a missing contentReplace adds
     * nothing.
     */
    private List<Replace> getReplaces() {
        if (replaces == null) {
            replaces = new ArrayList<>();

            // 全局替换
            List<Replace> globalReplaces = SQLite.select()
                    .from(Replace.class)
                    .where(ReplaceAdapter.ENABLED.eq(true))
                    .orderBy(ReplaceAdapter.ORDER, true)
                    .queryList();
            replaces.addAll(globalReplaces);

            // 站点替换
            if (netBook != null && netBook.getNetSource() != null) {
                // Site rules are read only when both netBook and its net source exist; local books
                // get global and book rules only.
                NetSite site = netBook.getNetSource().getNetSite();
                List<Replace> siteReplaces = AppManager.getInstance().getGson().fromJson(site.getContentReplace(), new TypeToken<List<Replace>>() {
                }.getType());
                if (siteReplaces != null) {
                    replaces.addAll(siteReplaces);
                }
            }

            // 书籍替换
            List<Replace> bookReplaces = AppManager.getInstance().getGson().fromJson(contentReplace, new TypeToken<List<Replace>>() {
            }.getType());
            if (bookReplaces != null) {
                replaces.addAll(bookReplaces);
            }
        }
        return replaces;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.encoding);
        dest.writeInt(this.bomLength);
        // Writes -1 for a null format to match the sentinel check in the Parcel constructor.
        dest.writeInt(this.formatType == null ? -1 : this.formatType.ordinal());
        dest.writeInt(this.order);
        dest.writeLong(this.time);
        dest.writeInt(this.pageId);
        dest.writeInt(this.position);
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeByte(this.updated ? (byte) 1 : (byte) 0);
        dest.writeLong(this.updatedTime);
        dest.writeInt(this.chapterSize);
        dest.writeString(this.currentChapter);
        dest.writeString(this.lastChapter);
        dest.writeFloat(this.progress);
        dest.writeString(this.contentReplace);
        dest.writeByte(this.hideCover ? (byte) 1 : (byte) 0);
        dest.writeString(this.groupName);
        // Written last because the Parcel constructor reads it last.
        dest.writeParcelable(this.netBook, flags);
    }

    public static final Creator<Book> CREATOR = new Creator<Book>() {
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        public Book[] newArray(int size) {
            return new Book[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class comparison means a subclass instance never equals a Book, even with
        // matching fields.
        if (o == null || getClass() != o.getClass()) return false;

        Book book = (Book) o;

        if (id != book.id) return false;
        if (path != null ? !path.equals(book.path) : book.path != null) return false;

        return netBook != null ? netBook.equals(book.netBook) : book.netBook == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves; for id 5 the high
        // half is 0, so the start value is 5.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (netBook != null ? netBook.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Book{" +
                "id=" + id +
                ", path='" + path + '\'' +
                ", netBook=" + netBook +
                '}';
    }

    public String getAuthor() {
        return author;
    }

    public int getBomLength() {
        return bomLength;
    }

    /**
     * Returns null when the site gives no content; otherwise it builds html/body, adds an h1 with
     * the chapter name, applies the rules, then appends the content. The chapter URL becomes the
     * document's base URI.
     */
    public Document getChapterDocument(NetSource netSource, NetChapter netChapter) throws IOException {
        NetSite netSite = netSource.getNetSite();
        String content = netSite.getChapterContent(netBook, netChapter);

        if (content == null) return null;

        Document doc = new Document(netChapter.getUrl());
        Element body = doc.appendElement("html").appendElement("body");
        body.appendElement("h1").text(netChapter.getName());

        List<Replace> replaces = getReplaces();
        if (!replaces.isEmpty()) {
            for (Replace replace : replaces) {
                // Global rules are already filtered by the query, but site and book rules come
                // straight from JSON and may be disabled, so each one is checked here.
                if (!replace.isEnabled()) continue;
                if (replace.isNoRegular()) {
                    content = content.replace(replace.getFirst(), replace.getSecond());
                } else {
                    // replaceAll treats getFirst as a regex and getSecond as a replacement string,
                    // where $ and backslash are special. For example, first "\\s+" with second " "
                    // collapses runs of whitespace to one space.
                    content = content.replaceAll(replace.getFirst(), replace.getSecond());
                }
            }
        }

        // append parses content as HTML, so markup in the fetched text becomes elements rather
        // than escaped text.
        body.append(content);
        return doc;
    }

    public int getChapterSize() {
        return chapterSize;
    }

    public String getContentReplace() {
        return contentReplace;
    }

    public String getCurrentChapter() {
        return currentChapter;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getFileInputStream(String path) throws IOException {
        // Returns null when the cache yields no source; the final true argument is passed through
        // to NetBookCache unchanged.
        okio.BufferedSource bs = NetBookCache.getInstance().openFetchedSource(netBook, netBook.getNetSource(), path, true);
        if (bs != null)
            return bs.inputStream();
        return null;
    }

    public FormatType getFormatType() {
        return formatType;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    /**
     * A blank name is derived from the path and stored in the field. For "/sdcard/books/abc.txt",
     * slash is 13 and dot is 17, so the name becomes "abc". If the path has no slash or no dot,
     * the name stays empty.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            int slash = path.lastIndexOf("/");
            int dot = path.lastIndexOf(".");
            if (slash != -1 && dot != -1) {
                name = path.substring(slash + 1, dot);
            }
        }
        return name;
    }

    public NetBook getNetBook() {
        return netBook;
    }

    /**
     * chapter is an index into the source's chapter list. A null document turns into a
     * PageException that carries the index and the chapter URL.
     */
    public InputStream getNetChapter(int chapter) throws IOException {
        NetSource netSource = netBook.getNetSource();
        NetChapter netChapter = netSource.getNetChapters().get(chapter);
        Document doc = getChapterDocument(netSource, netChapter);
        if (doc == null) {
            throw new PageException(chapter, "未找到章节内容, 请尝试重新加载本章节. Url: " + netChapter.getUrl());
        }
        // getBytes without arguments encodes with the platform default charset.
        return new ByteArrayInputStream(doc.html().getBytes());
    }

    @Override
    public int getOrder() {
        return order;
    }

    public int getPageId() {
        return pageId;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public long getUpdatedTime() {
        return updatedTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isHideCover() {
        return hideCover;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public boolean isUpdated() {
        return updated;
    }

    public boolean isUpdatedThisTime() {
        return updatedThisTime;
    }

    /**
     * Drops the cached rules so the next getChapterDocument reloads all three sources. Call it
     * after rules or contentReplace change.
     */
    public void replacesChanged() {
        replaces = null;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBomLength(int bomLength) {
        this.bomLength = bomLength;
    }

    public void setChapterSize(int chapterSize) {
        this.chapterSize = chapterSize;
    }

    /**
     * Does not clear the cached rules; call replacesChanged afterwards for the new rules to take
     * effect.
     */
    public void setContentReplace(String contentReplace) {
        this.contentReplace = contentReplace;
    }

    public void setCurrentChapter(String currentChapter) {
        this.currentChapter = currentChapter;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setFormatType(FormatType formatType) {
        this.formatType = formatType;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHideCover(boolean hideCover) {
        this.hideCover = hideCover;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetBook(NetBook netBook) {
        this.netBook = netBook;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setUpdatedThisTime(boolean updatedThisTime) {
        this.updatedThisTime = updatedThisTime;
    }

    public void setUpdatedTime(long lastUpdatedTime) {
        this.updatedTime = lastUpdatedTime;
    }
}
