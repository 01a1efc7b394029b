/*
 * Writes the three-chapter novel as .txt files under various encodings and byte-order marks, and
 * checks that each one opens. The first page must show the opening text and draw visible ink, and
 * the chapter list must give three headings at byte offsets that include the mark. novel and write
 * are static, so SelectionTest builds its books with them too. Each checkOpens call opens and
 * closes its own Reader.
 */
package com.obvezo.application.read.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvezo.application.read.bean.Chapter;
import com.obvezo.view.tree.TreeNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextBookTest {

    private Reader reader;

    /** Three chapters of 40 body lines; no body line has 第 in its first four characters. */
    static String novel() {
        // Each chapter is a heading line 第n章 plus a name, followed by 40 numbered body lines. All
        // lines end with \n, so the file has 123 lines.
        StringBuilder sb = new StringBuilder();
        String[] names = {"风起", "云涌", "天晴"};
        for (int c = 0; c < 3; c++) {
            sb.append("第").append(c + 1).append("章 ").append(names[c]).append('\n');
            for (int i = 0; i < 40; i++) {
                sb.append("这是正文第").append(i).append("行，天色渐暗，风起云涌，万物复苏。\n");
            }
        }
        return sb.toString();
    }

    static File write(String name, byte[] bom, String text, String charset) throws IOException {
        // The temp file's suffix is the given name, so ".txt" makes the file end in .txt.
        File file = File.createTempFile("book", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The byte-order mark is written raw, ahead of the text encoded in the named charset.
            out.write(bom);
            out.write(text.getBytes(Charset.forName(charset)));
        }
        return file;
    }

    @After
    public void tearDown() {
        if (reader != null) reader.close();
    }

    private void checkOpens(byte[] bom, String charset) throws Exception {
        String text = novel();
        File file = write(".txt", bom, text, charset);
        reader = new Reader(0).open(file.getPath());
        assertTrue(reader.text(), reader.text().startsWith("第1章 风起"));
        assertTrue(reader.text().contains("这是正文第0行，天色渐暗"));
        // The page bitmap shows the text: inked pixels differ from the background corner.
        Bitmap page = reader.controller.getCurPage().getBitmap().getBitmap();
        int inked = 0;
        // Samples every second pixel in both directions and counts those that differ from pixel
        // (1, 1), taken as the background. More than 500 such pixels means text was actually
        // drawn.
        for (int y = 0; y < page.getHeight(); y += 2) {
            for (int x = 0; x < page.getWidth(); x += 2) {
                if (page.getPixel(x, y) != page.getPixel(1, 1)) inked++;
            }
        }
        assertTrue(inked > 500);
        reader.waitFor(() -> reader.view.getChapters().size() == 3);
        List<TreeNode<Chapter>> chapters = reader.view.getChapters();
        for (int c = 0; c < 3; c++) {
            int heading = text.indexOf("第" + (c + 1) + "章");
            // Positions are byte offsets into the file: the mark's length plus the encoded bytes
            // before the heading. For chapter 1 in UTF-8 with its three-byte mark, the heading
            // sits at index 0, so the expected offset is 3; in GBK with no mark it is 0.
            int offset = bom.length + text.substring(0, heading).getBytes(Charset.forName(charset)).length;
            assertEquals(offset, chapters.get(c).getData().getPosition());
            assertTrue(chapters.get(c).getData().getTitle().startsWith("第" + (c + 1) + "章"));
        }
        reader.close();
    }

    @Test
    public void txtInUtf8WithBomUtf16leAndGbkWithoutBomOpens() throws Exception {
        checkOpens(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "UTF-8");
        checkOpens(new byte[]{(byte) 0xFF, (byte) 0xFE}, "UTF-16LE");
        // FF FE also starts the UTF-32LE mark.
        checkOpens(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 0}, "UTF-32LE");
        // With no mark, GBK text must be recognised from its bytes alone.
        checkOpens(new byte[0], "GBK");
    }
}
