/*
 * Lays out and draws reading pages. A book source is opened into a ChapterManager, the text area
 * is derived from the view size, paddings and header and footer heights, and a Page2 is filled
 * line by line, forward or backward through element groups, until that height is used up. Calls
 * need an order: updateSize with a non-zero size builds the paints and text area, setBookSource
 * creates the chapter manager, and only then can loadPageAt, loadPageAtProgress or loadPage run.
 * Each load draws into the page's own bitmap, and a PageException becomes an error page with a
 * reload link.
 */
package com.obvezo.application.read.read;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookRepository;
import com.obvezo.application.read.bean.BookTable;
import com.obvezo.application.read.bean.Chapter;
import com.obvezo.application.read.bean.ChapterLayout;
import com.obvezo.application.read.bean.ConfigurationV2;
import com.obvezo.application.read.bean.ContentItem;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.application.read.bean.Line;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetChapter;
import com.obvezo.application.read.bean.NetSource;
import com.obvezo.application.read.bean.Page2;
import com.obvezo.application.read.bean.PageCursor;
import com.obvezo.application.read.element.ErrorTextBlock;
import com.obvezo.application.read.element.ReloadLink;
import com.obvezo.application.read.pub.PageException;
import com.obvezo.application.read.view.BookListener;
import com.obvezo.application.ui.read.net.NetBookCache;
import com.obvezo.utils.AndroidUtils;
import com.obvezo.view.tree.TreeNode;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.text.DecimalFormat;
import java.util.List;

public class PageRenderer {

    private final Context context;
    private ConfigurationV2 configuration;
    private PageDrawer pageDrawer;

    /**
     * Null until updateLayout runs with a non-zero view size, and renderMessage and every layout
     * call read it.
     */
    private PaintFactory pageStyle;

    /**
     * Each flag adds the header height to the top or bottom padding in updateLayout and
     * setPageOrigin.
     */
    private boolean showHeader, showFooter;
    /**
     * Extra space above the top padding, also passed to the header/footer drawing.
     */
    private int topOffset;

    private DecimalFormat progressFormat;

    private ChapterManager chapterManager;

    /**
     * Full page size from updateSize; the visible pair is the text area left after paddings, 0
     * until then.
     */
    private int viewWidth, viewHeight;
    private int visibleWidth, visibleHeight;

    private int batteryLevel = 100, batteryScale = 100;

    private Book book;

    public PageRenderer(Context context, ConfigurationV2 configuration, int topOffset,
                        boolean showHeader, boolean showFooter) {
        this.progressFormat = new DecimalFormat("##0.00%");

        this.context = context;
        this.topOffset = topOffset;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.pageDrawer = new PageDrawer();
        // Runs updateLayout, which returns at once here because the view size is still 0.
        setConfiguration(configuration);
    }

    private PageCursor buildCursor(int pageId, ElementGroup chapter, Line line) {
        PageCursor pageCursor = new PageCursor();
        pageCursor.set(pageId, chapter, line, true);
        return pageCursor;
    }

    private void loadErrorPage(Page2 page, int pageId) {
        page.clear();
        page.setPageIndex(pageId);
        page.updateProgress(1);
        Page2 errorPage = new ChapterLayout(page);

        ParagraphBuilder contentParagraph = new ParagraphBuilder();
        ContentItem errorItem = new ContentItem();
        errorItem.content = new ErrorTextBlock("获取章节数据失败");
        contentParagraph.addLine(errorItem);
        contentParagraph.layoutLine(visibleWidth, visibleHeight, pageStyle,
                configuration.getActualLineSpace(), configuration.getActualParagraphSpace());
        errorPage.addChapter(contentParagraph);
        // Only the first laid-out line of each paragraph goes onto the error page.
        errorPage.addLine(contentParagraph.getElement(0));

        contentParagraph = new ParagraphBuilder();
        errorItem = new ContentItem();
        ReloadLink reloadLink = new ReloadLink("点击重试");
        reloadLink.setLink("read://reload");
        errorItem.content = reloadLink;
        contentParagraph.addLine(errorItem);
        contentParagraph.layoutLine(visibleWidth, visibleHeight, pageStyle,
                configuration.getActualLineSpace(), configuration.getActualParagraphSpace());
        errorPage.addChapter(contentParagraph);
        errorPage.addLine(contentParagraph.getElement(0));

        renderPage(errorPage.getBitmap().getCanvas(), errorPage, 0.0F, 0.0F);
        page.setParent(1, errorPage);
    }

