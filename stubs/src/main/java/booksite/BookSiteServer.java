package booksite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a book web site that site rules describe (no real site can be reached here). It
 * listens on 127.0.0.1 and serves, all as UTF-8 HTML:
 * <ul>
 * <li>{@code /search?q=KEYWORD}: every book whose name or author holds the keyword, as
 * {@code <div class="result"><div class="item"><a class="title" href="/book/ID/">NAME</a><span class="author">AUTHOR</span></div>…</div>};</li>
 * <li>{@code /book/ID/}: the chapter list {@code <ul id="list"><li><a href="N.html">TITLE</a></li>…</ul>};</li>
 * <li>{@code /book/ID/N.html}: the chapter text in {@code <div id="content">…</div>};</li>
 * <li>{@code /sources.aks}: a JSON array with this site's rule, for importing rules from a URL.</li>
 * </ul>
 * {@link #legacyRule()} and {@link #v2Rule()} give matching rules in both formats (NetSite JSON and
 * the v2 text rule). Every request path is recorded, so a caller can tell which sites were asked.
 */
public class BookSiteServer {

    /** One book: its id in the URLs, name, author and chapter titles. */
    public static class Book {
        final int id;
        final String name;
        final String author;
        volatile String[] chapters;

        public Book(int id, String name, String author, String... chapters) {
            this.id = id;
            this.name = name;
            this.author = author;
            this.chapters = chapters;
        }

        /** The site adds a chapter at the end, as an ongoing book does. */
        public void addChapter(String title) {
            String[] more = java.util.Arrays.copyOf(chapters, chapters.length + 1);
            more[chapters.length] = title;
            chapters = more;
        }
    }

    private final String name;
    private final List<Book> books = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private volatile int delay;
    private int port;

    public BookSiteServer(String name, Book... books) {
        this.name = name;
        Collections.addAll(this.books, books);
    }

    /** Starts listening on a free port of 127.0.0.1 (again on the same one after stop) and returns this server. */
    public BookSiteServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The address of the site, such as http://127.0.0.1:41234 */
    public String getUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Answers each request only after this many milliseconds, like a slow site; a request already waiting takes a new value too. */
    public void setDelay(int millis) {
        delay = millis;
    }

    /** The paths asked for so far, with their query. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The text of chapter n (1-based) of a book, as the content page holds it. */
    public static String chapterText(Book book, int n) {
        return book.name + "·" + book.chapters[n - 1] + "的正文";
    }

    /** A rule in the NetSite JSON format that reads this site. */
    public String legacyRule() {
        return "{\"host\":\"" + getUrl() + "\",\"name\":\"" + name + "\","
                + "\"searchUrl\":\"" + getUrl() + "/search?q=%s\",\"searchEncoding\":\"utf-8\","
                + "\"books\":\"div.result > div.item\",\"bookName\":\"@a.title@0@\","
                + "\"bookUrl\":\"@a.title@0@abs:href\",\"bookAuthor\":\"@span.author@0@\","
                + "\"chapters\":\"#list a\",\"chapterName\":\"@@@\",\"chapterUrl\":\"@@@abs:href\","
                + "\"content\":\"@#content@0@\",\"contentRemove\":\"[\\\"script\\\"]\"}";
    }

    /** A v2 text rule that reads this site; its id (url*) is this site's address plus /v2. */
    public String v2Rule() {
        return "site*" + name + "\nname*" + name + "V2\nsiteType*0\nurl*" + getUrl() + "/v2\n"
                + "search*" + getUrl() + "/search?q=%s\nkeyEncode*utf-8\n"
                + "searchStart*<div class=\"result\">\nsearchEnd*</body>\n"
                + "bookStart*<div class=\"item\">\nbookEnd*</div>\n"
                + "//search_start\n<a class=\"title\" href=\"*5\n\"*\n>*1\n</a>*\n"
                + "<span class=\"author\">*2\n</span>*\n//search_end\n"
                + "chapterStart*<ul id=\"list\">\nchapterEnd*</ul>\n"
                + "chapterItemStart*<li>\nchapterItemEnd*</li>\n"
                + "//chapter_start\n<a href=\"*2\n\"*\n>*1\n</a>*\n//chapter_end\n"
                + "//content_start\n<div id=\"content\">*1\n</div>*2\n//content_end\n";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        try {
            for (long start = System.nanoTime(); System.nanoTime() - start < delay * 1000000L; ) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String body;
        if (path.equals("/search")) {
            String keyword = query == null || !query.startsWith("q=") ? ""
                    : URLDecoder.decode(query.substring(2), "UTF-8");
            StringBuilder sb = new StringBuilder("<div class=\"result\">");
            for (Book book : books) {
                if (!keyword.isEmpty() && (book.name.contains(keyword) || book.author.contains(keyword))) {
                    sb.append("<div class=\"item\"><a class=\"title\" href=\"/book/").append(book.id).append("/\">")
                            .append(book.name).append("</a><span class=\"author\">").append(book.author)
                            .append("</span></div>");
                }
            }
            body = page(sb.append("</div>").toString());
        } else if (path.equals("/sources.aks")) {
            body = "[" + legacyRule() + "]";
        } else {
            body = bookPage(path);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                path.endsWith(".aks") ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** /book/ID/ is the chapter list and /book/ID/N.html chapter N; anything else is null. */
    private String bookPage(String path) {
        String[] parts = path.split("/");
        if (parts.length < 3 || !parts[1].equals("book")) {
            return null;
        }
        for (Book book : books) {
            if (!parts[2].equals(String.valueOf(book.id))) {
                continue;
            }
            if (parts.length == 3) {
                StringBuilder sb = new StringBuilder("<ul id=\"list\">");
                for (int i = 0; i < book.chapters.length; i++) {
                    sb.append("<li><a href=\"").append(i + 1).append(".html\">").append(book.chapters[i]).append("</a></li>");
                }
                return page("<h1>" + book.name + "</h1>" + sb.append("</ul>"));
            }
            int n = Integer.parseInt(parts[3].replace(".html", ""));
            if (n < 1 || n > book.chapters.length) {
                return null;
            }
            return page("<h1>" + book.chapters[n - 1] + "</h1><div id=\"content\">" + chapterText(book, n)
                    + "<script>ad()</script></div>");
        }
        return null;
    }

    private static String page(String body) {
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }
}
