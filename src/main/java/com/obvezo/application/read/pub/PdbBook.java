package com.obvezo.application.read.pub;

import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.read.BookException;
import com.obvezo.view.tree.TreeNode;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A MOBI, AZW or AZW3 book: a Palm database whose record 0 holds the PalmDOC and MOBI headers,
 * followed by the text records (stored or PalmDOC-compressed) and the image records that
 * {@code <img recindex>} counts from the first image record. The text is split into pages at its
 * page breaks, and each page's first heading is a chapter.
 */
public class PdbBook implements PubBook {

    private static final String PAGE_BREAK = "<mbp:pagebreak";

    private final String path;
    private final List<String> pages = new ArrayList<>();
    private final List<TreeNode<Chapter>> chapters = new ArrayList<>();
    private final long[] recordOffsets;
    private final int firstImage;

    public PdbBook(Book book) throws BookException {
        this.path = book.getPath();
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(76);
            int count = file.readUnsignedShort();
            recordOffsets = new long[count + 1];
            for (int i = 0; i < count; i++) {
                file.seek(78 + i * 8);
                recordOffsets[i] = file.readInt() & 0xFFFFFFFFL;
            }
            recordOffsets[count] = file.length();
            byte[] header = readRecord(file, 0);
            int compression = u16(header, 0);
            int textRecords = u16(header, 8);
            if (u16(header, 12) != 0) {
                throw new BookException("不支持加密的电子书");
            }
            if (compression != 1 && compression != 2) {
                throw new BookException("不支持的压缩方式: " + compression);
            }
            boolean mobi = header.length > 20 && "MOBI".equals(new String(header, 16, 4, "US-ASCII"));
            int headerLength = mobi ? (int) u32(header, 20) : 0;
            Charset charset = Charset.forName(mobi && u32(header, 28) == 65001 ? "UTF-8" : "windows-1252");
            firstImage = mobi && header.length >= 112 ? (int) u32(header, 108) : -1;
            int extraFlags = mobi && headerLength >= 0xE4 && header.length >= 0xF4 ? u16(header, 0xF2) : 0;
            if (mobi && header.length >= 92) {
                int nameOffset = (int) u32(header, 84);
                int nameLength = (int) u32(header, 88);
                if (nameLength > 0 && nameOffset + nameLength <= header.length) {
                    book.setName(new String(header, nameOffset, nameLength, charset));
                }
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            for (int i = 1; i <= textRecords && i < count; i++) {
                byte[] record = readRecord(file, i);
                int size = record.length - trailingSize(record, extraFlags);
                if (compression == 2) {
                    decompress(record, size, text);
                } else {
                    text.write(record, 0, size);
                }
            }
            splitPages(new String(text.toByteArray(), charset));
        } catch (IOException e) {
            throw new BookException(e);
        }
    }

    private void splitPages(String html) {
        int bodyStart = html.toLowerCase().indexOf("<body");
        if (bodyStart >= 0) {
            bodyStart = html.indexOf('>', bodyStart) + 1;
            int bodyEnd = html.toLowerCase().lastIndexOf("</body>");
            html = html.substring(bodyStart, bodyEnd > bodyStart ? bodyEnd : html.length());
        }
        for (String part : html.split("(?i)" + PAGE_BREAK + "[^>]*>")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int page = pages.size();
            pages.add("<html><head></head><body>" + part + "</body></html>");
            Element heading = Jsoup.parse(part).selectFirst("h1, h2, h3");
            if (heading != null) {
                chapters.add(new TreeNode<>(new Chapter(page, 0, heading.text(), null)));
            }
        }
        if (pages.isEmpty()) {
            pages.add("<html><head></head><body></body></html>");
        }
    }

    private byte[] readRecord(RandomAccessFile file, int index) throws IOException {
        byte[] data = new byte[(int) (recordOffsets[index + 1] - recordOffsets[index])];
        file.seek(recordOffsets[index]);
        file.readFully(data);
        return data;
    }