    /**
     * Fills the page with lines ending at the given line. With no group, or no line at a group
     * that starts a paragraph, it searches chapters from pageId-1 down to 0 for a last group; e.g.
     * pageId 3 with lastGroup(2) null and lastGroup(1) present uses chapter 1. If none is found
     * the page stays empty.
     */
    private void layoutBackward(Page2 page, int pageId, ElementGroup chapter, Line line) {
        // && binds tighter than ||: the test is chapter == null, or line == null together with a
        // paragraph start.
        if (chapter == null || line == null && chapter.isParagraphStart()) {
            chapter = null;
            line = null;
            pageId -= 1;
            do {
                if (pageId < 0) {
                    break;
                }
                chapter = chapterManager.lastGroup(pageId);
                pageId--;
            } while (chapter == null);
            if (chapter != null) {
                chapter.layoutLine(visibleWidth, visibleHeight, pageStyle,
                        configuration.getActualLineSpace(),
                        configuration.getActualParagraphSpace());
            }
        }

        if (chapter != null) {
            page.addChapter(chapter);
            page.setPageIndex(chapter.getIndex());
            // A null line passes -1, so fillBackward takes nothing from this group and starts at
            // the previous one.
            fillBackward(page, line == null ? -1 : line.index);
            // Nothing fitted, so it retries once from the last group of the chapter before this
            // group's.
            if (!page.hasLines()) {
                page.clear();
                chapter = chapterManager.lastGroup(chapter.getIndex() - 1);
                if (chapter != null) {
                    chapter.layoutLine(visibleWidth, visibleHeight, pageStyle,
                            configuration.getActualLineSpace(),
                            configuration.getActualParagraphSpace());
                    page.addChapter(chapter);
                    page.setPageIndex(chapter.getIndex());
                    fillBackward(page, line == null ? -1 : line.index);
                }
            }
        }
    }

    /**
     * Prepends lines from endOfParagraphIndex down to 0, then moves to previousGroup, lays it out
     * and continues from its last line, until a line would pass visibleHeight or no earlier group
     * exists. Each line costs its height plus the line space, checked before the space is added:
     * height 40, space 10 and visibleHeight 1000 fit 20 lines, since the 20th checks at 990 and
     * the 21st at 1040.
     */
    private void fillBackward(Page2 page, int endOfParagraphIndex) {
        ElementGroup chapter = page.getLastChapter();
        boolean overflow = false;
        float currentPageHeight = 0;
        while (!overflow) {
            Thread.yield();
            int index = endOfParagraphIndex;
            while (true) {
                if (index < 0) {
                    break;
                }
                Line element = chapter.getElement(index);
                currentPageHeight += element.getHeight();
                if (currentPageHeight > visibleHeight ||
                        element.getStartOffset() < Integer.MIN_VALUE) {
                    // Overflow at the group's last line means none of its lines made it in, so
                    // that group is removed from the page's front.
                    if (index == chapter.getElementCount() - 1) {
                        page.removeFirstChapter();
                    }
                    overflow = true;
                    break;
                }
                page.prependLine(element);
                currentPageHeight += configuration.getActualLineSpace();
                index--;
            }
            if (!overflow) {
                if (page.hasLines()) {
                    // A group's leading space counts only once the page holds lines, so an empty
                    // page reserves none.
                    currentPageHeight += chapter.getLeadingSpace();
                }
                chapter = chapterManager.previousGroup(chapter);
                if (chapter == null) {
                    overflow = true;
                } else {
                    chapter.layoutLine(visibleWidth, visibleHeight, pageStyle,
                            configuration.getActualLineSpace(),
                            configuration.getActualParagraphSpace());
                    endOfParagraphIndex = chapter.getElementCount() - 1;
                    page.prependChapter(chapter);
                }
            }
        }
        Thread.yield();
    }

