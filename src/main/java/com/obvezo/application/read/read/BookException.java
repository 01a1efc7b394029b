/*
 * Unchecked exception for book errors. ReadController passes its message on through
 * getErrorMessage when it is raised while opening or reading.
 */
package com.obvezo.application.read.read;

public class BookException extends RuntimeException {
    public BookException() {
        super();
    }

    public BookException(String message) {
        super(message);
    }

    public BookException(String message, Throwable cause) {
        super(message, cause);
    }

    public BookException(Throwable cause) {
        super(cause);
    }
}
