/*
 * Immutable pair of an int type code and an optional payload; the one-argument constructor leaves
 * the data null, so receivers must check it before use.
 */
package com.obvezo.event;

/**
 * An app-wide event posted on the EventCenter bus: a type code and optional data.
 */
public class AppEvent {
    private final int type;
    private final Object data;

    public AppEvent(int type) {
        this(type, null);
    }

    public AppEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
