/*
 * Draws a continuous horizontal scroll: the current page is shifted by delta and the neighbour on
 * the exposed side sits right beside it. For example, width 1080 and delta 200 put the previous
 * page at -880 and the current one at 200.
 */
package com.obvezo.application.read.view;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.obvezo.application.read.read.ReadController;

public class ScrollAnim extends PageAnimation {

    public ScrollAnim(ReadView readView, ReadController pageController,
                      PointF downPoint, PointF touchPoint) {
        super(readView, pageController, downPoint, touchPoint);
    }

    @Override
    protected void drawPage(Canvas canvas, float delta) {
        float dx = delta;
        if (dx > 0) {
            drawSideAt(canvas, PREV_PAGE, dx - viewWidth, 0);
        }

        drawSideAt(canvas, CURRENT_PAGE, dx, 0);
        if (dx < 0) {
            drawSideAt(canvas, NEXT_PAGE, dx + viewWidth, 0);
        }
    }
}
