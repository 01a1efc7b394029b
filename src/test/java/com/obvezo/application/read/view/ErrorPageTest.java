/*
 * Opens an EPUB whose second chapter file is missing from the zip and jumps to that chapter. The
 * page must show a failure message and a retry prompt. Tapping the prompt must count one reload
 * while staying on the page, and the prompt stays because the file is still missing.
 */
package com.obvezo.application.read.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvezo.application.read.bean.TextElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErrorPageTest {

    private Reader reader;

    @After
    public void tearDown() {
        if (reader != null) reader.close();
    }

    /** What a finger finds on the current page, by text, with where it was found. */
    private Map<String, float[]> touchable() {
        // Scans the whole view on an 8 px by 4 px grid; the LinkedHashMap keeps only the first
        // point, scanning row by row from the top, where each text is hit.
        Map<String, float[]> found = new LinkedHashMap<>();
        for (float y = 0; y < Reader.HEIGHT; y += 4) {
            for (float x = 0; x < Reader.WIDTH; x += 8) {
                TextElement element = reader.controller.getTouchedChar(x, y);
                if (element != null && !found.containsKey(element.getText())) {
                    found.put(element.getText(), new float[]{x, y});
                }
            }
        }
        return found;
    }

    @Test
    public void aChapterThatFailsToLoadShowsRetryAndTheRetryReloadsIt() throws Exception {
        reader = new Reader(0).open(Books.epub("缺章", new String[]{"第一章", "第二章"},
                "<h1>第一章</h1><p>天色渐暗。</p>", null).getPath());
        // The chapter list fills in later, so the test waits for both entries before jumping.
        reader.waitFor(() -> reader.view.getChapters().size() == 2);
        reader.await(() -> reader.view.jumpToChapter(reader.view.getChapters().get(1).getData()));
        Map<String, float[]> found = touchable();
        assertTrue(found.keySet().toString(), found.containsKey("获取章节数据失败"));
        float[] retry = found.get("点击重试");
        reader.tap(retry[0], retry[1]);
        assertEquals(1, reader.reloads);
        assertEquals(1, reader.controller.getCurPage().getPageIndex());
        assertTrue(touchable().containsKey("点击重试"));
    }
}
