/*
 * Retrofit interface that fetches the list of available net sites from an address given per call.
 */
package com.obvezo.application.ui.read.net;

import com.obvezo.app.Preferences;
import com.obvezo.application.ApiFactory;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.http.Model;

import java.util.List;

import retrofit2.Call;

public interface NetSiteService {
    /**
     * The list's address is the setting "net_site_service_url", by default the published list.
     */
    default Call<Model<List<NetSite>>> getSites() {
        // The setting is read on every call, so a changed address applies from the next request.
        return getSites(Preferences.getOrDefault("net_site_service_url", "https://gitee.com/example-user/aikanyuedu/raw/master/sites.aks"));
    }

    @retrofit2.http.GET
    Call<Model<List<NetSite>>> getSites(@retrofit2.http.Url String url);

    static NetSiteService getInstance() {
        return ApiFactory.create(NetSiteService.class);
    }
}
