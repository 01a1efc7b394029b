/*
 * DESTROY is the only value, so destruction is the one point at which a bound stream can end.
 */
package com.obvezo.app;

/**
 * Lifecycle events a fragment emits to the streams bound to it with bindUntilEvent.
 */
public enum PresenterEvent {
    DESTROY
}
