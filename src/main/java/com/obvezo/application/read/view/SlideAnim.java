/*
 * Draws a slide turn: the moving page slides over a fixed page beneath it. A gradient shadow runs
 * along the moving page's right edge, and its width depends on how far that edge is from the
 * centre.
 */
package com.obvezo.application.read.view;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;

import com.obvezo.application.read.read.ReadController;

public class SlideAnim extends PageAnimation {

    private GradientDrawable shadow;

    public SlideAnim(ReadView readView, ReadController pageController,
                     PointF downPoint, PointF touchPoint) {
        super(readView, pageController, downPoint, touchPoint);
        int[] clr = new int[]{0x99000000, 0x333333};
        shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, clr);
        shadow.setGradientCenter(0.25f, 0.5f);
    }

    private void drawShadow(Canvas canvas, int w) {
        int halfWidth = viewWidth / 2;
        int shadowH = viewWidth / 20;
        int shadowLocalH = viewWidth / 50;
        int s = viewWidth / 100;
        int right = viewWidth + w;
        // Skipped when the edge is within a hundredth of the width from the left side.
        if (Math.abs(right) > s) {
            int mW = Math.abs(right - halfWidth);
            // Width shrinks linearly from viewWidth/20 at the centre toward viewWidth/50 at
            // distance halfWidth: width 1000 with the edge at 800 gives 50 - 300 * 30 / 500 = 32.
            int hd = shadowH - mW * (shadowH - shadowLocalH) / halfWidth;
            shadow.setBounds(right, 0, right + hd, viewHeight);
            shadow.draw(canvas);
        }
    }

    @Override
    public void drawPage(Canvas canvas, float delta) {
        float dx = delta;
        if (dx > 0) {
            drawSide(canvas, CURRENT_PAGE);
            drawSideAt(canvas, PREV_PAGE, dx - viewWidth, 0);
            // dx now holds the left edge of the sliding previous page, as in the other branch, so
            // drawShadow() gets the same meaning.
            dx -= viewWidth;
        } else {
            drawSide(canvas, NEXT_PAGE);
            drawSideAt(canvas, CURRENT_PAGE, dx, 0);
        }
        drawShadow(canvas, (int) dx);
    }
}
