/*
 * Holder that ties the DbMigrations_Database class into DBFlow's configuration when the holder is
 * constructed.
 */
package com.raizlabs.android.dbflow.config;

import com.obvezo.application.read.bean.DbMigrations_Database;

/**
 * What DBFlow's processor would have made for this app: the holder that FlowManager.init loads,
 * registering the one database, {@link com.obvezo.application.read.bean.DbMigrations}.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        // The new instance is not kept; only the holder passed to it remains.
        new DbMigrations_Database(this);
    }
}
