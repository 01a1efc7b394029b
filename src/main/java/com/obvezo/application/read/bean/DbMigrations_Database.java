/*
 * Declares the database to DBFlow. The constructor registers the four table adapters, then each
 * migration under the version it belongs to. getDatabaseVersion gives the current version, which
 * DBFlow compares with the version stored on the device to choose which migrations run.
 */
package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * What DBFlow's processor would have made for the database class {@link DbMigrations}: its name,
 * version, tables and migrations. A new install creates the four tables and runs the version 0
 * migrations, which seed the default purify rules and sites; an older database runs the migrations
 * after its version, in order.
 * Not registered: TransactionMigration (version 3) seeds the same rules as ReplaceRuleMigration and
 * writes all of today's Replace columns, which a version 2 table lacks; RecreateAllTablesMigration
 * (version 7) drops every row and needs adapters for NetBook, NetChapter and NetSource, which are
 * no longer tables.
 */
public final class DbMigrations_Database extends DatabaseDefinition {

    public DbMigrations_Database(DatabaseHolder holder) {
        addModelAdapter(new BookTable(this), holder);
        addModelAdapter(new MarkPointAdapter(this), holder);
        addModelAdapter(new NetSiteAdapter(this), holder);
        addModelAdapter(new ReplaceAdapter(this), holder);
        // Two migrations share version 0; they are kept in the order added, so the rules are
        // seeded before the sites.
        addMigration(0, new ReplaceRuleMigration());
        addMigration(0, new SiteSeeder());
        addMigration(2, new DbMigrations.BookFinishedTable(Book.class));
        addMigration(4, new DbMigrations.BookContentReplaceTable(Book.class));
        addMigration(5, new DbMigrations.ReplaceTable(Replace.class));
        addMigration(6, new DbMigrations.ReplaceRegexMigration());
        addMigration(8, new DbMigrations.BookUpdateTable(Book.class));
        addMigration(9, new DbMigrations.BookGroupTable(Book.class));
        addMigration(10, new DbMigrations.NetSiteDetailTable(NetSite.class));
        addMigration(11, new DbMigrations.NetSiteContentRemoveTable(NetSite.class));
        addMigration(12, new DbMigrations.NetSiteChaptersTable(NetSite.class));
        addMigration(13, new DbMigrations.NetSiteSearchTable(NetSite.class));
        addMigration(14, new DbMigrations.NetSourceMigration());
        addMigration(15, new DbMigrations.BookOrderTable(Book.class));
        addMigration(16, new DbMigrations.ReplaceOrderTable(Replace.class));
        addMigration(17, new DbMigrations.NetSiteOptionsTable(NetSite.class));
    }

    @Override
    public String getDatabaseName() {
        return "DbMigrations";
    }

    @Override
    public int getDatabaseVersion() {
        // An existing install runs only migrations above its stored version, up to and including
        // this number; a device at 15 runs those of 16 and 17. A migration added for a version
        // above this number never runs until the number is raised.
        return 17;
    }

    @Override
    public Class<?> getAssociatedDatabaseClassFile() {
        return DbMigrations.class;
    }
}
