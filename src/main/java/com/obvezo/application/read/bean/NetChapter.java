/*
 * A plain pair of title and address. The empty constructor and setters let the fields be filled
 * one at a time. Being Serializable, it can be written whole through Java serialization, so both
 * fields must stay serializable types.
 */
package com.obvezo.application.read.bean;

import java.io.Serializable;

/**
 * One chapter of a net book's table of contents: its title and address.
 */
public class NetChapter implements Serializable {

    private String name;
    private String url;

    public NetChapter() {
    }

    public NetChapter(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
