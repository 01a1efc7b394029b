/*
 * One transformer serves all five RxJava 2 stream kinds. Each stream is cut short by the first
 * signal of the until stream, so one instance built from a lifecycle can be composed onto any of
 * them.
 */
package com.obvezo.rx;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.BackpressureStrategy;

import org.reactivestreams.Publisher;

/**
 * Ends a stream (Observable, Flowable, Single, Maybe or Completable) when the lifecycle stream
 * emits.
 */
public class LifecycleTransformer<T> implements ObservableTransformer<T, T>, FlowableTransformer<T, T>,
        SingleTransformer<T, T>, MaybeTransformer<T, T>, CompletableTransformer {
    private final Observable<?> until;

    public LifecycleTransformer(Observable<?> until) {
        this.until = until;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(until);
    }

    @Override
    public Publisher<T> apply(Flowable<T> upstream) {
        // until becomes a Flowable that keeps only the latest item, since only its first signal
        // matters here.
        return upstream.takeUntil(until.toFlowable(BackpressureStrategy.LATEST));
    }

    @Override
    public SingleSource<T> apply(Single<T> upstream) {
        // A Single cannot end empty, so once until emits it fails instead of succeeding. If until
        // completes without an item, firstOrError fails as well.
        return upstream.takeUntil(until.firstOrError());
    }

    @Override
    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.takeUntil(until.firstElement());
    }

    @Override
    public CompletableSource apply(Completable upstream) {
        // Whichever finishes first wins: the upstream's own completion, or until's first item or
        // completion. Either way the other source is disposed.
        return Completable.ambArray(upstream, until.firstElement().ignoreElement());
    }
}
