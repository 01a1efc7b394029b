/*
 * Draws a vertical cover turn, the horizontal cover scheme with rows in place of columns. The
 * turning page stays above a fold at flipY and the page beneath shows below it. A mirrored, pale
 * copy of the turning page's lower part is drawn just above the fold as its back. Setting
 * scrollDirection to vertical makes the base class derive delta, velocity and animation distance
 * from y and the view height.
 */
package com.obvezo.application.read.view;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;

import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.read.ReadController;

public class VerticalCoverAnim extends PageAnimation {
    private final Paint paint;
    private final Matrix flipMatrix;
    private GradientDrawable lowerShadow;
    private GradientDrawable upperShadow;
    private ColorMatrixColorFilter shadowFilter;

    public VerticalCoverAnim(ReadView readView, ReadController pageController,
                             PointF downPoint, PointF touchPoint) {
        super(readView, pageController, downPoint, touchPoint);
        scrollDirection = PageAnimation.DIRECTION_VERTICAL;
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
        lowerShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, clr);
        lowerShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        clr = new int[]{0xFF111111, 0x111111};
        upperShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, clr);
        upperShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void drawPage(Canvas canvas, float delta) {
        float flipY;
        Page2 topPage;
        Page2 nextPage2;
        if (delta >= 0) {
            flipY = delta;
            nextPage2 = currentPage;
            topPage = prevPage;
        } else {
            nextPage2 = nextPage;
            topPage = currentPage;
            // A negative delta moves the current page up: height 2000 and delta -500 put the fold
            // at 1500.
            flipY = viewHeight + delta;
        }
        canvas.save();
        canvas.clipRect(0, 0, viewWidth, flipY);
        // An isReady() page is drawn as the controller's init page text, not as its bitmap.
        if (topPage.isReady()) {
            pageController.drawText(canvas, readView.getInitPageText(), 0, 0);
        } else {
            canvas.drawBitmap(topPage.getBitmap().getBitmap(), 0, 0, null);
        }
        canvas.restore();

        canvas.save();
        canvas.clipRect(0, flipY, viewWidth, viewHeight);
        if (nextPage2.isReady()) {
            pageController.drawText(canvas, readView.getInitPageText(), 0, 0);
        } else {
            canvas.drawBitmap(nextPage2.getBitmap().getBitmap(), 0, 0, null);
        }

        // 3/5 of the space below the fold, capped at a seventh of the height and at flipY: a fold
        // at 1500 on height 2000 gives 300, capped to 285.
        int shadowHalfHeight = (int) ((viewHeight - flipY) * 3f / 5);
        if (shadowHalfHeight > viewHeight / 7) {
            shadowHalfHeight = viewHeight / 7;
        }
        if (shadowHalfHeight > flipY) {
            shadowHalfHeight = (int) flipY;
        }

        // Clipped to below the fold, so only the lower half shows.
        upperShadow.setBounds(0, (int) (flipY - shadowHalfHeight), viewWidth, (int) (flipY + shadowHalfHeight));
        upperShadow.draw(canvas);
        canvas.restore();

        canvas.save();
        // Band above the fold as tall as the part of the page below it, 1000..1500 in the example,
        // cleared to the theme background before the translucent back is drawn.
        canvas.clipRect(0, viewHeight - (viewHeight - flipY) * 2, viewWidth, flipY);
        canvas.drawColor(pageController.getConfiguration().getTheme().getBgColor());
        paint.setColorFilter(shadowFilter);

        flipMatrix.reset();
        flipMatrix.postScale(1, -1);
        // Mirror about the fold: y becomes 2 * flipY - y, so rows 1500..2000 land in 1500..1000.
        flipMatrix.postTranslate(0, flipY * 2);
        if (!topPage.isReady()) {
            canvas.drawBitmap(topPage.getBitmap().getBitmap(), flipMatrix, paint);
        }

        paint.setColorFilter(null);

        lowerShadow.setBounds(0, (int) (flipY - shadowHalfHeight / 2), viewWidth, (int) (flipY + shadowHalfHeight / 2));
        lowerShadow.draw(canvas);
        canvas.restore();
    }
}
