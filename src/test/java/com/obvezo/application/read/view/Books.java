/*
 * Builds small e-book files byte by byte for the reader tests: a UMD, an EPUB 2 zip, a plain MOBI,
 * a HUFF/CDIC MOBI and a KF8 book. Each builder assembles its bytes in memory and hands them to
 * file, which writes them to a new temp file whose suffix names the format. The MOBI and AZW3
 * builders share record0 for the first record and pdb for the Palm database wrapper; azw3 also
 * builds two INDX indexes through index. Multi-byte numbers are little-endian in UMD (le32) and
 * big-endian in the Palm formats (be, putBe).
 */
package com.obvezo.application.read.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Small books made from the formats' byte layouts. */
public class Books {

    static final Charset UTF16LE = Charset.forName("UTF-16LE");
    static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The file goes to the default temp directory, and nothing here deletes it.
     */
    static File file(String suffix, byte[] data) throws IOException {
        File file = File.createTempFile("book", suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Writes the low 32 bits, least significant byte first; ByteArrayOutputStream.write keeps only
     * the low 8 bits of each shifted value, so no masking is needed.
     */
    private static void le32(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    /**
     * Writes the low bytes of v, most significant first. Callers also pass v 0 with a large count
     * to pad with zero bytes, and every byte is zero whatever the shift.
     */
    private static void be(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (v >> (8 * i)));
        }
    }

    /** A UMD: header segments, chapter offsets and titles, one zlib block of UTF-16LE text. */
    static File umd(String title, String author, String[] titles, String[] bodies) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le32(out, 0xDE9A9B89);
        out.write(new byte[]{0x23, 1, 0, 0, 8, 1, 0, 0}, 0, 8);
        // Segments 2 and 3 carry the title and the author in UTF-16LE; the single length byte
        // counts the 5-byte segment head too, so each value must stay within 250 bytes.
        for (int id = 2; id <= 3; id++) {
            byte[] value = (id == 2 ? title : author).getBytes(UTF16LE);
            out.write(new byte[]{0x23, (byte) id, 0, 0, (byte) (5 + value.length)}, 0, 5);
            out.write(value, 0, value.length);
        }
        StringBuilder text = new StringBuilder();
        // Offsets are byte positions in the UTF-16LE text, two bytes per char. For example, with
        // titles "A" and "B" and bodies "xy" and "z", the first chapter takes 5 chars, so the
        // second offset is 10.
        int[] offsets = new int[titles.length];
        for (int i = 0; i < titles.length; i++) {
            offsets[i] = text.length() * 2;
            // Both the title and the body end with U+2029, the paragraph separator.
            text.append(titles[i]).append('\u2029').append(bodies[i]).append('\u2029');
        }
        byte[] data = text.toString().getBytes(UTF16LE);
        out.write(new byte[]{0x23, 0x0B, 0, 0, 9}, 0, 5);
        le32(out, data.length);
        // The '$' block numbered 1 after segment 0x83 holds the offset table; its length, 9 + 4n,
        // counts the '$', the two 32-bit fields and four bytes per offset.
        out.write(new byte[]{0x23, (byte) 0x83, 0, 1, 9}, 0, 5);
        le32(out, 0);
        out.write('$');
        le32(out, 1);
        le32(out, 9 + 4 * offsets.length);
        for (int offset : offsets) le32(out, offset);
        // Each title is one length byte followed by its UTF-16LE bytes, so a title longer than 127
        // chars cannot fit.
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (String t : titles) {
            byte[] b = t.getBytes(UTF16LE);
            names.write(b.length);
            names.write(b, 0, b.length);
        }
        out.write(new byte[]{0x23, (byte) 0x84, 0, 1, 9}, 0, 5);
        le32(out, 0);
        out.write('$');
        le32(out, 2);
        le32(out, 9 + names.size());
        out.write(names.toByteArray(), 0, names.size());
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        // A single deflate call writes at most block.length bytes, which is the input length plus
        // 64; only the returned size is written out.
        byte[] block = new byte[data.length + 64];
        int size = deflater.deflate(block);
        // Block 3 is the whole text as one stream; Deflater's default output carries the zlib
        // header and checksum.
        out.write('$');
        le32(out, 3);
        le32(out, 9 + size);
        out.write(block, 0, size);
        // Segment 0x0C, followed by a 32-bit zero, is the last thing written.
        out.write(new byte[]{0x23, 0x0C, 0, 1, 9}, 0, 5);
        le32(out, 0);
        return file(".umd", out.toByteArray());
    }

