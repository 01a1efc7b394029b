/*
 * Holds a reply's code, message and payload as read from the server, plus two flags that only
 * client code sets: how a page was loaded, and whether another model will follow.
 */
package com.obvezo.http;

import com.obvezo.app.LoadType;

/**
 * The server's reply envelope (code 0 is success), also used to carry a page load's result.
 */
public class Model<T> {
    private int code;
    private String message;
    private T data;
    /**
     * Being transient keeps these two fields out of serialization, so they are never filled from a
     * reply.
     */
    private transient LoadType loadType;
    private transient boolean intermediate;

    /**
     * code defaults to 0, so a Model built in code rather than read from a reply counts as a
     * success.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public LoadType getLoadType() {
        return loadType;
    }

    public void setLoadType(LoadType loadType) {
        this.loadType = loadType;
    }

    public boolean isMore() {
        return loadType == LoadType.More;
    }

    /**
     * An intermediate model (such as one read from a cache) is followed by a final one.
     */
    public boolean isIntermediate() {
        return intermediate;
    }

    public void setIntermediate(boolean intermediate) {
        this.intermediate = intermediate;
    }
}
