/*
 * Callbacks for a reading view's events: link and URI taps, touches, menu, centre taps, state and
 * speed changes, and auto play. It also supplies the texts shown for the view's init, empty and
 * error states.
 */
package com.obvezo.application.read.view;

import com.obvezo.application.read.link.LinkItem;
import com.obvezo.application.read.link.UriItem;

public interface ReadListener {
    void onLinkClicked(LinkItem item);

    boolean onUriClicked(UriItem item);


    void onReload();

    void onTouchStart();


    void onMenuShown();

    void onMenuHidden();

    void onAutoReadTap(boolean paused, int speed);

    void onSpeedChanged(int speed);

    void onCenterClick(int state);

    void onStateChanged(int state);


    void onAutoPlayStart();

    void onAutoPlayStop();

    void onAutoPlayPause();

    void onAutoPlayResume();

    String getInitText();
    String getEmptyText();
    String getErrorText();
}
