/*
 * Describes where an online book is fetched from: its URL, the site handler that parses it,
 * whether the URL points at a detail page, a creation timestamp and the chapter list. Equality and
 * hash use only the URL. Chapter loading is delegated to the NetSite. setNetChapters stores a list
 * and keeps lastChapter pointed at its final entry. Because netChapters is transient, only
 * lastChapter survives Java serialization.
 */
package com.obvezo.application.read.bean;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络小说的来源信息
 *
 */
public class NetSource implements Serializable, Cloneable {

    private String url;
    private NetSite netSite;
    private boolean isDetailUrl;
    private long time;
    private NetChapter lastChapter;
    private transient List<NetChapter> netChapters;

    public NetSource() {
    }

    public NetSource(boolean isDetailUrl, String url, NetSite netSite) {
        this.isDetailUrl = isDetailUrl;
        this.url = url;
        this.netSite = netSite;
        // Stamped at construction; the no-argument constructor leaves time at 0 unless setTime is
        // called.
        time = System.currentTimeMillis();
    }

    @Override
    public NetSource clone() {
        try {
            NetSource clone = (NetSource) super.clone();
            // Copies the list container, so adding or removing chapters in the clone leaves the
            // original list unchanged; the chapter objects themselves remain shared.
            if (netChapters != null) clone.netChapters = new ArrayList<>(netChapters);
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

        NetSource netSource = (NetSource) o;

        return !(url != null ? !url.equals(netSource.url) : netSource.url != null);

    }

    public NetChapter getLastChapter() {
        return lastChapter;
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

    public List<NetChapter> getNetChapters() {
        return netChapters;
    }

    public NetSite getNetSite() {
        return netSite;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDetailUrl() {
        return isDetailUrl;
    }

    /**
     * Both loaders return the list without storing it here; pass it to setNetChapters to update
     * netChapters and lastChapter.
     */
    public List<NetChapter> refreshNetChapters() throws IOException {
        return netSite.refreshNetChapters(url);
    }

    public List<NetChapter> requestNetChapters(NetBook netBook) throws IOException {
        return netSite.requestNetChapters(this, netBook);
    }

    public void setDetailUrl(boolean detailUrl) {
        isDetailUrl = detailUrl;
    }

    public void setNetChapters(List<NetChapter> netChapters) {
        // Requires a non-null list. An empty list sets lastChapter to null, and a list of three
        // chapters makes the third one lastChapter.
        lastChapter = netChapters.isEmpty() ? null : netChapters.get(netChapters.size() - 1);
        this.netChapters = netChapters;
    }

    public void setNetSite(NetSite netSite) {
        this.netSite = netSite;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "NetSource{" +
                "url='" + url + '\'' +
                '}';
    }
}
