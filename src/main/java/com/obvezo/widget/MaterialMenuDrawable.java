/*
 * Drawable that strokes a 24 dp navigation icon as a burger, back arrow or cross. The paint is set
 * up once in the constructor with round caps and the chosen stroke width. draw builds a fresh Path
 * from the current bounds on each call, so the icon scales to whatever size it is given.
 * setIconState swaps the shape at once and asks for a redraw.
 */
package com.obvezo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.obvezo.utils.AndroidUtils;

/**
 * A navigation icon drawn as lines: three bars (BURGER), a back arrow (ARROW) or a cross (X).
 */
public class MaterialMenuDrawable extends Drawable {
    public enum Stroke {
        /**
         * Each constant carries its stroke width in dp, which is converted to the paint's width in
         * the constructor.
         */
        THIN(2), REGULAR(3), EXTRA_THIN(1);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    public enum IconState {
        BURGER, ARROW, X
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Intrinsic width and height in pixels, 24 dp converted at construction.
     */
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke, int transformDuration) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AndroidUtils.dpToPx(stroke.dp));
        size = AndroidUtils.dpToPx(24);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        // Invalidation makes the hosting view call draw again with the new shape.
        invalidateSelf();
    }

    public IconState getIconState() {
        return iconState;
    }

    @Override
    public void draw(Canvas canvas) {
        float w = getBounds().width(), h = getBounds().height();
        // The lines sit inside a box from 20% to 80% of the width and 30% to 70% of the height;
        // for bounds of 0..100 this gives l = 20, r = 80, t = 30, m = 50 and b = 70.
        float l = getBounds().left + w * 0.2f, r = getBounds().left + w * 0.8f;
        float t = getBounds().top + h * 0.3f, m = getBounds().top + h * 0.5f, b = getBounds().top + h * 0.7f;
        Path path = new Path();
        if (iconState == IconState.ARROW) {
            path.moveTo(l, m);
            path.lineTo(r, m);
            // Moving right by m - t, the same as the vertical drop, gives arms at 45 degrees: with
            // the numbers above, from (40,30) to (20,50) to (40,70).
            path.moveTo(l + (m - t), t);
            path.lineTo(l, m);
            path.lineTo(l + (m - t), b);
        } else if (iconState == IconState.X) {
            // The two diagonals of the box cross at its centre to form the X.
            path.moveTo(l, t);
            path.lineTo(r, b);
            path.moveTo(l, b);
            path.lineTo(r, t);
        } else {
            // Three horizontal bars at the top, middle and bottom of the box; this is also the
            // shape for any state other than ARROW and X.
            for (float y : new float[]{t, m, b}) {
                path.moveTo(l, y);
                path.lineTo(r, y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Antialiased strokes leave most pixels transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
