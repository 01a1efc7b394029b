/*
 * Builds stream transformers and cache helpers used around server calls. The work subscribes on
 * the io scheduler and is observed on the main thread or on a handler's looper. A lifecycle
 * binding, when there is one, is composed after the thread switch. loadCache, handleResponse and
 * saveCache all pass Model values. A cached model is marked intermediate, and because its code is
 * 0 it passes handleResponse.
 */
package com.obvezo.rx;

import android.os.Handler;

import com.obvezo.app.Preferences;
import com.obvezo.app.PresenterEvent;
import com.obvezo.http.Model;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers that move work off the main thread and tie it to a screen's lifecycle, and a
 * small cache of server replies.
 */
public class RxLifecycleUtils {

    /**
     * Subscribes on the io scheduler, observes on the main thread, and ends with the provider's
     * DESTROY.
     */
    public static <T> SchedulersTransformer<T> bindToLifecycle(LifecycleProvider provider) {
        return new SchedulersTransformer<>(AndroidSchedulers.mainThread(),
                provider.<T>bindUntilEvent(PresenterEvent.DESTROY));
    }

    /**
     * Subscribes on the io scheduler and observes on the handler's thread.
     */
    public static <T> SchedulersTransformer<T> applySchedulers(Handler handler) {
        // No lifecycle is attached, so the stream runs until it ends or the caller disposes it.
        return new SchedulersTransformer<>(AndroidSchedulers.from(handler.getLooper()), null);
    }

    /**
     * The reply cached under key (as an intermediate model), or nothing.
     */
    public static <T> Observable<Model<T>> loadCache(String key) {
        // defer reads Preferences at subscription time, so each subscriber sees the cache as it is
        // then. A missing key completes without emitting.
        return Observable.defer(() -> {
            if (!Preferences.contains(key)) {
                return Observable.<Model<T>>empty();
            }
            Model<T> model = new Model<>();
            model.setData(Preferences.get(key));
            model.setIntermediate(true);
            return Observable.just(model);
        });
    }

    /**
     * Lets a successful reply through; a failed one ends the stream with its message.
     */
    public static <T> ObservableTransformer<Model<T>, Model<T>> handleResponse() {
        return upstream -> upstream.map(model -> {
            if (!model.isSuccess()) {
                // The reply's message becomes the error message and may be null.
                throw new IllegalStateException(model.getMessage());
            }
            return model;
        });
    }

    public static <T> Consumer<Model<T>> saveCache(String key) {
        // The data alone is kept, so a list is read back with the class of each item.
        return model -> Preferences.put(key, model.getData());
    }

    /**
     * For an Observable or a Single: subscribes on io, observes on the given scheduler, and ends
     * with the lifecycle when one is given.
     */
    public static class SchedulersTransformer<T> implements ObservableTransformer<T, T>, SingleTransformer<T, T> {
        private final Scheduler observeOn;
        private final LifecycleTransformer<T> lifecycle;

        /**
         * Package-private, so code outside this package gets one only through bindToLifecycle or
         * applySchedulers.
         */
        SchedulersTransformer(Scheduler observeOn, LifecycleTransformer<T> lifecycle) {
            this.observeOn = observeOn;
            this.lifecycle = lifecycle;
        }

        @Override
        public ObservableSource<T> apply(Observable<T> upstream) {
            Observable<T> observable = upstream.subscribeOn(Schedulers.io()).observeOn(observeOn);
            // With a null lifecycle, as from applySchedulers, only the thread switch applies.
            return lifecycle != null ? observable.compose(lifecycle) : observable;
        }

        @Override
        public SingleSource<T> apply(Single<T> upstream) {
            Single<T> single = upstream.subscribeOn(Schedulers.io()).observeOn(observeOn);
            return lifecycle != null ? single.compose(lifecycle) : single;
        }
    }
}
