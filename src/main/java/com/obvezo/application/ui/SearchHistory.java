/*
 * Keeps a caller-owned keyword list in place: newest first, no repeats, never longer than
 * MAX_SIZE.
 */
package com.obvezo.application.ui;

import java.util.List;

/**
 * The search history: latest keyword first, each keyword once, at most MAX_SIZE entries.
 */
public class SearchHistory {
    private static final int MAX_SIZE = 20;

    public static void add(List<String> history, String keyword) {
        // Removing an earlier copy first moves a repeated keyword to the front.
        history.remove(keyword);
        history.add(0, keyword);
        // Trims from the tail, dropping the oldest keywords.
        while (history.size() > MAX_SIZE) {
            history.remove(history.size() - 1);
        }
    }
}
