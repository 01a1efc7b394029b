/*
 * Opens an EPUB zip once and keeps it open until recycle. The constructor reads container.xml,
 * then the package file. From them it fills spine with the zip paths of the pages, sets the book's
 * name and author, and builds the chapter tree from the NCX. Pages are known by their index in
 * spine. Every href is turned into a zip path by resolve, relative to the file it appears in, so
 * all lookups compare zip paths. Without a usable NCX, each spine page becomes one chapter titled
 * with its path.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.ReadConstants;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.read.BookException;
import com.obvezo.view.tree.TreeNode;

import org.greenrobot.essentials.io.IoUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An EPUB: META-INF/container.xml names the package file, whose spine gives the pages in reading
 * order and whose NCX gives the chapter tree.
 */
public class EpubBook implements PubBook {

    private final String path;
    private final ZipFile zip;
    private final List<String> spine = new ArrayList<>();
    private final List<TreeNode<Chapter>> chapters = new ArrayList<>();

    public EpubBook(Book book) throws BookException {
        this.path = book.getPath();
        try {
            // Opening the zip can throw IOException, which the catch below turns into a
            // BookException.
            zip = new ZipFile(path);
            Document container = readXml("META-INF/container.xml");
            Element rootFile = container.selectFirst("rootfile");
            if (rootFile == null) {
                throw new BookException("找不到 OPF 文件");
            }
            // full-path is relative to the zip root, while manifest hrefs are relative to the
            // package file, so they are resolved against opfPath.
            String opfPath = rootFile.attr("full-path");
            Document opf = readXml(opfPath);
            Map<String, String> manifest = new HashMap<>();
            for (Element item : opf.select("manifest > item")) {
                // The manifest maps an item id to a zip path. With package "OEBPS/content.opf" and
                // href "text/ch1.xhtml", the entry is "OEBPS/text/ch1.xhtml".
                manifest.put(item.attr("id"), resolve(opfPath, item.attr("href")));
            }
            for (Element itemRef : opf.select("spine > itemref")) {
                String href = manifest.get(itemRef.attr("idref"));
                // An idref missing from the manifest is skipped, so spine indices count only the
                // pages found.
                if (href != null) {
                    spine.add(href);
                }
            }
            // "*|title" matches a namespaced tag such as dc:title; plain title covers files
            // without a prefix. An empty title leaves the book's name as it was.
            Element title = opf.selectFirst("metadata > *|title, metadata > title");
            if (title != null && title.text().length() > 0) {
                book.setName(title.text());
            }
            Element creator = opf.selectFirst("metadata > *|creator, metadata > creator");
            if (creator != null) {
                book.setAuthor(creator.text());
            }
            Element spineTag = opf.selectFirst("spine");
            // The spine's toc attribute holds the NCX's manifest id. A missing or unknown id gives
            // null and leaves the fallback below.
            String ncx = spineTag == null ? null : manifest.get(spineTag.attr("toc"));
            if (ncx != null) {
                Document toc = readXml(ncx);
                Element navMap = toc.selectFirst("navMap");
                if (navMap != null) {
                    addNavPoints(ncx, navMap, chapters);
                }
            }
        } catch (IOException e) {
            throw new BookException(e);
        }
        // These checks sit outside the try, so a book without pages fails with this message and
        // not an IOException.
        if (spine.isEmpty()) {
            throw new BookException("EPUB 没有内容");
        }
        if (chapters.isEmpty()) {
            for (int i = 0; i < spine.size(); i++) {
                // One top-level chapter per page, titled with the page's zip path.
                chapters.add(new TreeNode<>(new Chapter(i, 0, spine.get(i), null)));
            }
        }
    }

    private void addNavPoints(String ncx, Element parent, List<TreeNode<Chapter>> out) {
        for (Element navPoint : parent.children()) {
            // Only navPoint children count; nesting is handled by recursing into
            // node.getChildren().
            if (!"navPoint".equalsIgnoreCase(navPoint.tagName())) {
                continue;
            }
            Element label = navPoint.selectFirst("navLabel");
            Element content = navPoint.selectFirst("content");
            // The target is resolved against the NCX's own path and looked up in spine. A missing
            // content tag or a page not in spine gives -1, which is clamped to 0, so such a
            // chapter opens the first page.
            int pageId = content == null ? -1 : indexOf(resolve(ncx, content.attr("src")));
            TreeNode<Chapter> node = new TreeNode<>(new Chapter(Math.max(pageId, 0), 0, label == null ? "" : label.text(), null));
            out.add(node);
            addNavPoints(ncx, navPoint, node.getChildren());
        }
    }

    private Document readXml(String name) throws IOException {
        InputStream is = open(name);
        try {
            // The stream is parsed as UTF-8 XML with an empty base URI, and it is closed whether
            // or not parsing throws.
            return Jsoup.parse(is, ReadConstants.UTF8, "", Parser.xmlParser());
        } finally {
            IoUtils.safeClose(is);
        }
    }

    private InputStream open(String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            // A missing entry becomes an IOException, so callers handle it like any read failure.
            throw new IOException("EPUB 中找不到 " + name);
        }
        return zip.getInputStream(entry);
    }

    /**
     * The zip path of an address written in the file at base, without its fragment.
     */
    private static String resolve(String base, String href) {
        // The fragment is dropped, so "ch1.xhtml#sec2" leads to the page of ch1.xhtml.
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        try {
            // Percent escapes are decoded; if decoding fails, the href is kept as written.
            href = URLDecoder.decode(href, ReadConstants.ENCODING);
        } catch (Exception ignored) {
        }
        if (href.isEmpty()) {
            // An href that was only a fragment points at the base file itself.
            return base;
        }
        String dir = base.contains("/") ? base.substring(0, base.lastIndexOf('/') + 1) : "";
        // Spaces become %20 so URI.create accepts the text. resolve then folds "../" segments,
        // getPath decodes the result, and the leading "/" is cut off. Base "OEBPS/text/ch1.xhtml"
        // with "../images/a.png" gives "/OEBPS/images/a.png", then "OEBPS/images/a.png".
        String resolved = URI.create("file:///" + dir.replace(" ", "%20")).resolve(href.replace(" ", "%20")).getPath();
        return resolved.substring(1);
    }

    private int indexOf(String href) {
        return spine.indexOf(href);
    }

    @Override
    public List<TreeNode<Chapter>> getChapters() {
        return chapters;
    }

    @Override
    public int getPageId(int chapterId, String href) {
        // The result is -1 for a chapterId out of range, a null href, a link inside the current
        // page starting with "#", or a target that is not a spine page.
        if (chapterId < 0 || chapterId >= spine.size() || href == null || href.startsWith("#")) {
            return -1;
        }
        return indexOf(resolve(spine.get(chapterId), href));
    }

    @Override
    public InputStream getInputStream(int page) throws IOException {
        // page is a spine index, and the caller must close the stream.
        return open(spine.get(page));
    }

    @Override
    public InputStream openResource(int page, String src) throws IOException {
        // src is resolved against the page's own path, as images inside pages are written relative
        // to them.
        return open(resolve(spine.get(page), src));
    }

    /**
     * The chapter tree is built once in the constructor, so there is nothing to refresh.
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
        // After the zip is closed, opening pages or resources throws.
        IoUtils.safeClose(zip);
    }

    @Override
    public int getPageSize() {
        return spine.size();
    }
}
