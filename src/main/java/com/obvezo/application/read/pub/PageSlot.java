/*
 * Holds one loaded chapter: its parsed tag tree, its body bounds and a text buffer that covers
 * only part of the file at a time. Text, chars and offsets for a tag are read from the buffer.
 * When a tag's range is not there, relocate refills the buffer from an earlier point and the call
 * retries once, returning null if reading failed. A chapterId of -1000 marks the slot as empty.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.bean.TagRaw;
import com.obvezo.application.read.bean.TagTree;

public class PageSlot {

    private PubReader reader;
    private TextBuffer buffer;
    private TagTree chapter;
    private TagTree body;
    private int chapterId;
    private boolean failed;
    private int startOffset;
    private int endOffset;

    public PageSlot(PubReader reader) {
        chapterId = -1000;
        this.reader = reader;
        buffer = new TextBuffer();
    }

    public int getChapterId() {
        return chapterId;
    }

    /**
     * Maps a fraction to a file position inside the body, clamped to its bounds. With a body from
     * 200 to 1200, p 0.25 gives 450 and p 1.5 gives 1200; an empty or inverted range gives 0.
     */
    public int getOffsetForRatio(float p) {
        if (endOffset - startOffset <= 0) {
            return 0;
        }
        int offset = (int) ((endOffset - startOffset) * p);
        offset += startOffset;
        offset = endOffset <= offset ? endOffset : offset;
        offset = startOffset >= offset ? startOffset : offset;
        return offset;
    }

    public TagRaw getNodeAt(int linePosition) {
        if (body == null) {
            return null;
        }
        return body.findTagAt(linePosition);
    }

    public int[] getOffsets(TagRaw tagRaw) {
        int[] range = buffer.getOffsets(tagRaw.bufferStart, tagRaw.bufferEnd);
        if (range == null) {
            relocate(tagRaw);
            if (failed) {
                return null;
            }
            range = buffer.getOffsets(tagRaw.bufferStart, tagRaw.bufferEnd);
        }
        return range;
    }

    public TagTree getBody() {
        return body;
    }

    /**
     * Resets first so the old tree is cleared, and on failure chapterId stays -1000. startOffset
     * and endOffset are set only when a body tag exists; reset does not clear them.
     */
    public void loadChapter(int id) {
        reset();
        chapter = reader.parsePage(id);
        if (chapter == null) {
            failed = true;
        } else {
            chapterId = id;
            body = chapter.findByTagName("body");
            if (body != null) {
                startOffset = body.startTag.endFilePosition;
                endOffset = body.endTag.startFilePosition;
            }
        }
    }

    public char[] getChars(TagRaw tagRaw) {
        char[] chars = buffer.getChars(tagRaw.bufferStart, tagRaw.bufferEnd);
        if (chars == null) {
            relocate(tagRaw);
            if (failed) {
                return null;
            }
            chars = buffer.getChars(tagRaw.bufferStart, tagRaw.bufferEnd);
        }
        return chars;
    }

    /**
     * Inverse of getOffsetForRatio: with a body from 200 to 1200, position 450 gives 0.25, and
     * positions outside the body clamp to 0 or 1.
     */
    public float getProgress(int sp) {
        if (endOffset - startOffset <= 0) {
            return 0f;
        }
        float progress;
        sp = endOffset <= sp ? endOffset : sp;
        sp = startOffset >= sp ? startOffset : sp;
        progress = (float) (sp - startOffset)
                / (endOffset - startOffset);
        progress = 1f <= progress ? 1f : progress;
        progress = 0f >= progress ? 0f : progress;
        return progress;
    }

    public String getText(TagRaw tagRaw) {
        String str = buffer.getText(tagRaw.bufferStart, tagRaw.bufferEnd);
        if (str == null) {
            relocate(tagRaw);
            if (failed) {
                return null;
            }
            str = buffer.getText(tagRaw.bufferStart, tagRaw.bufferEnd);
        }
        return str;
    }

    public boolean isFailed() {
        return failed;
    }

    public void reset() {
        chapterId = -1000;
        body = null;
        if (chapter != null) {
            chapter.clear();
            chapter = null;
        }
        failed = false;
    }

    // 清空已缓存的位置，从目标标签往前回退一段后重新读取文本
    public void relocate(TagRaw tagRaw) {
        // Every cached range from the body start onward is set to -2, dropping what the buffer
        // held before.
        TagRaw node = body.startTag;
        while (node != null) {
            node.bufferStart = -2;
            node.bufferEnd = -2;
            node = node.nextTag;
        }
        // Reading restarts from the nearest earlier tag ending at or before the target's end minus
        // 34133, or from the body start when that limit is negative or no such tag exists. For
        // example, an end of 50000 gives a limit of 15867.
        int limit = tagRaw.endFilePosition - 34133;
        if (limit >= 0) {
            while (tagRaw != null && tagRaw.endFilePosition > limit) {
                tagRaw = tagRaw.prevTag;
            }
            if (tagRaw == null) {
                tagRaw = body.startTag;
            }
        } else {
            tagRaw = body.startTag;
        }
        failed = !reader.readPageText(chapterId, tagRaw, buffer);
    }

    public void release() {
        reset();
        buffer.release();
    }
}
