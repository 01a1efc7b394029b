package com.obvezo.application.ui.read.net;

import com.obvezo.application.ApiFactory;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.http.Model;

import java.util.List;

import retrofit2.Call;

public interface NetSiteService {
    @retrofit2.b.f(a = "https://gitee.com/example-user/aikanyuedu/raw/master/sites.aks")
    Call<Model<List<NetSite>>> getSites();

    static NetSiteService getInstance() {
        return ApiFactory.create(NetSiteService.class);
    }
}
