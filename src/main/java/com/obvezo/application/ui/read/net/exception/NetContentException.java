/*
 * Carries a message and lets callers catch content failures apart.
 */
package com.obvezo.application.ui.read.net.exception;

public class NetContentException extends NetBookException {

    public NetContentException(String message) {
        super(message);
    }
}
