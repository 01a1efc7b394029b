/*
 * Presents a net book as a PubBook in which page i is chapter i of the book's current net source.
 * The constructor builds the chapter tree through updateChapters. The tree is a snapshot, so
 * updateChapters must run again when the source's chapter list changes. Page text comes from
 * Book.getNetChapter, links resolve nowhere, and local resources always fail.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.NetChapter;
import com.obvezo.view.tree.TreeNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A net book: each chapter of its current source is one page, whose HTML the book builds from the
 * site's content.
 */
public class IpubBook implements PubBook {

    private final Book book;
    private final List<TreeNode<Chapter>> chapters = new ArrayList<>();

    public IpubBook(Book book) {
        this.book = book;
        updateChapters();
    }

    @Override
    public List<TreeNode<Chapter>> getChapters() {
        return chapters;
    }

    @Override
    public int getPageId(int chapterId, String href) {
        // Links never lead to a page in a net book.
        return -1;
    }

    @Override
    public InputStream getInputStream(int page) throws IOException {
        return book.getNetChapter(page);
    }

    @Override
    public InputStream openResource(int page, String src) throws IOException {
        // Always throws, so a caller showing images must handle the failure for every src.
        throw new IOException("网络书籍的图片不在本地: " + src);
    }

    @Override
    public void updateChapters() {
        // Clearing first keeps chapter ids equal to list positions. A null chapter list leaves the
        // tree empty, so getPageSize returns 0. Each node carries its NetChapter, and its chapter
        // id is the page index.
        chapters.clear();
        List<NetChapter> netChapters = book.getNetBook().getNetSource().getNetChapters();
        for (int i = 0; netChapters != null && i < netChapters.size(); i++) {
            chapters.add(new TreeNode<>(new Chapter(i, 0, netChapters.get(i).getName(), netChapters.get(i))));
        }
    }

    @Override
    public String getPath() {
        return book.getPath();
    }

    @Override
    public void recycle() {
    }

    @Override
    public int getPageSize() {
        return chapters.size();
    }
}
