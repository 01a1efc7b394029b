/*
 * Checks text selection on a rendered page through synthetic touches. A long press on a character
 * box starts a selection, a draw places the handles, a handle is dragged, and the popup's copy
 * button fills the clipboard. Every coordinate is taken from the page's line and box geometry plus
 * the page offset, so the taps land on real characters whatever the margins. The second test
 * widens the margins, checks where the left handle stops, then shows that a long press on a linked
 * image is followed by an ordinary page-turning tap.
 */
package com.obvezo.application.read.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.obvezo.application.R;
import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.bean.TextElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Native graphics mode makes Canvas drawing and text measurement real, which the draw calls and
 * box positions rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectionTest {

    private Reader reader;

    @After
    public void tearDown() {
        if (reader != null) reader.close();
    }

    @Test
    public void longPressSelectsALineAHandleDragGrowsItAndCopyFillsTheClipboard() throws Exception {
        // A plain UTF-8 text file without a BOM, holding the three-chapter novel.
        reader = new Reader(0).open(TextBookTest.write(".txt", new byte[0], TextBookTest.novel(), "UTF-8").getPath());
        Page2 page = reader.controller.getCurPage();
        Line line = page.getLines().get(2);
        Line next = page.getLines().get(3);
        TextElement box = line.getBox(2);
        // Box and line coordinates are page-relative, so the page offset is added to hit the view.
        // The +1 and +2 keep the touch inside the third character's box.
        reader.touch(MotionEvent.ACTION_DOWN, box.left + page.getOffsetX() + 1, line.top + page.getOffsetY() + 2);
        // 800 ms of virtual time between DOWN and UP makes the touch a long press.
        reader.idle(800);
        reader.touch(MotionEvent.ACTION_UP, box.left + page.getOffsetX() + 1, line.top + page.getOffsetY() + 2);
        assertTrue(reader.view.isSelecting());

        // Drawing places the handles at the ends of the selected line; the right one is dragged
        // to the end of the next line.
        reader.view.draw(new Canvas(Bitmap.createBitmap(Reader.WIDTH, Reader.HEIGHT, Bitmap.Config.ARGB_8888)));
        TextElement last = line.getBox(line.getBoxCount() - 1);
        // The right handle sits at the right edge of the line's last box and 5 px below the line's
        // bottom.
        float handleX = last.x + last.getWidth() + page.getOffsetX();
        float handleY = line.top + line.getHeight() + page.getOffsetY() + 5;
        reader.touch(MotionEvent.ACTION_DOWN, handleX, handleY);
        TextElement nextLast = next.getBox(next.getBoxCount() - 1);
        // The drop point lies 1 px inside the right edge of the next line's last box, and 1 px
        // below its bottom.
        float toX = nextLast.x + nextLast.getWidth() + page.getOffsetX() - 1;
        float toY = next.top + next.getHeight() + page.getOffsetY() + 1;
        reader.touch(MotionEvent.ACTION_MOVE, toX, toY);
        reader.touch(MotionEvent.ACTION_UP, toX, toY);
        reader.idle(100);

        // The most recent popup is the selection menu shown when the drag ends.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) reader.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copy must span from the first line's start to the next line's end, and the next
        // assert proves it is longer than one line.
        assertEquals(page.getTextBetween(line.getStartOffset(), next.getEndOffset()), copied);
        assertTrue(copied, copied.length() > page.getTextBetween(line.getStartOffset(), line.getEndOffset()).length());
        // Copying ends selection mode.
        assertFalse(reader.view.isSelecting());
    }

    @Test
    public void withWideMarginsTheLeftHandleStopsAtTheTouchedBoxAndATapAfterALongPressedLinkTurns() throws Exception {
        reader = new Reader(0).open(TextBookTest.write(".txt", new byte[0], TextBookTest.novel(), "UTF-8").getPath());
        // Side margins wider than a character put the page's origin well right of the view's.
        reader.config.setLineSpace(com.obvezo.application.read.bean.ConfigurationV2.SPACE_CUSTOM);
        reader.config.setCustomPaddingHorizontal(40);
        // await needs the reload to save progress and settle, so the page read next is already
        // laid out with the 40 px margins.
        reader.await(() -> reader.controller.reloadConfig());
        Page2 page = reader.controller.getCurPage();
        Line line = page.getLines().get(2);
        TextElement box = line.getBox(2);
        reader.touch(MotionEvent.ACTION_DOWN, box.left + page.getOffsetX() + 1, line.top + page.getOffsetY() + 2);
        reader.idle(800);
        reader.touch(MotionEvent.ACTION_UP, box.left + page.getOffsetX() + 1, line.top + page.getOffsetY() + 2);
        reader.view.draw(new Canvas(Bitmap.createBitmap(Reader.WIDTH, Reader.HEIGHT, Bitmap.Config.ARGB_8888)));
        // Touches 5 px above the selected line at its first box, where the left handle is drawn.
        reader.touch(MotionEvent.ACTION_DOWN, line.getBox(0).x + page.getOffsetX(), line.top + page.getOffsetY() - 5);
        TextElement before = line.getBox(line.getBoxCount() - 2);
        // The left handle is dropped on the middle of the line's second-to-last box. The copy is
        // then expected to start at that box's span position and run to the line's end.
        float toX = before.left + before.getWidth() / 2f + page.getOffsetX();
        reader.touch(MotionEvent.ACTION_MOVE, toX, line.top + page.getOffsetY());
        reader.touch(MotionEvent.ACTION_UP, toX, line.top + page.getOffsetY());
        reader.idle(100);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) reader.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page.getTextBetween(before.getSpan().position, line.getEndOffset()),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The text book is closed before the EPUB reader replaces it.
        reader.close();

        // an image in a link: a long press opens the link, and the next tap turns the page
        StringBuilder body = new StringBuilder("<p><a href=\"http://example.com/\"><img src=\"../images/a.png\"/></a></p>");
        // Sixty paragraphs make the chapter longer than one page, so the later tap has a next page
        // to turn to.
        for (int i = 0; i < 60; i++) body.append("<p>天色渐暗，风起云涌。</p>");
        reader = new Reader(0).open(Books.epub("链接", new String[]{"第一章"}, body.toString()).getPath());
        page = reader.controller.getCurPage();
        line = page.getLines().get(0);
        assertTrue(line.getBox(0).isLink());
        // The point lies 2 px inside the linked image's box on the first line.
        float x = line.getBox(0).left + page.getOffsetX() + 2, y = line.top + page.getOffsetY() + 2;
        reader.touch(MotionEvent.ACTION_DOWN, x, y);
        reader.idle(800);
        reader.touch(MotionEvent.ACTION_UP, x, y);
        reader.idle(100);
        String shown = reader.text();
        // A tap 10 px from the right edge at mid-height; because tap goes through await, it must
        // save a new page or the test times out.
        reader.tap(Reader.WIDTH - 10, Reader.HEIGHT / 2f);
        assertNotEquals(shown, reader.text());
        // No activity has been started by the time of the check.
        assertNull(Shadows.shadowOf(reader.activity).getNextStartedActivity());
    }
}
