/*
 * Reads a plain text book in two steps. loadBook settles the charset and byte-order-mark length:
 * it uses the values stored on the Book if there are any, else a mark in the first 1024 bytes,
 * else UniversalDetector, else a default, and it writes the result back to the Book. loadChapters
 * then streams the whole file through parseChapters. That method keeps a running byte count and
 * records each line that passes isContentLine and isChapterHeading as a Chapter at the byte offset
 * where the line starts. Position and title lookups go through ChapterLookup over that list, and
 * readBytes serves raw byte ranges from the source. loadBook must run before loadChapters, because
 * parseChapters decodes and re-encodes with the charset that loadBook sets.
 */
package com.obvezo.application.read.parser;

import com.obvezo.application.read.ReadConstants;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.pub.ChapterLookup;
import com.obvezo.application.read.read.FileSource;
import com.obvezo.application.read.render.CharMeasure;
import com.obvezo.utils.Logger;
import com.obvezo.view.tree.TreeNode;

import org.greenrobot.essentials.io.IoUtils;
import org.mozilla.universalchardet.UniversalDetector;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TxtParser extends BookParser {
    private Disposable disposable;
    /**
     * Flat list of heading nodes in file order. It is null until loadChapters runs and empty when
     * parsing fails.
     */
    private List<TreeNode<Chapter>> chapters;

    public TxtParser(FileSource fs) {
        super(fs);
    }

    // 是否为章节行
    public static boolean isChapterHeading(String line) {
        // Example: "第一章 开始" has "第" at index 0 and is only 6 characters long, so the space rule is
        // skipped, and "章" at index 2 satisfies hasNearbyKeyword.
        int index = line.indexOf("第");
        // "第"字必须在前4个字符内
        if (index > 3 || index == -1) {
            return false;
        }
        // 长度大于18时，需要有空格，且空格与"第"的距离不超过15
        if (line.length() > 18) {
            // indexOf finds the first space anywhere in the line, so a space before "第" gives a
            // negative distance and passes.
            int idx = line.indexOf(" ");
            if (idx == -1 || idx - index > 15) {
                return false;
            }
        }
        // Any one of the nine keyword characters is enough, and each is searched for only from "第"
        // onward.
        return hasNearbyKeyword(line, index, "卷")
                || hasNearbyKeyword(line, index, "章")
                || hasNearbyKeyword(line, index, "回")
                || hasNearbyKeyword(line, index, "集")
                || hasNearbyKeyword(line, index, "話")
                || hasNearbyKeyword(line, index, "节")
                || hasNearbyKeyword(line, index, "折")
                || hasNearbyKeyword(line, index, "部")
                || hasNearbyKeyword(line, index, "篇");
    }

    private static boolean hasNearbyKeyword(String line, int index, String keyword) {
        // The search starts at "第" itself, so idx > index means the keyword comes after it, and
        // the gap must be 1 to 8 characters.
        int idx = line.indexOf(keyword, index);
        return idx > index && idx - index < 9;
    }

    /**
     * Length rules for the already trimmed line: under 3 characters never passes, 3 to 39 always
     * passes, 40 to 79 passes only when the line ends in a closing bracket, and 80 or more never
     * passes.
     */
    public static boolean isContentLine(String line) {
        if (line.length() < 3) return false;
        if (line.length() < 40) return true;
        if (line.length() < 80) {
            return line.endsWith("]") || line.endsWith(")") || line.endsWith("）");
        }
        return false;
    }

    @Override
    public Chapter getChapter(int pos, int direction) {
        return ChapterLookup.findChapterByPosition(chapters, pos, direction);
    }

    @Override
    public String getChapterTitle(int pos) {
        // Asks with direction 0, and a position with no chapter yields an empty title rather than
        // null.
        Chapter chapter = getChapter(pos, 0);
        return (chapter == null) ? "" : chapter.getTitle();
    }

    @Override
    public List<TreeNode<Chapter>> getChapters() {
        return chapters;
    }

    // 章节偏移以字节计
    public List<TreeNode<Chapter>> parseChapters(String filename, String encoding) {
        // Decodes one char at a time and collects each line in the buffer together with its
        // line-break character. It then re-encodes the collected chars with the same charset to
        // learn how many bytes they took. Example in UTF-8 with a 3-byte mark: "第一章 开始\n" takes
        // 9+1+6+1 = 17 bytes, so as the first line it is recorded at offset 3 and size becomes 20.
        // Any failure, including a null encoding that makes Charset.forName throw, is logged and
        // yields an empty list.
        BufferedReader reader = null;
        try {
            Charset charSet = Charset.forName(encoding);
            // The mark is skipped: some decoders drop it and others keep it as a character, so
            // the offsets count from the bytes after it.
            FileInputStream input = new FileInputStream(filename);
            input.skip(bomLength);
            reader = new BufferedReader(new InputStreamReader(input, charSet));
            CharBuffer buffer = CharBuffer.allocate(8 * 1024);
            List<TreeNode<Chapter>> result = new ArrayList<>();
            // The count starts at bomLength, so the skipped mark bytes are included in every
            // recorded offset.
            int size = bomLength;
            // Set only when a line overflows the buffer; it suppresses the heading test for the
            // rest of that line.
            boolean prevIsEmptyLine = false;
            while (true) {
                int data = reader.read();
                if (data == -1) {
                    break;
                }
                char ch = (char) data;
                buffer.append(ch);
                if (!CharMeasure.isLineBreak(ch)) {
                    // 缓冲区已满，先计入长度，本行不再作为标题判断
                    if (buffer.length() == 0) {
                        buffer.flip();
                        // encode reads the flipped buffer from 0 to the old position, and the
                        // limit of its result is the encoded byte count.
                        int byteSize = charSet.encode(buffer).limit();
                        size = size + byteSize;
                        buffer.clear();
                        prevIsEmptyLine = true;
                    }
                    continue;
                }
                // 一行结束
                buffer.flip();
                if (!prevIsEmptyLine) {
                    // At this point the text still ends with its line-break character, and trim
                    // removes it along with the spaces. Full-width spaces and tabs become plain
                    // spaces first, so the space test in isChapterHeading sees them.
                    String line = buffer.toString()
                            .replace("　", " ")
                            .replace("\t", " ")
                            .trim();
                    if (isContentLine(line) && isChapterHeading(line)) {
                        Logger.info("Size: %s, Content: %s", size, line);
                        // The byte count taken before this line is added is the offset where the
                        // line starts.
                        result.add(new TreeNode<>(new Chapter(size, line)));
                    }
                }
                // Reset here so that only the tail of an overflowed line is skipped, not the line
                // after it.
                prevIsEmptyLine = false;
                // toString does not move the buffer's position, so encode still sees the whole
                // line.
                int byteSize = charSet.encode(buffer).limit();
                size = size + byteSize;
                buffer.clear();
            }
            Logger.info("size: %s", size);
            return result;
        } catch (Exception e) {
            Logger.warn(e);
        } finally {
            IoUtils.safeClose(reader);
        }
        return Collections.emptyList();
    }

    @Override
    public int getChapterCount() {
        // Reports the source's byte length narrowed to int, not the number of headings found.
        return (int) source.getLength();
    }

    @Override
    public boolean loadBook(Book book) {
        // A Book that already has an encoding skips detection and keeps its stored mark length.
        encoding = book.getEncoding();
        bomLength = book.getBomLength();
        if (encoding != null) return true;
        byte[] header;
        try {
            // Only the first 1024 bytes are inspected, and the length checks below allow for
            // fewer.
            header = source.seek(0).readBytes(1024);
        } catch (IOException e) {
            return false;
        }
        if (header.length >= 3 && header[0] == (byte) 0xEF
                && header[1] == (byte) 0xBB && header[2] == (byte) 0xBF) {
            encoding = ReadConstants.UTF8;
            bomLength = 3;
        }
        if (encoding == null && header.length >= 2) {
            // FF FE counts as UTF-16LE only when it is not followed by 00 00, which leaves FF FE
            // 00 00 to the UTF-32LE branch below.
            if (header[0] == -1 && header[1] == -2 && !(header.length >= 4 && header[2] == 0 && header[3] == 0)) {
                encoding = ReadConstants.UTF16_LE;
                bomLength = 2;
            } else if (header[0] == -2 && header[1] == -1) {
                encoding = ReadConstants.UTF16_BE;
                bomLength = 2;
            }
        }
        if (encoding == null && header.length >= 4) {
            if (header[0] == 0 && header[1] == 0 && header[2] == -2 && header[3] == -1) {
                encoding = ReadConstants.UTF32_BE;
                bomLength = 4;
            } else if (header[0] == -1 && header[1] == -2 && header[2] == 0 && header[3] == 0) {
                encoding = ReadConstants.UTF32_LE;
                bomLength = 4;
            }
        }
        // Without a mark, bomLength keeps the value read from the Book, and the detector guesses
        // from the same bytes. It may return null when it cannot decide.
        if (encoding == null) {
            UniversalDetector detector = new UniversalDetector();
            detector.handleData(header, 0, header.length);
            detector.dataEnd();
            encoding = detector.getDetectedCharset();
        }
        if (encoding == null) {
            encoding = ReadConstants.DEFAULT_ENCODING;
        }
        // Writing the result back lets the next loadBook on this Book return early.
        book.setEncoding(encoding);
        book.setBomLength(bomLength);
        return true;
    }

    @Override
    public byte[] readBytes(int offset, int size) {
        try {
            // Any IOException from seeking or reading gives null instead.
            return source.seek(offset).readBytes(size);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void close() {
        IoUtils.safeClose(source);

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void loadChapters() {
        String filename = source.getPath();
        // Relies on encoding and bomLength from loadBook. The file is opened again by path, apart
        // from the source's own position.
        chapters = parseChapters(filename, encoding);
    }
}
