/*
 * ReaderInit calls getPage for the text to speak, isReadingPage and turnNextByTap to move on,
 * onTtsRetry when the engine fails, and onScrollEnd(2) at the end.
 */
package com.obvezo.application.ui.read.tts.support;

import com.obvezo.application.read.bean.MarkItem;
import com.obvezo.application.read.bean.Page2;

/**
 * What the reader screen offers its menu and the speech controller: the page on show, page
 * turning, and the auto-read and speech events.
 */
public interface ReadMenuCallback {
    boolean onTtsOrAutoScrollClick();

    Page2 getPage();

    void onMarkItemSelected(MarkItem markItem);

    void onTtsRetry();

    void onTtsSettings();

    void stopAutoScrollByUser();

    boolean isReadingPage();

    /**
     * ReaderInit treats false as the book's end.
     */
    boolean turnNextByTap();

    /**
     * 0: auto scroll reached its end; 2: speech reached its end.
     */
    void onScrollEnd(int kind);

    void onAutoPlayFinish();

    void deleteCurrentChapterCache();
}
