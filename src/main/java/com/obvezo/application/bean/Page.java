/*
 * hasNext false marks the last page; records is null when the response carries none.
 */
package com.obvezo.application.bean;

import java.util.List;

/** One page of a paged list from the backend. */
public class Page<T> {
    private List<T> records;
    private boolean hasNext;

    public List<T> getRecords() {
        return records;
    }

    public boolean isHasNext() {
        return hasNext;
    }
}
