/*
 * Checks auto-read mode on a plain-text novel, using Robolectric with native graphics. Starting
 * auto-read shows the speed control at a default of 30. The sweep line turns pages at a rate set
 * by that speed, dragging the line down turns pages, and reaching the book's end stops auto-read
 * by itself. Each test opens its own Reader, and tearDown closes it even when a test fails
 * partway.
 */
package com.obvezo.application.read.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoReadTest {

    private Reader reader;

    @After
    public void tearDown() {
        if (reader != null) reader.close();
    }

    /** Lets the sweep run for the given time, page layout keeping up; returns the pages turned. */
    private int sweep(long millis) {
        // Pages are told apart by their start index, so a turn counts whenever that index changes
        // between 100 ms steps; two turns inside one step would count as one.
        int start = reader.controller.getCurPage().getStartIndex();
        int turns = 0;
        // The view is drawn after every step, as it would be on screen, into a bitmap that nothing
        // reads back.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Reader.WIDTH, Reader.HEIGHT, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 100) {
            reader.idle(100);
            reader.waitSettled();
            reader.view.draw(canvas);
            if (reader.controller.getCurPage().getStartIndex() != start) {
                start = reader.controller.getCurPage().getStartIndex();
                turns++;
            }
        }
        return turns;
    }

    @Test
    public void autoReadSweepsDownAndTurnsThePageAtItsSpeed() throws Exception {
        reader = new Reader(0).open(TextBookTest.write(".txt", new byte[0], TextBookTest.novel(), "UTF-8").getPath());
        assertTrue(reader.view.startAutoPlay());
        reader.waitSettled();
        assertTrue(reader.view.isAutoSpeedShowing());
        assertEquals(30, reader.view.getAutoSpeed());
        // At speed 30 the line moves 1 px (1.1 dp) every 10 ms: a 640 px page takes 6.4 s.
        assertEquals(1, sweep(9000));
        reader.view.setAutoSpeed(5);
        // At speed 5 a tick takes 60 ms, so the same time covers a quarter of the page.
        assertEquals(0, sweep(9000));
        // At 60 ms per pixel a 31 s sweep covers about 516 px: enough for one turn, but far short
        // of the 1280 px that two turns would need.
        assertEquals(1, sweep(31000));
        reader.view.stopAutoPlay();
        assertTrue(!reader.view.isAutoSpeedShowing());
    }

    @Test
    public void draggingTheLineDownTurnsThePageAndTheEndOfTheBookStopsAutoRead() throws Exception {
        // A one-element array lets the anonymous subclass count onAutoPlayStop calls, because
        // inner classes can capture only effectively final locals.
        int[] stops = {0};
        reader = new Reader(0) {
            @Override public void onAutoPlayStop() { stops[0]++; }
        }.open(TextBookTest.write(".txt", new byte[0], TextBookTest.novel(), "UTF-8").getPath());
        assertTrue(reader.view.startAutoPlay());
        reader.waitSettled();
        String before = reader.text();
        // Each pass drags the line from near the top (y 20) to near the bottom (y 620) in two
        // moves, and the gesture is made twice.
        for (int i = 0; i < 2; i++) {
            reader.touch(MotionEvent.ACTION_DOWN, 240, 20);
            reader.touch(MotionEvent.ACTION_MOVE, 240, 320);
            reader.touch(MotionEvent.ACTION_MOVE, 240, 620);
            reader.touch(MotionEvent.ACTION_UP, 240, 620);
        }
        reader.waitSettled();
        assertNotEquals(before, reader.text());
        reader.view.stopAutoPlay();
        // Stopping by hand counts as a stop, so the callback fires on stopAutoPlay as well as at
        // the book's end.
        assertEquals(1, stops[0]);

        reader.await(() -> reader.controller.jumpToProgress(1f)); // the last page
        assertTrue(reader.view.startAutoPlay());
        // Idles in 100 ms steps for at most 16 s and leaves early once the speed control hides; on
        // the last page the sweep runs past the end, and auto-read stops itself, which gives the
        // second stop.
        for (int t = 0; t < 16000 && reader.view.isAutoSpeedShowing(); t += 100) {
            reader.idle(100);
        }
        assertFalse(reader.view.isAutoSpeedShowing());
        assertEquals(2, stops[0]);
    }
}
