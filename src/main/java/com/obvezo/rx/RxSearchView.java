/*
 * Turns a SearchView's text listener into an Observable that holds the view's single listener slot
 * while subscribed.
 */
package com.obvezo.rx;

import android.support.v7.widget.SearchView;

import io.reactivex.Observable;

/**
 * A SearchView's query text as a stream: the current text first, then every change.
 */
public class RxSearchView {
    public static Observable<CharSequence> queryChanges(SearchView view) {
        return Observable.create(emitter -> {
            view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves a submit to the SearchView's default handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(newText);
                    }
                    return true;
                }
            });
            // Disposing clears the listener. The current query is sent only after the listener is
            // set, so no change in between is lost.
            emitter.setCancellable(() -> view.setOnQueryTextListener(null));
            emitter.onNext(view.getQuery());
        });
    }
}
