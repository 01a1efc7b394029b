/*
 * DBFlow calls getDBValue when writing a row and getModelValue when reading one. Gson matches JSON
 * keys to NetSite2 field names, so renaming a field leaves that value unread from rows stored
 * before.
 */
package com.obvezo.application.read.bean;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.converter.TypeConverter;

/**
 * Stores a v2 site rule ({@link NetSite2}) in the TEXT column `siteV2` of NetSite as JSON; null stays null.
 */
public class NetSite2Converter extends TypeConverter<String, NetSite2> {

    private final Gson gson = new Gson();

    @Override
    public String getDBValue(NetSite2 model) {
        return model == null ? null : gson.toJson(model);
    }

    @Override
    public NetSite2 getModelValue(String data) {
        return data == null ? null : gson.fromJson(data, NetSite2.class);
    }
}