    /**
     * An EPUB 2 whose spine holds the given XHTML bodies (a null body is left out of the zip), with
     * a 20 x 30 image at images/a.png.
     */
    static File epub(String title, String[] navTitles, String... bodies) throws IOException {
        // Delegates with nested false, so every navPoint is closed as soon as it is opened.
        return epub(title, navTitles, false, bodies);
    }

    /** As above; nested puts every NCX point after the first inside the first. */
    public static File epub(String title, String[] navTitles, boolean nested, String... bodies) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The mimetype entry is written first, the place the EPUB container format gives it.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            // Every index gets a manifest item, a spine entry and a nav point even when its body
            // is null, so the package names a chapter file the zip lacks; this is how a chapter
            // that fails to load is made.
            for (int i = 0; i < bodies.length; i++) {
                manifest.append("<item id=\"c").append(i).append("\" href=\"text/c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                // navTitles needs at least as many entries as bodies, and titles and bodies are
                // pasted in unescaped, so they must be valid XML. With nested set, the first
                // navPoint stays open until after the loop.
                nav.append("<navPoint id=\"n").append(i).append("\"><navLabel><text>").append(navTitles[i])
                        .append("</text></navLabel><content src=\"text/c").append(i).append(".xhtml#top\"/>").append(nested && i == 0 ? "" : "</navPoint>");
                if (bodies[i] != null) {
                    put(zip, "OEBPS/text/c" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE html>"
                            + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body>" + bodies[i] + "</body></html>");
                }
            }
            if (nested) nav.append("</navPoint>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>作者乙</dc:creator></metadata>"
                    + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            // A solid red 20 x 30 bitmap is compressed as PNG directly into the zip entry.
            Bitmap image = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.RED);
            zip.putNextEntry(new ZipEntry("OEBPS/images/a.png"));
            image.compress(Bitmap.CompressFormat.PNG, 100, zip);
            zip.closeEntry();
            // The NCX goes last because nav is complete only after the loop.
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>" + nav + "</navMap></ncx>");
        }
        return file(".epub", bytes.toByteArray());
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        byte[] b = text.getBytes(UTF8);
        zip.write(b, 0, b.length);
        zip.closeEntry();
    }

    /** Record 0: PalmDOC header, a 264-byte MOBI header (UTF-8, given version) and the full name. */
    private static byte[] record0(String name, int compression, int textLength, int version, int skeletons, int fragments) {
        byte[] title = name.getBytes(UTF8);
        // The 16-byte PalmDOC header and the 264-byte MOBI header are followed by the name at 16 +
        // 264 = 280, the offset written at 84.
        byte[] record = new byte[16 + 264 + title.length];
        putBe(record, 0, compression, 2);
        putBe(record, 4, textLength, 4);
        putBe(record, 8, 1, 2);              // one text record
        putBe(record, 10, 4096, 2);
        System.arraycopy("MOBI".getBytes(UTF8), 0, record, 16, 4);
        putBe(record, 20, 264, 4);
        putBe(record, 24, 2, 4);
        putBe(record, 28, 65001, 4);         // UTF-8
        putBe(record, 36, version, 4);
        putBe(record, 84, 280, 4);           // full name offset and length
        putBe(record, 88, title.length, 4);
        putBe(record, 108, -1, 4);           // no images
        // These hold the record numbers of the fragment and skeleton index headers: 4 and 2 in
        // azw3, and -1 in the MOBI builders, which have no index.
        putBe(record, 0xF8, fragments, 4);
        putBe(record, 0xFC, skeletons, 4);
        System.arraycopy(title, 0, record, 280, title.length);
        return record;
    }

