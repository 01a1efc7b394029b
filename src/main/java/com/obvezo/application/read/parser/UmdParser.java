/*
 * Serves UMD books as text decoded with the UTF16_LE constant and addressed by byte offset in the
 * inflated content. loadBook runs UmdHeader.parse over the shared FileSource and takes its
 * chapters and author. After that, readBytes maps an offset to a 32384-byte block, inflates each
 * block it needs with java.util.zip.Inflater, and joins the slices. In each inflated block,
 * paragraph separators and tabs are turned into line feeds. No block is cached, so every read
 * inflates each block it touches again.
 */
package com.obvezo.application.read.parser;

import com.obvezo.application.read.ReadConstants;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.pub.ChapterLookup;
import com.obvezo.application.read.read.FileSource;
import com.obvezo.utils.Logger;
import com.obvezo.view.tree.TreeNode;

import org.greenrobot.essentials.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.Inflater;

class UmdParser extends BookParser {
    private UmdHeader parser;
    private List<TreeNode<Chapter>> chapters;

    public UmdParser(FileSource fs) {
        super(fs);
        encoding = ReadConstants.UTF16_LE;
        parser = new UmdHeader(fs, encoding);
    }

    /**
     * Walks two-byte little-endian units: U+2029 (29 20) and tab (09 00) become U+000A, and a
     * trailing odd byte is left alone.
     */
    private void fixLineBreaks(byte[] array) {
        for (int i = 0; array != null && i < array.length - 1; i = i + 2) {
            if (array[i] == 0x29 && array[i + 1] == 0x20 || array[i] == 0x09 && array[i + 1] == 0x00) {
                array[i] = 0x0a;
                array[i + 1] = 0x00;
            }
        }
    }

    private byte[] inflateBlock(int numBlock) throws IOException {
        if (parser == null) return null;
        // Returns null for an invalid header and for block numbers out of range.
        if (!parser.valid || numBlock > parser.blockCount || numBlock < 0) return null;
        int len = 32384; // 未压缩长度
        // The last block is shorter: with a fileLength of 100000, block 3 gets 100000 - 97152 =
        // 2848 bytes.
        if (parser.fileLength - numBlock * 32384 < len) {
            len = parser.fileLength - numBlock * 32384;
        }
        if (len < 0) return null;
        byte[] source = parser.readBlock(numBlock);
        if (source == null) return null;
        // 解压块数据
        Inflater inflater = new Inflater();
        inflater.setInput(source, 0, source.length);
        byte[] result = new byte[len];
        try {
            // A block must inflate to exactly len bytes. A different count throws AssertionError,
            // which is an Error, so the Exception handler does not catch it and it reaches the
            // caller, while finally still ends the inflater. A DataFormatException is caught and
            // gives null.
            int read = inflater.inflate(result);
            if (read != len) {
                throw new AssertionError();
            }
            inflater.end();
            fixLineBreaks(result);
        } catch (Exception e) {
            return null;
        } finally {
            inflater.end();
        }
        return result;
    }

    @Override
    public Chapter getChapter(int pos, int direction) {
        return ChapterLookup.findChapterByPosition(chapters, pos, direction);
    }

    @Override
    public String getChapterTitle(int pos) {
        Chapter chapter = getChapter(pos, 0);
        return (chapter == null) ? "" : chapter.getTitle();
    }

    @Override
    public List<TreeNode<Chapter>> getChapters() {
        return chapters;
    }

    @Override
    public int getChapterCount() {
        // Returns the inflated text length, not a chapter count.
        return parser.fileLength;
    }

    @Override
    public boolean loadBook(Book book) {
        try {
            // A bad magic value does not throw. It leaves fileLength at -1, so readBytes then
            // returns null for every non-negative offset.
            parser.parse();
            chapters = parser.getChapters();
            book.setAuthor(parser.author);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public byte[] readBytes(int offset, int size) {
        // An offset equal to fileLength passes this check and yields an empty array, because size
        // is clipped to 0.
        if (offset < 0 || offset > parser.fileLength) return null;
        if (size + offset > parser.fileLength) {
            size = parser.fileLength - offset;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        while (size > 0) {
            // Example: offset 32000 with size 1000 takes 384 bytes from block 0 at position 32000,
            // then 616 bytes from block 1 at position 0.
            int numBlock = offset / 32384;  // 数据块编号
            // 块内起始位置
            int startPosition = offset - (numBlock * 32384);
            byte[] dataBlock;
            try {
                dataBlock = inflateBlock(numBlock);
            } catch (IOException e) {
                Logger.error(e);
                break;
            }
            // When a block fails, the loop stops and the bytes gathered so far are returned.
            if (dataBlock == null) break;
            // 可提取数据大小
            int extractableSize = size;
            if (dataBlock.length - startPosition < extractableSize) {
                extractableSize = dataBlock.length - startPosition;
            }
            if (extractableSize > 32384) {
                extractableSize = 32384;
            }
            buffer.write(dataBlock, startPosition, extractableSize);
            offset = offset + extractableSize;
            size -= extractableSize;
        }
        return buffer.toByteArray();
    }

    @Override
    public void close() {
        // The header reads through this same source, so it cannot be used after close.
        IoUtils.safeClose(source);
    }
}
