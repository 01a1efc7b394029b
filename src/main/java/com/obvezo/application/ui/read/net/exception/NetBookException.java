/*
 * Carries only a message; the subclasses tell by type which net-book stage failed.
 */
package com.obvezo.application.ui.read.net.exception;

import com.obvezo.application.read.read.BookException;

/**
 * A net-book site failed at one stage (search, chapter list or content); unchecked.
 */
public class NetBookException extends BookException {

    public NetBookException(String message) {
        super(message);
    }
}
