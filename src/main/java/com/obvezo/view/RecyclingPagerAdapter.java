/*
 * PagerAdapter that reuses page views. destroyItem removes a page and hands it to a ViewRecycler
 * keyed by position and view type. instantiateItem offers such a view back to createView as
 * convertView, and each page object is the view itself.
 */
package com.obvezo.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    /*package*/ RecyclingPagerAdapter(ViewRecycler viewRecycler) {
        this.recycler = viewRecycler;
        // This overridable call runs before any subclass fields are initialized, so an override of
        // getViewTypeCount must return its value without them.
        recycler.setViewTypeCount(getViewTypeCount());
    }

    public int getViewType(int position) {
        return 0; // default
    }

    /**
     * convertView is either null or a pooled view of the same type, possibly from another
     * position, so the whole page must be rebound.
     */
    public abstract View createView(int position, View convertView, ViewGroup container);

    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view;
        int viewType = getViewType(position);
        // a view type of -1 is never recycled
        View convertView = viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE
                ? recycler.getScrapView(position, viewType)
                : null;
        view = createView(position, convertView, container);
        container.addView(view);
        return view;
    }


    @Override
    public final void destroyItem(ViewGroup container, int position, Object view) {
        View v = (View) view;
        container.removeView(v);
        // The type is looked up again from the position, so getViewType must return the same value
        // when a page is destroyed as when it was created.
        int viewType = getViewType(position);
        if (viewType != AdapterView.ITEM_VIEW_TYPE_IGNORE) {
            recycler.addScrapView(v, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
