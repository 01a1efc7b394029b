/*
 * Holds one online novel's listing data (title, author, cover, description, category, word count,
 * update time, latest chapter) together with the source it is read from. Equality and hash use
 * only name and author, so the same book found through different sources compares equal. The book
 * is passed between Android components through Parcel: the nine strings are written first and the
 * source last, as a Serializable, in a fixed order that the Parcel constructor reads back. Java
 * serialization instead skips the transient source, cache status and ad object. setNetSource keeps
 * netSourceId equal to the source URL, and getScore ranks how well a search term matches the book.
 */
package com.obvezo.application.read.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 联网的小说
 *
 */
public class NetBook implements Parcelable, Serializable, Cloneable {

    private String name;
    private String author;
    private String icon;
    private String desc;
    private String category;
    private String words;
    private String updateTime;
    private String lastChapter;
    private String netSourceId;

    /**
     * Left out of Java serialization because it is transient, but writeToParcel still sends it;
     * after plain deserialization only netSourceId remains.
     */
    private transient NetSource netSource;

    // 缓存状态
    private transient int[] cacheStatus;

    // 广告
    private transient Object adView;

    public NetBook() {
    }

    /**
     * Builds an entry that carries only an ad object; when adView is non-null, isAd() reports true
     * and every book field stays null.
     */
    public NetBook(Object adView) {
        this.adView = adView;
    }

    public NetBook(String name, String author) {
        this.name = name;
        this.author = author;
    }

    public NetBook(String name, String author, String icon, String desc, String category, String updateTime, String lastChapter) {
        this.name = name;
        this.author = author;
        this.icon = icon;
        this.desc = desc;
        this.category = category;
        this.updateTime = updateTime;
        this.lastChapter = lastChapter;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every following value into the wrong field.
     */
    protected NetBook(Parcel in) {
        name = in.readString();
        author = in.readString();
        icon = in.readString();
        desc = in.readString();
        category = in.readString();
        words = in.readString();
        updateTime = in.readString();
        lastChapter = in.readString();
        netSourceId = in.readString();
        netSource = (NetSource) in.readSerializable();
    }

    @Override
    public NetBook clone() {
        try {
            // super.clone copies all fields shallowly, so the source is cloned separately to keep
            // the copy from sharing its NetSource; cacheStatus and adView stay shared between both
            // objects.
            NetBook clone = (NetBook) super.clone();
            if (netSource != null) clone.netSource = netSource.clone();
            return clone;
        } catch (CloneNotSupportedException ignored) {
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NetBook netBook = (NetBook) o;

        if (name != null ? !name.equals(netBook.name) : netBook.name != null) {
            return false;
        }
        return !(author != null ? !author.equals(netBook.author) : netBook.author != null);

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (author != null ? author.hashCode() : 0);
        return result;
    }

    public Object getAdView() {
        return adView;
    }

    public String getAuthor() {
        return author;
    }

    public int[] getCacheStatus() {
        return cacheStatus;
    }

    public String getCategory() {
        return category;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getLastChapter() {
        return lastChapter;
    }

    public String getName() {
        return name;
    }

    public NetSource getNetSource() {
        return netSource;
    }

    public String getNetSourceId() {
        return netSourceId;
    }

    /**
     * Ranks how closely search matches, lower meaning closer: exact name 0, name prefix 1, name
     * substring 2, then the same three tests on author give 3, 4 and 5, and no match gives 100.
     * For name "Snow Road" and search "Snow" the result is 1, while a search equal only to the
     * author gives 3. name must be non-null here; author may be null.
     */
    public Integer getScore(String search) {
        if (name.equals(search)) {
            return 0;
        } else if (name.startsWith(search)) {
            return 1;
        } else if (name.contains(search)) {
            return 2;
        } else if (author != null && author.equals(search)) {
            return 3;
        } else if (author != null && author.startsWith(search)) {
            return 4;
        } else if (author != null && author.contains(search)) {
            return 5;
        }
        return 100;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getWords() {
        return words;
    }

    public boolean isAd() {
        return adView != null;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCacheStatus(int[] cacheStatus) {
        this.cacheStatus = cacheStatus;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLastChapter(String lastChapter) {
        this.lastChapter = lastChapter;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetSource(NetSource netSource) {
        // Clears cacheStatus whenever the source changes, and derives netSourceId from the new
        // source's URL, or sets it to null when the source is removed.
        cacheStatus = null;
        this.netSource = netSource;
        this.netSourceId = netSource != null ? netSource.getUrl() : null;
    }

    public void setNetSourceId(String netSourceId) {
        this.netSourceId = netSourceId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setWords(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return "NetBook{" +
                "name='" + name + '\'' +
                ", author='" + author + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(icon);
        dest.writeString(desc);
        dest.writeString(category);
        dest.writeString(words);
        dest.writeString(updateTime);
        dest.writeString(lastChapter);
        dest.writeString(netSourceId);
        // Written last and read last in the Parcel constructor, so NetSource must stay
        // Serializable for the book to be parcelled.
        dest.writeSerializable(netSource);
    }

    public static final Creator<NetBook> CREATOR = new Creator<NetBook>() {
        @Override
        public NetBook createFromParcel(Parcel in) {
            return new NetBook(in);
        }

        @Override
        public NetBook[] newArray(int size) {
            return new NetBook[size];
        }
    };
}
