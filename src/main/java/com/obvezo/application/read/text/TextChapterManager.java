/*
 * Presents a text book read through a BookParser as a single chapter whose groups are its lines,
 * located by byte offsets between the BOM length and length. firstGroup, lastGroup, groupAt and
 * the next and previous calls all end in readForward, which scans forward for the encoded line
 * break, or in readBackward, which uses findLineStart to scan back in CHUNK-sized reads. Each
 * TextParagraph's start and end offsets are the handles for the next move. openBook must succeed
 * first, since it sets every field the other methods read.
 */
package com.obvezo.application.read.text;

import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.ContentItem;
import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.TextElement;
import com.obvezo.application.read.parser.BookParser;
import com.obvezo.application.read.read.ChapterManager;
import com.obvezo.application.read.read.ElementGroup;
import com.obvezo.application.read.read.FileSource;
import com.obvezo.application.read.read.PagePaint;
import com.obvezo.application.read.read.PageRenderer;
import com.obvezo.application.read.read.PaintFactory;
import com.obvezo.application.read.render.CharMeasure;
import com.obvezo.view.tree.TreeNode;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves a TXT or UMD book as one chapter (index 0) of encoded text, addressed by byte offsets.
 * Each line of the text is one group of laid-out lines.
 */
public class TextChapterManager extends ChapterManager {

    /** A line longer than this is cut into several groups. */
    private static final int MAX_PARAGRAPH = 16 * 1024;
    /**
     * Bytes fetched per read when scanning for line breaks in either direction.
     */
    private static final int CHUNK = 4096;

    private BookParser parser;
    private String encoding;
    private int bomLength;
    /**
     * End offset of the text in bytes, taken from the parser's getChapterCount; no group runs past
     * it.
     */
    private int length;
    /**
     * The "\n" character in the book's encoding, for instance one byte in UTF-8 and two in
     * UTF-16LE; both matching and alignment use its length.
     */
    private byte[] lineBreak;

    public TextChapterManager(PageRenderer renderer) {
        super(renderer);
    }

