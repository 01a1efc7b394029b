/*
 * Base for page-turn effects drawn by the ReadView. It keeps a snapshot of previous, current and
 * next pages from the ReadController, taken on ACTION_DOWN, and derives a signed delta from
 * downPoint and touchPoint along the scroll axis, which subclasses turn into drawing in
 * drawPage(). After release, startAnim() starts a Scroller that moves touchPoint until the delta
 * reaches a full page or zero. computeScroll() must be called each frame to apply it, writing into
 * the same touchPoint object the caller passed in.
 */
package com.obvezo.application.read.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.read.ReadController;

public abstract class PageAnimation {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_COVER = 1;
    public static final int TYPE_SCROLL = 4;
    public static final int TYPE_VCOVER = 5;

    public static final int DIRECTION_HORZIONTAL = 0;
    public static final int DIRECTION_VERTICAL = 1;

    public static final int PREV_PAGE = -1;
    public static final int CURRENT_PAGE = 0;
    public static final int NEXT_PAGE = 1;

    protected int viewHeight = 0;
    protected int viewWidth = 0;
    /**
     * Horizontal unless a subclass changes it; picks x or y for delta, velocity and animation
     * distance.
     */
    protected int scrollDirection = DIRECTION_HORZIONTAL;
    protected ReadController pageController;
    protected Page2 currentPage;
    protected Page2 nextPage;
    protected Page2 prevPage;
    protected Context context;
    protected ReadView readView;
    protected PointF downPoint;
    protected PointF touchPoint;
    private Scroller scroller;
    /**
     * Set by startAnim(), cleared by computeScroll() once the Scroller finishes, or by abort().
     */
    private boolean animating;
    private boolean dragging;

    public PageAnimation(ReadView readView, ReadController pageController,
                         PointF downPoint, PointF touchPoint) {
        context = readView.getContext();
        this.readView = readView;
        this.pageController = pageController;
        this.downPoint = downPoint;
        this.touchPoint = touchPoint;
        scroller = new Scroller(readView.getContext(), new DecelerateInterpolator());
    }

    public static PageAnimation create(ReadView readView, ReadController pageController,
                                       PointF downPoint, PointF touchPoint, int type) {
        // Types 2 and 3, and any other value, fall through to SlideAnim.
        if (type == TYPE_NONE) {
            return new NoneAnim(readView, pageController, downPoint, touchPoint);
        } else if (type == TYPE_COVER) {
            return new CoverAnim(readView, pageController, downPoint, touchPoint);
        } else if (type == TYPE_SCROLL) {
            return new ScrollAnim(readView, pageController, downPoint, touchPoint);
        } else if (type == TYPE_VCOVER) {
            return new VerticalCoverAnim(readView, pageController, downPoint, touchPoint);
        }
        return new SlideAnim(readView, pageController, downPoint, touchPoint);
    }

    public float getVelocity(VelocityTracker vt) {
        return scrollDirection == DIRECTION_HORZIONTAL
                ? vt.getXVelocity() : vt.getYVelocity();
    }

    public void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public void draw(Canvas canvas) {
        float delta = getDelta();
        // A positive delta shows the previous page, so it is blocked while the current page is
        // pending; a negative delta shows the next page, blocked while the current page has
        // failed.
        if (currentPage.isPendingStatus()) {
            if (delta > 0) {
                delta = 0;
            }
        } else if (currentPage.isFailed()) {
            if (delta < 0) {
                delta = 0;
            }
        }

        drawPage(canvas, delta);
    }

    protected abstract void drawPage(Canvas canvas, float delta);

    protected void drawSide(Canvas canvas, int which) {
        drawSideAt(canvas, which, 0, 0);
    }

