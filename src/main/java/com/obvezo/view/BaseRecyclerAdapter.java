/*
 * Base RecyclerView adapter over a list of models. It stores the caller's list object and edits it
 * in place, so the caller sees every change. Subclasses create and bind holders and inflate rows
 * with inflateItem. Each mutator changes the list before notifying the view. Item ids are the
 * positions.
 */
package com.obvezo.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.List;

public abstract class BaseRecyclerAdapter<M, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    protected final Activity activity;
    protected final LayoutInflater inflater;
    protected final List<M> items;

    public BaseRecyclerAdapter(Activity activity, List<M> items) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.items = items;
        // RecyclerView rejects this change once an observer is registered, so it is set here in
        // the constructor.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public View inflateItem(int layoutId, ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        return inflater.inflate(layoutId, parent, false);
    }

    public void removeItem(M object) {
        // indexOf matches by equals and takes the first match. An absent object (-1) changes
        // nothing, and only the one removed position is notified.
        int index = items.indexOf(object);
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void appendItems(Collection<? extends M> collection) {
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeItemFromList(M object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    public void replaceItems(Collection<? extends M> collection) {
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public M getItem(int position) {
        return items.get(position);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

}
