/*
 * Checks page turning on a plain-text novel. For each animation type, a tap on the right edge, a
 * drag, the page-up key, a tap on the left edge and the page-down key each move one page, and a
 * half-dragged frame is drawn. At the last and first pages one more turn is accepted and then
 * refused. A second test checks that a cancelled touch turns nothing, and that with no animation a
 * page not yet laid out draws as the initial text.
 */
package com.obvezo.application.read.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnTest {

    private Reader reader;

    @After
    public void tearDown() {
        if (reader != null) reader.close();
    }

    @Test
    public void pagesTurnByTapDragAndKeyWithEachAnimationAndStopAtTheEnds() throws Exception {
        reader = new Reader(0).open(TextBookTest.write(".txt", new byte[0], TextBookTest.novel(), "UTF-8").getPath());
        // As on a device, where the app's target SDK (34) sets the canvas's clip rules.
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ReflectionHelpers.ClassParameter.from(int.class, 34));
        Canvas canvas = new Canvas(Bitmap.createBitmap(Reader.WIDTH, Reader.HEIGHT, Bitmap.Config.ARGB_8888));
        // Types 0, 1, 2, 4 and 5 are run; type 3 is not.
        for (int type : new int[]{0, 1, 2, 4, 5}) {
            reader.view.setAnimationType(type);
            // Each round ends back on second, so the next type starts one page further on than the
            // last one did.
            String first = reader.text();
            reader.tap(Reader.WIDTH - 10, Reader.HEIGHT / 2f);
            String second = reader.text();
            assertNotEquals(first, second);
            // Half a page dragged: each animation draws the two pages it moves between.
            PointF down = new PointF(Reader.WIDTH / 2f, Reader.HEIGHT / 2f);
            PointF move = new PointF(Reader.WIDTH / 4f, Reader.HEIGHT / 4f);
            PageAnimation animation = PageAnimation.create(reader.view, reader.controller, down, move, type);
            animation.setViewSize(Reader.WIDTH, Reader.HEIGHT);
            animation.updatePages();
            animation.draw(canvas);
            reader.drag(type == PageAnimation.TYPE_VCOVER);
            assertNotEquals(second, reader.text());
            reader.await(() -> assertTrue(reader.view.onPageUpKey(1)));
            // Going back from the dragged-to page lands on second, which shows the drag moved
            // exactly one page.
            assertEquals(second, reader.text());
            reader.tap(10, Reader.HEIGHT / 2f);
            assertEquals(first, reader.text());
            reader.await(() -> reader.view.onPageDownKey(1));
            assertEquals(second, reader.text());
        }

        reader.await(() -> reader.controller.jumpToProgress(1f));
        assertTrue(reader.text().endsWith("这是正文第39行，天色渐暗，风起云涌，万物复苏。"));
        // At the last page one tap is still accepted; the page it turns to fails, and only after
        // that are taps refused.
        assertTrue(reader.view.turnNextByTap());
        reader.waitFor(() -> reader.controller.getCurPage().isFailed());
        assertFalse(reader.view.turnNextByTap());

        reader.await(() -> reader.controller.jumpToProgress(0f));
        assertTrue(reader.text().startsWith("第1章 风起"));
        // Before the first page, the turned-to page stays pending, and a further backward turn is
        // then refused.
        assertTrue(reader.view.turnPreviousByTap());
        reader.waitFor(() -> reader.controller.getCurPage().isPendingStatus());
        assertFalse(reader.view.turnPreviousByTap());
    }

    @Test
    public void aCancelledTouchTurnsNothingAndWithoutAnimationAPageNotLaidOutShowsTheInitText() throws Exception {
        reader = new Reader(0).open(TextBookTest.write(".txt", new byte[0], TextBookTest.novel(), "UTF-8").getPath());
        String before = reader.text();
        // Down then cancel on the right edge, where a tap would turn forward; drain lets queued
        // work run before the text is compared.
        reader.touch(MotionEvent.ACTION_DOWN, Reader.WIDTH - 10, Reader.HEIGHT / 2f);
        reader.touch(MotionEvent.ACTION_CANCEL, Reader.WIDTH - 10, Reader.HEIGHT / 2f);
        reader.drain();
        assertEquals(before, reader.text());

        // One turn first, then a runnable waiting on hold is posted to the controller's looper,
        // which blocks it so that turns made now cannot be laid out.
        reader.await(() -> reader.view.turnNext(false));
        CountDownLatch hold = new CountDownLatch(1);
        new Handler(reader.controller.getLooper()).post(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            // a quick double tap: the reader thread has not laid the page out yet
            assertTrue(reader.view.turnNext(false));
            assertTrue(reader.view.turnNext(false));
            // The page reports ready even though the blocked looper has not laid it out.
            assertTrue(reader.controller.getCurPage().isReady());
            Bitmap shown = Bitmap.createBitmap(Reader.WIDTH, Reader.HEIGHT, Bitmap.Config.ARGB_8888);
            PointF p = new PointF(Reader.WIDTH / 2f, Reader.HEIGHT / 2f);
            PageAnimation none = PageAnimation.create(reader.view, reader.controller, p, new PointF(p.x - 100, p.y), PageAnimation.TYPE_NONE);
            none.setViewSize(Reader.WIDTH, Reader.HEIGHT);
            none.updatePages();
            none.draw(new Canvas(shown));
            Bitmap init = Bitmap.createBitmap(Reader.WIDTH, Reader.HEIGHT, Bitmap.Config.ARGB_8888);
            reader.controller.drawText(new Canvas(init), reader.view.getInitPageText(), 0, 0);
            // The no-animation frame must match, pixel for pixel, the init page text drawn at 0,0
            // on a blank bitmap.
            assertTrue(shown.sameAs(init));
        } finally {
            // Released in finally so that the controller's looper is not left blocked when an
            // assertion fails.
            hold.countDown();
        }
    }
}