    private void layoutForward(Page2 page, int pageId,
                               ElementGroup chapter, Line line) {
        if (chapter == null || line == null && chapter.isPageEnd()) {
            chapter = null;
            line = null;
            int count = chapterManager.getChapterCount();
            for (int i = pageId + 1; i < count; i++) {
                chapter = chapterManager.firstGroup(i);
                if (chapter != null) {
                    chapter.layoutLine(visibleWidth, visibleHeight, pageStyle,
                            configuration.getActualLineSpace(),
                            configuration.getActualParagraphSpace());
                    if (chapter.getElementCount() > 0) {
                        line = chapter.getElement(0);
                    }
                    break;
                }
            }
        }

        if (chapter != null) {
            page.addChapter(chapter);
            page.setPageIndex(chapter.getIndex());
            fillForward(page, line == null ? 0 : line.index);
            // Nothing fitted, so it retries once from the first group of the next chapter.
            if (!page.hasLines()) {
                page.clear();
                chapter = chapterManager.firstGroup(chapter.getIndex() + 1);
                if (chapter != null) {
                    chapter.layoutLine(visibleWidth, visibleHeight, pageStyle,
                            configuration.getActualLineSpace(),
                            configuration.getActualParagraphSpace());
                    if (chapter.getElementCount() > 0) {
                        line = chapter.getElement(0);
                    }
                    page.addChapter(chapter);
                    page.setPageIndex(chapter.getIndex());
                    fillForward(page, line == null ? 0 : line.index);
                }
            }
        }
    }

    private void fillForward(Page2 page, int startOfParagraphIndex) {
        ElementGroup chapter = page.getFirstChapter();
        boolean overflow = false;
        float currentPageHeight = 0;
        while (!overflow) {
            if (page.hasLines()) {
                // Leading space is charged before each group's lines once the page holds
                // something, never for the first group on an empty page.
                currentPageHeight += chapter.getLeadingSpace();
            }
            int index = startOfParagraphIndex;
            while (index < chapter.getElementCount()) {
                Line element = chapter.getElement(index);
                currentPageHeight += element.getHeight();
                // A start offset of at least Integer.MAX_VALUE ends the page, but only once the
                // page already holds lines.
                if (currentPageHeight > visibleHeight ||
                        Integer.MAX_VALUE <= element.getStartOffset() && page.hasLines()) {
                    overflow = true;
                    break;
                }
                page.addLine(element);
                currentPageHeight += configuration.getActualLineSpace();
                index++;
            }
            if (!overflow) {
                chapter = chapterManager.nextGroup(chapter);
                if (chapter == null) {
                    overflow = true;
                } else {
                    chapter.layoutLine(visibleWidth, visibleHeight, pageStyle,
                            configuration.getActualLineSpace(),
                            configuration.getActualParagraphSpace());
                    page.addChapter(chapter);
                    startOfParagraphIndex = 0;
                }
            }
        }
        Thread.yield();
    }

    private void setVisibleSize(int visibleWidth, int visibleHeight) {
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
    }

    public int findChapterIndex(int pageId, String chapterId) {
        return chapterManager.findPageId(pageId, chapterId);
    }

    public Chapter getChapter(int pageId, int offset, int direction) {
        return chapterManager.getChapter(pageId, offset, direction);
    }

