/*
 * Has only getters. An unset probability is 0, so by the rule above that message is never shown,
 * and an unset uri is null.
 */
package com.obvezo.application.bean;

import java.io.Serializable;

/**
 * A message from the backend for the bookshelf's banner: shown with probability percent, its action
 * counts down duration seconds and opens uri.
 */
public class Notification implements Serializable {
    private String contentDesc;
    private String actionDesc;
    private String uri;
    private int duration;
    private int probability;

    public String getContentDesc() {
        return contentDesc;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    public String getUri() {
        return uri;
    }

    public int getDuration() {
        return duration;
    }

    public int getProbability() {
        return probability;
    }
}
