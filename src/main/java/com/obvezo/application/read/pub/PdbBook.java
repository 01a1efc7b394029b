/*
 * Reads a Palm-database e-book entirely in the constructor and keeps its pages in memory as HTML
 * strings. The constructor loads the record offset table and parses record 0. It then decodes
 * every text record with one of three decoders into a single byte stream. Next it either rebuilds
 * KF8 parts through readIndex and readTags, or cuts MOBI text at page breaks. Both paths append to
 * pages and chapters in step. recordOffsets and firstImage are kept for openResource, which
 * reopens the file for each image, and nothing changes state after construction.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.ReadConstants;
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
 * followed by the text records (stored, PalmDOC- or HUFF/CDIC-compressed) and the image records that
 * {@code <img recindex>} counts from the first image record. MOBI text is split into pages at its
 * page breaks; KF8 (AZW3) text is put together into its parts. Each page's first heading is a
 * chapter.
 */
public class PdbBook implements PubBook {

    /**
     * Matched case-insensitively, together with its attributes, in splitPages.
     */
    private static final String PAGE_BREAK = "<mbp:pagebreak";
    /**
     * The compression code read from header offset 0 that selects the Huffcdic decoder.
     */
    private static final int HUFF_CDIC = 17480;

    private final String path;
    private final List<String> pages = new ArrayList<>();
    private final List<TreeNode<Chapter>> chapters = new ArrayList<>();
    /**
     * Holds one entry more than the record count. The last entry is the file length, so readRecord
     * can size every record, including the last, as the next offset minus its own.
     */
    private final long[] recordOffsets;
    /**
     * The record index of the first image, or -1 when the header does not give one.
     */
    private final int firstImage;

    public PdbBook(Book book) throws BookException {
        this.path = book.getPath();
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The record count sits at byte 76. Each 8-byte record entry starting at 78 begins
            // with a 4-byte offset, masked to read as unsigned; record 3's entry is at 102.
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
            // Any nonzero value at offset 12 is rejected before decoding starts.
            if (u16(header, 12) != 0) {
                throw new BookException("不支持加密的电子书");
            }
            if (compression != 1 && compression != 2 && compression != HUFF_CDIC) {
                throw new BookException("不支持的压缩方式: " + compression);
            }
            // A MOBI header is assumed only when bytes 16 to 19 read "MOBI". Otherwise the book
            // has no name, no images, no extra flags, and decodes as windows-1252.
            boolean mobi = header.length > 20 && "MOBI".equals(new String(header, 16, 4, "US-ASCII"));
            int headerLength = mobi ? (int) u32(header, 20) : 0;
            // Text decodes as UTF-8 only when the value at 28 equals 65001. Any other value falls
            // back to windows-1252.
            Charset charset = Charset.forName(mobi && u32(header, 28) == 65001 ? ReadConstants.UTF8 : "windows-1252");
            firstImage = mobi && header.length >= 112 ? (int) u32(header, 108) : -1;
            // Extra-data flags are read only when the declared header length and the record both
            // reach them. Otherwise the flags are 0 and trailingSize strips nothing.
            int extraFlags = mobi && headerLength >= 0xE4 && header.length >= 0xF4 ? u16(header, 0xF2) : 0;
            if (mobi && header.length >= 92) {
                int nameOffset = (int) u32(header, 84);
                int nameLength = (int) u32(header, 88);
                // An out-of-range name is ignored, and the book keeps the name it already had.
                if (nameLength > 0 && nameOffset + nameLength <= header.length) {
                    book.setName(new String(header, nameOffset, nameLength, charset));
                }
            }
            Huffcdic huffcdic = null;
            if (compression == HUFF_CDIC) {
                // The HUFF record index comes from 0x70 and a record count from 0x74. The loop
                // starts at 1 because the CDIC records follow the HUFF record: with index 200 and
                // count 3, records 201 and 202 are read.
                int huff = (int) u32(header, 0x70);
                List<byte[]> cdics = new ArrayList<>();
                for (int i = 1; i < u32(header, 0x74); i++) {
                    cdics.add(readRecord(file, huff + i));
                }
                huffcdic = new Huffcdic(readRecord(file, huff), cdics);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // Text records are 1 to textRecords, capped at the real record count so a header that
            // overstates it cannot index past the table.
            for (int i = 1; i <= textRecords && i < count; i++) {
                byte[] record = readRecord(file, i);
                // Trailing entries are cut off first, because the decoders would otherwise treat
                // them as text.
                int size = record.length - trailingSize(record, extraFlags);
                if (compression == 2) {
                    decompress(record, size, text);
                } else if (huffcdic != null) {
                    huffcdic.unpack(record, size, text);
                } else {
                    text.write(record, 0, size);
                }
            }
            // KF8 assembly runs only when the value at 0x24 is at least 8 and record 0 reaches
            // 0x100. A skeleton index of all ones casts to -1 and falls back to page splitting.
            int skeletonIndex = mobi && u32(header, 0x24) >= 8 && header.length >= 0x100 ? (int) u32(header, 0xFC) : -1;
            if (skeletonIndex != -1) {
                assembleParts(file, text.toByteArray(), skeletonIndex, (int) u32(header, 0xF8), charset);
            } else {
                splitPages(new String(text.toByteArray(), charset));
            }
        } catch (IOException e) {
            throw new BookException(e);
        }
    }

