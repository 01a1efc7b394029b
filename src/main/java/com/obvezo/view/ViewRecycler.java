/*
 * Pool of detached views, one SparseArray per view type, each keyed by the position a view was
 * scrapped from. setViewTypeCount must run first because it creates the arrays. With a single
 * type, calls use that one array and ignore the type argument.
 */
package com.obvezo.view;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

public class ViewRecycler {
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];
    private SparseArray<View>[] scrapViews;
    private SparseArray<View> singleScrapViews;
    private int viewTypeCount;

    /**
     * Prefers the view pooled from the same position; otherwise it takes the last entry, which is
     * the highest position because SparseArray keeps its keys sorted. Either way the view leaves
     * the pool. Example: with keys 2 and 5, asking for 5 or 3 returns the view from 5. An empty
     * pool gives null.
     */
    static View retrieveFromScrap(SparseArray<View> scrapViews, int position) {
        int size = scrapViews.size();
        if (size > 0) {
            // See if we still have a view for this position.
            for (int i = 0; i < size; i++) {
                int fromPosition = scrapViews.keyAt(i);
                View view = scrapViews.get(fromPosition);
                if (fromPosition == position) {
                    scrapViews.remove(fromPosition);
                    return view;
                }
            }

            int index = size - 1;
            View last = scrapViews.valueAt(index);
            scrapViews.remove(scrapViews.keyAt(index));
            return last;
        } else {
            return null;
        }
    }

    View getScrapView(int position, int viewType) {
        SparseArray<View> scrap;
        if (viewTypeCount == 1) {
            scrap = singleScrapViews;
        } else {
            // An unknown type gets no view rather than an error.
            if (viewType < 0 || viewType >= scrapViews.length) {
                return null;
            }
            scrap = scrapViews[viewType];
        }
        return retrieveFromScrap(scrap, position);
    }

    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        //noinspection unchecked
        SparseArray<View>[] scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray();
        }
        // Calling this again replaces every array, dropping any views already pooled.
        this.viewTypeCount = viewTypeCount;
        singleScrapViews = scrapViews[0];
        this.scrapViews = scrapViews;
    }

    void addScrapView(View scrap, int position, int viewType) {
        SparseArray<View> scrapViews;

        if (viewTypeCount == 1) {
            scrapViews = singleScrapViews;
        } else {
            scrapViews = this.scrapViews[viewType];
        }

        // A view already stored under this position is replaced and leaves the pool. With several
        // types, viewType must be in range, because it is not checked here.
        scrapViews.put(position, scrap);
        // setAccessibilityDelegate exists only from API 14, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            scrap.setAccessibilityDelegate(null);
        }
    }
}