    /**
     * Turns a chapter offset into a cursor after AndroidUtils.checkThread. If the offset is past
     * the group's lines, it walks nextGroup until a group has lines or ends a page, taking its
     * first line; if that group is still empty it walks previousGroup until one has lines or
     * starts a paragraph, taking its last line. A null group yields a cursor with no group and no
     * line.
     */
    public PageCursor createCursor(int pageId, ElementGroup chapter, int offsetInChapter) {
        AndroidUtils.checkThread();
        Line line = null;
        if (chapter != null) {
            chapter.layoutLine(visibleWidth, visibleHeight, pageStyle,
                    configuration.getActualLineSpace(), configuration.getActualParagraphSpace());
            line = chapter.findElement(offsetInChapter);
            if (line == null) {//已是结尾
                while (!chapter.isPageEnd()) {
                    chapter = chapterManager.nextGroup(chapter);
                    chapter.layoutLine(visibleWidth, visibleHeight, pageStyle,
                            configuration.getActualLineSpace(),
                            configuration.getActualParagraphSpace());
                    if (chapter.getElementCount() > 0) {
                        break;
                    }
                }
                if (chapter.getElementCount() <= 0) {
                    while (!chapter.isParagraphStart()) {
                        chapter = chapterManager.previousGroup(chapter);
                        chapter.layoutLine(visibleWidth, visibleHeight, pageStyle,
                                configuration.getActualLineSpace(),
                                configuration.getActualParagraphSpace());
                        if (chapter.getElementCount() > 0) {
                            break;
                        }
                    }
                    if (chapter.getElementCount() > 0) {
                        line = chapter.getElement(chapter.getElementCount() - 1);
                    }
                } else {
                    line = chapter.getElement(0);
                }
            }
        }
        return buildCursor(pageId, chapter, line);
    }

    /**
     * Formats page progress with progressFormat, so 0.5 gives 50.00%.
     */
    public String formatProgress(Page2 page) {
        return progressFormat.format(page.getProgress());
    }


    /**
     * Does nothing until both view sizes are non-zero. It builds the paints once, re-applies the
     * configuration afterwards, then derives the text area. E.g. view 1080x1920, side paddings 40,
     * top and bottom paddings 60, topOffset 0, header height 50 with both shown: top 110, bottom
     * 110, text area 1000x1700.
     */
    public void updateLayout() {
        if (viewWidth == 0 || viewHeight == 0)
            return;
        if (pageStyle == null)
            pageStyle = new PaintFactory(configuration);
        else
            pageStyle.applyConfiguration(configuration);
        pageDrawer.setPaints(pageStyle.getMsgPaint(), pageStyle.getInfoPaint());
        pageDrawer.setConfig(configuration);
        pageDrawer.setShowHeader(showHeader);
        pageDrawer.setShowFooter(showFooter);
        configuration.getTheme().createBackground(context, viewWidth, viewHeight);
        int infoHeight = pageDrawer.getHeaderHeight();
        int paddingLeft = configuration.getActualPaddingLeft();
        int paddingRight = configuration.getActualPaddingRight();
        int paddingTop = topOffset + configuration.getActualPaddingTop() + (showHeader ? infoHeight : 0);
        int paddingBottom = configuration.getActualPaddingBottom() + (showFooter ? infoHeight : 0);
        setVisibleSize(viewWidth - (paddingLeft + paddingRight), viewHeight - (paddingTop + paddingBottom));
    }

    /**
     * Uses the last setBattery values, 100 of 100 before any.
     */
    public void drawBattery(Canvas canvas) {
        pageDrawer.drawBattery(canvas, batteryLevel, batteryScale);
    }

    /**
     * The title is looked up at the middle of the page's index range with integer division, e.g.
     * start 100 and end 301 give 200.
     */
    public void drawPageInfo(Canvas canvas, Page2 page) {
        pageDrawer.drawHeaderFooter(canvas, topOffset, book.getName(), chapterManager.getTitle(page.getPageIndex(),
                page.getStartIndex() + (page.getEndIndex() - page.getStartIndex()) / 2),
                formatProgress(page));
    }


