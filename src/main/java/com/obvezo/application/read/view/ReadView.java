/*
 * Custom View that shows pages produced by a ReadController and turns touches, taps and page keys
 * into page turns, link opens, text selection and auto reading. attach must run before any other
 * call, because the controller, listener, SelectionHelper, PageAnimation and AutoReadScroller it
 * creates are used everywhere else, and init leaves them unset. The state field switches between
 * normal, selecting and auto-scroll modes, and onTouchEvent routes events differently in each.
 * downPoint and movePoint are shared by reference with the PageAnimation, so the touch handler
 * updates them in place before forwarding events.
 */
package com.obvezo.application.read.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.URLUtil;

import com.obvezo.app.ToastUtils;
import com.obvezo.application.ActivityRouter;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.ConfigurationV2;
import com.obvezo.application.read.bean.ContentItem;
import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.MarkItem;
import com.obvezo.application.read.bean.MarkPoint;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.bean.TextElement;
import com.obvezo.application.read.link.LinkItem;
import com.obvezo.application.read.link.UriItem;
import com.obvezo.application.read.read.ReadController;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.Logger;
import com.obvezo.view.tree.TreeNode;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class ReadView extends View {
    /**
     * Values of state; onCenterClick and onStateChanged pass them to the listener as plain ints.
     */
    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_SELECTING = 1;
    protected static final int STATE_AUTO_SCROLL = 2;
    private VelocityTracker velocityTracker;
    /**
     * 是否在touch中
     */
    private boolean touching;
    /**
     * Set once a drag passes its slop threshold during the current gesture; on release it decides
     * between a page drag and a tap.
     */
    private boolean scrolled;

    /**
     * Both thresholds scale with screen density in init. minFlingVelocity is compared with the
     * release velocity. maxFlingVelocity is compared with the drag distance from
     * animation.getDelta when the release was slower than that. At density 3 the thresholds are
     * 1200 px/s and 180 px, so a 1300 px/s fling or a slow 200 px drag both turn a page.
     */
    private float minFlingVelocity;
    private float maxFlingVelocity;
    private int touchSlop;

    /**
     * Touch点
     */
    private final PointF downPoint = new PointF();
    private final PointF movePoint = new PointF();
    private TextElement touchInfo;

    /**
     * Tap debounce: handleClick clears it and posts enableClickRunnable, so a second click
     * delivered before that posted message runs is dropped.
     */
    boolean clickEnabled = true;
    final Runnable enableClickRunnable = () -> ReadView.this.enableClick();
    private void enableClick() {
        clickEnabled = true;
    }

    /**
     * 点击区域
     */
    private RectF bottomRect = new RectF();
    /**
     * Tap zones, laid out in onSizeChanged: the centre square opens the menu, left and top turn
     * back, and right and bottom turn forward.
     */
    private RectF centerRect = new RectF();
    private RectF leftRect = new RectF();
    private RectF rightRect = new RectF();
    private RectF topRect = new RectF();

    private AutoReadScroller autoScroll;
    private PageAnimation animation;
    private SelectionHelper selectionHelper;
    private ReadController reader;
    // 长按检测（开启选择模式）
    private Runnable longPressRunnable = () -> handleLongPress();
    /**
     * Set when the long press fired, so the following ACTION_UP is not also handled as a tap.
     */
    private boolean longPressed;

    // 所有点击都是next
    private boolean allClickNext;
    private int state;
    ReadListener listener;

    public ReadView(Context context) {
        this(context, null);
    }

    public ReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReadView(Context context, AttributeSet attrs,
                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void repaint() {
        reader.requestRepaint();
    }

    /**
     * The scale argument is not read; the controller reloads its configuration instead.
     */
    public void setFontScale(float scale) {
        reader.reloadConfig();
    }

    public void setBattery(int level, int scale) {
        reader.setBattery(level, scale);
    }

    public void jumpToChapter(Chapter chapter) {
        reader.jumpToChapter(chapter);
    }

    public void jumpToMarkPoint(MarkPoint point) {
        reader.jumpToMarkPoint(point);
    }

    /**
     * 长按：点击链接或开始选择文字
     *
     * @param point
     */
    public void onLongPressSelect(PointF point) {
        // Marks the gesture so the ACTION_UP that ends this press is not also treated as a tap.
        longPressed = true;
        // The link highlight set at ACTION_DOWN is dropped as well, or the next tap would open it.
        selectionHelper.clearMarkRange();
        // A touched link span goes to the listener. Otherwise selection starts on the touched
        // line, but only when the page is in its start status and the line has at least one box.
        if (touchInfo != null && touchInfo.getSpan() != null && touchInfo.getSpan().link != null && touchInfo.getSpan().link instanceof LinkItem) {
            listener.onLinkClicked((LinkItem) touchInfo.getSpan().link);
        } else if (touchInfo != null && getPage().isStartStatus()) {
            Line line = touchInfo.line;
            if (line.getBoxCount() > 0) {
                state = STATE_SELECTING;
                // Any running page animation is stopped so the selection is drawn over a still
                // page.
                animation.abort();
                selectionHelper.startSelection(line, getPaddingLeft(),
                        getPaddingTop());
                listener.onStateChanged(state);
                invalidate();
            }
        }
    }

    private void drawHintText(android.graphics.Canvas canvas, RectF rectF, int resId) {
        String hint = getContext().getString(resId);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setStrokeCap(android.graphics.Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(Color.WHITE);
        paint.setTextSize(AndroidUtils.dpToPx(14));
        float textWidth = paint.measureText(hint);
        // Centres the text in the rect: x splits the spare width evenly, and the baseline puts the
        // ascent-to-descent box in the vertical middle. Example: top 0, bottom 100, ascent -30 and
        // descent 10 give textHeight 40 and baseline 0 + 30 + 40 - 10 = 60, so the glyphs span 30
        // to 70.
        float x = rectF.left + (rectF.right - rectF.left - textWidth) / 2;
        android.graphics.Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        canvas.drawText(hint, x, rectF.top + (rectF.bottom - rectF.top - textHeight) / 2 + textHeight - fontMetrics.descent, paint);
    }

    /**
     * Draws the first-use tap guide over the page in translucent grey: the centre square plus the
     * two L-shaped zones, each with its label.
     */
    private void drawClickHints(android.graphics.Canvas canvas) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setStrokeCap(android.graphics.Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setStyle(android.graphics.Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(0xCC333333);
        // Works on copies inset by 10 px so gaps show between zones, leaving the fields untouched
        // for hit testing. The top and bottom bands keep the edge where they meet the left or
        // right column.
        RectF leftRect = new RectF(this.leftRect);
        leftRect.left += 10;
        leftRect.bottom -= 10;
        leftRect.top += 10;
        leftRect.right -= 10;
        RectF topRect = new RectF(this.topRect);
        topRect.left += 10;
        topRect.bottom -= 10;
        topRect.top += 10;
        RectF rightRect = new RectF(this.rightRect);
        rightRect.left += 10;
        rightRect.bottom -= 10;
        rightRect.top += 10;
        rightRect.right -= 10;
        RectF bottomRect = new RectF(this.bottomRect);
        bottomRect.bottom -= 10;
        bottomRect.top += 10;
        bottomRect.right -= 10;
        GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{0xCC333333, 0xCC333333});

        canvas.drawRoundRect(centerRect, 10, 10, paint);
        drawHintText(canvas, centerRect, R.string.read_view_click_menu);

        //draw three rect
        setHintCorners(mGradientDrawable, 10, 0, 10, 10);
        // The left column was given a square top-right corner just above, where the top band joins
        // it.
        mGradientDrawable.setBounds((int) leftRect.left, (int) leftRect.top, (int) leftRect.right, (int) leftRect.bottom);
        mGradientDrawable.draw(canvas);
        canvas.save();
        canvas.clipRect(topRect);
        // Clipping out the left column keeps the shared corner from being painted twice, which
        // with an 0xCC alpha colour would show darker than the rest.
        canvas.clipRect(leftRect, android.graphics.Region.Op.DIFFERENCE);
        canvas.drawRoundRect(topRect, 10, 10, paint);
        canvas.restore();
        drawHintText(canvas, topRect, R.string.read_view_click_read_previous);

        // The right column gets a square bottom-left corner where the bottom band joins it, and
        // the bottom band is clipped the same way as the top one.
        setHintCorners(mGradientDrawable, 10, 10, 10, 0);
        mGradientDrawable.setBounds((int) rightRect.left, (int) rightRect.top, (int) rightRect.right, (int) rightRect.bottom);
        mGradientDrawable.draw(canvas);
        canvas.save();
        canvas.clipRect(bottomRect);
        canvas.clipRect(rightRect, android.graphics.Region.Op.DIFFERENCE);
        canvas.drawRoundRect(bottomRect, 10, 10, paint);
        canvas.restore();
        drawHintText(canvas, bottomRect, R.string.read_view_click_read_next);
    }

    /**
     * GradientDrawable takes radii in the order top-left, top-right, bottom-right, bottom-left,
     * each as an x and y pair.
     */
    private void setHintCorners(GradientDrawable mGradientDrawable, float tl, float tr, float br, float bl) {
        mGradientDrawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
    }

    /**
     * Resolves a tap in priority order: a link highlighted at ACTION_DOWN, then a URI span, then
     * the centre zone, then the forward and back zones. The point passed in is the ACTION_DOWN
     * position, not where the finger lifted.
     */
    private void handleClick(PointF point) {
        if (!clickEnabled) {
            return;
        }
        clickEnabled = false;
        post(enableClickRunnable);
        // markRange is set only at ACTION_DOWN on a link element and is cleared once a drag
        // starts, so a non-null url means a tap straight on a link.
        String url = selectionHelper.getMarkText();
        if (url != null) {
            selectionHelper.clearMarkRange();
            Logger.debug("Uri：" + url);
            // http and https addresses open outside the book; anything else is treated as a target
            // inside the book via jumpToLink.
            if (URLUtil.isNetworkUrl(url)) {
                ToastUtils.showToast(R.string.read_view_prompt_opening_webpage);
                ActivityRouter.openUrl(getContext(), url, null);
            } else {
                reader.jumpToLink(url);
                invalidate();
            }
        } else if (touchInfo != null && touchInfo.getSpan() != null && touchInfo.getSpan().link != null && (handleUri(touchInfo.getSpan().link)
                || listener.onUriClicked(touchInfo.getSpan().link))) {
            // 链接已处理
        } else if (!reader.isReading() || centerRect.contains(point.x, point.y)) {
            // Reached when no link took the tap, so the centre zone opens the menu only outside
            // links; with no book being read, every such tap ends here.
            listener.onCenterClick(state);
        } else if (rightRect.contains(point.x, point.y) || bottomRect.contains(point.x, point.y) ||
                allClickNext) {
            // allClickNext sends every remaining tap forward, which leaves the back zones below
            // unreachable. A page is animated only when the controller actually turned.
            if (reader.turnToNextPage()) {
                animation.startAnim(PageAnimation.NEXT_PAGE);
            }
        } else if (leftRect.contains(point.x, point.y) || topRect.contains(point.x, point.y)) {
            if (reader.turnToPrevPage()) {
                animation.startAnim(PageAnimation.PREV_PAGE);
            }
        }

    }

    private boolean handleUri(UriItem uriItem) {
        String uri = uriItem.getUri();
        if (!TextUtils.isEmpty(uri)) {
            Uri parse = Uri.parse(uri);
            if ("read".equals(parse.getScheme())) {
                if ("reload".equals(parse.getHost())) {
                    listener.onReload();
                    invalidate();
                }
                return true;
            }
        }
        return false;
    }

    public boolean isSelecting() {
        return state == STATE_SELECTING;
    }

    /**
     * Drops the edited range and its popup and returns to normal state; a link mark or stored
     * selected range is kept.
     */
    public void cancelSelect() {
        selectionHelper.clearSelection();
        state = STATE_NORMAL;
        invalidate();
    }

    public void resetHint() {
        animation.abortScroll();
        autoScroll.reset();
    }

    /**
     * Runs from every constructor; the reading collaborators are created later in attach. The
     * VelocityTracker is obtained once and cleared at each ACTION_DOWN.
     */
    private void init() {
        setFocusable(true);
        setDrawingCacheEnabled(true);
        setFocusableInTouchMode(true);
        velocityTracker = VelocityTracker.obtain();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        minFlingVelocity = AndroidUtils.getDensity() * 400;
        maxFlingVelocity = AndroidUtils.getDensity() * 60;
    }

    /**
     * 长按处理
     */
    private void handleLongPress() {
        onLongPressSelect(downPoint);
    }

    public void setAllClickNext(boolean allClickNext) {
        this.allClickNext = allClickNext;
    }

    public void setAnimationType(int type) {
        // A fresh animation gets no onSizeChanged call, so it is sized from the current view here;
        // it shares the same touch points as the old one.
        animation = PageAnimation.create(this, reader, downPoint, movePoint, type);
        animation.setViewSize(getWidth(), getHeight());
    }

    public void setAutoSpeed(int speed) {
        // The listener receives the speed read back from the scroller. The key handlers compare
        // that value with the old one to see whether it changed.
        autoScroll.setSpeed(speed);
        listener.onSpeedChanged(autoScroll.getSpeed());
    }

    public void setMarkItem(MarkItem item) {
        selectionHelper.setSelectedRange(item);
        invalidate();
    }

    public void setNightTheme(boolean isNightTheme) {
        reader.setNightMode(isNightTheme);
    }

    /**
     * Must be called before the view is laid out or touched, because onSizeChanged, draw and
     * onTouchEvent dereference every object created here. The controller is stored first because
     * the helpers take it in their constructors.
     */
    public void attach(ReadController controller, int animationType, int speedLevel, ReadListener listener) {
        reader = controller;
        this.listener = listener;
        selectionHelper = new SelectionHelper(getContext(), reader, this);
        animation = PageAnimation.create(this, reader, downPoint, movePoint, animationType);
        autoScroll = new AutoReadScroller(this, reader, speedLevel);
    }

    public void setData(Object book) {
        reader.openSource(book);
    }

    /**
     * Consumed only in STATE_NORMAL; otherwise returns false so the caller can handle the key.
     * Only ACTION_UP has an effect. While auto scroll runs, the speed is lowered by one, and a
     * toast appears only if setSpeed actually changed it. Otherwise the page turns to the next
     * one.
     */
    public boolean onPageDownKey(int action) {
        if (state != STATE_NORMAL) {
            return false;
        }
        // ACTION_DOWN and other actions do nothing but still return true, so both halves of the
        // key press are consumed.
        if (action == KeyEvent.ACTION_UP) {
            if (autoScroll.isRunning()) {
                int pre = autoScroll.getSpeed();
                // Page down slows auto reading by one step, so speed 3 becomes 2; when the
                // scroller keeps the old value, no toast is shown.
                setAutoSpeed(pre - 1);
                int now = autoScroll.getSpeed();
                if (pre != now) {
                    ToastUtils.showToast(String.format("%s", now));
                }
            } else {
                turnNextByTap();
            }
        }
        return true;
    }

    /**
     * Mirror of onPageDownKey: raises the speed by one, or turns to the previous page.
     */
    public boolean onPageUpKey(int action) {
        if (state != STATE_NORMAL) {
            return false;
        }
        if (action == KeyEvent.ACTION_UP) {
            if (autoScroll.isRunning()) {
                int pre = autoScroll.getSpeed();
                setAutoSpeed(pre + 1);
                int now = autoScroll.getSpeed();
                if (pre != now) {
                    ToastUtils.showToast(String.format("%s", now));
                }
            } else {
                turnPreviousByTap();
            }
        }
        return true;
    }

    public boolean turnNext(boolean animate) {
        // The animation is refreshed before the controller moves, then the turn is either animated
        // or just redrawn. When there is no next page, nothing is redrawn and false is returned.
        animation.updatePages();
        animation.resetPoints();
        boolean gotNext = reader.turnToNextPage();
        if (gotNext) {
            if (animate) {
                animation.startAnim(PageAnimation.NEXT_PAGE);
            } else {
                invalidate();
            }
        }
        return gotNext;
    }

    public boolean turnPrevious(boolean animate) {
        animation.updatePages();
        animation.resetPoints();
        boolean gotPrevious = reader.turnToPrevPage();
        if (gotPrevious) {
            if (animate) {
                animation.startAnim(PageAnimation.PREV_PAGE);
            } else {
                invalidate();
            }
        }
        return gotPrevious;
    }

    public void reload() {
        reader.requestReload();
    }

    public void refresh() {
        reader.requestRefresh();
    }


    @Override
    public void computeScroll() {
        // Called by the framework while drawing; invalidating each time keeps frames coming until
        // the animation reports it is done.
        if (animation.computeScroll()) {
            invalidate();
        }
    }

    public boolean hasBook() {
        return reader.isReading();
    }

    /**
     * 绘制页面
     */
    @Override
    public void draw(Canvas canvas) {
        // Output depends on the controller's status, checked in order. Loaded without an error
        // message shows the empty text, and loaded with one shows that message. A book being read
        // shows auto-scroll, page animation, init text, nothing for a released page, or the page
        // bitmap with its selection. The battery is drawn last in every case.
        super.draw(canvas);
        try {
            if (reader.isLoaded() && reader.getErrorMessage() == null) {
                reader.drawText(canvas, listener.getEmptyText(), 0, 0);
            } else if (reader.isLoaded()) {
                String error = reader.getErrorMessage();
                // An empty message falls back to the listener's generic error text.
                if (TextUtils.isEmpty(error)) {
                    error = listener.getErrorText();
                }
                reader.drawText(canvas, error, 0, 0);
            } else if (reader.isReading()) {
                if (autoScroll.isRunning()) {
                    autoScroll.draw(canvas);
                } else if (animation.isActive()) {
                    animation.draw(canvas);
                } else if (getPage().isReady()) {
                    reader.drawText(canvas, listener.getInitText(), 0, 0);
                } else if (getPage().isReleased()) {

                } else {
                    canvas.drawBitmap(getPage().getBitmap().getBitmap(), 0, 0, null);
                    // Selection, link highlight and stored marks are drawn only on a page in start
                    // status, the same status required to begin selecting.
                    if (getPage().isStartStatus()) {
                        selectionHelper.drawSelection(canvas, getPage(),
                                getPage().getOffsetX(), getPage().getOffsetY());
                    }
                }
                // The tap guide is painted over whichever page output was chosen above, and only
                // while a book is being read.
                if (reader.getConfiguration().isShowHint()) {
                    drawClickHints(canvas);
                }
            }
            reader.drawBattery(canvas);
        } catch (Throwable e) {
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * True only while a book is open and the current page is not loading, failed or released.
     */
    public boolean isReadingPage() {
        return reader.isReading() && !reader.getCurPage().isLoadingStatus() && !reader.getCurPage().isFailed() && !reader.getCurPage().isReleased();
    }

    public boolean turnNextByTap() {
        return turnNext(true);
    }

    public boolean turnPreviousByTap() {
        return turnPrevious(true);
    }

    public int getAutoSpeed() {
        return autoScroll.getSpeed();
    }

    public Book getBook() {
        return reader.getBook();
    }

    public List<TreeNode<Chapter>> getChapters() {
        return reader.getChapters();
    }

    public ConfigurationV2 getConfiguration() {
        return reader.getConfiguration();
    }

    public Chapter getCurChapter() {
        return reader.getCurChapter();
    }

    public String getInitPageText() {
        return listener.getInitText();
    }

    public Chapter getNextChapter() {
        return reader.getNextChapter();
    }

    public Page2 getPage() {
        return reader.getCurPage();
    }

    public int getPageId() {
        return reader.getCurPage().getPageIndex();
    }

    public Chapter getPreChapter() {
        return reader.getPrevChapter();
    }

    public float getProgress() {
        return reader.getProgress();
    }

    public boolean isAutoScrolling() {
        return state == STATE_AUTO_SCROLL;
    }

    /**
     * Only changes state and notifies the listener; the scroller itself is started by
     * startAutoPlay, which has stricter checks.
     */
    public boolean startAutoScroll() {
        if (state == STATE_NORMAL && hasBook()) {
            state = STATE_AUTO_SCROLL;
            listener.onAutoPlayStart();
            return true;
        }
        return false;
    }

    public void stopAutoScroll() {
        if (state != STATE_AUTO_SCROLL) {
            return;
        }
        state = STATE_NORMAL;
        // Leaving auto scroll also drops any stored range set through setMarkItem.
        selectionHelper.setSelectedRange(null);
        listener.onAutoPlayStop();
        invalidate();
    }

    public boolean isAutoSpeedShowing() {
        return autoScroll.isRunning();
    }

    public boolean startAutoPlay() {
        // Requires normal state, an open book and a current page in start status; the state field
        // is not changed here.
        if (state != STATE_NORMAL || !hasBook() || !getPage().isStartStatus()) {
            return false;
        }
        animation.abort();
        return autoScroll.start();
    }

    public void pauseAutoPlay() {
        autoScroll.pause();
    }

    public void resumeAutoPlay() {
        autoScroll.resume();
    }

    public void stopAutoPlay() {
        autoScroll.stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the scroller and long-press callbacks still queued on this view so they do not
        // run after detach; the scroller is itself posted as a Runnable.
        removeCallbacks(autoScroll);
        removeCallbacks(longPressRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * page size change
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero dimension leaves the zones and sizes from the previous layout in place.
        if (w == 0 || h == 0) {
            return;
        }
        reader.setViewSize(w, h);
        animation.setViewSize(w, h);
        autoScroll.setSize(w, h);
        // The centre square is half the shorter side. For 1080x1920 the side is 540 and the centre
        // spans 270..810 x 690..1230. The left column 0..270 at full height and the top band
        // 0..810 x 0..690 turn back. The right column 810..1080 at full height and the bottom band
        // 270..1080 x 1230..1920 turn forward.
        float side = Math.min(w, h) / 2f;
        centerRect.left = (w - side) / 2;
        centerRect.right = centerRect.left + side;
        centerRect.top = (h - side) / 2;
        centerRect.bottom = centerRect.top + side;
        leftRect.left = 0;
        leftRect.top = 0;
        leftRect.bottom = getHeight();
        leftRect.right = centerRect.left;
        topRect.left = leftRect.left;
        topRect.top = leftRect.top;
        topRect.bottom = centerRect.top;
        topRect.right = centerRect.right;
        rightRect.left = centerRect.right;
        rightRect.right = getWidth();
        rightRect.top = 0;
        rightRect.bottom = getHeight();
        bottomRect.left = centerRect.left;
        bottomRect.top = centerRect.bottom;
        bottomRect.right = rightRect.right;
        bottomRect.bottom = rightRect.bottom;
    }

    /**
     * 处理touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The listener hears every event, including those swallowed below.
        listener.onTouchStart();
        int action = e.getActionMasked();
        // While the tap guide is shown, every event is consumed and the guide is switched off on
        // release or cancel, so the first gesture only dismisses it.
        if (reader.getConfiguration().isShowHint()) {
            if (action == MotionEvent.ACTION_CANCEL ||
                    action == MotionEvent.ACTION_UP) {
                reader.getConfiguration().setShowHint(false);
                invalidate();
            }
            return true;
        }
        // A running auto-reading scroller takes the whole event stream.
        if (autoScroll.isRunning()) {
            autoScroll.onTouchEvent(e);
            return true;
        }
        // Without an ACTION_DOWN seen here, later events are ignored, for example the rest of a
        // gesture whose ACTION_DOWN went to the scroller.
        if (action != MotionEvent.ACTION_DOWN && !touching) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(e);
        // movePoint is shared with the animation, so it is updated before any event is forwarded.
        movePoint.x = e.getX();
        movePoint.y = e.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any page turn still animating.
                animation.abort();
                touching = true;
                scrolled = false;
                longPressed = false;
                downPoint.x = movePoint.x;
                downPoint.y = movePoint.y;
                if (state == STATE_NORMAL || state == STATE_AUTO_SCROLL) {
                    // No long press is scheduled in auto-scroll state, so selection cannot start
                    // there.
                    if (state != STATE_AUTO_SCROLL) {
                        postDelayed(longPressRunnable, 700); //长按事件
                    }
                    touchInfo = reader.getTouchedChar(downPoint.x, downPoint.y);

                    // A touched link is highlighted at once. The mark covers the positions of the
                    // span's first and last content items on the current page. An empty item list
                    // leaves start and end at MarkItem's defaults. handleClick later opens its
                    // url.
                    if (touchInfo != null && touchInfo.isLink()) {
                        MarkItem item = new MarkItem();
                        item.pageIndex = reader.getCurPage().getPageIndex();
                        item.url = touchInfo.getLink().getUrl();
                        List<ContentItem> list = touchInfo.getSpan().tag.getContentItems();
                        if (list.size() > 0) {
                            item.start = list.get(0).position;
                            item.end = list.get(list.size() - 1).position;
                        }
                        selectionHelper.setMarkRange(item);
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                    animation.onTouchEvent(e);
                } else if (state == STATE_SELECTING) {
                    // In selecting state the touch may grab one of the two handles.
                    selectionHelper.onHandleDown(downPoint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_NORMAL || state == STATE_AUTO_SCROLL) {
                    // A page drag starts only after the animation's delta exceeds four touch
                    // slops, for example 64 px with a 16 px slop. From then on the long press is
                    // cancelled and the link highlight dropped, so releasing does not open the
                    // link.
                    if (Math.abs(animation.getDelta()) > touchSlop * 4 && !scrolled) {
                        scrolled = true;
                        removeCallbacks(longPressRunnable);
                    }
                    if (scrolled) {
                        animation.onTouchEvent(e);
                        selectionHelper.clearMarkRange();
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                } else if (state == STATE_SELECTING) {
                    // Handle drags use a single slop on either axis. onHandleMove ignores the move
                    // when no handle was grabbed, and padding 0 passes the finger position to the
                    // controller unshifted.
                    if ((Math.abs(movePoint.x - downPoint.x) > touchSlop
                            || Math.abs(movePoint.y - downPoint.y) > touchSlop)
                            && !scrolled) {

                        scrolled = true;
                    }
                    if (scrolled) {
                        selectionHelper.onHandleMove(movePoint, 0, 0);
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clears touching so further events are ignored until the next ACTION_DOWN.
                touching = false;
                removeCallbacks(longPressRunnable);
                if (scrolled) {
                    if (state == STATE_NORMAL || state == STATE_AUTO_SCROLL) {
                        animation.onTouchEvent(e);
                        // Velocity is in pixels per second, and its sign comes from the animation;
                        // a positive value is handled below as a move toward the previous page.
                        velocityTracker.computeCurrentVelocity(1000);
                        float vX = animation.getDelta();
                        float velocity = animation.getVelocity(velocityTracker);
                        // 手指离开滑动状态后处理翻页
                        if (velocity > minFlingVelocity) {
                            if (vX >= 0 && reader.turnToPrevPage()) {
                                animation.startAnim(PageAnimation.PREV_PAGE);
                                break;
                            }
                        } else if (velocity < -minFlingVelocity) {
                            if (vX <= 0 && reader.turnToNextPage()) {
                                animation.startAnim(PageAnimation.NEXT_PAGE);
                                break;
                            }
                        } else {
                            if (vX > maxFlingVelocity && reader.turnToPrevPage()) {
                                animation.startAnim(PageAnimation.PREV_PAGE);
                                break;
                            } else if (vX < -maxFlingVelocity && reader.turnToNextPage()) {
                                animation.startAnim(PageAnimation.NEXT_PAGE);
                                break;
                            }
                        }
                        // Reached when no turn happened, including when the controller had no page
                        // in that direction, so the current page animates back into place.
                        animation.startAnim(PageAnimation.CURRENT_PAGE);
                    } else if (state == STATE_SELECTING) {
                        // After a handle drag ends, the popup is shown again for the new range.
                        selectionHelper.resetSelection();
                        invalidate();
                    }
                } else if (!longPressed) {
                    if (action == MotionEvent.ACTION_CANCEL && state != STATE_SELECTING) {
                        // A cancelled gesture is no tap: only the link highlight set at
                        // ACTION_DOWN is dropped.
                        selectionHelper.clearMarkRange();
                        invalidate();
                    } else if (state == STATE_NORMAL || state == STATE_AUTO_SCROLL) {
                        handleClick(downPoint); //点击
                    } else if (state == STATE_SELECTING) {
                        // A tap without a drag, even on a handle, ends selection.
                        cancelSelect(); //取消滑动选择
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

}
