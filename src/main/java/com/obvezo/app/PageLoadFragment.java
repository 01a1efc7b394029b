/*
 * Base fragment that turns load requests into fetch calls and shows content, loading, error or
 * empty views from the outcome. load and loadMore push a LoadType through a PublishSubject into
 * switchMap, which drops an older fetch's stream once a newer request arrives. Results reach
 * onDataLoaded or onLoadError, which set the shared loading and failed flags and redraw.
 * subscribeLoadTypes runs in onCreate, before any load, because the subject does not replay
 * earlier emissions.
 */
package com.obvezo.app;

import android.os.Bundle;
import android.view.View;

import com.obvezo.http.Model;
import com.obvezo.utils.Logger;
import com.obvezo.view.EndlessScrollListener;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public abstract class PageLoadFragment<T> extends BaseFragment implements EndlessScrollListener.LoadMoreCallback {
    protected boolean hasMore;
    private LoadType loadType;
    private PublishSubject<LoadType> loadTypeSubject = PublishSubject.create();
    private boolean loading;
    private boolean failed;

    /**
     * The order of checks matters: content that is already loaded wins over loading, and loading
     * wins over error, so a retry in progress hides an earlier failure; with none of them the
     * empty view shows.
     */
    private void dispatchLoadState() {
        if (hasData()) {
            showContentView();
        } else if (loading) {
            showLoadingView();
        } else if (failed) {
            showErrorView();
        } else {
            showEmpty();
        }
    }

    private void subscribeLoadTypes() {

        // Because of switchMap, a reload started while a page is still loading delivers only the
        // newer fetch's results.
        loadTypeSubject.hide().compose(bindUntilEvent(PresenterEvent.DESTROY)).switchMap(this::fetch).subscribe(new Observer<Model<T>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Model<T> model) {
                onDataLoaded(model);
            }

            @Override
            public void onError(Throwable e) {
                // re subscribe so next load will still work
                subscribeLoadTypes();
                onLoadError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * retry load on reload
     */
    private void onReloadClick(View view) {
        load(LoadType.New);
    }

    /**
     * loading is set before emitting because fetch may emit synchronously; onDataLoaded would then
     * clear it, and setting it afterwards would leave the fragment stuck loading.
     */
    protected void load(LoadType loadType) {
        loading = true;
        // Remembered so that hasFooter can tell a page-more request from a fresh load.
        this.loadType = loadType;
        loadTypeSubject.onNext(loadType);
        getHandler().post(this::updateView);
    }

    protected void onDataLoaded(Model<T> model) {
        // While the model reports itself intermediate, loading stays true, so an empty screen
        // keeps its loading view.
        loading = model.isIntermediate();
        failed = false;
        updateView();
    }

    protected void onLoadError(Throwable e) {
        loading = false;
        failed = true;
        updateView();
        Logger.error(e);
    }

    protected abstract Observable<Model<T>> fetch(LoadType loadType);

    @Override
    public final boolean hasError() {
        // A failure is hidden while a retry is in progress.
        return !loading && failed;
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    public boolean hasFooter() {
        // Example: with loadType More, loading true and hasMore false, the footer still shows.
        return hasMore() || hasError() || (loadType == LoadType.More && isLoading());
    }

    @Override
    public final boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void loadMore() {
        load(LoadType.More);
    }

    protected abstract boolean hasData();

    public void updateView() {
        dispatchLoadState();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The error view and the empty view share this listener; either one restarts with
        // LoadType.New.
        View.OnClickListener listener = this::onReloadClick;
        setErrorClickListener(listener);
        setOnEmptyClickListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeLoadTypes();
    }

}