    private void splitPages(String html) {
        // If no ">" follows "<body", indexOf returns -1 and bodyStart becomes 0. A missing
        // "</body>", or one before the start, keeps the text to the end.
        int bodyStart = html.toLowerCase().indexOf("<body");
        if (bodyStart >= 0) {
            bodyStart = html.indexOf('>', bodyStart) + 1;
            int bodyEnd = html.toLowerCase().lastIndexOf("</body>");
            html = html.substring(bodyStart, bodyEnd > bodyStart ? bodyEnd : html.length());
        }
        // The split consumes the whole break tag. Blank pieces are skipped, so adjacent breaks
        // never make empty pages.
        for (String part : html.split("(?i)" + PAGE_BREAK + "[^>]*>")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int page = pages.size();
            pages.add("<html><head></head><body>" + part + "</body></html>");
            // Only pages containing an h1, h2 or h3 get a chapter, titled by the first such
            // heading. Its id is the page index.
            Element heading = Jsoup.parse(part).selectFirst("h1, h2, h3");
            if (heading != null) {
                chapters.add(new TreeNode<>(new Chapter(page, 0, heading.text(), null)));
            }
        }
        // Guarantees at least one page, so page 0 can always be opened.
        if (pages.isEmpty()) {
            pages.add("<html><head></head><body></body></html>");
        }
    }

    /**
     * KF8 (AZW3): each part is a skeleton with its fragments put back in at their insert
     * positions, read from the skeleton and fragment indexes.
     */
    private void assembleParts(RandomAccessFile file, byte[] text, int skeletonIndex, int fragmentIndex, Charset charset) throws IOException {
        List<Object[]> skeletons = readIndex(file, skeletonIndex);
        List<Object[]> fragments = readIndex(file, fragmentIndex);
        int fragment = 0;
        for (Object[] skeleton : skeletons) {
            // Tag 6 gives the skeleton's start and length in the text. Its fragments' bytes follow
            // directly after, starting at base.
            int[] tag6 = tag(skeleton, 6);
            int start = tag6[0];
            int base = start + tag6[1];
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            part.write(text, start, tag6[1]);
            byte[] assembled = part.toByteArray();
            // Tag 1 gives how many fragments this skeleton takes. The fragment cursor runs across
            // all skeletons, so fragment entries must be listed in skeleton order.
            for (int i = 0; i < tag(skeleton, 1)[0] && fragment < fragments.size(); i++, fragment++) {
                Object[] entry = fragments.get(fragment);
                // A fragment's entry name is its insert position in the whole text as a decimal
                // number. With start 1000, name "1040" and length 30, the bytes go in at 40, and
                // what was at 40 moves to 70.
                int insert = Integer.parseInt(((String) entry[0]).trim()) - start;
                int length = tag(entry, 6)[1];
                byte[] joined = new byte[assembled.length + length];
                System.arraycopy(assembled, 0, joined, 0, insert);
                System.arraycopy(text, base, joined, insert, length);
                System.arraycopy(assembled, insert, joined, insert + length, assembled.length - insert);
                assembled = joined;
                // Moving base on makes the next fragment read the bytes that follow this one.
                base += length;
            }
            int page = pages.size();
            String html = new String(assembled, charset);
            pages.add(html);
            Element heading = Jsoup.parse(html).selectFirst("h1, h2, h3");
            if (heading != null) {
                chapters.add(new TreeNode<>(new Chapter(page, 0, heading.text(), null)));
            }
        }
    }