    /**
     * save/translate/restore keeps the shift off the caller's canvas; background goes first so
     * lines and header/footer land on top.
     */
    public void renderPage(Canvas canvas, Page2 page, float x, float y) {
        canvas.save();
        canvas.translate(x, y);
        drawBackground(canvas);
        page.drawPage(canvas);
        drawPageInfo(canvas, page);
        canvas.restore();
    }

    /**
     * Centres the message in the full view. With ascent negative, the baseline (viewHeight -
     * descent - ascent) / 2 centres the text: height 1000, ascent -40, descent 10 give baseline
     * 515, text spanning 475 to 525.
     */
    public void renderMessage(Canvas canvas, String message, float x, float y) {
        canvas.save();
        canvas.translate(x, y);
        drawBackground(canvas);
        Paint paint = pageStyle.getBodyPaint();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float width = paint.measureText(message);
        canvas.drawText(message, (viewWidth - width) / 2, (viewHeight - fontMetrics.descent - fontMetrics.ascent) / 2, paint);
        canvas.restore();
    }

    /**
     * Swapping the configuration re-runs updateLayout, so paints, background and text area follow
     * it once the view size is known.
     */
    public void setConfiguration(ConfigurationV2 configuration) {
        this.configuration = configuration;
        updateLayout();
    }


    /**
     * Needs a selection on the page, else it throws NullPointerException. A finished selection
     * lays out forward, otherwise backward. With lines the page is drawn with status 0; with none,
     * forward shows the listener's end prompt with status 4 and backward its title with status 3.
     */
    public void loadPage(Page2 page, BookListener listener) {
        AndroidUtils.checkThread();
        if (!page.hasSelection()) {
            throw new NullPointerException("PageInitInfo#mParagraph must be not null");
        }
        Thread.yield();
        try {
            page.clear();
            PageCursor selection = page.getSelection();
            if (selection.isFinished()) {
                layoutForward(page, selection.getIndex(), selection.getChapter(), selection.getLine());
                if (page.hasLines()) {
                    page.updateProgress(0);
                    renderPage(page.getBitmap().getCanvas(), page, 0, 0);
                    page.setStatus(0);
                    return;
                } else {
                    page.updateProgress(4);
                    renderMessage(page.getBitmap().getCanvas(), listener.getEndPrompt(), 0, 0);
                    page.setStatus(4);
                }
            } else {
                layoutBackward(page, selection.getIndex(), selection.getChapter(), selection.getLine());
                if (page.hasLines()) {
                    page.updateProgress(0);
                    renderPage(page.getBitmap().getCanvas(), page, 0, 0);
                    page.setStatus(0);
                    return;
                } else {
                    page.updateProgress(3);
                    renderMessage(page.getBitmap().getCanvas(), listener.getTitle(), 0, 0);
                    page.setStatus(3);
                }
            }
        } catch (PageException e) {
            loadErrorPage(page, e.getPageId());
        }
    }

    /**
     * Maps whole-book progress to a chapter and a ratio inside it, each chapter an equal share.
     * E.g. 4 chapters, progress 0.6: share 0.25, chapter (int) 2.4 = 2, ratio (0.6 - 0.5) * 4 =
     * 0.4. With no chapters it uses chapter 0 at ratio 0.
     */
    public void loadPageAtProgress(Page2 page, BookListener listener, float progress) {
        Thread.yield();
        int pageId = 0;
        float chapterProgress = 0;
        if (chapterManager.getChapterCount() > 0) {
            float percent = 1.0f / chapterManager.getChapterCount();
            pageId = (int) (progress / percent);
            chapterProgress = (progress - (pageId * percent)) * chapterManager.getChapterCount();
        }
        try {
            int offset = chapterManager.getOffsetForRatio(pageId, chapterProgress);
            loadPageAt(page, listener, pageId, offset);
        } catch (PageException e) {
            loadErrorPage(page, e.getPageId());
        }
    }

