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
class Books {

    static final Charset UTF16LE = Charset.forName("UTF-16LE");
    static final Charset UTF8 = Charset.forName("UTF-8");

    static File file(String suffix, byte[] data) throws IOException {
        File file = File.createTempFile("book", suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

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
        for (int id = 2; id <= 3; id++) {
            byte[] value = (id == 2 ? title : author).getBytes(UTF16LE);
            out.write(new byte[]{0x23, (byte) id, 0, 0, (byte) (5 + value.length)}, 0, 5);
            out.write(value, 0, value.length);
        }
        StringBuilder text = new StringBuilder();
        int[] offsets = new int[titles.length];
        for (int i = 0; i < titles.length; i++) {
            offsets[i] = text.length() * 2;
            text.append(titles[i]).append('\u2029').append(bodies[i]).append('\u2029');
        }
        byte[] data = text.toString().getBytes(UTF16LE);
        out.write(new byte[]{0x23, 0x0B, 0, 0, 9}, 0, 5);
        le32(out, data.length);
        out.write(new byte[]{0x23, (byte) 0x83, 0, 1, 9}, 0, 5);
        le32(out, 0);
        out.write('$');
        le32(out, 1);
        le32(out, 9 + 4 * offsets.length);
        for (int offset : offsets) le32(out, offset);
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
        byte[] block = new byte[data.length + 64];
        int size = deflater.deflate(block);
        out.write('$');
        le32(out, 3);
        le32(out, 9 + size);
        out.write(block, 0, size);
        out.write(new byte[]{0x23, 0x0C, 0, 1, 9}, 0, 5);
        le32(out, 0);
        return file(".umd", out.toByteArray());
    }

    /**
     * An EPUB 2 whose spine holds the given XHTML bodies (a null body is left out of the zip), with
     * a 20 x 30 image at images/a.png.
     */
    static File epub(String title, String[] navTitles, String... bodies) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
            StringBuilder spine = new StringBuilder();
            StringBuilder nav = new StringBuilder();
            for (int i = 0; i < bodies.length; i++) {
                manifest.append("<item id=\"c").append(i).append("\" href=\"text/c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                spine.append("<itemref idref=\"c").append(i).append("\"/>");
                nav.append("<navPoint id=\"n").append(i).append("\"><navLabel><text>").append(navTitles[i])
                        .append("</text></navLabel><content src=\"text/c").append(i).append(".xhtml#top\"/></navPoint>");
                if (bodies[i] != null) {
                    put(zip, "OEBPS/text/c" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE html>"
                            + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body>" + bodies[i] + "</body></html>");
                }
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:creator>作者乙</dc:creator></metadata>"
                    + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            Bitmap image = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.RED);
            zip.putNextEntry(new ZipEntry("OEBPS/images/a.png"));
            image.compress(Bitmap.CompressFormat.PNG, 100, zip);
            zip.closeEntry();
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

    /**
     * A MOBI: Palm database header, record 0 with the PalmDOC and MOBI headers and the full name,
     * and one PalmDOC-compressed text record (literal runs only).
     */
    static File mobi(String name, String html) throws IOException {
        byte[] text = html.getBytes(UTF8);
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        for (int i = 0; i < text.length; i += 8) {
            int n = Math.min(8, text.length - i);
            packed.write(n);
            packed.write(text, i, n);
        }
        byte[] title = name.getBytes(UTF8);
        byte[] record0 = new byte[16 + 232 + title.length];
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        be(h, 2, 2);                 // PalmDOC compression
        be(h, 0, 2);
        be(h, text.length, 4);
        be(h, 1, 2);                 // text records
        be(h, 4096, 2);
        be(h, 0, 4);                 // no encryption
        h.write('M'); h.write('O'); h.write('B'); h.write('I');
        be(h, 232, 4);               // MOBI header length
        be(h, 2, 4);
        be(h, 65001, 4);             // UTF-8
        System.arraycopy(h.toByteArray(), 0, record0, 0, h.size());
        putBe(record0, 84, 248, 4);  // full name offset
        putBe(record0, 88, title.length, 4);
        putBe(record0, 108, -1, 4);  // no images
        System.arraycopy(title, 0, record0, 248, title.length);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] pdbName = new byte[32];
        System.arraycopy("test".getBytes(UTF8), 0, pdbName, 0, 4);
        out.write(pdbName, 0, 32);
        be(out, 0, 2 + 2 + 4 * 6);
        out.write("BOOKMOBI".getBytes(UTF8), 0, 8);
        be(out, 0, 8);
        be(out, 2, 2);
        int start = 78 + 2 * 8 + 2;
        be(out, start, 4);
        be(out, 0, 4);
        be(out, start + record0.length, 4);
        be(out, 1, 4);
        be(out, 0, 2);
        out.write(record0, 0, record0.length);
        out.write(packed.toByteArray(), 0, packed.size());
        return file(".mobi", out.toByteArray());
    }

    private static void putBe(byte[] b, int at, long v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[at + i] = (byte) (v >> (8 * (bytes - 1 - i)));
        }
    }
}
