/*
 * Holds a run of consecutive parsed tags from one chapter. The first and last tags are the known
 * tags where PageLoader's searches stopped, and the last tag is also the first tag of the
 * following run. layoutLine measures the items of every tag except the last and breaks them into
 * lines for the page.
 */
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

public class PageSequence extends ElementGroup {

    /**
     * Kept in document order; PageLoader's searches append or prepend to it directly.
     */
    public List<ContentTag> tags;

    public PageSequence() {
        tags = new ArrayList<>();
    }

    @Override
    public void layoutLine(float pageWidth, float height,
                           PaintFactory paintFactory, int lineSpace, float paragraphSpace) {
        // Leading space and indent come from the first tag's name, and the height left after the
        // leading space bounds each item's measurement.
        clear();
        String contentName = tags.get(0).getTagRaw().tagName;
        leadingSpace = HtmlAttributes.getLeadingSpace(contentName, lineSpace, paragraphSpace);
        float remaining = height - leadingSpace;
        boolean first = HtmlAttributes.isIndented(contentName);
        List<TextElement> list = new ArrayList<TextElement>(512);
        PagePaint paint;
        // Stops before the last tag because the following group begins with that tag and draws it.
        for (int i = 0; i < tags.size() - 1; i++) {
            ContentTag content = tags.get(i);
            List<ContentItem> items = content.getContentItems();
            if (items != null && items.size() > 0) {
                int size = items.size();
                paint = paintFactory.createPaint(content.getTagRaw());
                for (int k = 0; k < size; k++) {
                    TextElement textElement = new TextElement(items.get(k), paint);
                    textElement.measure(pageWidth, remaining, paint);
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
            // layoutBoxes returns the index after the last box placed. Only lines that received
            // boxes are kept, and only the first such line gets the indent.
            index = element.layoutBoxes(list, index, pageWidth);
            if (element.getBoxCount() > 0) {
                first = false;
                addElement(element);
            }
        }
        // An empty group gives up its leading space so it takes no vertical room.
        if (elements.size() == 0) {
            leadingSpace = 0f;
        }
    }

    @Override
    public ContentTag getLastTag() {
        return tags.get(tags.size() - 1);
    }

    @Override
    public ContentTag getFirstTag() {
        return tags.get(0);
    }

    public boolean hasContent() {
        return tags.size() > 1;
    }

    @Override
    public boolean isSplittable() {
        for (ContentTag cnt : tags) {
            if (cnt.getContentItems() != null && cnt.getContentItems().size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPageEnd() {
        return tags.get(tags.size() - 1).getTagRaw().isFollowedByBodyEnd();
    }

    @Override
    public boolean isParagraphStart() {
        return tags.get(0).getTagRaw().isPrecededByBodyStart();
    }

    /**
     * A second tag is required so that the seed tag alone, even if it is known, does not end
     * searchForward at once.
     */
    public boolean endsChapter() {
        return tags.size() > 1 && tags.get(tags.size() - 1).getTagRaw().isKnownTag();
    }

    public boolean startsChapter() {
        return tags.size() > 1 && tags.get(0).getTagRaw().isKnownTag();
    }

}
