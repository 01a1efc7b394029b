/*
 * A single laid-out page of reader text. It holds the Lines placed on it, the ElementGroup
 * chapters those lines come from, a PageCursor selection and a PageBitmap of the page size;
 * offsetX and offsetY shift every draw and hit test. Lines and chapters are filled from outside
 * through the add and prepend methods. drawPageLines walks the chapters from the first line's
 * chapter to the last line's and hands each range to ElementGroup.drawRange, and the find methods
 * map touch coordinates back to text offsets. An int status from 0 to 5 tracks the page's state,
 * and updateProgress caches a reading progress.
 */
package com.obvezo.application.read.bean;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.obvezo.application.read.read.ChapterManager;
import com.obvezo.application.read.read.ElementGroup;
import com.obvezo.application.read.render.ChineseConverter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Page2 {
    /**
     * Lines in reading order; index 0 is the top of the page, which getStartIndex, getFirstLine
     * and the drawing code rely on.
     */
    private final List<Line> lines = new ArrayList<>();
    /**
     * The chapters the page covers, first to last; a LinkedList makes prependChapter's insert at
     * the front cheap.
     */
    private final List<ElementGroup> chapters = new LinkedList<>();
    private final PageCursor selection = new PageCursor();
    protected final int width;
    protected final int height;
    private final ConfigurationV2 config;
    private final ChapterManager textSource;
    private final PageBitmap pageBitmap;
    protected int offsetX;
    protected int offsetY;
    private int pageIndex;
    /**
     * The is… methods read these codes: 0 start and 1 loading (both count as loaded), 2 ready, 3
     * pending, 4 failed, 5 released. The field is volatile, so a write on one thread is seen by
     * reads on another; a new page starts ready.
     */
    private volatile int status = 2;
    /**
     * Makes isReady report true even when status is not 2.
     */
    private volatile boolean dirty;
    /**
     * When set, findElementAt answers from this page instead of searching its own lines.
     */
    private Page2 parent;
    /**
     * Cached result of updateProgress; getProgress returns it without recomputing.
     */
    private float progress;

    /**
     * Returns exactly 0 when pageIndex is 0, the first line is element 0 of the first non-empty
     * chapter and that chapter starts a paragraph. Returns exactly 1 when pageIndex is the last
     * chapter index, the last line is the final element of the last non-empty chapter and that
     * chapter ends at a page end. Otherwise ChapterManager.getProgress computes the value from
     * pageIndex and the start offset.
     */
    private float computeProgress() {
        if (getPageIndex() == 0) {
            ElementGroup firstChapter = findFirstChapter();
            if (firstChapter != null && getFirstLine() == firstChapter.getElement(0) && firstChapter.isParagraphStart())
                return 0.0F;
        }
        if (getPageIndex() == textSource.getChapterCount() - 1) {
            ElementGroup lastChapter = findLastChapter();
            if (lastChapter != null && lastChapter.getElement(lastChapter.getElementCount() - 1) == getLastLine() && lastChapter.isPageEnd())
                return 1.0F;
        }
        return textSource.getProgress(getPageIndex(), getStartIndex());
    }


    public void removeFirstChapter() {
        if (chapters.size() > 0) {
            chapters.remove(0);
        }
    }

    public List<Line> getLines() {
        return lines;
    }

    /**
     * An empty page reports 0, the same value as a page that really starts at offset 0;
     * getEndIndex behaves the same way.
     */
    public int getStartIndex() {
        if (lines != null && lines.size() > 0) {
            return getFirstLine().getStartOffset();
        }
        return 0;
    }

    public int getEndIndex() {
        if (lines != null && lines.size() > 0) {
            return getLastLine().getEndOffset();
        }
        return 0;
    }

    /**
     * Joins the text of every element on the page. When the line's chapter changes, it adds a CR
     * LF pair unless the text so far is empty or already ends in a newline. Example: a line ending
     * one chapter with "end." followed by a line starting the next with "Title" gives "end.", CR
     * LF, "Title".
     */
    public String getText() {
        if (lines == null || lines.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        ElementGroup currentChapter = null;
        for (Line line : lines) {
            if (currentChapter != line.group) {
                currentChapter = line.group;
                if (sb.length() > 0 && '\n' != sb.charAt(sb.length() - 1)) {
                    sb.append("\r\n");
                }
            }
            for (TextElement element : line.getBoxes()) {
                sb.append(element.getText());
            }
        }
        return sb.toString();
    }

    /**
     * Sets status 5 before recycling the bitmap. Copies made by the copy constructor share this
     * bitmap, so releasing any one of them recycles it for all.
     */
    public void release() {
        status = 5;
        if (pageBitmap != null) {
            pageBitmap.recycle();
        }
    }

    /**
     * Draws from the top with the configured line spacing; drawPageWithSpacing does the same with
     * a spacing the caller chooses.
     */
    public final float drawPage(Canvas canvas) {
        return drawPageWithSpacing(canvas, config.getActualLineSpace());
    }

    public float drawPageWithSpacing(Canvas canvas, float lineSpacing) {
        return drawPageLines(canvas, lineSpacing, 0);
    }

    /**
     * bottom is the y from which drawing resumes; it is returned after the last drawRange call
     * updates it. An empty page returns 0.
     */
    public float drawPageLines(Canvas canvas, float lineSpacing, float bottom) {
        if (!hasLines()) {
            return 0;
        }
        boolean hasDrewLine = false;
        Line firstLine = getFirstLine();
        Line lastLine = getLastLine();
        // start is firstLine.index only for the first chapter drawn and then becomes 0, so the
        // loop relies on chapters.get(0) being the first line's chapter.
        int start = firstLine.index;
        int end = -1;
        ElementGroup lastGroup = null;

        // When the page spans chapters, each chapter before the last line's chapter is drawn from
        // start through its final element, with bottom threaded from call to call.
        if (firstLine.group != lastLine.group) {
            for (int i = 0; i < chapters.size(); i++) {
                ElementGroup chapter = chapters.get(i);
                if (chapter == lastLine.group) {
                    lastGroup = chapter;
                    end = lastLine.index;
                    break;
                }
                bottom = chapter.drawRange(canvas, hasDrewLine, bottom, start, chapter.getElementCount() - 1, lineSpacing, this, textSource);
                // hasDrewLine becomes true once any chapter has produced a positive bottom and is
                // passed on to later drawRange calls.
                if (bottom > 0) {
                    hasDrewLine = true;
                }
                start = 0;
            }
            // the chapter of the last line is not among the page's chapters
            if (lastGroup == null) {
                return bottom;
            }
        } else {
            // On a single-chapter page, one range runs from the first line's index to the last
            // line's index.
            lastGroup = firstLine.group;
            start = firstLine.index;
            end = lastLine.index;
        }
        bottom = lastGroup.drawRange(canvas, hasDrewLine, bottom, start, end, lineSpacing, this, textSource);
        return bottom;
    }


    /**
     * Coordinates are page-local; adding the offset places the line at the page's position on the
     * canvas.
     */
    public void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        canvas.drawLine(offsetX + x1, offsetY + y1, offsetX + x2, offsetY + y2, paint);
    }

    public void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        // Every drawn string is converted: to traditional characters when config.isFan() is true,
        // and to simplified characters otherwise.
        canvas.drawText(config.isFan() ? ChineseConverter.toTraditional(text) : ChineseConverter.toSimplified(text), offsetX + x, offsetY + y, paint);
    }

    /**
     * Maps a touch point to a text offset for one end of a selection and clamps it against
     * startOffset. For the start (end false), it takes the topmost line whose top edge is not
     * above y, or the last line if none qualifies. For the end, it takes the lowest line whose
     * bottom edge is not below y, or the first line. An empty page gives 0.
     */
    public int findBoundaryIndex(int startOffset, boolean end, float x, float y) {
        if (lines.size() <= 0) {
            return 0;
        }
        TextElement element = null;
        Line l = null;
        if (!end) {
            for (int i = 0; i < lines.size(); i++) {
                l = lines.get(i);
                if (l.top + offsetY >= y)
                    break;
            }
        } else {
            for (int i = lines.size() - 1; i >= 0; i--) {
                l = lines.get(i);
                if (l.top + l.getHeight() + offsetY <= y) {
                    break;
                }
            }
        }
        if (l != null) {
            List<TextElement> elements = l.getBoxes();
            if (end) {
                // For the end, a point left of the first element's midpoint picks the first
                // element. Otherwise it picks the last element whose midpoint plus offsetX is not
                // past x. Example: with midpoints 10, 30 and 50 and x = 35, the element at 30 is
                // chosen.
                if (x < elements.get(0).left + elements.get(0).getWidth() / 2f) {
                    element = null;
                } else {
                    for (TextElement e : elements) {
                        if (e.left + e.getWidth() / 2f + offsetX > x) {
                            break;
                        }
                        element = e;
                    }
                }
                if (element == null) {
                    element = elements.get(0);
                }
                // Taking the max keeps the end offset from falling before startOffset.
                return Math.max(element.getSpan().position, startOffset);
            } else {
                TextElement lastElement = elements.get(elements.size() - 1);
                // For the start, a point right of the last element's midpoint picks the last
                // element. Otherwise the right-to-left scan keeps the leftmost of the trailing
                // elements whose midpoint is at or past x. Example: with midpoints 10, 30 and 50
                // and x = 25, the element at 30 is chosen.
                if (x > lastElement.left + lastElement.getWidth() / 2f + offsetX) {
                    element = null;
                } else {
                    for (int i = elements.size() - 1; i >= 0; i--) {
                        TextElement e = elements.get(i);
                        if (e.left + e.getWidth() / 2f + offsetX >= x) {
                            element = e;
                        } else {
                            break;
                        }
                    }
                }
                if (element == null) {
                    element = elements.get(elements.size() - 1);
                }
                // Taking the min keeps the start offset from passing startOffset.
                return Math.min(element.getSpan().position, startOffset);
            }
        }
        return end ? getEndIndex() : getStartIndex();
    }

    /**
     * Returns the element under a point. A page with a parent defers to it. The point is made
     * page-local first; among lines spanning sy, the last line with an element spanning sx wins,
     * and within a line the first such element wins. Returns null when nothing is hit.
     */
    public TextElement findElementAt(float x, float y) {
        if (parent != null) {
            return parent.findElementAt(x, y);
        }
        float sx = x - offsetX;
        float sy = y - offsetY;

        TextElement target = null;
        for (Line line : lines) {
            if (line.top <= sy && line.top + line.getHeight() >= sy) {
                for (int i = 0; i < line.getBoxCount(); i++) {
                    TextElement e = line.getBox(i);
                    if (e != null && e.left <= sx && e.left + e.getWidth() >= sx) {
                        target = e;
                        break;
                    }
                }
            }
        }
        return target;
    }

    public PageCursor getSelection() {
        return selection;
    }

    /**
     * Modes 0 and 1 recompute progress from the text, 3 pins it at 0 and 4 at 1; any other mode,
     * such as 2, leaves the cached value unchanged.
     */
    public void updateProgress(int mode) {
        switch (mode) {
            case 0:
            case 1:
                progress = computeProgress();
                break;
            case 3:
                progress = 0;
                break;
            case 4:
                progress = 1;
                break;
        }
    }

    public void setOffset(int ox, int oy) {
        this.offsetX = ox;
        this.offsetY = oy;
    }

    /**
     * Sets the status together with the parent that findElementAt defers to.
     */
    public void setParent(int status, Page2 parent) {
        this.status = status;
        this.parent = parent;
    }

    /**
     * Storing a selection also marks the page ready (status 2).
     */
    public void select(int index, ElementGroup chapter, Line line, boolean down) {
        this.selection.set(index, chapter, line, down);
        this.status = 2;
    }

    public void addLine(Line l) {
        this.lines.add(l);
    }

    public void addChapter(ElementGroup chapter) {
        this.chapters.add(chapter);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * A null textSource or a zero width or height throws NullPointerException; config is not
     * checked. Each page built here allocates its own bitmap of the page size.
     */
    public Page2(ChapterManager textSource, ConfigurationV2 config, int width, int height) {
        if (textSource == null || width == 0 || height == 0) {
            throw new NullPointerException();
        }
        this.width = width;
        this.height = height;
        this.config = config;
        this.textSource = textSource;
        this.pageBitmap = PageBitmap.create(this.width, this.height);
    }

    /**
     * Copies size, config, textSource, offsets, index and progress. Lines, chapters, selection,
     * parent and dirty are not copied, and status starts at 2. The PageBitmap is the same object,
     * not a copy.
     */
    public Page2(Page2 page) {
        this.width = page.width;
        this.height = page.height;
        this.config = page.config;
        this.textSource = page.textSource;
        this.pageBitmap = page.pageBitmap;
        this.offsetX = page.offsetX;
        this.offsetY = page.offsetY;
        this.pageIndex = page.pageIndex;
        this.progress = page.progress;
    }

    /**
     * Like getText, but keeps only elements whose span position lies in the inclusive range from
     * startIndex to endIndex. A chapter break is added only when the new chapter's line starts
     * before endIndex. Example: the range 5 to 7 keeps the elements at positions 5, 6 and 7.
     */
    public String getTextBetween(int startIndex, int endIndex) {
        StringBuilder sb = new StringBuilder();
        ElementGroup currentChapter = null;
        for (Line line : lines) {
            if (currentChapter != line.group) {
                currentChapter = line.group;
                if (line.getStartOffset() < endIndex && sb.length() > 0 && '\n' != sb.charAt(sb.length() - 1)) {
                    sb.append("\r\n");
                }
            }
            for (TextElement element : line.getBoxes()) {
                if (element.getSpan().position >= startIndex && element.getSpan().position <= endIndex) {
                    sb.append(element.getText());
                }
            }
        }
        return sb.toString();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void prependChapter(ElementGroup chapter) {
        this.chapters.add(0, chapter);
    }

    public void prependLine(Line line) {
        this.lines.add(0, line);
    }

    public boolean isLoaded() {
        return status == 0 || status == 1;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isStartStatus() {
        return status == 0;
    }

    public boolean isLoadingStatus() {
        return status == 1;
    }

    /**
     * A dirty page counts as ready whatever its status.
     */
    public boolean isReady() {
        return status == 2 || dirty;
    }

    public boolean isPendingStatus() {
        return status == 3;
    }

    public boolean isFailed() {
        return status == 4;
    }

    public boolean isReleased() {
        return status == 5;
    }

    public boolean isDirty() {
        return dirty;
    }

    public PageBitmap getBitmap() {
        return pageBitmap;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Clears the selection, which PageCursor.reset leaves finished and invalid, and returns the
     * page to ready; lines and progress are kept.
     */
    public void reset() {
        selection.reset();
        status = 2;
    }

    public boolean hasSelection() {
        return selection.isValid();
    }

    @Override
    public String toString() {
        return "Page [id=" + getPageIndex() + "," +
                "start=" + getStartIndex() + ", end=" + getEndIndex() + "]";
    }

    /**
     * Empties the page for reuse: pageIndex becomes -1, and lines, chapters and parent are
     * dropped. The bitmap, selection, status and progress are kept.
     */
    public void clear() {
        pageIndex = -1;
        parent = null;
        lines.clear();
        chapters.clear();
    }

    public float getProgress() {
        return progress;
    }


    /**
     * Skips empty chapters, unlike getFirstChapter, which returns the list head as it is; returns
     * null when all chapters are empty.
     */
    public ElementGroup findFirstChapter() {
        for (ElementGroup chapter : chapters) {
            if (chapter.getElementCount() > 0) {
                return chapter;
            }
        }
        return null;
    }

    /**
     * Mirrors findFirstChapter, scanning from the end.
     */
    public ElementGroup findLastChapter() {
        for (int i = this.chapters.size() - 1; i >= 0; i--) {
            if (this.chapters.get(i).getElementCount() > 0) {
                return this.chapters.get(i);
            }
        }
        return null;
    }

    public Line getFirstLine() {
        return lines.size() > 0 ? lines.get(0) : null;
    }

    public Line getLastLine() {
        return lines.size() > 0 ? lines.get(lines.size() - 1) : null;
    }

    /**
     * Returns the line after the page: the next element of the last chapter if the last line
     * belongs to it, otherwise element 0 of the last chapter. Null for an empty page.
     */
    public Line getNextLine() {
        if (lines.size() <= 0) {
            return null;
        }
        Line lastLine = lines.get(lines.size() - 1);
        ElementGroup chapter = getLastChapter();
        int index = lastLine.group == chapter ? lastLine.index + 1 : 0;
        return chapter.getElement(index);
    }

    /**
     * Looks only inside the first chapter: returns null when the first line is that chapter's
     * element 0 or belongs to another chapter.
     */
    public Line getPreviousLine() {
        if (lines.size() <= 0) {
            return null;
        }
        Line firstLine = lines.get(0);
        ElementGroup chapter = getFirstChapter();
        if (firstLine.group == chapter && firstLine.index > 0) {
            return chapter.getElement(firstLine.index - 1);
        }
        return null;
    }

    public ElementGroup getLastChapter() {
        return chapters.size() > 0 ? chapters.get(chapters.size() - 1) : null;
    }

    public ElementGroup getFirstChapter() {
        return chapters.size() > 0 ? chapters.get(0) : null;
    }

    public boolean hasLines() {
        return lines.size() > 0;
    }
}
