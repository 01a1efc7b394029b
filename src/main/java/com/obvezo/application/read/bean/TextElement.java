/*
 * Lays out and draws one piece of content. The constructor picks the text to show from the
 * ContentItem, and measure sets width, ascent and descent from the paint or the image size. draw
 * then paints the piece at the spot the line layout gives, records that spot and returns where the
 * next piece starts. A span whose link carries a resource counts as an image throughout, while
 * link status comes from the paint's title, not the span's link. measure must run before draw, as
 * width stays 0 until then.
 */
package com.obvezo.application.read.bean;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.obvezo.application.read.element.ErrorTextBlock;
import com.obvezo.application.read.element.ReloadLink;
import com.obvezo.application.read.link.LinkItem;
import com.obvezo.application.read.read.ChapterManager;
import com.obvezo.application.read.read.PagePaint;

/**
 * One box of a line: a word, a character or an image, measured with its paint. x and left are its
 * left edge on the page once drawn.
 */
public class TextElement {

    /**
     * A single character from this set may stay at the end of a line past its width.
     */
    private static final String OVERFLOWING = ",.!?;:)]}'\"，。！？；：、）》」』”’…";

    public float x;
    public float left;
    public Line line;

    private final ContentItem span;
    private final PagePaint paint;
    private final String text;
    private float width;
    private float ascent;
    private float descent;

    public TextElement(ContentItem span, PagePaint paint) {
        this.span = span;
        this.paint = paint;
        if (span.content instanceof ErrorTextBlock) {
            text = ((ErrorTextBlock) span.content).text;
        } else if (span.content instanceof ReloadLink) {
            // The reload link is set on the span so a tap on the error line finds it. It has no
            // resource, so it still lays out as text.
            span.link = (ReloadLink) span.content;
            text = ((ReloadLink) span.content).text;
        } else {
            text = span.text == null ? "" : span.text;
        }
    }

    /**
     * Text takes its paint's width and font height. An image keeps its aspect ratio within the
     * given width and height and stands on the baseline.
     */
    public void measure(float maxWidth, float maxHeight, PagePaint paint) {
        if (isImage()) {
            // A size of 0 (unknown) becomes 1, so the ratios below never divide by zero.
            float w = Math.max(1, span.link.getWidth());
            float h = Math.max(1, span.link.getHeight());
            // The scale never exceeds 1, so images only shrink. For example, 800x600 fitted into
            // 400x1000 gives scale 0.5 and a 400x300 box.
            float scale = Math.min(1f, Math.min(maxWidth / w, maxHeight / h));
            width = w * scale;
            // The whole image height sits above the baseline and nothing below it.
            ascent = h * scale;
            descent = 0;
        } else {
            width = paint.measureText(text);
            // Paint.ascent is negative, as it lies above the baseline, so it is negated to give a
            // positive height.
            ascent = -paint.ascent();
            descent = paint.descent();
        }
    }

    /**
     * Draws at the given left edge and baseline, and returns the right edge.
     */
    public float draw(Canvas canvas, float left, float top, Page2 page, ChapterManager chapterManager) {
        this.left = left;
        this.x = left;
        if (isImage()) {
            // A damaged image is replaced by the chapter manager's placeholder. If no drawable
            // comes back, nothing is drawn, but the width is still returned, so the line keeps its
            // spacing.
            Drawable drawable = span.link.isDamaged() ? chapterManager.getDamagedImage() : chapterManager.loadDrawable(span.link);
            if (drawable != null) {
                // The bounds run from ascent above the baseline down to the baseline, moved by the
                // page's offset.
                drawable.setBounds((int) (page.getOffsetX() + left), (int) (page.getOffsetY() + top - ascent),
                        (int) (page.getOffsetX() + left + width), (int) (page.getOffsetY() + top));
                drawable.draw(canvas);
            }
        } else if (!isSpace()) {
            // Whitespace is not drawn but still advances by its measured width.
            page.drawText(canvas, text, left, top, paint);
        }
        return left + width;
    }

    private boolean isImage() {
        return span.link != null && span.link.resource != null;
    }

    public ContentItem getSpan() {
        return span;
    }

    public String getText() {
        return text;
    }

    public float getWidth() {
        return width;
    }

    public float getAscent() {
        return ascent;
    }

    public float getDescent() {
        return descent;
    }

    /**
     * Links of the book are underlined.
     */
    public boolean isMarked() {
        return isLink();
    }

    public PagePaint getMarkPaint() {
        return paint;
    }

    public boolean isLink() {
        // A paint carrying a title marks link text; getLink wraps that title as the link, with no
        // resource.
        return paint.getTitle() != null;
    }

    public LinkItem getLink() {
        return new LinkItem(paint.getTitle(), null);
    }

    /**
     * Closing punctuation stays at the end of a line even past its width.
     */
    public boolean canOverflow() {
        return text.length() == 1 && OVERFLOWING.indexOf(text.charAt(0)) >= 0;
    }

    public boolean isCompressible() {
        return false;
    }

    public boolean isSpace() {
        // Whitespace-only text, the empty string included, is a space. An image never is, even
        // when its text is empty.
        return text.trim().isEmpty() && !isImage();
    }

    public boolean shouldCenter() {
        return isImage();
    }
}
