/*
 * Runs automatic reading by sweeping a line bitmap down the view one step per tick. Above the line
 * the newly turned page shows and below it the page just read, so the new page is uncovered from
 * the top. start() turns the controller to the next page, takes a page snapshot with reset() and
 * posts this Runnable on the ReadView, and run() reposts itself until stop(). When the line passes
 * the bottom, the controller turns again or playback stops with a toast. A drag moves the line by
 * hand and halts ticking, and a tap goes to the ReadView listener. setSize() must run before
 * draw().
 */
package com.obvezo.application.read.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.obvezo.app.ToastUtils;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.read.ReadController;
import com.obvezo.utils.AndroidUtils;

public class AutoReadScroller implements Runnable {
    private final ReadView readView;
    private final Context context;
    private int viewWidth;
    private int viewHeight;
    private final ReadController pageController;
    /**
     * Strip as wide as the view, built in setSize() by tiling the line drawable horizontally;
     * draw() centres it on scrollOffset.
     */
    private Bitmap lineBitmap;
    private float scrollStep;
    /**
     * Y position of the line in pixels: rows above it come from prevPage and rows below from
     * currentPage; once it passes viewHeight a page turn happens.
     */
    private float scrollOffset;
    private Paint paint;
    /**
     * Page being covered below the line; reset() fills it from the controller's previous page,
     * which after a turn is the page just read.
     */
    private Page2 currentPage;
    private Page2 nextPage;
    private int speed;
    private boolean showingSpeed;
    private Bitmap speedBackground;
    private Rect drawRect;
    private boolean running;
    private int lineHalfHeight;
    /**
     * Checked by run(): while set, the offset does not advance but the tick is still reposted.
     */
    private boolean paused;
    /**
     * Page being uncovered above the line; reset() takes the controller's current page.
     */
    private Page2 prevPage;
    private boolean touchMoved;
    private float touchStartY;
    private int touchSlop;

