/*
 * Combines several search sites into one search: each site's request gets its own time limit and
 * error fallback, and all replies are zipped into one result. Books from every successful reply
 * are merged in site order with duplicates dropped, then sorted by their score for the keyword.
 * The merged result is a single page, so hasMore is always false.
 */
package com.obvezo.application.ui.read.net;

import com.obvezo.app.LoadType;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.read.bean.SearchSource;
import com.obvezo.http.Model;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NetSearchSource implements SearchSource {

    private final String id;
    private final String name;
    private final List<NetSite> sites;

    public NetSearchSource(final String id, final String name, final List<NetSite> sites) {
        this.id = id;
        this.name = name;
        this.sites = sites;
    }

    /**
     * Callers can check this before searching; with an empty list the zip in getSearchRequest
     * emits nothing and just completes.
     */
    public boolean hasSites() {
        return sites != null && !sites.isEmpty();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Observable<Model<List<NetBook>>> getSearchRequest(final String keyword, final LoadType loadType) {
        final ArrayList<Observable<Model<List<NetBook>>>> requests = new ArrayList<>();
        for (final SearchSource site : sites) {
            // A site that errors, or gives no reply within 15 seconds, yields an empty model
            // instead, so one failing site does not fail the whole zip; each request is subscribed
            // on the shared book-cache executor rather than on the caller's thread.
            requests.add(site.getSearchRequest(keyword, loadType)
                    .timeout(15, TimeUnit.SECONDS)
                    .onErrorReturn(NetSearchSource::emptyModel)
                    .subscribeOn(Schedulers.from(NetBookCache.getInstance().getExecutor())));
        }
        // zip waits for one reply from every site and hands the replies over in the same order as
        // sites.
        return Observable.zip(requests, results -> mergeResults(loadType, keyword, results));
    }

    private static Model mergeResults(final LoadType loadType, final String keyword, final Object[] results) throws Exception {
        final Model bookListModel = new Model();
        bookListModel.setLoadType(loadType);
        bookListModel.setData(new ArrayList());
        final List<NetBook> totalBooks = (List<NetBook>) bookListModel.getData();
        for (int i = 0; i < results.length; i++) {
            final Model result = (Model) results[i];
            if (result.isSuccess()) {
                final List<NetBook> books = (List<NetBook>) result.getData();
                if (books != null) {
                    for (final NetBook book : books) {
                        // Duplicates are found with NetBook.equals and the first copy is kept; for
                        // site replies [a, b] and [b, c] the list becomes [a, b, c].
                        if (!totalBooks.contains(book)) {
                            totalBooks.add(book);
                        }
                    }
                }
            }
        }
        // Sorted ascending by score; Collections.sort is stable, so books with equal scores keep
        // their merge order.
        Collections.sort(totalBooks, (o1, o2) -> compareByScore(keyword, o1, o2));
        return bookListModel;
    }

    private static int compareByScore(final String keyword, final NetBook o1, final NetBook o2) {
        return o1.getScore(keyword).compareTo(o2.getScore(keyword));
    }

    private static Model emptyModel(final Throwable throwable) throws Exception {
        return new Model();
    }

    @Override
    public boolean hasMore() {
        return false;
    }
}
