/*
 * Retrofit interface for the backend's notifications and the app config; each call returns an
 * Observable of a Model wrapper, and instances come from ApiFactory.
 */
package com.obvezo.application.ui.read;

import com.obvezo.application.ApiFactory;
import com.obvezo.application.bean.Config;
import com.obvezo.application.bean.Notification;
import com.obvezo.http.Model;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * Retrofit service of the backend's notifications (the bookshelf's banner) and the app's config.
 */
public interface ReadApi {

    static ReadApi getInstance() {
        return ApiFactory.create(ReadApi.class);
    }

    @GET("/notifications")
    Observable<Model<List<Notification>>> getNotifications();

    /**
     * MainActivity requests this on a fresh start.
     */
    @GET("/config")
    Observable<Model<Config>> getConfig();
}
