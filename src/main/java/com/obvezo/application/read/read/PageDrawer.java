/*
 * Draws the page chrome: a header with left and right titles, a centred footer text, and a battery
 * icon with its percentage next to the clock. Sizes come from setSize, paints from setPaints and
 * the script choice from setConfig. These must be set before drawing, because the drawing methods
 * read the fields directly. The showHeader and showFooter flags gate each part, and the battery
 * geometry is computed once and reused on every later draw.
 */
package com.obvezo.application.read.read;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.obvezo.application.read.bean.ConfigurationV2;
import com.obvezo.application.read.render.ChineseConverter;
import com.obvezo.utils.AndroidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class PageDrawer {
    private int pageHeight, pageWidth;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private RectF batteryRect, batteryFillRect, batteryTipRect;
    private Paint fillPaint;
    private boolean showHeader, showFooter;
    private ConfigurationV2 config;
    private Paint textPaint;

    /**
     * The height of one text line plus 5dp, the same 5dp that drawHeaderFooter adds above the
     * header baseline.
     */
    public int getHeaderHeight() {
        return (int) (textPaint.descent() - textPaint.ascent() + AndroidUtils.dpToPx(5.0F));
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it adds characters one by one while the
     * ellipsis width plus their widths stays under width, then appends the ellipsis. For example,
     * with width 100, an ellipsis of 12 and each char 10, eight chars fit (92) and the ninth (102)
     * stops the loop.
     */
    public String ellipsize(String text, float width) {
        if (textPaint.measureText(text) < width) {
            return text;
        }
        final char[] chars = text.toCharArray();
        StringBuilder availableText = new StringBuilder();
        float textSize = textPaint.measureText("...");
        for (char aChar : chars) {
            textSize += textPaint.measureText(String.valueOf(aChar));
            if (textSize < width) {
                availableText.append(aChar);
            } else {
                break;
            }
        }
        return availableText.append("...").toString();
    }

    public void setSize(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    /**
     * Does nothing unless the footer is shown. The icon is right-aligned and sits on the same
     * baseline, 10dp above the bottom, as the clock drawn 10dp from the left edge.
     */
    public void drawBattery(Canvas canvas, int level, int scale) {
        if (!showFooter) return;
        float x = AndroidUtils.dpToPx(10f);
        float y = pageHeight - AndroidUtils.dpToPx(10f);
        float size = fillPaint.getStrokeWidth() * 2f;
        // Built once around a zero origin from the stroke width and the paint's ascent, then
        // offset by x and y on each draw, so the first computed size is kept.
        if (batteryRect == null) {
            batteryRect = new RectF(0, (size * 2f + fillPaint.ascent()) * 0.9f, 0, 0);
            // The body runs from a top derived from the ascent down to the baseline at 0, and is
            // 1.5 times as wide as it is tall. The fill is inset by size on every side, and the
            // tip sticks out to the right.
            batteryRect.right = batteryRect.height() * 1.5f;
            batteryFillRect = new RectF(size, batteryRect.top + size, batteryRect.right - size, batteryRect.bottom - size);
            batteryTipRect = new RectF(batteryRect.right, batteryRect.top + batteryRect.height() / 5f, batteryRect.right + batteryRect.width() / 7f, batteryRect.top + batteryRect.height() * 3f / 4f);
        }
        //left start
        x = pageWidth - (batteryTipRect.width() + x + batteryRect.width());
        fillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x + batteryRect.left, y + batteryRect.top, x + batteryRect.right, y + batteryRect.bottom, fillPaint);
        fillPaint.setStyle(Paint.Style.FILL);
        // Converts the level to a percentage. For example, level 45 of scale 50 gives 90, and the
        // fill is then shortened by 10% of its width. A scale of 0 throws ArithmeticException from
        // the integer division.
        level = level * 100 / scale;
        canvas.drawRect(x + batteryFillRect.left, y + batteryFillRect.top, batteryFillRect.right + x - batteryFillRect.width() * (100 - level) / 100f, y + batteryFillRect.bottom, fillPaint);
        canvas.drawRect(x + batteryTipRect.left, y + batteryTipRect.top, x + batteryTipRect.right, y + batteryTipRect.bottom, fillPaint);
        String levelText = String.valueOf(level);
        // The percentage is drawn to the left of the body, with a gap of two stroke-sizes.
        canvas.drawText(levelText, x - fillPaint.measureText(levelText) - size - size, y, fillPaint);
        //set time
        canvas.drawText(timeFormat.format(new Date()), AndroidUtils.dpToPx(10f), y, fillPaint);
    }

    /**
     * The header shows leftText at the left and rightText at the right. Each is converted to
     * traditional or simplified script per the config and limited to half the page width minus
     * padding. For example, 1080 px with 30 px padding gives 510. The footer text is centred 10dp
     * above the bottom and not converted.
     */
    public void drawHeaderFooter(Canvas canvas, int topOffset, String leftText, String rightText, String footCenterText) {
        if (showHeader) {
            // The baseline is topOffset plus 5dp minus the (negative) ascent, so the glyph tops
            // start 5dp below topOffset.
            float y = topOffset + AndroidUtils.dpToPx(5f) - textPaint.ascent();
            float padding = AndroidUtils.dpToPx(10f);
            String showText = leftText;
            if (config.isFan()) {
                showText = ChineseConverter.toTraditional(leftText);
            } else {
                showText = ChineseConverter.toSimplified(leftText);
            }
            float width = textPaint.measureText(showText);
            // pageWidth / 2 is integer division, done before the float padding is subtracted.
            if (width > pageWidth / 2 - padding) {
                showText = ellipsize(showText, pageWidth / 2 - padding);
            }
            canvas.drawText(showText, padding, y, textPaint);//左侧

            if (!TextUtils.isEmpty(rightText)) {
                showText = rightText;
                if (config.isFan()) {
                    showText = ChineseConverter.toTraditional(rightText);
                } else {
                    showText = ChineseConverter.toSimplified(rightText);
                }
                width = textPaint.measureText(showText);
                if (width > pageWidth / 2 - padding) {
                    showText = ellipsize(showText, pageWidth / 2 - padding);
                    // Measured again so the right edge is aligned using the shortened text's real
                    // width.
                    width = textPaint.measureText(showText);
                }
                canvas.drawText(showText, pageWidth - width - padding, y, textPaint);//右侧
            }
        }
        // 屏幕底部：百分比
        if (showFooter && !TextUtils.isEmpty(footCenterText)) {
            float midWidth = textPaint.measureText(footCenterText);
            canvas.drawText(footCenterText, (pageWidth - midWidth) / 2f, pageHeight - AndroidUtils.dpToPx(10f), textPaint);
        }
    }

    /**
     * contentPaint draws the header and footer text. foregroundPaint draws the battery, percentage
     * and clock, and drawBattery switches its style between stroke and fill.
     */
    public void setPaints(Paint contentPaint, Paint foregroundPaint) {
        textPaint = contentPaint;
        fillPaint = foregroundPaint;
    }

    public void setConfig(ConfigurationV2 config) {
        this.config = config;
    }

    public void setShowHeader(boolean show) {
        this.showHeader = show;
    }

    public void setShowFooter(boolean show) {
        this.showFooter = show;
    }
}
