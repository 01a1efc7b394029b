/*
 * A selection position: an index, the chapter and line it lies in, and a finished flag, all set at
 * once by set and cleared by reset.
 */
package com.obvezo.application.read.bean;

import com.obvezo.application.read.read.ElementGroup;

public class PageCursor implements Cloneable {
    private Line line;
    private ElementGroup chapter;
    /**
     * -1 marks no selection, and isValid tests only this field.
     */
    private int index = -1;
    /**
     * Starts false but reset sets it true, so equals tells a new cursor from a reset one.
     */
    private boolean finished;

    public Line getLine() {
        return line;
    }

    public void set(int index, ElementGroup chapter, Line line, boolean finished) {
        this.index = index;
        this.chapter = chapter;
        this.line = line;
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public ElementGroup getChapter() {
        return chapter;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public int getIndex() {
        return index;
    }

    public void reset() {
        this.index = -1;
        this.chapter = null;
        this.line = null;
        this.finished = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PageCursor that = (PageCursor) o;

        if (finished != that.finished) return false;
        if (index != that.index) return false;
        if (chapter != null ? !chapter.equals(that.chapter) : that.chapter != null) return false;
        return line != null ? line.equals(that.line) : that.line == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal cursors hash alike.
        int result = (finished ? 1 : 0);
        result = 31 * result + index;
        result = 31 * result + (chapter != null ? chapter.hashCode() : 0);
        result = 31 * result + (line != null ? line.hashCode() : 0);
        return result;
    }

    public boolean isValid() {
        return index != -1;
    }

    /**
     * Makes a shallow copy through Object.clone, so line and chapter are shared with the original,
     * not duplicated. The class implements Cloneable, so the catch is not expected to run.
     */
    public PageCursor copy() {
        try {
            return (PageCursor) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new UnknownError();
        }
    }
}
