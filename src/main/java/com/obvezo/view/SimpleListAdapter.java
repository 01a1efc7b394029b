/*
 * BaseAdapter for list widgets over the caller's list, which is held as the same object and edited
 * in place. Each mutator changes the list and then calls notifyDataSetChanged, and item ids are
 * the positions.
 */
package com.obvezo.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SimpleListAdapter<E> extends BaseAdapter {
    protected final Activity activity;
    protected final LayoutInflater inflater;
    protected final List<E> items;


    public SimpleListAdapter(final Activity activity, final List<E> items) {
        super();
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.items = items;
    }

    public void removeItem(final E object) {
        // remove(Object) drops only the first equal element; an absent item still triggers a
        // refresh.
        items.remove(object);
        notifyDataSetChanged();
    }

    public void replaceItems(List<E> items) {
        // Passing this adapter's own list leaves it empty, because clear runs before addAll.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public E getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

}