    private static int[] tag(Object[] entry, int tag) {
        @SuppressWarnings("unchecked")
        int[] values = ((java.util.Map<Integer, int[]>) entry[1]).get(tag);
        // A missing tag yields {0, 0}, which gives an empty part and no fragments.
        return values == null ? new int[]{0, 0} : values;
    }

    /**
     * The entries of an INDX index: its first record holds the header and the TAGX table, the
     * records after it the entries, each a name and its tag values.
     */
    private List<Object[]> readIndex(RandomAccessFile file, int index) throws IOException {
        List<Object[]> entries = new ArrayList<>();
        byte[] main = readRecord(file, index);
        // The TAGX table's offset is at 4 and its control-byte count at tagx+8. The 4-byte entries
        // from tagx+12 up to the length at tagx+4 hold the tag number, values per entry, mask and
        // end flag.
        int tagx = (int) u32(main, 4);
        int controlBytes = (int) u32(main, tagx + 8);
        List<int[]> tags = new ArrayList<>();
        for (int i = 12; i < u32(main, tagx + 4); i += 4) {
            tags.add(new int[]{main[tagx + i] & 0xFF, main[tagx + i + 1] & 0xFF, main[tagx + i + 2] & 0xFF, main[tagx + i + 3] & 0xFF});
        }
        // The entry-record count is at offset 24, and those records follow the index record
        // directly.
        for (int r = 1; r <= u32(main, 24); r++) {
            byte[] data = readRecord(file, index + r);
            int idxt = (int) u32(data, 20);
            int count = (int) u32(data, 24);
            for (int e = 0; e < count; e++) {
                // The IDXT offset is at 20 and the entry count at 24. Slot e, at idxt+4+2e, gives
                // the entry's position, where a length byte and an ASCII name come first.
                int pos = u16(data, idxt + 4 + 2 * e);
                String name = new String(data, pos + 1, data[pos] & 0xFF, "US-ASCII");
                entries.add(new Object[]{name, readTags(data, pos + 1 + (data[pos] & 0xFF), controlBytes, tags)});
            }
        }
        return entries;
    }

    /**
     * Tag values of one entry: the control bytes give each tag's value count (or, when its mask
     * is full, the byte length of its values), then come the values as forward varints.
     */
    private static java.util.Map<Integer, int[]> readTags(byte[] data, int start, int controlBytes, List<int[]> tags) {
        java.util.Map<Integer, int[]> values = new java.util.HashMap<>();
        // Tag data starts after the control bytes. The position is held in a one-element array so
        // readVarint can advance it.
        int[] pos = {start + controlBytes};
        int control = 0;
        List<int[]> counts = new ArrayList<>();
        for (int[] tag : tags) {
            // An end-flag entry moves on to the next control byte.
            if (tag[3] == 1) {
                control++;
                continue;
            }
            int mask = tag[2];
            int value = data[start + control] & mask;
            if (value == 0) {
                continue;
            }
            // A full multi-bit mask means the next varint is the byte length of the values.
            // Otherwise the value is shifted down to a group count. For example, mask 0x0C with
            // control 0x08 gives 2 groups, which is 4 varints at 2 values per entry.
            if (value == mask && Integer.bitCount(mask) > 1) {
                counts.add(new int[]{tag[0], -1, readVarint(data, pos), tag[1]});
            } else {
                while ((mask & 1) == 0) {
                    mask >>= 1;
                    value >>= 1;
                }
                counts.add(new int[]{tag[0], value, 0, tag[1]});
            }
        }
        // All count and length varints come before any values, so the values are read in a second
        // pass in the same tag order.
        for (int[] count : counts) {
            List<Integer> list = new ArrayList<>();
            if (count[1] >= 0) {
                for (int i = 0; i < count[1] * count[3]; i++) {
                    list.add(readVarint(data, pos));
                }
            } else {
                for (int end = pos[0] + count[2]; pos[0] < end; ) {
                    list.add(readVarint(data, pos));
                }
            }
            int[] array = new int[list.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = list.get(i);
            }
            values.put(count[0], array);
        }
        return values;
    }

