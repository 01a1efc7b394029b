package com.obvezo.application.read.view;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.v4.view.ViewCompat;

import com.obvezo.application.read.read.ReadController;

public class NoneAnim extends PageAnimation {

    public NoneAnim(ReadView readView, ReadController pageController,
                    PointF downPoint, PointF touchPoint) {
        super(readView, pageController, downPoint, touchPoint);
    }

    /**
     * Turns are instant: delta is ignored and the current page is drawn as is, or the init text
     * while it is not laid out yet.
     */
    @Override
    protected void drawPage(Canvas canvas, float delta) {
        drawSide(canvas, CURRENT_PAGE);
    }

    /**
     * No scroll is started, hence false. Only a redraw is posted.
     */
    @Override
    public boolean startAnim(int direction) {
        ViewCompat.postInvalidateOnAnimation(readView);
        return false;
    }
}
