/*
 * Checks four ways of moving through a book: to a chapter, to a progress fraction, to a saved mark
 * point given as a byte offset, and by tapping a link in an EPUB. The first three use a plain-text
 * novel with three chapters; the link uses a two-chapter EPUB.
 */
package com.obvezo.application.read.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.MarkPoint;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.bean.TextElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JumpTest {

    private Reader reader;

    @After
    public void tearDown() {
        if (reader != null) reader.close();
    }

    @Test
    public void jumpsToChapterProgressBookmarkAndLink() throws Exception {
        String text = TextBookTest.novel();
        reader = new Reader(0).open(TextBookTest.write(".txt", new byte[0], text, "UTF-8").getPath());
        reader.waitFor(() -> reader.view.getChapters().size() == 3);

        reader.await(() -> reader.view.jumpToChapter(reader.view.getChapters().get(1).getData()));
        assertTrue(reader.text().startsWith("第2章 云涌"));
        assertEquals("第2章 云涌", reader.view.getCurChapter().getTitle());
        assertEquals("第3章 天晴", reader.view.getNextChapter().getTitle());

        reader.await(() -> reader.controller.jumpToProgress(0.5f));
        float progress = reader.view.getProgress();
        assertTrue(String.valueOf(progress), progress > 0.4f && progress <= 0.5f);

        // The mark point takes a byte offset into the UTF-8 file, not a char index, so the text
        // before 第3章 is measured in UTF-8 bytes, three for each Chinese character.
        int third = text.substring(0, text.indexOf("第3章")).getBytes(Books.UTF8).length;
        reader.await(() -> reader.view.jumpToMarkPoint(new MarkPoint(reader.opened, 0, third, 0.7f, "")));
        assertTrue(reader.text().startsWith("第3章 天晴"));
        reader.close();

        reader = new Reader(0).open(Books.epub("链接", new String[]{"第一章", "第二章"},
                "<h1>第一章</h1><p>请看<a href=\"c1.xhtml\">下一章</a>。</p>", "<h1>第二章</h1><p>到了。</p>").getPath());
        Page2 page = reader.controller.getCurPage();
        TextElement link = null;
        for (Line line : page.getLines()) {
            for (TextElement box : line.getBoxes()) {
                // Only the first link box is kept; if the page had none, link stays null and the
                // next line throws.
                if (box.isLink() && link == null) link = box;
            }
        }
        // Taps 1 px inside the top-left corner of the link box, adding the page's offsets to turn
        // page coordinates into view coordinates.
        float x = link.left + page.getOffsetX() + 1;
        float y = link.line.top + page.getOffsetY() + 1;
        reader.tap(x, y);
        // The target chapter's heading and paragraph are joined by CRLF in the page text.
        assertTrue(reader.text(), reader.text().startsWith("第二章\r\n到了。"));
    }
}
