package com.obvezo.application.read.pub;

import com.obvezo.application.read.bean.ContentItem;
import com.obvezo.application.read.bean.ContentTag;
import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.TextElement;
import com.obvezo.application.read.read.ElementGroup;
import com.obvezo.application.read.read.PagePaint;
import com.obvezo.application.read.read.PaintFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of tags between two group boundaries; its last entry also begins the neighbouring group.
 */
public class PageSequence extends ElementGroup {

    public List<ContentTag> pages;

    public PageSequence() {
        pages = new ArrayList<>();
    }

    @Override
    public void layoutLine(float pageWidth, float height,
                           PaintFactory paintFactory, int lineSpace, float paragraphSpace) {
        clear();
        String contentName = pages.get(0).getTagRaw().tagName;
        leadingSpace = HtmlAttributes.getLeadingSpace(contentName, lineSpace, paragraphSpace);
        float remaining = height - leadingSpace;
        boolean first = HtmlAttributes.isIndented(contentName);
        List<TextElement> list = new ArrayList<TextElement>(512);
        PagePaint prev;
        // Stops before the last tag, which the next group lays out.
        for (int i = 0; i < pages.size() - 1; i++) {
            ContentTag content = pages.get(i);
            List<ContentItem> items = content.getContentItems();
            if (items != null && items.size() > 0) {
                int size = items.size();
                prev = paintFactory.createPaint(content.getTagRaw());
                for (int k = 0; k < size; k++) {
                    TextElement textElement = new TextElement(items.get(k), prev);
                    textElement.measure(pageWidth, remaining, prev);
                    list.add(textElement);
                }
            }
        }
        Thread.yield();
        int size = list.size();
        int index = 0;
        while (index < size) {
            Line element = new Line();
            if (first) {
                element.marginLeft = paintFactory.getIndent();
            }
            // layoutBoxes must return an index past the one it was given, or this loop never ends.
            // Only the first line with boxes gets the indent.
            index = element.layoutBoxes(list, index, pageWidth);
            if (element.getBoxCount() > 0) {
                first = false;
                addElement(element);
            }
        }
        // A group with no lines adds no leading space.
        if (elements.size() == 0) {
            leadingSpace = 0f;
        }
    }

    @Override
    public ContentTag getFirstRange() {
        return pages.get(pages.size() - 1);
    }

    @Override
    public ContentTag getLastRange() {
        return pages.get(0);
    }

    public boolean hasContent() {
        // True when the group holds more than its starting tag; the builders return null
        // otherwise.
        return pages.size() > 1;
    }

    @Override
    public boolean isSplittable() {
        for (ContentTag cnt : pages) {
            if (cnt.getContentItems() != null && cnt.getContentItems().size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPageEnd() {
        return pages.get(pages.size() - 1).getTagRaw().isFollowedByBodyEnd();
    }

    @Override
    public boolean isParagraphStart() {
        return pages.get(0).getTagRaw().isPrecededByBodyStart();
    }

    public boolean endsChapter() {
        // The size check keeps a known starting tag from ending the group at once.
        return pages.size() > 1 && pages.get(pages.size() - 1).getTagRaw().isKnownTag();
    }

    public boolean startsChapter() {
        return pages.size() > 1 && pages.get(0).getTagRaw().isKnownTag();
    }

}
