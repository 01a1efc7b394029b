/*
 * Reads the header of a UMD file from a FileSource, little-endian throughout, and keeps the result
 * in public fields. parse checks a four-byte magic value and then loops over tagged records. A "#"
 * record carries a type, a length and a payload, which fills metadata, chapter offsets or titles,
 * or only sets segmentType. A "$" record carries data whose handling depends on the segmentType
 * set by the latest "#" record. The file positions and lengths of text data records are collected
 * so readBlock can later seek back to each compressed block, and getChapters pairs offsets with
 * titles. Every read moves the shared reader's position, and parse starts from wherever that
 * position is, so it must be at the file start.
 */
package com.obvezo.application.read.parser;

import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.read.FileSource;
import com.obvezo.view.tree.TreeNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UmdHeader {
    /**
     * Set only when parsing reaches an end record or the end of input. It stays false if the magic
     * value does not match.
     */
    public boolean valid = false;
    // 封面
    public byte[] cover = null;
    // 分类
    public String category = "";
    // 标题
    public String title;
    // 作者
    public String author = "";
    // 出版社
    public String publisher = "";
    // 来源
    public String source = "";
    // 制作时间 - 年
    public String year = "";
    // 制作时间 - 月
    public String month = "";
    // 制作时间 - 日
    public String day = "";
    // 文件长度
    public int fileLength = -1;
    /**
     * Byte length of the source, taken in the constructor; parse does not consult it.
     */
    public int fileSize = -1;
    // 类型 1=文本
    public int type = 1;
    // 数据块数量
    public int blockCount = -1;
    // 每个数据块的偏移量和长度
    public List<int[]> blockOffsets = new ArrayList<>();
    // 每章相对全文偏移
    public List<Integer> chapterOffsets = new ArrayList<>();
    // 每章标题
    public List<String> chapterTitles = new ArrayList<>();
    /**
     * Shared with the owning parser, and every read below advances its position.
     */
    private final FileSource reader;
    private final String charsetName;

    public UmdHeader(FileSource reader, String charsetName) {
        this.reader = reader;
        this.fileSize = (int) reader.getLength();
        this.charsetName = charsetName;
    }

    /**
     * Missing bytes and an unknown charset name both give an empty string, so fields set through
     * this method are never null.
     */
    private String decode(byte[] bytes) {
        if (bytes == null) return "";
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * A negative count returns null, and readByte's -1 at end of input, used as a length, is one
     * such count. A count past the end is cut to what remains, so a truncated record yields a
     * short array.
     */
    private byte[] readBytes(int num) throws IOException {
        if (num < 0) return null;
        long remaining = remaining();
        if (num > remaining) {
            num = (int) Math.max(0, remaining);
        }
        return reader.readBytes(num);
    }

    private long remaining() throws IOException {
        return reader.getLength() - reader.getPosition();
    }

    /**
     * Returns 0 to 255, or -1 when no byte could be read, which parse treats as end of input.
     */
    private int readByte() throws IOException {
        byte[] buffer = reader.readBytes(1);
        if (buffer == null || buffer.length != 1) return -1;
        return (buffer[0] & 0xFF);
    }

    /**
     * Little-endian: the bytes 0x34 0x12 give 0x1234. A short read gives -1.
     */
    private int readShort() throws IOException {
        byte[] buffer = reader.readBytes(2);
        if (buffer == null || buffer.length != 2) return -1;
        return ((buffer[0] & 0xFF)) | ((buffer[1] & 0xFF) << 8);
    }

    /**
     * Little-endian over four bytes. The shift of the top byte can make the result negative, as it
     * does for the magic value.
     */
    private int readInt() throws IOException {
        byte[] buffer = reader.readBytes(4);
        if (buffer == null || buffer.length != 4) return -1;
        return (buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8)
                | ((buffer[2] & 0xFF) << 16) | ((buffer[3]) & 0xFF) << 24;
    }

    /**
     * Each pass of the loop reads one tag byte. Inside the switches, continue starts the next pass
     * at once, while break falls through to the common payload skip after the inner switches.
     */
    public void parse() throws Exception {
        if (reader == null) return;
        // 读取魔术数
        if (readInt() != 0xDE9A9B89) return;
        // 读取段信息
        boolean ready = true;
        // Chooses how the next "$" record is handled: 0 records its position as a text block, 1
        // stores it as the cover, and 2 skips it.
        int segmentType = 0;
        while (ready) {
            int tag = readByte();
            switch (tag) {
                case '#':
                    int n = readShort();
                    readByte();
                    // The length byte counts the record's five header bytes, so a value of 21
                    // leaves 16 payload bytes.
                    int l = readByte() - 5; // 段数据长度
                    switch (n) {
                        case 1:
                            // Type 1 is consumed as one byte and one short, without using l.
                            readByte();
                            readShort();
                            continue;
                        case 2: // title
                            title = decode(readBytes(l));
                            continue;
                        case 3: // author
                            author = decode(readBytes(l));
                            continue;
                        case 4: // year
                            year = decode(readBytes(l));
                            continue;
                        case 5: // month
                            month = decode(readBytes(l));
                            continue;
                        case 6: // day
                            day = decode(readBytes(l));
                            continue;
                        case 7: // category
                            category = decode(readBytes(l));
                            continue;
                        case 8: // source
                            source = decode(readBytes(l));
                            continue;
                        case 9: // publisher
                            publisher = decode(readBytes(l));
                            continue;
                        case 10: // ignore
                        case 14: // ignore
                            // These types break to the common payload skip after the switches.
                            break;
                        case 11: // fileLength
                            fileLength = readInt();
                            // Derived at once from fileLength, so the block count is known before
                            // any data records arrive.
                            blockCount = getBlockCount();
                            continue;
                        case 12: // 结束解析
                        case 13:
                            // Types 12 and 13 read their payload, end the loop and mark the header
                            // valid.
                            readBytes(l);
                            ready = false;
                            valid = true;
                            continue;
                        default: {
                            switch (n) {
                                case 129:
                                case 135:
                                    readBytes(l);
                                    // Types 129 and 135 cause the following data records to be
                                    // skipped. segmentType stays 2 until a type 130 record changes
                                    // it.
                                    segmentType = 2;
                                    continue;
                                case 130: // cover 封面数据
                                    readBytes(l);
                                    segmentType = 1;
                                    continue;
                                case 131: // chapter offset
                                    readBytes(l);
                                    readByte();
                                    readInt();
                                    // The second int is a record size that includes 9 header
                                    // bytes, and the rest is four bytes per offset, so a size of
                                    // 49 gives 10 offsets. The count is capped at the whole ints
                                    // left in the file.
                                    int size = (readInt() - 9) / 4;
                                    long maxSize = Math.max(0, remaining()) / 4;
                                    if (size > maxSize) {
                                        size = (int) maxSize;
                                    }
                                    for (int i = 0; i < size; i++) {
                                        chapterOffsets.add(readInt());
                                    }
                                    continue;
                                case 132: // chapter title
                                    readBytes(l);
                                    readByte();
                                    readInt();
                                    readInt();
                                    // Reads one title per offset already collected, so this record
                                    // must come after the offsets record. Each title is a length
                                    // byte followed by that many bytes, with U+2029 paragraph
                                    // separators removed. A length of -1 at end of input gives an
                                    // empty title.
                                    for (int j = 0; j < chapterOffsets.size(); j++) {
                                        chapterTitles.add(decode(readBytes(readByte()))
                                                .replace("\u2029", ""));
                                    }
                                    continue;
                                default: {
                                    switch (n) {
                                        case 240: // ignore
                                        case 241: // ignore
                                            break;
                                        default:
                                            // Other types are logged and the loop goes on with the
                                            // next byte, without reading their payload.
                                            System.err.println("未知 " + n);
                                            continue;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // Reached only by types 10, 14, 240 and 241, which break out of the inner
                    // switches.
                    readBytes(l);
                    break;
                case '$':
                    readInt();
                    // The data length leaves out the nine bytes of the "$" tag and its two ints,
                    // and it is capped at what is left in the file.
                    int len = readInt() - 9;
                    long available = Math.max(0, remaining());
                    if (len > available) {
                        len = (int) available;
                    }
                    switch (segmentType) {
                        case 0: { // 记录数据区偏移和长度
                            // The position is taken before the skip, so the pair points at the
                            // start of the compressed data.
                            int pos = (int) reader.getPosition();
                            readBytes(len);
                            blockOffsets.add(new int[] {pos, len});
                            break;
                        }
                        case 1: // 封面
                            cover = readBytes(len);
                            // Only a cover record resets the mode, so data records after it count
                            // as text blocks again.
                            segmentType = 0;
                            break;
                        case 2:
                            readBytes(len);
                            break;
                        default:
                            break;
                    }
                    break;
                case -1:
                    // readByte returns -1 at end of input, which also ends parsing and counts as
                    // valid.
                    ready = false;
                    valid = true;
                    break;
                default:
                    // Unknown tag bytes are logged and passed over one at a time.
                    System.err.println("未知 " + tag);
                    break;
            }
        }
    }

    public byte[] readBlock(int numBlock) throws IOException {
        // Valid indices run from 0 to blockOffsets.size() - 1, and any other index gives null.
        if (numBlock < 0 || numBlock > blockOffsets.size() - 1) return null;
        int[] positions = blockOffsets.get(numBlock);
        int position = positions[0];
        int len = positions[1];
        // Seeking moves the shared reader, so this must not be interleaved with parse.
        return reader.seek(position).readBytes(len);
    }

    public List<TreeNode<Chapter>> getChapters() {
        // Pairs entries by index, so it expects at least as many titles as offsets. The type 132
        // record provides that many when it follows type 131.
        List<TreeNode<Chapter>> result = new ArrayList<>();
        for (int i = 0; i < chapterOffsets.size(); i++) {
            int offset = chapterOffsets.get(i);
            String title = chapterTitles.get(i);
            Chapter chapter = new Chapter(offset, title);
            result.add(new TreeNode<>(chapter));
        }
        return result;
    }

    public int getBlockCount() {
        if (fileLength == -1) return 0;
        // Ceiling division by the 32384-byte block size: a fileLength of 100000 gives 3 full
        // blocks with a remainder of 2848, so 4 blocks.
        int numBlock = fileLength / 32384;
        if (fileLength % 32384 != 0) {
            numBlock++;
        }
        return numBlock;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Builds a multi-line diagnostic dump with CRLF line ends. The cover line shows the array
        // reference, not its bytes.
        buffer.append("合法性：").append(valid ? "正常" : "未知").append("\r\n");
        buffer.append("类型：").append(type == 1 ? "文本" : "图片").append("\r\n");
        buffer.append("标题：").append(title).append("\r\n");
        buffer.append("作者：").append(author).append("\r\n");
        buffer.append("时间：").append(year).append("-").append(month).append("-").append(day).append(
                "\r\n");
        buffer.append("类型：").append(category).append("\r\n");
        buffer.append("来源：").append(source).append("\r\n");
        buffer.append("出版社：").append(publisher).append("\r\n");
        buffer.append("封面：").append(cover).append("\r\n");
        buffer.append("文件长度：").append(fileLength).append("\r\n");
        int size = chapterOffsets.size();
        buffer.append("章节数：").append(size).append("\r\n");
        for (int i = 0; i < size; i++) {
            buffer.append("\t").append("章节偏移：").append(chapterOffsets.get(i)).append("\r\n");
        }
        size = chapterTitles.size();
        buffer.append("章节标题数：").append(size).append("\r\n");
        for (int i = 0; i < size; i++) {
            buffer.append("\t").append("章节标题：").append(chapterTitles.get(i)).append("\r\n");
        }
        size = blockOffsets.size();
        buffer.append("章节数据：").append(size).append("\r\n");
        for (int i = 0; i < size; i++) {
            buffer.append("\t").append("数据长度(").append(i + 1).append(")：").append(
                    blockOffsets.get(i)[0]).append(", ").append(blockOffsets.get(i)[1]).append(
                    "\r\n");
        }
        return buffer.toString();
    }
}
