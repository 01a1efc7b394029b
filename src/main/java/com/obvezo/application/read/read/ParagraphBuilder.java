/*
 * Collects content items through addLine and, on layout, turns each one into a measured
 * TextElement, then packs those into Line rows added to this group. layoutLine clears earlier
 * laid-out elements first, so it can run again after a size or style change without duplicating
 * lines.
 */
package com.obvezo.application.read.read;

import com.obvezo.application.read.bean.ContentItem;
import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.TextElement;
import com.obvezo.application.read.pub.HtmlAttributes;

import java.util.ArrayList;
import java.util.List;

public class ParagraphBuilder extends ElementGroup {

    private List<ContentItem> lines = new ArrayList<>();

    @Override
    public void layoutLine(float width, float height, PaintFactory paintFactory, int lineSpace, float paragraphSpace) {
        // The space reserved before a "p" element is taken from the height that each element may
        // use.
        leadingSpace = HtmlAttributes.getLeadingSpace("p", lineSpace, paragraphSpace);
        float contentHeight = height - leadingSpace;
        clear();
        List<TextElement> boxes = new ArrayList<TextElement>(512);
        int count = lines.size();
        // Every item is measured and drawn with the head paint.
        PagePaint paint = paintFactory.getHeadPaint();
        int index = 0;
        for (int i = 0; i < count; i++) {
            TextElement box = new TextElement(lines.get(i), paint);
            box.measure(width, contentHeight, paint);
            boxes.add(box);
        }

        // layout line elements by allocated width.
        int size = boxes.size();
        // layoutBoxes returns the index after the last box it placed; a row that took no box is
        // not added.
        while (index < size) {
            Line line = new Line();
            index = line.layoutBoxes(boxes, index, width);
            if (line.getBoxCount() > 0) {
                addElement(line);
            }
        }
    }

    public void addLine(ContentItem line) {
        lines.add(line);
    }

    @Override
    public boolean isSplittable() {
        return lines.size() > 0;
    }

    @Override
    public boolean isPageEnd() {
        return false;
    }

    @Override
    public boolean isParagraphStart() {
        return false;
    }
}
