package com.obvezo.application.ui.read.net;

import java.io.Closeable;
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
                content = org.jsoup.helper.a.a(stream, null);
            } catch (IOException e) {
                org.greenrobot.essentials.b.b.a((Closeable) stream);
                stream = null;
            }
        }
        return content;
    }
}
