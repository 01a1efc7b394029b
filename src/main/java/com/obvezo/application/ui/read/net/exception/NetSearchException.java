/*
 * Carries a message and lets callers catch search failures apart.
 */
package com.obvezo.application.ui.read.net.exception;

public class NetSearchException extends NetBookException {

    public NetSearchException(String message) {
        super(message);
    }
}
