/*
 * Carries a message and lets callers catch chapter-list failures apart.
 */
package com.obvezo.application.ui.read.net.exception;

public class NetChapterException extends NetBookException {

    public NetChapterException(String message) {
        super(message);
    }
}
