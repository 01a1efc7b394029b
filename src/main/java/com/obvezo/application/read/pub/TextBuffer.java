/*
 * Holds the extracted characters of one page in parallel arrays, pairing each character with the
 * file position it came from. Each tag records the inclusive slice it filled. An append that would
 * not fit is refused as a whole, never split. Readers get slices back by bufferStart and
 * bufferEnd, where -2 gives null and -1 an empty result.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.bean.TagRaw;

public class TextBuffer {
    /**
     * chars[i] was read from file position offsets[i].
     */
    public char[] chars = new char[102400];
    public int[] offsets = new int[102400];
    public int size;

    public int append(char ch, int position) {
        chars[size] = ch;
        offsets[size] = position;
        size += 1;
        return size - 1;
    }

    public String getText(int start, int end) {
        if (start == -2) {
            return null;
        }
        if (start == -1) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = start; i <= end; i++) {
            builder.append(chars[i]);
        }
        return builder.toString();
    }


    public void clear() {
        size = 0;
    }

    public boolean hasCapacity(int count) {
        // The strict comparison caps size at 102399. Example: with size 102399, count 1 gives
        // false.
        return 102400 > size + count;
    }

    public boolean appendCharTo(TagRaw tag, char ch, int filePoint) {
        if (!hasCapacity(1)) {
            return false;
        }
        // The first append to a tag sets bufferStart, and each append moves bufferEnd to the
        // latest index.
        tag.bufferEnd = append(ch, filePoint);
        if (tag.bufferStart < 0) {
            tag.bufferStart = tag.bufferEnd;
        }
        return true;
    }

    /**
     * Offsets run consecutively from filePoint, so decoded entity characters map to the positions
     * starting at the '&'.
     */
    public boolean appendStringTo(TagRaw tag, String str, int filePoint) {
        if (!hasCapacity(str.length())) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            tag.bufferEnd = append(str.charAt(i), filePoint + i);
            if (tag.bufferStart < 0) {
                tag.bufferStart = tag.bufferEnd;
            }
        }
        return true;
    }

    public void release() {
        // After release, any append or get throws NullPointerException.
        chars = null;
        offsets = null;
    }

    /**
     * end is inclusive, like bufferEnd.
     */
    public int[] getOffsets(int start, int end) {
        if (start == -2) {
            return null;
        }
        if (start == -1) {
            return new int[0];
        }
        int i = 0;
        int size = end - start + 1;
        int[] offsets = new int[size];
        while (start <= end) {
            offsets[i++] = this.offsets[start++];
        }
        return offsets;
    }

    public char[] getChars(int start, int end) {
        if (start == -2) {
            return null;
        }
        if (start == -1) {
            return new char[0];
        }
        int i = 0;
        int size = end - start + 1;
        char[] chars = new char[size];
        while (start <= end) {
            chars[i++] = this.chars[start++];
        }
        return chars;
    }
}