    public AutoReadScroller(ReadView view, ReadController controller, int speed) {
        this.context = view.getContext();
        this.readView = view;
        this.pageController = controller;
        this.speed = speed;
        // Pixels added to scrollOffset per tick; together with the delay in run() this sets the
        // on-screen speed.
        scrollStep = AndroidUtils.dpToPx(1.1f);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(AndroidUtils.spToPx(22));
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        speedBackground = BitmapFactory.decodeResource(
                view.getResources(),
                R.drawable.auto_read_show_speed_bg
        );
        // Distance a finger must move before onTouchEvent() treats the gesture as a drag rather
        // than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Shifts the line by delta and returns the new position, which run() compares with viewHeight.
     */
    public float addOffset(float delta) {
        scrollOffset += delta;
        return scrollOffset;
    }

    /**
     * Called after each turn: the line restarts at the top and the page snapshot is reread, so the
     * page just read sits below the line and the new current page is uncovered above it. Also
     * clears any pause and the speed overlay.
     */
    public void reset() {
        paused = false;
        showingSpeed = false;
        scrollOffset = 0;
        currentPage = pageController.getPrevPage();
        prevPage = pageController.getCurPage();
        nextPage = pageController.getNextPage();
    }

    public void setSpeed(int speed) {
        // Clamped to 5..30; run() waits 300 / speed ms per tick, so 5 gives 60 ms and 30 gives 10
        // ms.
        this.speed = Math.max(5, Math.min(30, speed));
    }

    public void setSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        // Rebuilt for the new size; draw() only rewrites its top and bottom.
        drawRect = new Rect(0, (int) scrollOffset, viewWidth, viewHeight);
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.auto_line_nor);
        // The strip is built twice this height, so an odd source height loses one row; draw() uses
        // the half to centre the strip on the line.
        lineHalfHeight = b.getHeight() / 2;
        // Recycle the strip from a previous size before replacing it.
        if (lineBitmap != null && !lineBitmap.isRecycled()) {
            lineBitmap.recycle();
        }
        lineBitmap = Bitmap.createBitmap(viewWidth, lineHalfHeight * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(lineBitmap);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), b);
        drawable.setTileModeX(Shader.TileMode.REPEAT);
        drawable.setGravity(Gravity.FILL);
        drawable.setBounds(0, 0, viewWidth, lineHalfHeight * 2);
        drawable.draw(canvas);
        // The decoded source is only needed to paint the strip.
        b.recycle();
    }

    public void draw(Canvas canvas) {
        // addOffset() accepts any delta, so a negative position is clamped here before it becomes
        // a rect edge.
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        drawRect.top = 0;
        drawRect.bottom = (int) scrollOffset;
        // Using the same rect as source and destination copies each band unscaled: rows 0..offset
        // from the uncovered page, then rows offset..viewHeight from the covered one.
        canvas.drawBitmap(prevPage.getBitmap().getBitmap(), drawRect, drawRect, null);
        drawRect.top = (int) scrollOffset;
        drawRect.bottom = viewHeight;
        canvas.drawBitmap(currentPage.getBitmap().getBitmap(), drawRect, drawRect, null);
        // The strip's top sits lineHalfHeight above the line so the line is centred on
        // scrollOffset.
        canvas.drawBitmap(lineBitmap, 0, scrollOffset - lineHalfHeight, null);

        if (showingSpeed) {
            canvas.drawBitmap(speedBackground, (viewWidth - speedBackground.getWidth()) / 2f, (viewHeight - speedBackground.getHeight()) / 2f, null);
            String s = String.valueOf(speed);
            float w = paint.measureText(s);
            float sx = (viewWidth - w) / 2f;
            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
            paint.getFontMetrics(fontMetrics);
            // ascent is negative, so this centres the glyphs vertically: with height 1000, ascent
            // -40 and descent 10 the baseline is 515, placing the text between 475 and 525.
            float sy = (viewHeight - fontMetrics.ascent - fontMetrics.descent) / 2f;
            canvas.drawText(s, sx, sy, paint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture counts as a tap until it moves past touchSlop.
                touchMoved = false;
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touchMoved) {
                    // clickEnabled drops repeat taps until the posted enableClickRunnable runs;
                    // the listener receives the current pause state and speed.
                    if (!readView.clickEnabled) {
                        return true;
                    }
                    readView.clickEnabled = false;
                    readView.post(readView.enableClickRunnable);
                    readView.listener.onAutoReadTap(paused, speed);
                } else {
                    // End of a drag: unpause and restart the tick loop; removing first keeps only
                    // one pending post.
                    paused = false;
                    readView.removeCallbacks(this);
                    readView.post(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (Math.abs(touchStartY - y) > touchSlop && !touchMoved) {
                    touchMoved = true;
                }
                if (touchMoved) {
                    // While dragging, the tick loop is stopped so only the finger moves the line.
                    readView.removeCallbacks(this);
                    paused = true;
                    float delta = event.getY() - touchStartY;
                    // A move that would take the line above the top is ignored, though touchStartY
                    // still advances.
                    if (scrollOffset + delta >= 0) {
                        scrollOffset += delta;
                        readView.invalidate();
                    }
                    touchStartY = event.getY();
                    // Dragging past the bottom turns the page the same way run() does.
                    if (scrollOffset > viewHeight) {
                        if (!pageController.getNextPage().isFailed() && pageController.turnToNextPage()) {
                            reset();
                        } else {
                            stop();
                            ToastUtils.showToast(R.string.read_view_auto_end);
                        }
                    }
                }
                break;
        }
        return true;
    }

    public int getSpeed() {
        return speed;
    }

    public float advance() {
        return addOffset(scrollStep);
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        // Repeat calls do nothing, so the listener hears onAutoPlayStop once per run.
        if (!running) {
            return;
        }
        running = false;
        readView.removeCallbacks(this);
        readView.listener.onAutoPlayStop();
        readView.invalidate();
    }

    public boolean start() {
        if (running) {
            return false;
        }
        running = true;
        // The turn happens first so reset() sees the new page as current and uncovers it above the
        // line.
        pageController.turnToNextPage();
        reset();
        readView.listener.onMenuShown();
        readView.post(this);
        return true;
    }

    public void pause() {
        // Removing the pending tick halts the loop until resume() posts it again.
        readView.removeCallbacks(this);
        readView.listener.onMenuHidden();
        paused = true;
    }

    public void resume() {
        paused = false;
        readView.listener.onAutoPlayStart();
        readView.removeCallbacks(this);
        readView.post(this);
    }

    public void release() {
        if (speedBackground != null && !speedBackground.isRecycled()) {
            speedBackground.recycle();
        }
        if (lineBitmap != null && !lineBitmap.isRecycled()) {
            lineBitmap.recycle();
        }
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        if (!paused) {
            readView.invalidate();
            if (advance() > viewHeight) {
                // A failed next page or a refused turn ends auto reading instead of looping on the
                // same page.
                if (!pageController.getNextPage().isFailed() && pageController.turnToNextPage()) {
                    reset();
                } else {
                    stop();
                    ToastUtils.showToast(R.string.read_view_auto_end);
                    return;
                }
            }
        }
        // Integer delay in ms: speed 10 gives 30 ms, speed 7 gives 42 ms.
        readView.postDelayed(this, 300 / getSpeed());
    }
}