    protected void drawSideAt(Canvas canvas, int which, float x, float y) {
        Page2 page = currentPage;
        if (which == PREV_PAGE) {
            page = prevPage;
        } else if (which == NEXT_PAGE) {
            page = nextPage;
        }

        // A page reporting isReady() is drawn by the controller as init page text at the given
        // position, not from its bitmap.
        if (page.isReady()) {
            pageController.drawText(canvas, readView.getInitPageText(), x, y);
        } else {
            canvas.drawBitmap(page.getBitmap().getBitmap(), x, y, null);
        }
    }

    /**
     * Call once per frame: copies the Scroller position into touchPoint and returns true while it
     * moves; once done it returns false and clears animating, so isActive() then depends only on
     * dragging.
     */
    public boolean computeScroll() {
        // 判断滚动是否结束
        if (scroller.isFinished() || !scroller.computeScrollOffset()) {
            animating = false;
            return false;
        }

        touchPoint.x = scroller.getCurrX();
        touchPoint.y = scroller.getCurrY();

        return true;
    }

    public boolean startAnim(int direction) {
        animating = true;
        // 停止Scroller的动画
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // The Scroller starts at the current touch point and moves it by the distance still
        // needed: to -size for NEXT_PAGE, +size for PREV_PAGE, or back to zero for any other
        // direction. A full page takes 300 ms and shorter distances scale down: width 1080, delta
        // -300 and NEXT_PAGE give dx = -780 and 300 * 780 / 1080 = 216 ms.
        float delta = getDelta();
        int startX = (int) touchPoint.x;
        int startY = (int) touchPoint.y;

        int dx = 0;
        int dy = 0;
        int duration = 0;
        if (scrollDirection == DIRECTION_HORZIONTAL) {
            if (direction == NEXT_PAGE) {
                dx = (int) (-viewWidth - delta);
                duration = (int) (300.0f * Math.abs(-viewWidth - delta) / viewWidth);
            } else if (direction == PREV_PAGE) {
                dx = (int) (viewWidth - delta);
                duration = (int) (300.0f * Math.abs(viewWidth - delta) / viewWidth);
            } else {
                dx = (int) -delta;
                duration = (int) (300.0f * Math.abs(delta) / viewWidth);
            }
        } else {
            if (direction == NEXT_PAGE) {
                dy = (int) (-viewHeight - delta);
                duration = (int) (300.0f * Math.abs(-viewHeight - delta) / viewHeight);
            } else if (direction == PREV_PAGE) {
                dy = (int) (viewHeight - delta);
                duration = (int) (300.0f * Math.abs(viewHeight - delta) / viewHeight);
            } else {
                dy = (int) -delta;
                duration = (int) (300.0f * Math.abs(delta) / viewHeight);
            }
        }

        scroller.startScroll(startX, startY, dx, dy, duration);
        ViewCompat.postInvalidateOnAnimation(readView);
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pages are reread from the controller at the start of each gesture; at other
                // times updatePages() must be called directly.
                updatePages();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        return true;
    }

    public void updatePages() {
        prevPage = pageController.getPrevPage();
        currentPage = pageController.getCurPage();
        nextPage = pageController.getNextPage();
    }

    /**
     * Stops the Scroller and clears both flags so isActive() returns false at once.
     */
    public void abort() {
        stopScroll();
        dragging = false;
        animating = false;
    }

    public void stopScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    public void resetPoints() {
        downPoint.x = 0;
        downPoint.y = 0;
        touchPoint.x = 0;
        touchPoint.y = 0;
    }

    public boolean isActive() {
        // Active while a drag is in progress or a started animation is still running.
        return dragging || (animating && !scroller.isFinished());
    }

    public float getDelta() {
        return scrollDirection == DIRECTION_HORZIONTAL
                ? touchPoint.x - downPoint.x : touchPoint.y - downPoint.y;
    }

    /**
     * Unlike stopScroll(), aborts without checking isFinished() and leaves animating set until
     * computeScroll() clears it.
     */
    public void abortScroll() {
        scroller.abortAnimation();
    }
}
