/*
 * Checks two display settings on a plain-text novel. Turning on traditional characters changes the
 * drawn text once the controller repaints. Setting a font file path makes the body paint take a
 * typeface named after that file once the config is reloaded.
 */
package com.obvezo.application.read.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {

    private Reader reader;

    @After
    public void tearDown() {
        if (reader != null) reader.close();
    }

    /** The text a page draws, caught on its way to the canvas. */
    private String drawn() {
        // The Canvas subclass records only drawText(String, float, float, Paint) calls; text drawn
        // through other overloads is not caught.
        StringBuilder text = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Reader.WIDTH, Reader.HEIGHT, Bitmap.Config.RGB_565)) {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.append(s);
            }
        };
        reader.controller.getCurPage().drawPage(canvas);
        return text.toString();
    }

    @Test
    public void traditionalCharactersAreShownWhenSetAndACustomFontIsApplied() throws Exception {
        reader = new Reader(0).open(TextBookTest.write(".txt", new byte[0], TextBookTest.novel(), "UTF-8").getPath());
        assertTrue(drawn().startsWith("第1章风起这是正文第0行，天色渐暗，风起云涌，万物复苏。"));
        // The setting alone does not change the current page; the repaint run through await is
        // what applies it before the text is read again.
        reader.config.setFan(true);
        reader.await(() -> reader.controller.requestRepaint());
        assertTrue(drawn().startsWith("第1章風起這是正文第0行，天色漸暗，風起雲涌，萬物復蘇。"));

        // An empty temp file serves as the font; the check reads the family name that
        // Robolectric's typeface shadow records, which is the file's name.
        File font = File.createTempFile("font", ".ttf");
        reader.config.setTtfPath(font.getPath());
        reader.await(() -> reader.controller.reloadConfig());
        assertEquals(font.getName(), shadowOf(reader.controller.getPaintFactory().getBodyPaint().getTypeface())
                .getFontDescription().getFamilyName());
    }
}