    /**
     * Resolves the chapter and offset to a cursor, stores it as the page's selection and lays the
     * page out from it.
     */
    public void loadPageAt(Page2 page, BookListener listener, int chapterIndex, int offset) {
        Thread.yield();
        try {
            PageCursor pageCursor = getCursor(chapterIndex, offset);
            page.select(pageCursor.getIndex(), pageCursor.getChapter(), pageCursor.getLine(), true);
            loadPage(page, listener);
        } catch (PageException e) {
            loadErrorPage(page, e.getPageId());
        }
    }

    /**
     * Returns false for an unchanged or zero size; otherwise stores it, resizes the drawer,
     * recomputes the layout and returns true.
     */
    public boolean updateSize(int width, int height) {
        if (viewWidth == width && viewHeight == height || width == 0 || height == 0)
            return false;
        viewWidth = width;
        viewHeight = height;
        pageDrawer.setSize(width, height);
        updateLayout();
        return true;
    }

    /**
     * Opens a book from a Long database id (0 or less returns false), a String path looked up by
     * the path column or wrapped in a new Book, a NetBook, a NetSource that switches the current
     * net book's source, or a Book as is. Any other type returns false. A branch that gets through
     * then builds a fresh ChapterManager and returns whether it opened the book.
     */
    public boolean setBookSource(Object book) throws Exception {
        AndroidUtils.checkThread();
        if (book instanceof Long) {
            long id = (Long) book;
            if (id <= 0)
                return false;
            this.book = BookRepository.getBookById(id);
            // For IPUB books the net book's source is also loaded from the cache.
            if (this.book != null && this.book.getFormatType() == FormatType.IPUB) {
                NetBookCache.getInstance().loadSource(this.book.getNetBook());
            }
        } else if (book instanceof String) {
            String url = (String) book;
            this.book = SQLite.select()
                    .from(Book.class)
                    .where(BookTable.path.eq(url))
                    .querySingle();
            if (this.book == null) this.book = new Book(url);
        } else if (book instanceof NetBook) {
            NetBook netBook = (NetBook) book;
            // A failed chapter request is held here so the book record is still reconciled and
            // saved before it is thrown.
            Exception exception = null;
            NetSource source = netBook.getNetSource();
            if (source != null) {
                try {
                    List<NetChapter> chapters = source.getNetChapters();
                    if (chapters == null || chapters.isEmpty())
                        source.setNetChapters(source.requestNetChapters(netBook));
                } catch (Exception e) {
                    exception = e;
                }
            }
            this.book = BookRepository.findByNetBook(netBook);
            // No stored record: the net book is saved and a new Book wraps it.
            if (this.book == null) {
                NetBookCache.getInstance().saveBook(netBook);
                this.book = new Book(netBook);
            } else {
                // Existing record: a missing icon is filled from the incoming net book; the
                // incoming source replaces the cached one, or else the cached source's chapters
                // are loaded.
                NetBook cacheBook = this.book.getNetBook();
                if (TextUtils.isEmpty(cacheBook.getIcon()) && !TextUtils.isEmpty(netBook.getIcon())) {
                    cacheBook.setIcon(netBook.getIcon());
                    NetBookCache.getInstance().saveBook(cacheBook);
                }
                if (source != null) {
                    cacheBook.setNetSource(source);
                    NetBookCache.getInstance().saveBook(cacheBook);
                } else {
                    NetSource cachedSource = cacheBook.getNetSource();
                    if (cachedSource != null) {
                        NetBookCache.getInstance().loadChapters(cacheBook, cachedSource);
                    }
                }
            }
            if (exception != null) throw exception;
            if (source != null) {
                this.book.setChapterSize(source.getNetChapters().size());
                this.book.setLastChapter(source.getLastChapter().getName());
            }
        } else if (book instanceof NetSource) {
            // Switching source needs a current net book; otherwise it returns false.
            if (this.book == null || this.book.getNetBook() == null) return false;
            NetBook netBook = this.book.getNetBook();
            NetSource source = (NetSource) book;
            // A cached copy of the source with the same URL is preferred over the passed one.
            NetSource readSource = NetBookCache.getInstance().readSource(netBook, source.getUrl());
            if (readSource != null) {
                source = readSource;
            }
            netBook.setNetSource(source);
            List<NetChapter> chapters = source.getNetChapters();
            // Here a failed chapter request throws straight away, before the net book is saved.
            if (chapters == null || chapters.isEmpty())
                source.setNetChapters(source.requestNetChapters(netBook));
            NetBookCache.getInstance().saveBook(netBook);
            this.book.replacesChanged();
            this.book.setChapterSize(source.getNetChapters().size());
            this.book.setLastChapter(source.getLastChapter().getName());
        } else if (book instanceof Book) {
            this.book = (Book) book;
        } else return false;

        chapterManager = ChapterManager.create(this, this.book);
        // A null manager counts as failure.
        return chapterManager != null && chapterManager.openBook(this.book);
    }

