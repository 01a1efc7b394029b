/*
 * Wraps one RGB_565 bitmap of the page size together with a Canvas that draws into it.
 */
package com.obvezo.application.read.bean;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PageBitmap {
    private Bitmap bitmap;
    private Canvas canvas;

    private PageBitmap(int width, int height) {
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        this.canvas = new Canvas(bitmap);
    }

    public static PageBitmap create(int width, int height) {
        return new PageBitmap(width, height);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The field is nulled after recycling, so getBitmap then returns null and a second call does
     * nothing.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public Canvas getCanvas() {
        return canvas;
    }
}
