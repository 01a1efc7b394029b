/*
 * Unchecked exception type with no message, cause or constructors of its own.
 */
package com.obvezo.application.read.read;

class UnsupportedBookException extends RuntimeException {
}