    /** A Palm database of type BOOK, creator MOBI, holding the records. */
    private static byte[] pdb(byte[]... records) {
        // The header is 78 bytes: a 4-byte name, 56 zero bytes, "BOOKMOBI", 8 zero bytes and a
        // 2-byte record count. An 8-byte entry per record follows (its offset, then its index as
        // id), then 2 gap bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("test".getBytes(UTF8), 0, 4);
        be(out, 0, 28 + 2 + 2 + 4 * 6);
        out.write("BOOKMOBI".getBytes(UTF8), 0, 8);
        be(out, 0, 8);
        be(out, records.length, 2);
        // The first record starts after the header, the entries and the gap; with two records that
        // is 78 + 16 + 2 = 96.
        int offset = 78 + records.length * 8 + 2;
        for (int i = 0; i < records.length; i++) {
            be(out, offset, 4);
            be(out, i, 4);
            offset += records[i].length;
        }
        be(out, 0, 2);
        for (byte[] record : records) out.write(record, 0, record.length);
        return out.toByteArray();
    }

    /** A MOBI whose one text record is PalmDOC-compressed (literal runs only). */
    static File mobi(String name, String html) throws IOException {
        byte[] text = html.getBytes(UTF8);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Each run is a count byte from 1 to 8 followed by that many literal bytes, so 10 bytes
        // become 8, 8 bytes, 2, 2 bytes: 12 bytes in all.
        for (int i = 0; i < text.length; i += 8) {
            int n = Math.min(8, text.length - i);
            packed.write(n);
            packed.write(text, i, n);
        }
        // Compression 2 (the packing above), version 6, and no index records.
        return file(".mobi", pdb(record0(name, 2, text.length, 6, -1, -1), packed.toByteArray()));
    }

    /**
     * A MOBI in HUFF/CDIC: every code is 8 bits long and byte b stands for phrase 255 - b, each
     * phrase one literal byte.
     */
    static File mobiHuffcdic(String name, String html) throws IOException {
        byte[] text = html.getBytes(UTF8);
        byte[] coded = new byte[text.length];
        // Each byte b is stored as 255 - b, so 'A' (65) becomes 190; reading 190 as an 8-bit code
        // picks phrase 255 - 190 = 65, and phrase i is byte i.
        for (int i = 0; i < text.length; i++) coded[i] = (byte) (255 - (text[i] & 0xFF));
        ByteArrayOutputStream huff = new ByteArrayOutputStream();
        huff.write("HUFF".getBytes(UTF8), 0, 4);
        be(huff, 0x18, 4);
        be(huff, 24, 4);
        // 24 + 1024 is where the 256 four-byte entries starting at offset 24 end.
        be(huff, 24 + 1024, 4);
        be(huff, 0, 8);
        // The entry is the same for every value of the code byte, and 64 zero words follow the 256
        // entries.
        for (int i = 0; i < 256; i++) be(huff, 8 | 0x80 | (255 << 8), 4);
        be(huff, 0, 64 * 4);
        ByteArrayOutputStream cdic = new ByteArrayOutputStream();
        cdic.write("CDIC".getBytes(UTF8), 0, 4);
        be(cdic, 0x10, 4);
        be(cdic, 256, 4);
        be(cdic, 8, 4);
        // The 256 two-byte offsets fill 512 bytes, and each phrase takes 3 bytes (a length word,
        // then its byte), so phrase i starts at 512 + 3i.
        for (int i = 0; i < 256; i++) be(cdic, 512 + 3 * i, 2);
        for (int i = 0; i < 256; i++) {
            be(cdic, 1 | 0x8000, 2);
            cdic.write(i);
        }
        byte[] record0 = record0(name, 17480, text.length, 6, -1, -1);
        putBe(record0, 0x70, 2, 4);          // HUFF record, then one CDIC record
        putBe(record0, 0x74, 2, 4);
        // The records are 0 the header, 1 the coded text, 2 HUFF and 3 CDIC.
        return file(".mobi", pdb(record0, coded, huff.toByteArray(), cdic.toByteArray()));
    }

    /**
     * Writes at most two bytes, high part first, and marks the last byte with 0x80: 200 becomes
     * 0x01 then 0xC8. Only values below 16384 are written correctly.
     */
    private static void varint(ByteArrayOutputStream out, int v) {
        if (v >= 128) out.write(v >> 7);
        out.write((v & 0x7F) | 0x80);
    }

