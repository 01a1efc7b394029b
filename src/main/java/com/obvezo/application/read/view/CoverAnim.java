/*
 * Draws a horizontal cover page turn with a fold line at flipX. The turning page is kept left of
 * the fold and the page underneath shows to its right. A mirrored, pale copy of the turning page's
 * right part is drawn just left of the fold as its back, with gradient shadows on both sides. A
 * positive delta (drag right) brings the previous page in over the current one; a negative delta
 * takes the current page off to the left over the next one.
 */
package com.obvezo.application.read.view;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;

import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.read.ReadController;

public class CoverAnim extends PageAnimation {
    private final Paint paint;
    private final Matrix flipMatrix;
    private GradientDrawable rightShadow;
    private GradientDrawable leftShadow;
    /**
     * Colour matrix: RGB scaled by 0.55 plus 80 and alpha by 0.2, giving a pale translucent page
     * back.
     */
    private ColorMatrixColorFilter shadowFilter;

    public CoverAnim(ReadView readView, ReadController pageController,
                     PointF downPoint, PointF touchPoint) {
        super(readView, pageController, downPoint, touchPoint);
        paint = new Paint();
        flipMatrix = new Matrix();

        ColorMatrix shadowMatrix = new ColorMatrix();
        shadowMatrix.set(new float[]{
                0.55f, 0, 0, 0, 80,
                0, 0.55f, 0, 0, 80,
                0, 0, 0.55f, 0, 80,
                0, 0, 0, 0.2f, 0});
        shadowFilter = new ColorMatrixColorFilter(shadowMatrix);

        int[] clr = new int[]{0x333333, 0xB0333333};
        rightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, clr);
        rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        clr = new int[]{0xFF111111, 0x111111};
        leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, clr);
        leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void drawPage(Canvas canvas, float delta) {
        float flipX;
        Page2 topPage;
        Page2 nextPage2;
        if (delta >= 0) {
            flipX = delta;
            nextPage2 = currentPage;
            topPage = prevPage;
        } else {
            nextPage2 = nextPage;
            topPage = currentPage;
            // Example: width 1080 and delta -180 put the fold at 900.
            flipX = viewWidth + delta;
        }
        canvas.save();
        canvas.clipRect(0, 0, flipX, viewHeight);
        // When isReady() is true the controller draws the init page text instead of the page
        // bitmap.
        if (topPage.isReady()) {
            pageController.drawText(canvas, readView.getInitPageText(), 0, 0);
        } else {
            canvas.drawBitmap(topPage.getBitmap().getBitmap(), 0, 0, null);
        }
        canvas.restore();

        canvas.save();
        canvas.clipRect(flipX, 0, viewWidth, viewHeight);
        if (nextPage2.isReady()) {
            pageController.drawText(canvas, readView.getInitPageText(), 0, 0);
        } else {
            canvas.drawBitmap(nextPage2.getBitmap().getBitmap(), 0, 0, null);
        }

        // 3/5 of the distance to the right edge, capped at a seventh of the width and at flipX:
        // width 1080 with the fold at 900 gives 180 * 0.6 = 108, under both caps.
        int shadowHalfWidth = (int) ((viewWidth - flipX) * 3f / 5);
        if (shadowHalfWidth > viewWidth / 7) {
            shadowHalfWidth = viewWidth / 7;
        }
        if (shadowHalfWidth > flipX) {
            shadowHalfWidth = (int) flipX;
        }

        // Centred on the fold but clipped to its right, so only the half over the lower page
        // shows.
        leftShadow.setBounds((int) (flipX - shadowHalfWidth), 0, (int) (flipX + shadowHalfWidth), viewHeight);
        leftShadow.draw(canvas);
        canvas.restore();

        canvas.save();
        // Strip left of the fold as wide as the part of the turning page beyond it, 720..900 for a
        // fold at 900; filled with the theme background first so nothing beneath shows through the
        // translucent back.
        canvas.clipRect(viewWidth - (viewWidth - flipX) * 2, 0, flipX, viewHeight);
        canvas.drawColor(pageController.getConfiguration().getTheme().getBgColor());
        paint.setColorFilter(shadowFilter);

        flipMatrix.reset();
        flipMatrix.postScale(-1, 1);
        // Mirror about the fold: x becomes 2 * flipX - x, so page columns 900..1080 land in
        // 720..900.
        flipMatrix.postTranslate(flipX * 2f, 0);
        if (!topPage.isReady()) {
            canvas.drawBitmap(topPage.getBitmap().getBitmap(), flipMatrix, paint);
        }

        paint.setColorFilter(null);

        rightShadow.setBounds((int) (flipX - shadowHalfWidth / 2), 0, (int) (flipX + shadowHalfWidth / 2), viewHeight);
        rightShadow.draw(canvas);

        canvas.restore();
    }
}