    /**
     * Each byte adds 7 bits, and the byte with the high bit set is the last. For example, 0x01
     * 0x85 gives (1 << 7) | 5 = 133.
     */
    private static int readVarint(byte[] data, int[] pos) {
        int value = 0;
        int b;
        do {
            b = data[pos[0]++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) == 0);
        return value;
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
        // Flag bits 15 down to 1 each strip one entry from the end. An entry's size is read
        // backward over at most 4 bytes, stopping at a byte with its high bit set, and includes
        // those bytes; a last byte of 0x85 means 5 bytes.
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
        // For bit 0, the byte before the stripped entries gives its low two bits plus one: 0x02
        // strips 3 more bytes.
        if ((flags & 1) != 0 && record.length - size - 1 >= 0) {
            size += (record[record.length - size - 1] & 0x3) + 1;
        }
        return size;
    }

    /**
     * PalmDOC LZ77: literals, runs of literals, back references and space-plus-character pairs.
     */
    private static void decompress(byte[] in, int length, ByteArrayOutputStream out) {
        // Output is built in a growable buffer because back references read earlier output.
        byte[] buffer = new byte[8192];
        int pos = 0;
        int i = 0;
        while (i < length) {
            int c = in[i++] & 0xFF;
            // Bytes 1 to 8 copy that many following bytes literally, stopping at the end of the
            // input.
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
                // Two bytes give an 11-bit distance and a count of 3 plus the low 3 bits: 0x80
                // 0x2A means distance 5, count 5. Copying one byte at a time lets count exceed
                // distance to repeat a short run. A distance before the start writes 0.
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

    /**
     * HUFF/CDIC: the HUFF record maps Huffman codes to phrases of the CDIC records; a phrase not
     * flagged as literal is itself compressed and is unpacked on first use.
     */
    private static final class Huffcdic {
        /**
         * Indexed by the top 8 bits of a code: its length, whether that length is final, and its
         * maximum left-aligned to 32 bits.
         */
        private final int[] codeLength = new int[256];
        private final boolean[] terminal = new boolean[256];
        private final long[] maxCode = new long[256];
        /**
         * Indexed by code length 1 to 32, with both bounds left-aligned to 32 bits.
         */
        private final long[] minCodes = new long[33];
        private final long[] maxCodes = new long[33];
        private final List<byte[]> phrases = new ArrayList<>();
        private final List<Boolean> literal = new ArrayList<>();

        Huffcdic(byte[] huff, List<byte[]> cdics) throws BookException {
            if (huff.length < 16 || !"HUFF".equals(new String(huff, 0, 4, Charset.forName("US-ASCII")))) {
                throw new BookException("HUFF 记录错误");
            }
            int table = (int) u32(huff, 8);
            int limits = (int) u32(huff, 12);
            for (int i = 0; i < 256; i++) {
                long v = u32(huff, table + 4 * i);
                codeLength[i] = (int) (v & 0x1F);
                terminal[i] = (v & 0x80) != 0;
                maxCode[i] = (((v >> 8) + 1) << (32 - codeLength[i])) - 1;
            }
            for (int length = 1; length <= 32; length++) {
                minCodes[length] = u32(huff, limits + (length - 1) * 8) << (32 - length);
                maxCodes[length] = ((u32(huff, limits + (length - 1) * 8 + 4) + 1) << (32 - length)) - 1;
            }
            for (byte[] cdic : cdics) {
                long total = u32(cdic, 8);
                // Each CDIC gives the total phrase count at 8 and a bit count at 12. A record
                // holds at most 2^bits phrases, and the last record only the remainder.
                long n = Math.min(1L << u32(cdic, 12), total - phrases.size());
                for (int j = 0; j < n; j++) {
                    int offset = 16 + u16(cdic, 16 + 2 * j);
                    int length = u16(cdic, offset);
                    // The high bit of the length marks a literal phrase, and the low 15 bits give
                    // its size.
                    byte[] phrase = new byte[length & 0x7FFF];
                    System.arraycopy(cdic, offset + 2, phrase, 0, phrase.length);
                    phrases.add(phrase);
                    literal.add((length & 0x8000) != 0);
                }
            }
        }

        void unpack(byte[] data, int length, ByteArrayOutputStream out) {
            // Eight zero bytes of padding let the 64-bit window read past the data.
            byte[] bits = new byte[length + 8];
            System.arraycopy(data, 0, bits, 0, length);
            long left = length * 8L;
            int pos = 0;
            // x holds 64 bits, and x >>> n exposes the next 32. When n reaches 0 or less, the
            // window slides 4 bytes and n gains 32.
            long x = u32(bits, 0) << 32 | u32(bits, 4);
            int n = 32;
            while (true) {
                if (n <= 0) {
                    pos += 4;
                    x = u32(bits, pos) << 32 | u32(bits, pos + 4);
                    n += 32;
                }
                long code = (x >>> n) & 0xFFFFFFFFL;
                int top = (int) (code >>> 24);
                int codeLen = codeLength[top];
                long max = maxCode[top];
                if (!terminal[top]) {
                    // A non-final length is raised until the code reaches that length's minimum.
                    while (code < minCodes[codeLen]) {
                        codeLen++;
                    }
                    max = maxCodes[codeLen];
                }
                n -= codeLen;
                left -= codeLen;
                // Decoding stops once a code would run past the record's real bits.
                if (left < 0) {
                    break;
                }
                // The phrase index is the distance from the length's maximum code, scaled down to
                // codeLen bits.
                int r = (int) ((max - code) >>> (32 - codeLen));
                if (!literal.get(r)) {
                    ByteArrayOutputStream phrase = new ByteArrayOutputStream();
                    // The flag is set before recursing. Each compressed phrase is unpacked once
                    // and cached, and later uses copy it.
                    literal.set(r, true);
                    unpack(phrases.get(r), phrases.get(r).length, phrase);
                    phrases.set(r, phrase.toByteArray());
                }
                out.write(phrases.get(r), 0, phrases.get(r).length);
            }
        }
    }

    private static byte[] put(byte[] buffer, int pos, byte b) {
        // pos grows by at most one per call, so a single doubling always makes room.
        if (pos >= buffer.length) {
            byte[] larger = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, larger, 0, buffer.length);
            buffer = larger;
        }
        buffer[pos] = b;
        return buffer;
    }

    /**
     * Palm database values are big-endian.
     */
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
     * "recindex:N" (MOBI) or "kindle:embed:XXXX" (KF8, base 32) is the N-th image record, counted
     * from 1.
     */
    @Override
    public InputStream openResource(int page, String src) throws IOException {
        int number;
        if (src != null && src.startsWith("recindex:")) {
            // "recindex:" takes a decimal number. "kindle:embed:" takes base 32 with any query
            // removed, so "000A?mime=image/jpeg" gives 10, which is record firstImage+9.
            number = Integer.parseInt(src.substring("recindex:".length()).trim());
        } else if (src != null && src.startsWith("kindle:embed:")) {
            number = Integer.parseInt(src.substring("kindle:embed:".length()).split("\\?")[0], 32);
        } else {
            throw new IOException("无法找到图片: " + src);
        }
        int index = firstImage + number - 1;
        // With firstImage -1, "recindex:1" gives index -1 and is rejected. The upper bound
        // excludes the file-length sentinel.
        if (index < 0 || index >= recordOffsets.length - 1) {
            throw new IOException("无法找到图片: " + src);
        }
        // The file is reopened for each call, so no handle stays open between calls.
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return new ByteArrayInputStream(readRecord(file, index));
        }
    }

    /**
     * The chapter list is fixed when the book is built.
     */
    @Override
    public void updateChapters() {
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void recycle() {
    }

    @Override
    public int getPageSize() {
        return pages.size();
    }
}
