/*
 * A Paint with anti-aliasing on, stroke width (2 by default) and text size set when built,
 * carrying a title string beside them.
 */
package com.obvezo.application.read.read;

import android.graphics.Paint;

/**
 * 主要处理自定义Paint中的属性初始化和获取。
 */
public class PagePaint extends Paint {
    private String title;
    private float strokeWidth = 2f;

    public PagePaint(float textSize) {
        this(2f, textSize);
    }

    public PagePaint(float strokeWidth, float textSize) {
        this.setAntiAlias(true);
        this.strokeWidth = strokeWidth;
        this.setStrokeWidth(strokeWidth);
        this.setTextSize(textSize);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the constructor's width; later setStrokeWidth calls on the paint don't change it.
     */
    public float getStrokeWidthValue() {
        return strokeWidth;
    }
}
