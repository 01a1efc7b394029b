/*
 * Turns a page of an opened book into a linked chain of markup tags, then copies the visible text
 * of those tags into a shared TextBuffer. openBook must run first, because the other public
 * methods call through the book it sets. parsePage reads the page once and records, for each
 * accepted tag, where it starts, where it ends and where its content ends. It passes that list to
 * linkNodes to build a TagTree. readPageText later rereads the same page and uses those positions
 * to run each tag's content through scanChars, which collapses whitespace, drops comments and
 * decodes entities into the TextBuffer.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.read.bean.TagRaw;
import com.obvezo.application.read.bean.TagTree;
import com.obvezo.application.read.read.BookException;
import com.obvezo.utils.Logger;
import com.obvezo.view.tree.TreeNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Entities;

public class PubReader {
    /**
     * Set only by openBook; until then, calling a method that forwards to it throws
     * NullPointerException.
     */
    private PubBook book;

    /**
     * Chains the tags in list order as a doubly linked list and numbers them from 0. Each tag is
     * offered to currentNode; the first one it refuses is logged and ends the walk. That tag is
     * already numbered and linked to its predecessor, but the tags after it are not.
     */
    private void linkNodes(TagTree currentNode, List<TagRaw> tags) {
        TagRaw previous = null;
        int index = 0;
        for (TagRaw item : tags) {
            item.index = index;
            item.prevTag = previous;
            if (null != previous) {
                previous.nextTag = item;
                // Replaces the value parsePage set at every '<' with the start of the next
                // accepted tag, so a tag's content runs across any rejected tags up to the next
                // kept one. The last tag keeps parsePage's value.
                previous.contentEndPosition = item.startFilePosition;
            }
            if (!currentNode.addTag(item)) {
                Logger.debug(item);
                break;
            }
            index++;
            previous = item;
        }
    }

    /**
     * tagStart and tagEnd are the file positions of buffer[0] and the last character read. Only
     * the overlap with state.start..state.end is scanned, and state.start moves past it so the
     * caller knows when to read on. Example: window 1024..2047 and range 2000..2100 scan indices
     * 976..1023 and leave start at 2048. mode and buffer keep a partly read entity or comment
     * across windows.
     */
    private void scanChars(char[] buffer, int tagStart, int tagEnd, ScanState state, TagRaw startTag, TextBuffer tokenBuffer) {
        StringBuilder stringBuilder = state.buffer;
        int skip = state.start - tagStart;
        int stop = Math.min(tagEnd, state.end) - tagStart;
        state.start = Math.min(tagEnd, state.end) + 1;
        char c;
        for (int index = skip; index <= stop; index++) {
            c = buffer[index];
            switch (state.mode) {
                case 0:
                    // 0: 空闲
                    if (c == '\r' || c == ' ' || c == '　' || c == '\n' || c == '\t') {
                        if (state.pendingSpace) {
                            // A false return means the TextBuffer is full; finished makes
                            // readPageText stop at this tag.
                            if (!tokenBuffer.appendCharTo(startTag, ' ', tagStart + index)) {
                                state.finished = true;
                                return;
                            }
                            state.pendingSpace = false;
                        }
                    } else if (c == '&') {
                        state.pendingSpace = true;
                        state.mode = 3;
                        stringBuilder.append("&");
                    } else if (c == '<') {
                        state.pendingSpace = true;
                        state.mode = 2;
                        stringBuilder.append('<');
                    } else {
                        state.pendingSpace = true;
                        if (!tokenBuffer.appendCharTo(startTag, c, tagStart + index)) {
                            state.finished = true;
                            return;
                        }
                    }
                    break;
                // Only an exact <!-- switches to skipping. Any other '<' pair is flushed as
                // literal text placed at the '<' position: for "<a", index - 1 is the '<'.
                case 2:
                    // 2: <!-- ... -->
                    stringBuilder.append(c);
                    switch (stringBuilder.length()) {
                        case 2:
                            if ('!' != c) {
                                if (!tokenBuffer.appendStringTo(startTag, stringBuilder.toString(), tagStart + index - (stringBuilder.length() - 1))) {
                                    state.finished = true;
                                    return;
                                }
                                stringBuilder.delete(0, stringBuilder.length());
                                state.mode = 0;
                            }
                            break;
                        case 3:
                        case 4:
                            if ('-' != c) {
                                if (!tokenBuffer.appendStringTo(startTag, stringBuilder.toString(), tagStart + index - (stringBuilder.length() - 1))) {
                                    state.finished = true;
                                    return;
                                }
                                stringBuilder.delete(0, stringBuilder.length());
                                state.mode = 0;
                            }
                            break;
                        // Inside a comment, everything is swallowed until the last three collected
                        // characters are -->. The comment text is never emitted.
                        default:
                            if ('>' == c) {
                                String end = stringBuilder.substring(stringBuilder.length() - 3);
                                if ("-->".equals(end)) {
                                    stringBuilder.delete(0, stringBuilder.length());
                                    state.mode = 0;
                                }
                            }
                            break;
                    }
                    break;
                // ';' ends the entity and it is decoded by jsoup. The forms &nbsp; and &#160;
                // produce nothing. The decoded characters get consecutive offsets starting at the
                // '&'.
                case 3:
                    // 3: &abcd;
                    stringBuilder.append(c);
                    if (';' == c) {
                        if (!stringBuilder.toString().equals("&nbsp;") && !stringBuilder.toString().equals("&#160;")) {
                            String entity = stringBuilder.toString();
                            entity = Entities.unescape(entity);
                            if (!tokenBuffer.appendStringTo(startTag, entity, tagStart + index - (stringBuilder.length() - 1))) {
                                state.finished = true;
                                return;
                            }
                        }
                        stringBuilder.delete(0, stringBuilder.length());
                        state.mode = 0;
                    } else if ('&' == c) {
                        // A second '&' flushes the earlier fragment as raw text and starts a new
                        // entity. Example: "&ab&" at 10..13 gives a builder of length 3, so 13 - 3
                        // = 10, the first '&'.
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        String entity = stringBuilder.toString();
                        if (!tokenBuffer.appendStringTo(startTag, entity, tagStart + index - stringBuilder.length())) {
                            state.finished = true;
                            return;
                        }
                        stringBuilder.delete(0, stringBuilder.length());
                        stringBuilder.append(c);
                    } else if (stringBuilder.length() >= 10) {
                        String entity = stringBuilder.toString();
                        if (!tokenBuffer.appendStringTo(startTag, entity, tagStart + index - (stringBuilder.length() - 1))) {
                            state.finished = true;
                            return;
                        }
                        stringBuilder.delete(0, stringBuilder.length());
                        state.mode = 0;
                    }
                    break;
            }
        }
    }

    public List<TreeNode<Chapter>> getChapters() {
        return book.getChapters();
    }

    public int findPageId(int chapterId, String href) {
        return book.getPageId(chapterId, href);
    }

    /**
     * index is the zero-based position of each character as decoded with the platform default
     * charset; readPageText decodes the same way, so the positions match. Returns null when the
     * tree gets no end tag, or when the root start tag's name does not end with the end tag's
     * name.
     */
    public TagTree parsePage(int page) {
        InputStream is = null;
        BufferedReader bufferedReader = null;
        try {
            is = book.getInputStream(page);
            List<TagRaw> tags = new ArrayList<>(100);
            bufferedReader = new BufferedReader(new InputStreamReader(is), 1024);
            char[] buffer = new char[1024];
            StringBuilder stringBuilder = new StringBuilder(1000);
            TagRaw tag = null;
            TagRaw current = null;
            int mode = 0;
            int length;
            int index = -1;
            char c;
            while ((length = bufferedReader.read(buffer)) > 0) {
                for (int i = 0; i < length; i++) {
                    index++;
                    c = buffer[i];
                    switch (mode) {
                        case 0:
                            // 0: 空闲
                            if ('<' == c) {
                                // Each '<' ends the content of the last accepted tag, even if the
                                // new tag is later rejected.
                                if (null != tag) {
                                    tag.contentEndPosition = index;
                                }
                                current = new TagRaw();
                                current.startFilePosition = index;
                                stringBuilder.delete(0, stringBuilder.length());
                                mode = 1;
                            }
                            break;
                        case 1:
                            // 1: 标签
                            if (c == '\n' || c == '\r') {
                                stringBuilder.append(' ');
                            } else if ('>' == c) {
                                current.endFilePosition = index;
                                current.tagContent = stringBuilder.toString().trim();
                                mode = 0;
                                if (HtmlAttributes.isAcceptedTag(current)) {
                                    // While the last kept tag is an svg tag of type 1, other
                                    // accepted tags are dropped until an svg tag of type 2
                                    // arrives, so nothing inside the svg is kept.
                                    if (null != tag && "svg".equals(tag.tagName) && tag.type == 1 && (!"svg".equals(current.tagName) || current.type != 2)) {
                                        break;
                                    }
                                    tags.add(current);
                                    tag = current;
                                } else {
                                    current = null;
                                }
                            } else {
                                stringBuilder.append(c);
                                // Once the tag text starts with !--, mode 2 ignores any '>' that
                                // does not directly follow --.
                                if (stringBuilder.length() == 3 && "!--".equals(stringBuilder.substring(0, 3))) {
                                    mode = 2;
                                }
                            }
                            break;
                        case 2:
                            if ('>' == c) {
                                String end = stringBuilder.substring(stringBuilder.length() - 2);
                                if ("--".equals(end)) {
                                    mode = 0;
                                } else {
                                    stringBuilder.append(c);
                                }
                            } else {
                                stringBuilder.append(c);
                            }
                            // 注释
                            break;
                    }
                }
            }
            TagTree treeNode = new TagTree(null, 0, 0);
            linkNodes(treeNode, tags);
            if (null == treeNode.endTag) {
                return null;
            }
            if (!treeNode.startTag.tagName.endsWith(treeNode.endTag.tagName)) {
                return null;
            }
            return treeNode;
        } catch (IOException e) {
            Logger.error(e);
            // Read failures reach callers as PageException carrying the page number.
            throw new PageException(page, e);
        } finally {
            org.greenrobot.essentials.io.IoUtils.safeClose(is);
            org.greenrobot.essentials.io.IoUtils.safeClose(bufferedReader);
        }
    }

    public void refreshChapters() {
        book.updateChapters();
    }

    public Chapter getChapter(int page, int direction) {

        return book.getChapter(page, direction);
    }

    /**
     * Reads the stream forward only, so the tags chained from firstTag must follow in increasing
     * file order, as linkNodes links them. A tag's text range is endFilePosition + 1 to
     * contentEndPosition - 1, which excludes its '>' and the next '<'. Afterwards, bufferStart and
     * bufferEnd hold each processed tag's slice. A value of -2 means the buffer filled on that
     * tag, and later tags are left as they were. The method returns true whenever it returns
     * normally.
     */
    public boolean readPageText(int page, TagRaw firstTag, TextBuffer tokenBuffer) {
        InputStream is = null;
        BufferedReader bufferedReader = null;
        tokenBuffer.clear();
        try {
            is = book.getInputStream(page);
            bufferedReader = new BufferedReader(new InputStreamReader(is), 1024);
            char[] buffer = new char[1024];
            ScanState state = new ScanState();
            int tagStart = -1;
            int tagEnd = -1;

            TagRaw tag = firstTag;
            while (null != tag) {
                // bufferStart -1 marks a tag already known to have no text, so it is skipped.
                if (tag.bufferStart != -1) {
                    state.reset();
                    state.start = tag.endFilePosition + 1;
                    state.end = tag.contentEndPosition - 1;
                    while (true) {
                        if (state.start > state.end) {
                            // A tag that comes in marked -2 and yields no text becomes -1, so
                            // later calls skip it. Any append would have replaced -2 with a slice
                            // index.
                            if (tag.bufferStart == -2) {
                                tag.bufferStart = -1;
                            }
                            break;
                        }
                        // Whole windows that come before state.start are read and dropped; this is
                        // how the gaps between tag contents are passed over.
                        while (state.start > tagEnd) {
                            tagStart = tagEnd + 1;
                            int len = bufferedReader.read(buffer);
                            // The stream ended before the range was reached, so the page differs
                            // from what parsePage saw.
                            if (len == -1) {
                                throw new IOException("与 getTagTree() 方法获取到的数据不一致");
                            }
                            tagEnd += len;
                        }
                        scanChars(buffer, tagStart, tagEnd, state, tag, tokenBuffer);
                        if (state.finished){
                            // -2 makes TextBuffer's getText, getChars and getOffsets return null
                            // for this tag.
                            tag.bufferStart = -2;
                            tag.bufferEnd = -2;
                            break;
                        }
                    }
                    // the text buffer is full, stop at this tag
                    if (state.finished) {
                        break;
                    }
                }
                tag = tag.nextTag;
            }
            return true;
        } catch (IOException e) {
            Logger.error(e);
            throw new PageException(page, e);
        } finally {
            org.greenrobot.essentials.io.IoUtils.safeClose(is);
            org.greenrobot.essentials.io.IoUtils.safeClose(bufferedReader);
        }
    }

    /**
     * State for one tag's scan. mode 0 is text, 2 is after '<' or inside a comment, and 3 is
     * inside an entity. reset clears mode, pendingSpace and the partial token, but not finished or
     * the range. readPageText makes a new instance on each call.
     */
    private class ScanState {
        public boolean pendingSpace;
        byte mode; // 状态
        public boolean finished;
        public StringBuilder buffer = new StringBuilder(10);
        public int start = -1;
        public int end = -1;

        public void reset() {
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            mode = 0;
            pendingSpace = false;
        }
    }

    /**
     * AZW, AZW3 and MOBI share one book type. Any other format returns without touching book,
     * which keeps whatever was opened before, or null.
     */
    public void openBook(Book arg) throws BookException {
        if (FormatType.AZW == arg.getFormatType() || FormatType.AZW3 == arg.getFormatType() || FormatType.MOBI == arg.getFormatType()) {
            book = new PdbBook(arg);
        } else if (FormatType.EPUB == arg.getFormatType()) {
            book = new EpubBook(arg);
        } else if (FormatType.IPUB == arg.getFormatType()) {
            book = new IpubBook(arg);
        } else {
            return;
        }
    }

    public String getPath() {
        return book.getPath();
    }

    public String getTitle(int page) {
        return book.getTitle(page);
    }

    public PubBook getBook() {
        return book;
    }

    /**
     * The null check lets close be called before any book is opened.
     */
    public void close() {
        if (null != book) {
            book.recycle();
        }
    }

    public int getPageSize() {
        return book.getPageSize();
    }
}
