/*
 * Keeps the text ranges highlighted on a reading page and lets the user adjust a selection by
 * dragging two handles. It holds three ranges: a selection being edited, a link mark set on touch
 * down, and a stored range set from outside. drawSelection paints only the first non-null range in
 * that order, with handles only for the edited one. startSelection must come before onHandleDown,
 * which reads the edited range. onHandleDown fixes the opposite end as an anchor, and onHandleMove
 * maps the finger to a page index and keeps the range ordered around that anchor.
 */
package com.obvezo.application.read.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.MarkItem;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.bean.SelectedButton;
import com.obvezo.application.read.bean.TextElement;
import com.obvezo.application.read.read.PagePaint;
import com.obvezo.application.read.read.ReadController;

public class SelectionHelper {
    protected final ReadController reader;
    protected final ReadView view;
    protected MarkItem selectedRange;
    protected MarkItem markRange;
    protected MarkItem draggingRange;
    protected SelectedButton rightHandle;
    protected SelectedButton leftHandle;
    /**
     * Fixed end of the range during a handle drag; -1 when no drag is active.
     */
    private int anchorPosition = -1;
    /**
     * -1 while dragging the left handle, 1 for the right handle, 0 for none.
     */
    private int dragSide = 0;
    private SelectionPopup selectionPopup;

    public SelectionHelper(Context context, ReadController reader, ReadView view) {
        this.reader = reader;
        this.view = view;
        leftHandle = new SelectedButton(context, true);
        rightHandle = new SelectedButton(context, false);
        selectionPopup = new SelectionPopup(context, this);
    }

    /**
     * Called after a handle drag ends: the popup returns and the drag state is cleared, while the
     * edited range is kept.
     */
    public void resetSelection() {
        selectionPopup.show(view);
        dragSide = 0;
        anchorPosition = -1;
    }

    public void drawSelection(Canvas canvas, Page2 page, float paddingLeft, float paddingTop) {
        MarkItem range;
        boolean drawHandles = false;
        if (draggingRange != null) {
            range = draggingRange;
            drawHandles = true;
        } else if (markRange != null) {
            range = markRange;
        } else if (selectedRange != null) {
            range = selectedRange;
        } else {
            return;
        }
        drawRange(canvas, page, range, paddingLeft, paddingTop, drawHandles);
    }

    public boolean onHandleDown(PointF point) {
        selectionPopup.dismiss();
        // The left handle is tested first, so it wins where the two overlap. Dereferences
        // draggingRange, so this is only valid after startSelection.
        if (leftHandle.hitTest(point.x, point.y)) {
            dragSide = -1;
            anchorPosition = draggingRange.end;
            return true;
        } else if (rightHandle.hitTest(point.x, point.y)) {
            dragSide = 1;
            anchorPosition = draggingRange.start;
            return true;
        }
        dragSide = 0;
        anchorPosition = -1;
        return false;
    }

    public boolean onHandleMove(PointF point, float paddingLeft, float paddingTop) {
        if (dragSide == 0) {
            return false;
        }
        if (dragSide == -1) {
            leftHandle.moveTo(point.x, point.y);
            // The new index can never pass the anchor. With range 10..25 and anchor 25, a finger
            // mapped to 30 gives start 25, collapsing the range instead of swapping its ends.
            int middle = reader.getPageIndexAt(anchorPosition, false, point.x - paddingLeft, point.y -
                    paddingTop);
            draggingRange.start = Math.min(middle, anchorPosition);
        } else {
            rightHandle.moveTo(point.x, point.y);
            int middle = reader.getPageIndexAt(anchorPosition, true, point.x - paddingLeft, point.y -
                    paddingTop);
            draggingRange.end = Math.max(middle, anchorPosition);
        }
        return true;
    }

    public void setSelectedRange(MarkItem range) {
        this.selectedRange = range;
    }

    public void startSelection(Line line, float paddingLeft, float paddingTop) {
        // The initial selection is the whole touched line on the current page.
        draggingRange = new MarkItem();
        draggingRange.pageIndex = reader.getCurPage().getPageIndex();
        draggingRange.start = line.getStartOffset();
        draggingRange.end = line.getEndOffset();
        leftHandle.moveTo(paddingLeft, line.top + paddingTop);
        // The right handle's x adds one showAdjust per gap between boxes to the line width, for
        // example 600 + padding + 20 * 0.5 for 21 boxes.
        rightHandle.moveTo(line.showWidth + paddingLeft + (line.getBoxes().size() - 1) * line.showAdjust,
                line.top + line.getHeight() + paddingTop);
        markRange = null;
        selectionPopup.show(view);
    }

    public void clearSelection() {
        draggingRange = null;
        dragSide = 0;
        anchorPosition = -1;
        selectionPopup.dismiss();
    }

    public void setMarkRange(MarkItem item) {
        markRange = item;
    }

    public void clearMarkRange() {
        markRange = null;
        dragSide = 0;
        anchorPosition = -1;
    }

    /**
     * Returns the url of the link marked at touch down, or null when none is marked; handleClick
     * uses this to detect a link tap.
     */
    public String getMarkText() {
        if (markRange != null) {
            return markRange.url;
        }
        return null;
    }

    public String getSelectedText() {
        // Returns an empty string when no selection is being edited.
        if (draggingRange == null) {
            return "";
        }
        return reader.getPageText(draggingRange.start, draggingRange.end);
    }

    /**
     * Draw a selection range.
     */
    private void drawRange(Canvas canvas, Page2 page, MarkItem range,
                           float paddingLeft, float paddingTop, boolean drawHandles) {
        // Skips ranges on another page or wholly outside the page's index span.
        if (range.pageIndex != page.getPageIndex() ||
                range.start > page.getEndIndex() ||
                range.end < page.getStartIndex()) {
            // The range does not intersect with the page.
            return;
        }
        PagePaint paint = reader.getPaintFactory().getSelectPaint();
        for (Line line : page.getLines()) {
            // Clamps the range to this line; start greater than end means the line holds none of
            // it.
            int start = Math.max(range.start, line.getStartOffset());
            int end = Math.min(range.end, line.getEndOffset());
            if (start <= end) {
                RectF selRect = null;
                for (int i = 0; i < line.getBoxCount(); i++) {
                    TextElement info = line.getBox(i);
                    // A box is covered when its span position falls in the clamped range. The
                    // rect's left edge comes from the first covered box, and its right edge is
                    // updated by each later one.
                    if (start <= info.getSpan().position &&
                            end >= info.getSpan().position) {
                        if (selRect == null) {
                            selRect = new RectF();
                            selRect.left = info.x + paddingLeft;
                            selRect.top = line.top + paddingTop;
                            selRect.bottom = selRect.top + line.getHeight();
                        }
                        selRect.right = info.x + paddingLeft + info.getWidth();
                    }
                }
                if (selRect != null) {
                    canvas.drawRect(selRect, paint);
                    // Handles are drawn only on the lines holding the range's first and last
                    // index. With no drag active they snap to the rect's corners; during a drag
                    // they stay where onHandleMove put them.
                    if (drawHandles) {
                        if (start == range.start) {
                            if (dragSide == 0) {
                                leftHandle.moveTo(selRect.left, selRect.top);
                            }
                            leftHandle.draw(canvas);
                        }
                        if (end == range.end) {
                            if (dragSide == 0) {
                                rightHandle.moveTo(selRect.right, selRect.bottom);
                            }
                            rightHandle.draw(canvas);
                        }
                    }
                }
            }
        }
    }

}
