/*
 * Opens books built in memory by Books in UMD, EPUB, MOBI (plain and HUFF/CDIC-compressed) and
 * AZW3 form through a Reader, and checks the metadata, chapter list and first page each one
 * yields. A second case pads an EPUB so an SVG starts near the 1000th character, then pages
 * forward to show the SVG's text is dropped while the paragraph after it survives. Every open is
 * followed by close before the next book, and tearDown closes whatever reader is left.
 */
package com.obvezo.application.read.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.link.LinkItem;
import com.obvezo.view.tree.TreeNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PubBookTest {

    /**
     * The reader of the current book; it is reassigned for each format, and tearDown closes the
     * last one.
     */
    private Reader reader;

    @After
    public void tearDown() {
        if (reader != null) reader.close();
    }

    private void checkChapters(String... titles) {
        // The chapter list fills in after the first page shows, so this polls until it has as many
        // entries as there are titles; only titles are compared, in order.
        reader.waitFor(() -> reader.view.getChapters().size() == titles.length);
        List<TreeNode<Chapter>> chapters = reader.view.getChapters();
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], chapters.get(i).getData().getTitle());
        }
    }

    @Test
    public void umdEpubMobiAndAzw3OpenWithTitleChaptersAndFirstPage() throws Exception {
        reader = new Reader(0).open(Books.umd("测试书", "作者甲", new String[]{"第一章 开始", "第二章 结束"},
                new String[]{"天色渐暗，风起云涌。", "雨过天晴，万物复苏。"}).getPath());
        assertEquals("作者甲", reader.opened.getAuthor());
        checkChapters("第一章 开始", "第二章 结束");
        // Chapter one's title and body are 6 + 10 = 16 characters, plus 2 for the break, giving
        // 18, doubled to 36. That is the position the second chapter must report.
        assertEquals(("第一章 开始天色渐暗，风起云涌。".length() + 2) * 2, reader.view.getChapters().get(1).getData().getPosition());
        // The title stands on its own line with \r\n before the body, which is how the page text
        // joins lines.
        assertTrue(reader.text(), reader.text().startsWith("第一章 开始\r\n天色渐暗，风起云涌。"));
        reader.close();

        reader = new Reader(0).open(Books.epub("电子书", new String[]{"第一章", "第二章"},
                "<h1>第一章</h1><p>天色渐暗，<b>风起</b>云涌。</p><p>x &amp; y</p><p><img src=\"../images/a.png\"/></p>", "<h1>第二章</h1><p>雨过天晴。</p>").getPath());
        assertEquals("电子书", reader.opened.getName());
        checkChapters("第一章", "第二章");
        // Bold markup is flattened into the line and the &amp; entity decodes to a single
        // ampersand.
        assertTrue(reader.text(), reader.text().startsWith("第一章\r\n天色渐暗，风起云涌。\r\nx & y"));
        LinkItem image = reader.controller.getCurPage().getLines().get(3).getBox(0).getSpan().link;
        assertEquals(20, image.getWidth());
        assertEquals(30, image.getHeight());
        assertFalse(image.isDamaged());
        reader.close();

        reader = new Reader(0).open(Books.mobi("测试MOBI", "<html><head></head><body><h1>第一章 开始</h1><p>天色渐暗。</p>"
                + "<mbp:pagebreak/><h1>第二章 结束</h1><p>雨过天晴。</p></body></html>").getPath());
        assertEquals("测试MOBI", reader.opened.getName());
        checkChapters("第一章 开始", "第二章 结束");
        assertTrue(reader.text(), reader.text().startsWith("第一章 开始\r\n天色渐暗。"));
        reader.close();

        // A compressed MOBI must decode to the same first page as an uncompressed one.
        reader = new Reader(0).open(Books.mobiHuffcdic("压缩", "<html><body><h1>第一章 开始</h1><p>天色渐暗。</p></body></html>").getPath());
        assertTrue(reader.text(), reader.text().startsWith("第一章 开始\r\n天色渐暗。"));
        reader.close();

        reader = new Reader(0).open(Books.azw3("测试AZW3", "<h1>第一章 开始</h1><p>天色渐暗。</p>", "<h1>第二章 结束</h1><p>雨过天晴。</p>").getPath());
        assertEquals("测试AZW3", reader.opened.getName());
        checkChapters("第一章 开始", "第二章 结束");
        assertTrue(reader.text(), reader.text().startsWith("第一章 开始\r\n天色渐暗。"));
    }

    @Test
    public void anSvgAcrossTheFirstReadIsAPictureAndAPercentInALinkIsKept() throws Exception {
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE html>"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body>";
        // Appends 字 until header, paragraph tags and padding together reach 1000 characters, so
        // the SVG element begins right at that point.
        StringBuilder pad = new StringBuilder();
        while (head.length() + "<p></p>".length() + pad.length() < 1000) pad.append('字');
        reader = new Reader(0).open(Books.epub("图书", new String[]{"一"}, "<p>" + pad + "</p>"
                + "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 300 200\" width=\"300\" height=\"200\">"
                + "<text>隐藏</text></svg><p>后文</p>").getPath());
        String all = reader.text();
        // Turns at most three pages and stops early once no next page is loaded; the texts are
        // joined with | so all pages can be searched at once.
        for (int i = 0; i < 3 && reader.controller.getNextPage().isLoaded(); i++) {
            // await returns only after the turn is saved and the pages settle, so reader.text()
            // below reads the new page.
            reader.await(() -> reader.view.turnNext(false));
            all += "|" + reader.text();
        }
        assertTrue(all, all.contains("后文"));
        // The SVG's own text element must not appear as prose.
        assertFalse(all, all.contains("隐藏"));
        reader.close();

        // An href with a bare percent sign must not break parsing; the link text still opens the
        // page, directly followed by the body text.
        reader = new Reader(0).open(Books.epub("链接", new String[]{"一"}, "<p><a href=\"100%.html\">链接</a>正文</p>").getPath());
        assertTrue(reader.text(), reader.text().startsWith("链接正文"));
    }
}