    @Override
    public boolean openBook(Book book) {
        parser = BookParser.create(new FileSource(book.getPath()), book.getFormatType());
        // A null parser or a failed load reports failure before any field is read from it.
        if (parser == null || !parser.loadBook(book)) {
            return false;
        }
        encoding = parser.getEncoding();
        bomLength = parser.getBomLength();
        length = parser.getChapterCount();
        try {
            // Encoding the break here also checks that the JVM knows the encoding, so an unknown
            // encoding fails the open.
            lineBreak = "\n".getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        // A text with no bytes past its BOM has no group to show, so the open fails.
        return length > bomLength;
    }

    @Override
    public void refreshChapters() {
        parser.loadChapters();
    }

    @Override
    public int getChapterCount() {
        return 1;
    }

    @Override
    public ElementGroup firstGroup(int index) {
        return index == 0 ? readForward(bomLength) : null;
    }

    @Override
    public ElementGroup lastGroup(int index) {
        return index == 0 ? readBackward(length) : null;
    }

    @Override
    public ElementGroup previousGroup(ElementGroup paragraph) {
        return readBackward(((TextParagraph) paragraph).start);
    }

    @Override
    public ElementGroup nextGroup(ElementGroup paragraph) {
        return readForward(((TextParagraph) paragraph).end);
    }

    @Override
    public int getOffsetForRatio(int index, float ratio) {
        // Maps the ratio onto the bytes after the BOM: with BOM 3, length 1003 and ratio 0.5 the
        // offset is 3 + 500 = 503.
        return bomLength + (int) ((length - bomLength) * ratio);
    }

    @Override
    public Chapter getChapter(int pageIndex, int offset, int type) {
        return parser.getChapter(offset, type);
    }

    @Override
    public List<TreeNode<Chapter>> getChapters() {
        List<TreeNode<Chapter>> chapters = parser.getChapters();
        // A parser with no table of contents yields an empty list, never null.
        return chapters == null ? Collections.<TreeNode<Chapter>>emptyList() : chapters;
    }

    /**
     * The group holding the byte at offset: it starts after the line break before it.
     */
    @Override
    public ElementGroup groupAt(int index, int offset) {
        if (index != 0) {
            return null;
        }
        // Clamps to the first and last real byte: with BOM 3 and length 3000, offset 1 becomes 3
        // and offset 5000 becomes 2999.
        offset = Math.max(bomLength, Math.min(offset, length - 1));
        return readForward(findLineStart(offset));
    }

    @Override
    public String getTitle(int chapterIndex, int startIndex) {
        return parser.getChapterTitle(startIndex);
    }

    @Override
    public void release() {
        if (parser != null) {
            parser.close();
        }
    }

    @Override
    public float getProgress(int pageIndex, int start) {
        // Divides by the whole length, BOM included: start 503 of 1003 gives about 0.50, and an
        // empty text gives 0 without dividing.
        return length <= 0 ? 0 : (float) start / length;
    }

    /**
     * Whether the bytes at pos are a line break that starts on a character boundary.
     */
    private boolean isBreakAt(byte[] bytes, int index, int pos) {
        // A break counts only at a whole number of break widths past the BOM, so in a two-byte
        // encoding the tail of one character and the head of the next can't pass for a break; it
        // must also fit inside the buffer.
        if ((pos - bomLength) % lineBreak.length != 0 || index + lineBreak.length > bytes.length) {
            return false;
        }
        for (int k = 0; k < lineBreak.length; k++) {
            if (bytes[index + k] != lineBreak[k]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The start of the line holding offset: just past the last line break before it.
     */
    private int findLineStart(int offset) {
        int end = offset;
        // Scans back at most MAX_PARAGRAPH bytes; past that, or after a failed read, the current
        // chunk boundary is returned as the start.
        while (end > bomLength && offset - end < MAX_PARAGRAPH) {
            int from = Math.max(bomLength, end - CHUNK);
            // Reads one break width past end, so a break that straddles the chunk boundary is
            // still seen.
            byte[] bytes = parser.readBytes(from, end - from + lineBreak.length);
            if (bytes == null) {
                break;
            }
            for (int i = Math.min(end, from + bytes.length) - from - 1; i >= 0; i--) {
                int pos = from + i;
                // A break must end at or before offset, so a break that begins at offset belongs
                // to the line it closes. In UTF-8, with offset 10000 and a break at 5000, chunk
                // 5904-10000 has none, chunk 1808-5904 finds it, and 5001 is returned.
                if (pos + lineBreak.length <= offset && isBreakAt(bytes, i, pos)) {
                    return pos + lineBreak.length;
                }
            }
            end = from;
        }
        return end;
    }

    /**
     * The group that ends where the given one starts.
     */
    private TextParagraph readBackward(int end) {
        if (end <= bomLength) {
            return null;
        }
        // Stepping one break width back lands on the break that closes the previous line;
        // findLineStart skips that break and returns the line's start for readForward to rebuild.
        return readForward(findLineStart(end - lineBreak.length));
    }

    /**
     * The line starting at start, up to and including its line break.
     */
    private TextParagraph readForward(int start) {
        if (start >= length) {
            return null;
        }
        int end = start;
        boolean found = false;
        // Stops at the first break, at the end of the text, or once MAX_PARAGRAPH bytes are
        // scanned; a longer line is cut there and its rest starts a new group.
        while (!found && end < length && end - start < MAX_PARAGRAPH) {
            byte[] bytes = parser.readBytes(end, Math.min(CHUNK, length - end));
            if (bytes == null || bytes.length == 0) {
                break;
            }
            for (int i = 0; i < bytes.length; i++) {
                if (isBreakAt(bytes, i, end + i)) {
                    // end takes in the break, so the next group starts just after it.
                    end += i + lineBreak.length;
                    found = true;
                    break;
                }
            }
            if (!found) {
                end += bytes.length;
            }
        }
        byte[] bytes = parser.readBytes(start, Math.min(end, length) - start);
        // A group is complete when it ends with a break or at the end of the text; a cut group may
        // end inside a character, which TextParagraph trims.
        return new TextParagraph(start, bytes, found || end >= length);
    }

    /**
     * One line of the text as content items: runs of letters and digits are one item, other
     * characters one each; line breaks are left out. position is each item's byte offset.
     */
    private class TextParagraph extends ElementGroup {

        final int start;
        /**
         * One past the group's last byte; nextGroup resumes here.
         */
        final int end;
        final List<ContentItem> items = new ArrayList<>();

        TextParagraph(int start, byte[] bytes, boolean complete) {
            this.start = start;
            this.index = 0;
            String text;
            try {
                text = new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                text = "";
            }
            int offset = start;
            int limit = start + bytes.length;
            boolean leading = true;
            ContentItem word = null;
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                char[] chars = Character.toChars(cp);
                // The width is added to byte offsets, so offset holds each item's position in the
                // file.
                int width = CharMeasure.getCharWidth(chars, encoding);
                i += chars.length;
                // In a cut group the last character may be split: a character that would run past
                // the bytes read, or a replacement character decoded from the final bytes, is
                // dropped and left for the next group.
                if (!complete && (offset + width > limit || cp == 0xFFFD && i >= text.length())) {
                    break;
                }
                // Only ASCII letters and digits join into words; other letters, such as CJK
                // ideographs, stay one item each.
                boolean letter = cp < 128 && Character.isLetterOrDigit(cp);
                // Line breaks are dropped, and spaces, tabs and ideographic spaces before the
                // first visible character are skipped; both end any current word but still advance
                // offset.
                if (CharMeasure.isLineBreak(chars) || leading && (cp == ' ' || cp == '\t' || cp == 0x3000)) {
                    word = null;
                } else if (letter && word != null) {
                    word.text += new String(chars);
                } else {
                    leading = false;
                    ContentItem item = new ContentItem();
                    item.position = offset;
                    item.text = new String(chars);
                    items.add(item);
                    word = letter ? item : null;
                }
                offset += width;
            }
            // A complete group ends at the bytes read; a cut group ends after its last kept
            // character.
            this.end = complete ? limit : offset;
        }

        @Override
        public void layoutLine(float width, float height, PaintFactory paintFactory, int lineSpace, float paragraphSpace) {
            clear();
            // An empty line gets no paragraph spacing above it.
            leadingSpace = items.isEmpty() ? 0 : paragraphSpace;
            PagePaint paint = paintFactory.getBodyPaint();
            List<TextElement> boxes = new ArrayList<>(items.size());
            for (ContentItem item : items) {
                TextElement box = new TextElement(item, paint);
                box.measure(width, height - leadingSpace, paint);
                boxes.add(box);
            }
            int index = 0;
            boolean first = true;
            while (index < boxes.size()) {
                Line line = new Line();
                if (first) {
                    line.marginLeft = paintFactory.getIndent();
                }
                // layoutBoxes returns the index of the first box that did not fit; a line that
                // took no box is not added and does not use up the indent.
                index = line.layoutBoxes(boxes, index, width);
                if (line.getBoxCount() > 0) {
                    first = false;
                    addElement(line);
                }
            }
        }

        @Override
        public boolean isPageEnd() {
            // True only for the group that reaches the end of the text.
            return end >= length;
        }

        @Override
        public boolean isParagraphStart() {
            // True only for the group that starts just after the BOM.
            return start <= bomLength;
        }

        @Override
        public boolean isSplittable() {
            return !items.isEmpty();
        }
    }
}
