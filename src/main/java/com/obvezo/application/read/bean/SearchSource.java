/*
 * getSearchRequest gives an Observable of a Model holding the books found for a keyword. loadType
 * names the kind of load, and hasMore tells whether more results can be asked for.
 */
package com.obvezo.application.read.bean;

import com.obvezo.app.LoadType;
import com.obvezo.http.Model;

import java.util.List;

import io.reactivex.Observable;

/**
 * Something books can be searched in: one site, or a group of sites.
 */
public interface SearchSource {

    String getId();

    String getName();

    Observable<Model<List<NetBook>>> getSearchRequest(String keyword, LoadType loadType);

    boolean hasMore();
}