    /** An INDX index: a header record with the TAGX table, and one record of entries. */
    private static byte[][] index(int[][] tagx, String[] names, int control, int[][] values) {
        ByteArrayOutputStream main = new ByteArrayOutputStream();
        main.write("INDX".getBytes(UTF8), 0, 4);
        // 56 is this header's length, and TAGX follows right after it.
        be(main, 56, 4);
        be(main, 0, 16);
        be(main, 1, 4);                      // one record of entries
        be(main, 0, 28);
        main.write("TAGX".getBytes(UTF8), 0, 4);
        // The TAGX length is a 12-byte head plus 4 bytes per tag entry.
        be(main, 12 + 4 * tagx.length, 4);
        be(main, 1, 4);                      // one control byte
        for (int[] tag : tagx) for (int b : tag) main.write(b);
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        int[] positions = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // Entry positions are counted from the start of the record, whose own head is also 56
            // bytes.
            positions[i] = 56 + entries.size();
            // The length byte counts chars while the bytes written are UTF-8; the two agree only
            // because the generated names are ASCII.
            entries.write(names[i].length());
            entries.write(names[i].getBytes(UTF8), 0, names[i].length());
            entries.write(control);
            for (int v : values[i]) varint(entries, v);
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write("INDX".getBytes(UTF8), 0, 4);
        be(record, 56, 4);
        be(record, 0, 12);
        be(record, 56 + entries.size(), 4);  // IDXT
        be(record, names.length, 4);
        be(record, 0, 28);
        record.write(entries.toByteArray(), 0, entries.size());
        record.write("IDXT".getBytes(UTF8), 0, 4);
        // IDXT lists each entry's position as a 2-byte value, in entry order.
        for (int p : positions) be(record, p, 2);
        return new byte[][]{main.toByteArray(), record.toByteArray()};
    }

    /** A KF8 (AZW3): each part a skeleton followed by the fragment that goes in before its body's end. */
    static File azw3(String name, String... bodies) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        String[] skelNames = new String[bodies.length];
        String[] fragNames = new String[bodies.length];
        int[][] skelValues = new int[bodies.length][];
        int[][] fragValues = new int[bodies.length][];
        for (int i = 0; i < bodies.length; i++) {
            // Every part gets the same empty skeleton, and its fragment is stored right after it
            // in the text.
            byte[] skeleton = "<html><head><title>t</title></head><body></body></html>".getBytes(UTF8);
            byte[] fragment = bodies[i].getBytes(UTF8);
            int start = text.size();
            skelNames[i] = String.format("SKEL%07d", i);
            skelValues[i] = new int[]{1, start, skeleton.length};
            // The fragment's name is its insert point, just after "<body>", zero-padded to 10
            // digits; for part 0 that is 0 + 41, giving 0000000041.
            fragNames[i] = String.format("%010d", start + "<html><head><title>t</title></head><body>".length());
            // The fragment values are 0, the part number twice, where the fragment's bytes start
            // (right after its skeleton) and its length.
            fragValues[i] = new int[]{0, i, i, start + skeleton.length, fragment.length};
            text.write(skeleton, 0, skeleton.length);
            text.write(fragment, 0, fragment.length);
        }
        byte[][] skeletons = index(new int[][]{{1, 1, 0x03, 0}, {6, 2, 0x0C, 0}, {0, 0, 0, 1}}, skelNames, 0x05, skelValues);
        byte[][] fragments = index(new int[][]{{2, 1, 0x01, 0}, {3, 1, 0x02, 0}, {4, 1, 0x04, 0}, {6, 2, 0x08, 0}, {0, 0, 0, 1}},
                fragNames, 0x0F, fragValues);
        // The records are 0 the header, 1 the raw text (compression 1), 2–3 the skeleton index and
        // 4–5 the fragment index, matching the 2 and 4 passed to record0.
        return file(".azw3", pdb(record0(name, 1, text.size(), 8, 2, 4), text.toByteArray(),
                skeletons[0], skeletons[1], fragments[0], fragments[1]));
    }

    /**
     * Big-endian write into a fixed array; -1 over 4 bytes gives FF FF FF FF.
     */
    private static void putBe(byte[] b, int at, long v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[at + i] = (byte) (v >> (8 * (bytes - 1 - i)));
        }
    }
}
