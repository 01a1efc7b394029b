/*
 * Runs a background HandlerThread that opens a book and keeps three page objects, previous,
 * current and next, around the reading position. Public methods queue messages, and handleMessage
 * performs them on this thread through openBook, turnPage and updatePages, which load pages via
 * the PageRenderer. The page-turn methods rotate the three objects and queue a refill of the freed
 * one. When the looper quits, run releases the pages, recycles the renderer and disposes the
 * background load.
 */
package com.obvezo.application.read.read;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.ConfigurationV2;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.read.bean.MarkPoint;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetChapter;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.bean.TextElement;
import com.obvezo.application.read.view.BookListener;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.tree.TreeNode;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ReadController extends HandlerThread implements Handler.Callback {

    /**
     * Message codes. A newer request first removes pending messages of certain codes through the
     * remove helpers, so stale work is skipped.
     */
    private static final int MSG_LOAD_BOOK_START = 0;
    private static final int MSG_LOAD_PAGE_START = 1;
    private static final int MSG_JUMP = 2;
    private static final int MSG_LOAD_CHAPTERS_FINISH = 3;
    private static final int MSG_RELOAD = 4;
    private static final int MSG_REFRESH = 5;
    private static final int MSG_REPAINT = 6;
    /**
     * Values of state. The field is volatile because this thread writes it while other threads
     * read it through isIdle, isReading and isLoaded.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_READING = 1;
    private static final int STATE_END_READING = 2;
    private static final int STATE_QUITTING = 3;

    //view
    private final BookListener view;
    //render
    private final PageRenderer bookManager;
    private final Context context;
    private final Handler handler;
    //scene data
    //需要加载的额外3个页面对象
    private Page2 prevPage;
    //当前页面的页面对象
    private Page2 curPage;
    private Page2 nextPage;
    private volatile int state = STATE_IDLE;

    private volatile String errorMessage;
    private Disposable loadDisposable;

    private Handler mainHandler;

    /**
     * start() runs before the handler is built because getLooper waits for this thread's looper.
     * The handler then delivers to handleMessage on this thread, while mainHandler posts to the UI
     * thread.
     */
    public ReadController(BookListener view, Context context, ConfigurationV2 config, int topOffset, boolean showHeader, boolean showFooter) {
        super("ReadThread", Process.THREAD_PRIORITY_BACKGROUND);
        this.context = context;
        start();
        this.view = view;
        bookManager = new PageRenderer(context.getApplicationContext(), config, topOffset, showHeader, showFooter);
        handler = new Handler(getLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Used when opening a new source or after a size change, where all pending work is stale.
     */
    private void removeAllMessages() {
        removeMessages(MSG_LOAD_BOOK_START);
        removeMessages(MSG_LOAD_PAGE_START);
        removeMessages(MSG_LOAD_CHAPTERS_FINISH);
        removeMessages(MSG_JUMP);
        removeMessages(MSG_RELOAD);
        removeMessages(MSG_REFRESH);
        removeMessages(MSG_REPAINT);
    }

    /**
     * Drops pending jumps, repaints, reloads and chapter-finish updates so only the
     * newest request runs. A pending book open, page load or refresh is kept.
     */
    private void removePageMessages() {
        removeMessages(MSG_JUMP);
        removeMessages(MSG_REPAINT);
        removeMessages(MSG_LOAD_CHAPTERS_FINISH);
        removeMessages(MSG_RELOAD);
    }

    /**
     * Unlike removePageMessages, this keeps a pending reload or refresh, so a page turn does not
     * cancel a configuration change.
     */
    private void removeRefreshMessages() {
        removeMessages(MSG_JUMP);
        removeMessages(MSG_REPAINT);
        removeMessages(MSG_LOAD_CHAPTERS_FINISH);
    }

    /**
     * Failure and empty both report onBookNotOpened. getErrorMessage is non-null only after a
     * BookException.
     */
    private void notifyLoadFailed() {
        view.onBookNotOpened(bookManager.getBook());
    }

    private void notifyLoadEmpty() {
        view.onBookNotOpened(bookManager.getBook());
    }

    private void notifyLoadSuccess() {
        view.onBookOpened(bookManager.getBook());
    }

    private void notifyBookChanged(Book book) {
        view.onProgressChanged(book);
    }

    /**
     * Runs on an io scheduler thread via subscribeLoad. The result is always true, and failure
     * surfaces as an exception.
     */
    private static Boolean loadBook(PageRenderer bookManager) throws Exception {
        //open偶尔ANR
        bookManager.loadContent();
        return true;
    }

    private void sendMessage(int what) {
        sendMessage(what, null);
    }

    private void sendMessage(int what, Object object) {
        sendMessageDelayed(what, object, 0);
    }

    private void sendMessageDelayed(int what, Object object, long delay) {
        Message message = handler.obtainMessage(what, object);
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Ignores the result and posts onPageHidden to the main thread.
     */
    private void onBookLoaded(Boolean loaded) throws Exception {
        mainHandler.post(view::onPageHidden);
    }

    private void removeMessages(int what) {
        handler.removeMessages(what);
    }

    /**
     * Always returns true so the message counts as handled. On success the background load starts
     * and openBook runs, possibly polling until the renderer is ready. Otherwise state becomes
     * end-reading, which openBook and isLoaded check.
     */
    private boolean handleOpenBookMessage(Object source) {
        state = STATE_IDLE;
        view.onPageShown();

        try {
            boolean success = bookManager.setBookSource(source);
            if (success) {
                mainHandler.post(this::notifyLoadSuccess);
                subscribeLoad();
                openBook();
            } else {
                state = STATE_END_READING;
                view.onPageShown();
                mainHandler.post(this::notifyLoadEmpty);
            }
        } catch (Exception e) {
            state = STATE_END_READING;
            errorMessage = null;
            if (e instanceof BookException) {
                errorMessage = e.getMessage();
            }
            view.onPageShown();
            mainHandler.post(this::notifyLoadFailed);
        }
        return true;
    }

    /**
     * Polls every 50 ms through MSG_LOAD_PAGE_START until the renderer is ready. Removing the
     * pending message first keeps at most one poll queued. It then replaces all three pages with
     * new objects, loads the saved position into the current page and fills the neighbours.
     */
    private void openBook() {
        removeMessages(MSG_LOAD_PAGE_START);
        if (!bookManager.isReady()) {
            sendMessageDelayed(MSG_LOAD_PAGE_START, null, 50);
            return;
        }
        //release cached paragraph
        if (prevPage != null) {
            prevPage.release();
        }
        if (curPage != null) {
            curPage.release();
        }
        if (nextPage != null) {
            nextPage.release();
        }

        prevPage = bookManager.createPage();
        curPage = bookManager.createPage();
        nextPage = bookManager.createPage();
        if (state == STATE_END_READING) {//退出章节 没有章节 加载出错
            view.onPageShown();
            return;
        }

        state = STATE_IDLE;
        view.onPageShown();
        Book book = bookManager.getBook();
        int pageIndex = book.getPageId();
        try {
            // For a network book, the saved index is checked against the saved chapter name. If
            // the index is past the list or the names differ, the first chapter with that name
            // wins. For example, saved index 12 with 10 chapters and the name found at 7 gives 7.
            // With no match, or on any exception, the saved index is kept.
            NetBook netBook = book.getNetBook();
            if (netBook != null) {
                List<NetChapter> netChapters = netBook.getNetSource().getNetChapters();
                String currentChapter = book.getCurrentChapter();
                if (pageIndex >= netChapters.size() ||
                        ((currentChapter != null) && !(netChapters.get(pageIndex)).getName().equals(currentChapter))) {
                    //check chapter
                    for (int i = 0; i < netChapters.size(); i++) {
                        NetChapter netChapter = netChapters.get(i);
                        if (netChapter.getName().equals(currentChapter)) {
                            pageIndex = i;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Restores the position saved on the book within the chosen page.
        bookManager.loadPageAt(curPage, view, pageIndex, book.getPosition());
        state = STATE_READING;
        if (!curPage.isLoadingStatus()) {
            view.onPageShown();
        }

        updatePages();
    }

    /**
     * Rebuilds after a content or layout change from whichever page has a usable position. That is
     * the current page if it is loaded, the next page if the current one is pending, or the
     * previous page if the current one failed. The other pages are reset, and updatePages then
     * runs.
     */
    private void turnPage() {
        if (curPage.isLoaded()) { //有内容 已加载完
            curPage.reset();
            view.onPageShown();
            bookManager.loadPageAt(curPage, view, curPage.getPageIndex(), curPage.getStartIndex());
            nextPage.reset();
            prevPage.reset();
            if (!curPage.isLoadingStatus()) {
                view.onPageShown();
            }
        } else if (curPage.isPendingStatus()) {
            curPage.reset();
            prevPage.reset();
            view.onPageShown();
            bookManager.loadPageAt(nextPage, view, nextPage.getPageIndex(), nextPage.getStartIndex());
            if (!nextPage.isLoadingStatus()) {
                view.onPageShown();
            }
        } else if (curPage.isFailed()) { //content load failed
            curPage.reset();
            nextPage.reset();
            view.onPageShown();
            bookManager.loadPageAt(prevPage, view, prevPage.getPageIndex(), prevPage.getStartIndex());
            if (!prevPage.isLoadingStatus()) {
                view.onPageShown();
            }
        } else {
            view.onPageShown();
        }
        updatePages();
    }

    /**
     * Fills each ready or dirty page in the order current, next, previous. The current page is
     * positioned from a loaded previous page's end, or else from a loaded next page's start. The
     * neighbours are positioned from a loaded current page. With no source page, a slot gets
     * status 5 or is reset.
     */
    private void updatePages() {
        AndroidUtils.checkThread();
        Page2 curPage = this.curPage;
        if (curPage.isReady() || curPage.isDirty()) {
            curPage.setDirty(false);
            if (!curPage.hasSelection()) {
                Page2 prevPage = this.prevPage;
                if (prevPage.isLoaded()) {
                    curPage.select(prevPage.getPageIndex(), prevPage.getLastChapter(),
                            prevPage.getNextLine(), true);
                } else {
                    Page2 nextPage = this.nextPage;
                    if (nextPage.isLoaded()) {
                        curPage.select(nextPage.getPageIndex(), nextPage.getFirstChapter(),
                                nextPage.getPreviousLine(), false);
                    } else {
                        // No neighbour is loaded, so the current page has nothing to be positioned
                        // from.
                        curPage.setStatus(5);
                    }
                }
            }
            if (curPage.hasSelection()) {
                bookManager.loadPage(curPage, view);
                view.onPageShown();
            }
        }
        Page2 nextPage = this.nextPage;
        if (nextPage.isReady() || nextPage.isDirty()) {
            nextPage.setDirty(false);
            if (!nextPage.hasSelection()) {
                Page2 current = this.curPage;
                if (current.isLoaded()) {
                    nextPage.select(current.getPageIndex(), current.getLastChapter(),
                            current.getNextLine(), true);
                } else if (current.isPendingStatus() || current.isFailed() || current.isReleased()) {
                    nextPage.setStatus(5);
                } else {
                    nextPage.reset();
                }
            }
            if (nextPage.hasSelection()) {
                bookManager.loadPage(nextPage, view);
                view.onPageShown();
            }
        }
        Page2 prevPage = this.prevPage;
        if (prevPage.isReady() || prevPage.isDirty()) {
            prevPage.setDirty(false);
            if (!prevPage.hasSelection()) {
                Page2 current = this.curPage;
                if (current.isLoaded()) {
                    prevPage.select(current.getPageIndex(), current.getFirstChapter(),
                            current.getPreviousLine(), false);
                } else if (current.isFailed() || current.isPendingStatus() || current.isReleased()) {
                    prevPage.setStatus(5);
                } else {
                    prevPage.reset();
                }
            }
            if (prevPage.hasSelection()) {
                bookManager.loadPage(prevPage, view);
                view.onPageShown();
            }
        }
        // Loading can leave a page ready or dirty again, so this repeats until all three settle.
        if (this.prevPage.isReady() || this.curPage.isReady() || this.nextPage.isReady() ||
                prevPage.isDirty() || curPage.isDirty() || nextPage.isDirty()) {
            updatePages();
        }
        // Only a current page in start or loading status updates the book's saved page, position
        // and progress before the change is posted to the view.
        if (this.curPage.isStartStatus() || this.curPage.isLoadingStatus()) {
            //通知界面刷新
            //report progress
            Book book = bookManager.getBook();
            book.setPageId(this.curPage.getPageIndex());
            book.setPosition(this.curPage.getStartIndex());
            book.setProgress(this.curPage.getProgress());
            // For IPUB books the chapter name is saved too, so openBook can find the chapter by
            // name if the list changes.
            if (book.getFormatType() == FormatType.IPUB) {
                book.setCurrentChapter(book.getNetBook().getNetSource().getNetChapters().get(this.curPage.getPageIndex()).getName());
            }
            mainHandler.post(() -> notifyBookChanged(book));
        }
    }

    /**
     * The disposable is kept so run() can dispose the load when the thread quits, and so a new
     * open disposes the previous book's load.
     */
    private void subscribeLoad() {
        if (loadDisposable != null && !loadDisposable.isDisposed())
            loadDisposable.dispose();
        loadDisposable = Single.just(bookManager)
                .map((Function<PageRenderer, Boolean>) ReadController::loadBook)
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) this::onBookLoaded);
    }

    public int getPageIndexAt(int startOffset, boolean end, float x, float y) {
        return curPage.findBoundaryIndex(startOffset, end, x, y);
    }

    /**
     * Returns null unless reading and the current page is in start or loading status, so touches
     * during a load or after an error find nothing.
     */
    public TextElement getTouchedChar(float x, float y) {
        if (state != STATE_READING) return null;
        Page2 curPage = this.curPage;
        if (curPage != null && (curPage.isStartStatus() || curPage.isLoadingStatus())) {
            return curPage.findElementAt(x, y);
        }
        return null;
    }

    /**
     * All jumps share MSG_JUMP. handleMessage tells them apart by the payload type: Float (a
     * progress from 0 to 1), Chapter, MarkPoint or String (a link).
     */
    public void jumpToProgress(float progress) {
        removePageMessages();
        sendMessage(MSG_JUMP, progress);
    }

    public void setBattery(int level, int scale) {
        bookManager.setBattery(level, scale);
    }

    public void drawBattery(Canvas canvas) {
        bookManager.drawBattery(canvas);
    }

    public void drawText(Canvas canvas, String message, float x, float y) {
        bookManager.renderMessage(canvas, message, x, y);
    }

    public void jumpToChapter(Chapter chapter) {
        removePageMessages();
        sendMessage(MSG_JUMP, chapter);
    }

    public void jumpToMarkPoint(MarkPoint markPoint) {
        removePageMessages();
        sendMessage(MSG_JUMP, markPoint);
    }

    /**
     * Clears every pending message so nothing queued for the previous book runs after the new one
     * opens.
     */
    public void openSource(Object source) {
        removeAllMessages();
        sendMessage(MSG_LOAD_BOOK_START, source);
    }

    public void jumpToLink(String href) {
        removePageMessages();
        sendMessage(MSG_JUMP, href);
    }

    public void setNightMode(boolean night) {
        bookManager.getConfiguration().setNight(night);
        reloadConfig();
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    /**
     * Only a real size change while not idle reopens the pages. Removing all messages first drops
     * work laid out for the old size.
     */
    public void setViewSize(int width, int height) {
        boolean changed = bookManager.updateSize(width, height);
        if (changed && state != STATE_IDLE) {
            removeAllMessages();
            sendMessage(MSG_LOAD_PAGE_START);
        }
    }

    public boolean isReading() {
        return state == STATE_READING;
    }

    public String getPageText(int start, int end) {
        return curPage.getTextBetween(start, end);
    }

    /**
     * True in the end-reading state, which an empty or failed open, a failed jump or any error
     * caught in handleMessage sets.
     */
    public boolean isLoaded() {
        return state == STATE_END_READING;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getBookType() {
        return bookManager.getBook().getFormatType().ordinal();
    }

    public Page2 getPrevPage() {
        return prevPage;
    }

    public Page2 getCurPage() {
        return curPage;
    }

    public Page2 getNextPage() {
        return nextPage;
    }

    /**
     * Runs on the read thread. Cases that break fall through to updatePages, and those that return
     * early skip it. REFRESH reloads content and REPAINT only lays out again, then both call
     * turnPage. RELOAD also resets each page's origin. Any Throwable ends reading and keeps a
     * BookException's message.
     */
    @Override
    public boolean handleMessage(Message message) {
        try {
            switch (message.what) {
                case MSG_LOAD_BOOK_START:
                    return handleOpenBookMessage(message.obj);

                case MSG_LOAD_PAGE_START:
                    openBook();
                    return true;
                case MSG_REFRESH:
                    bookManager.loadContent();
                    if (curPage == null) return true;
                    turnPage();
                    return true;
                case MSG_REPAINT:
                    bookManager.updateLayout();
                    if (curPage == null) return true;
                    turnPage();
                    return true;
                case MSG_LOAD_CHAPTERS_FINISH:
                    if (curPage == null) return true;
                    break;
                case MSG_RELOAD:
                    if (curPage == null) return true;
                    bookManager.updateLayout();
                    bookManager.setPageOrigin(prevPage);
                    bookManager.setPageOrigin(curPage);
                    bookManager.setPageOrigin(nextPage);
                    turnPage();
                    return true;
                // Every jump resets all three pages and loads only the current one; updatePages
                // then fills the neighbours around it.
                case MSG_JUMP:
                    if (message.obj instanceof String) {
                        String href = (String) message.obj;
                        // The link is resolved relative to the current page's chapter.
                        int pageIndex = bookManager.findChapterIndex(curPage.getPageIndex(), href);
                        // -1 means the link leads to no page, and the pages are left untouched.
                        if (pageIndex == -1) return true;
                        prevPage.reset();
                        curPage.reset();
                        nextPage.reset();
                        view.onPageShown();
                        bookManager.loadPageAt(curPage, view, pageIndex, 0);
                    } else if (message.obj instanceof Float) {
                        prevPage.reset();
                        curPage.reset();
                        nextPage.reset();
                        view.onPageShown();
                        bookManager.loadPageAtProgress(curPage, view, (float) message.obj);
                    } else if (message.obj instanceof Chapter) {
                        prevPage.reset();
                        curPage.reset();
                        nextPage.reset();
                        view.onPageShown();
                        Chapter chapter = (Chapter) message.obj;
                        bookManager.loadPageAt(curPage, view, chapter.getPageId(), chapter.getPosition());
                    } else if (message.obj instanceof MarkPoint) {
                        prevPage.reset();
                        curPage.reset();
                        nextPage.reset();
                        view.onPageShown();
                        MarkPoint markPoint = (MarkPoint) message.obj;
                        bookManager.loadPageAt(curPage, view, markPoint.getPageId(), markPoint.getPosition());
                    } else {
                        // Any other payload throws, and the catch below turns that into the
                        // end-reading state.
                        throw new IllegalArgumentException();
                    }

                    // A jump whose page did not load ends reading and skips updatePages.
                    if (curPage.isLoaded()) {
                        view.onPageShown();
                    } else {
                        state = STATE_END_READING;
                        view.onPageShown();
                        return true;
                    }

                    break;
                default:
                    return true;
            }
            updatePages();
        } catch (Throwable e) {
            state = STATE_END_READING;
            errorMessage = null;
            if (e instanceof BookException) {
                errorMessage = e.getMessage();
            }
            view.onPageShown();
        }

        return true;
    }

    //测量进度
    public float getProgress() {
        if (curPage == null) {
            return 0;
        }
        return curPage.getProgress();
    }

    public PaintFactory getPaintFactory() {
        return bookManager.getPageStyle();
    }

    public List<TreeNode<Chapter>> getChapters() {
        return bookManager.getChapterList();
    }

    public Book getBook() {
        return bookManager.getBook();
    }

    /**
     * Asks for the chapter at the midpoint of the current page. For example, start 100 and end 300
     * give 200. Type -1 is used here, 1 in getNextChapter and 0 in getCurChapter.
     */
    public Chapter getPrevChapter() {
        int startIndex = curPage.getStartIndex();
        int endIndex = curPage.getEndIndex();
        int center = startIndex + ((endIndex - startIndex) / 2);
        return bookManager.getChapter(curPage.getPageIndex(), center, -1);
    }

    public Chapter getNextChapter() {
        int startIndex = curPage.getStartIndex();
        int endIndex = curPage.getEndIndex();
        int center = startIndex + ((endIndex - startIndex) / 2);
        return bookManager.getChapter(curPage.getPageIndex(), center, 1);
    }

    public Chapter getCurChapter() {
        int startIndex = curPage.getStartIndex();
        int endIndex = curPage.getEndIndex();
        int center = startIndex + ((endIndex - startIndex) / 2);
        return bookManager.getChapter(curPage.getPageIndex(), center, 0);
    }

    /**
     * Refused while not reading, while the current page is ready or pending, or when the previous
     * slot was released. Otherwise the previous page becomes current and the old current becomes
     * next. The freed object, now in prevPage, is marked dirty and reset, and
     * MSG_LOAD_CHAPTERS_FINISH runs updatePages on the read thread to fill it.
     */
    public boolean turnToPrevPage() {
        if (!isReading() || curPage.isReady()
                || curPage.isPendingStatus()
                || prevPage.isReleased()
        ) {
            return false;
        }
        //把当前页放在右则页面
        Page2 nextPage = this.nextPage;
        this.nextPage = this.curPage;
        this.curPage = this.prevPage;
        this.prevPage = nextPage;

        view.onPrevPageTurned();
        prevPage.setDirty(true);

        prevPage.reset();

        removeRefreshMessages();
        sendMessage(MSG_LOAD_CHAPTERS_FINISH);

        return true;
    }

    /**
     * Mirror of turnToPrevPage, except that here a failed current page blocks the turn instead of
     * a pending one.
     */
    public boolean turnToNextPage() {
        if (!isReading() || curPage.isReady()
                || curPage.isFailed()
                || nextPage.isReleased()) {
            return false;
        }
        //把当前页放在左侧页面
        Page2 prevPage = this.prevPage;
        this.prevPage = this.curPage;
        this.curPage = this.nextPage;
        this.nextPage = prevPage;

        view.onNextPageTurned();

        nextPage.setDirty(true);

        nextPage.reset();

        removeRefreshMessages();
        sendMessage(MSG_LOAD_CHAPTERS_FINISH);

        return true;
    }

    public ConfigurationV2 getConfiguration() {
        return bookManager.getConfiguration();
    }

    /**
     * super.run returns once the looper quits, so the cleanup after it runs on this thread after
     * the last message has been handled.
     */
    @Override
    public void run() {
        super.run();
        state = STATE_QUITTING;
        if (prevPage != null)
            prevPage.release();

        if (curPage != null)
            curPage.release();

        if (nextPage != null)
            nextPage.release();

        bookManager.recycle();
        if (loadDisposable != null && !loadDisposable.isDisposed())
            loadDisposable.dispose();
    }

    /**
     * Configuration changes such as night mode take the reload path, which lays out again and
     * re-anchors all three pages.
     */
    public void reloadConfig() {
        requestReload();
    }

    public void requestReload() {
        removePageMessages();
        sendMessage(MSG_RELOAD);
    }

    public void requestRefresh() {
        removePageMessages();
        sendMessage(MSG_REFRESH);
    }

    /**
     * A repaint lays out again without reloading content, unlike requestRefresh.
     */
    public void requestRepaint() {
        removePageMessages();
        sendMessage(MSG_REPAINT);
    }
}
