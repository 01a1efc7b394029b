/*
 * Holds a named page whose text comes either ready-made or from an input stream. getContent
 * decodes the stream on first request and caches the text. decode reads every byte and picks a
 * charset from its argument, a byte order mark or a meta tag, in that order; getContent passes no
 * charset, so detection always runs.
 */
package com.obvezo.application.ui.read.net;

import java.io.IOException;
import java.io.InputStream;

public class ContentSource {
    private final String name;
    private String content;
    private InputStream stream;

    public ContentSource(String name, InputStream stream) {
        this.name = name;
        this.stream = stream;
    }

    public ContentSource(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        if (content == null) {
            try {
                content = decode(stream, null);
            } catch (IOException e) {
                // On a read failure content stays null, so this call returns null, and the stream
                // reference is dropped.
                org.greenrobot.essentials.io.IoUtils.safeClose(stream);
                stream = null;
            }
        }
        return content;
    }

    /**
     * Reads a page to its end and decodes it: with the given charset, else the one a byte order
     * mark or a charset in the page's head names, else UTF-8. The stream is closed.
     */
    public static String decode(InputStream in, String charsetName) throws IOException {
        byte[] bytes;
        try {
            bytes = org.greenrobot.essentials.io.IoUtils.readAllBytes(in);
        } finally {
            org.greenrobot.essentials.io.IoUtils.safeClose(in);
        }
        int skip = 0;
        if (charsetName == null) {
            // Bytes are signed in Java, so each is masked with 0xff before comparing; e.g. bytes
            // EF BB BF 41 take this branch, skip three and decode to "A".
            if (bytes.length >= 3 && (bytes[0] & 0xff) == 0xEF && (bytes[1] & 0xff) == 0xBB && (bytes[2] & 0xff) == 0xBF) {
                charsetName = "UTF-8";
                skip = 3;
            } else if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xFE) {
                charsetName = "UTF-16LE";
                skip = 2;
            } else if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFE && (bytes[1] & 0xff) == 0xFF) {
                charsetName = "UTF-16BE";
                skip = 2;
            } else {
                // ISO-8859-1 maps each byte to one char, so the ASCII markup in the first 4096
                // bytes can be searched whatever the real encoding is.
                String head = new String(bytes, 0, Math.min(bytes.length, 4096), java.nio.charset.StandardCharsets.ISO_8859_1);
                java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?i)<meta[^>]+charset\\s*=\\s*[\"']?([\\w.:-]+)").matcher(head);
                // For <meta charset="gbk"> the group is gbk; no match, or a name the runtime does
                // not support, falls back to UTF-8.
                charsetName = matcher.find() && java.nio.charset.Charset.isSupported(matcher.group(1)) ? matcher.group(1) : "UTF-8";
            }
        }
        return new String(bytes, skip, bytes.length - skip, charsetName);
    }
}