    /**
     * Loads the chapter list in the background once the book is open, and again when it changed.
     */
    public void loadContent() {
        chapterManager.refreshChapters();
    }

    public void setBattery(int level, int scale) {
        batteryLevel = level;
        batteryScale = scale;
    }

    public void drawBackground(Canvas canvas) {
        configuration.getTheme().drawBackground(canvas);
    }

    /**
     * Same top as paddingTop in updateLayout, so the page's drawing origin lines up with the text
     * area.
     */
    public void setPageOrigin(Page2 page) {
        int infoHeight = pageDrawer.getHeaderHeight();
        page.setOffset(configuration.getActualPaddingLeft(), topOffset + configuration.getActualPaddingTop() + (showHeader ? infoHeight : 0));
    }

    public boolean isReady() {
        return visibleWidth > 0 && visibleHeight > 0;
    }


    public ConfigurationV2 getConfiguration() {
        return configuration;
    }

    /**
     * Clamps the chapter index: past the last goes to the last chapter at offset
     * Integer.MAX_VALUE, below 0 to chapter 0 at offset 0; e.g. 10 chapters and index 12 give
     * chapter 9. If groupAt returns another chapter's group, the offset restarts at 0 and that
     * group's index is used.
     */
    public PageCursor getCursor(int chapterIndex, int offset) {
        if (chapterIndex > chapterManager.getChapterCount() - 1) {
            chapterIndex = chapterManager.getChapterCount() - 1;
            offset = Integer.MAX_VALUE;
        } else if (chapterIndex < 0) {
            chapterIndex = 0;
            offset = 0;
        }
        ElementGroup chapter = chapterManager.groupAt(chapterIndex, offset);
        if (chapter != null) {
            if (chapter.getIndex() != chapterIndex) {
                offset = 0;
            }
            chapterIndex = chapter.getIndex();
        }
        return createCursor(chapterIndex, chapter, offset);
    }

    public List<TreeNode<Chapter>> getChapterList() {
        return chapterManager.getChapters();
    }

    public PaintFactory getPageStyle() {
        return pageStyle;
    }

    public int getBgColor() {
        return configuration.getTheme().getBgColor();
    }

    public Book getBook() {
        return book;
    }

    /**
     * Pages span the full view; setPageOrigin shifts their content to the text area's top-left.
     */
    public Page2 createPage() {
        Page2 page = new Page2(chapterManager, configuration, viewWidth, viewHeight);
        setPageOrigin(page);
        return page;
    }

    /**
     * Skips release when no book was opened; onPause, onResume and onDestroy need a manager from
     * setBookSource.
     */
    public void recycle() {
        if (chapterManager != null)
            chapterManager.release();
    }

    public void onPause() {
        chapterManager.onPause();
    }

    public void onResume() {
        chapterManager.onResume();
    }

    public void onDestroy() {
        chapterManager.resetSlots();
    }

    public Context getContext() {
        return context;
    }

    public int getVisibleWidth() {
        return visibleWidth;
    }

    public int getVisibleHeight() {
        return visibleHeight;
    }
}