    /**
     * The bytes the extra-data flags append to a text record: one trailing entry per flag bit
     * above bit 0, each ending in its own backward-read size, then the multibyte overlap.
     */
    private static int trailingSize(byte[] record, int flags) {
        int size = 0;
        for (int bit = 15; bit > 0; bit--) {
            if ((flags & (1 << bit)) != 0) {
                int value = 0;
                int shift = 0;
                for (int i = record.length - size - 1; i >= 0 && i >= record.length - size - 4; i--) {
                    value |= (record[i] & 0x7F) << shift;
                    shift += 7;
                    if ((record[i] & 0x80) != 0) {
                        break;
                    }
                }
                size += value;
            }
        }
        if ((flags & 1) != 0 && record.length - size - 1 >= 0) {
            size += (record[record.length - size - 1] & 0x3) + 1;
        }
        return size;
    }

    /**
     * PalmDOC LZ77: literals, runs of literals, back references and space-plus-character pairs.
     */
    private static void decompress(byte[] in, int length, ByteArrayOutputStream out) {
        byte[] buffer = new byte[8192];
        int pos = 0;
        int i = 0;
        while (i < length) {
            int c = in[i++] & 0xFF;
            if (c >= 1 && c <= 8) {
                for (int k = 0; k < c && i < length; k++) {
                    buffer = put(buffer, pos++, in[i++]);
                }
            } else if (c < 0x80) {
                buffer = put(buffer, pos++, (byte) c);
            } else if (c >= 0xC0) {
                buffer = put(buffer, pos++, (byte) ' ');
                buffer = put(buffer, pos++, (byte) (c ^ 0x80));
            } else if (i < length) {
                int pair = (c << 8) | (in[i++] & 0xFF);
                int distance = (pair >> 3) & 0x7FF;
                int count = (pair & 7) + 3;
                for (int k = 0; k < count; k++) {
                    buffer = put(buffer, pos, pos - distance >= 0 ? buffer[pos - distance] : 0);
                    pos++;
                }
            }
        }
        out.write(buffer, 0, pos);
    }

    private static byte[] put(byte[] buffer, int pos, byte b) {
        if (pos >= buffer.length) {
            byte[] larger = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, larger, 0, buffer.length);
            buffer = larger;
        }
        buffer[pos] = b;
        return buffer;
    }

    private static int u16(byte[] b, int offset) {
        return ((b[offset] & 0xFF) << 8) | (b[offset + 1] & 0xFF);
    }

    private static long u32(byte[] b, int offset) {
        return ((long) u16(b, offset) << 16) | u16(b, offset + 2);
    }

    @Override
    public List<TreeNode<Chapter>> getChapters() {
        return chapters;
    }

    /**
     * Links inside a MOBI point at byte positions, not at pages, so none is followed.
     */
    @Override
    public int getPageId(int chapterId, String href) {
        return -1;
    }

    @Override
    public InputStream getInputStream(int page) {
        return new ByteArrayInputStream(pages.get(page).getBytes());
    }

    /**
     * "recindex:N" is the N-th image record, counted from 1.
     */
    @Override
    public InputStream openResource(int page, String src) throws IOException {
        if (src == null || !src.startsWith("recindex:") || firstImage < 0) {
            throw new IOException("无法找到图片: " + src);
        }
        int index = firstImage + Integer.parseInt(src.substring("recindex:".length()).trim()) - 1;
        if (index < 0 || index >= recordOffsets.length - 1) {
            throw new IOException("无法找到图片: " + src);
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return new ByteArrayInputStream(readRecord(file, index));
        }
    }

    @Override
    public void updateChapters() {
    }

    @Override
    public Chapter getChapter(int page, int direction) {
        return ChapterLookup.findChapterByPageId(chapters, page, direction);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getTitle(int page) {
        Chapter chapter = getChapter(page, 0);
        return chapter == null ? "" : chapter.getTitle();
    }

    @Override
    public void recycle() {
    }

    @Override
    public int getPageSize() {
        return pages.size();
    }
}
