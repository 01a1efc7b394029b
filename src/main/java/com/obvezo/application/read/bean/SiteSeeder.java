/*
 * Writes a fixed set of six NetSite rows, each built from a name, a base address, charset names, a
 * search address template with a %s slot and a series of selector strings. migrate wraps the
 * seeding in one database transaction, so a save that throws rolls back the rows already written
 * in that run. seedDefaults is public and static, and when called directly it writes under
 * whatever transaction the caller has open, or none.
 */
package com.obvezo.application.read.bean;

import com.obvezo.application.read.ReadConstants;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class SiteSeeder extends BaseMigration {

    /**
     * Each constructor call is positional, so arguments must stay in the order of NetSite's
     * constructor; every row is written through the given wrapper with save(database).
     */
    public static void seedDefaults(DatabaseWrapper database) {
        // The first four entries pass identical result-page selectors and differ in name, base
        // address, page charset, search template and, for this first one, the chapter list
        // selector.
        new NetSite(null, true, 0, "吾读网", "http://www.5du5.net", "gbk", "/", ReadConstants.SEARCH_CHARSET, "http://zhannei.baidu.com/cse/search?q=%s&p=0&s=16043222879060885457&area=1", "#pageFooter a", "@a@0@abs:href", ".result-item",
                "@.result-game-item-pic-link-img@0@abs:src", "@.result-game-item-title-link@0@", "@.result-game-item-title-link@0@abs:href", "@.result-game-item-desc@0@", "@.result-game-item-info-tag span@1@", "@.result-game-item-info-tag span@3@", "@.result-game-item-info-tag span@5@",
                "@.result-game-item-info-tag a@0@", false, null, null, null, null, null, null, null, null, "#list li a", "@@@", "@@@abs:href", false, "@#content@0@", null, null).save(database);
        new NetSite(null, true, 0, "笔趣阁", "http://www.qu.la", "utf-8", "/", ReadConstants.SEARCH_CHARSET, "http://zhannei.baidu.com/cse/search?q=%s&p=0&s=920895234054625192&area=1", "#pageFooter a", "@a@0@abs:href", ".result-item",
                "@.result-game-item-pic-link-img@0@abs:src", "@.result-game-item-title-link@0@", "@.result-game-item-title-link@0@abs:href", "@.result-game-item-desc@0@", "@.result-game-item-info-tag span@1@", "@.result-game-item-info-tag span@3@", "@.result-game-item-info-tag span@5@",
                "@.result-game-item-info-tag a@0@", false, null, null, null, null, null, null, null, null, "#list dl dd a", "@@@", "@@@abs:href", false, "@#content@0@", null, null).save(database);
        new NetSite(null, true, 0, "啃文书库", "http://www.kenwen.com", "utf-8", "/", ReadConstants.SEARCH_CHARSET, "http://zhannei.baidu.com/cse/search?q=%s&p=0&s=14794566617686326772&area=1", "#pageFooter a", "@a@0@abs:href", ".result-item",
                "@.result-game-item-pic-link-img@0@abs:src", "@.result-game-item-title-link@0@", "@.result-game-item-title-link@0@abs:href", "@.result-game-item-desc@0@", "@.result-game-item-info-tag span@1@", "@.result-game-item-info-tag span@3@", "@.result-game-item-info-tag span@5@",
                "@.result-game-item-info-tag a@0@", false, null, null, null, null, null, null, null, null, "#list dl dd a", "@@@", "@@@abs:href", false, "@#content@0@", null, null).save(database);
        new NetSite(null, true, 0, "八一中文网", "http://www.zwdu.com", "gbk", "/", ReadConstants.SEARCH_CHARSET, "http://zhannei.baidu.com/cse/search?q=%s&p=0&s=9974397986872341910&area=1", "#pageFooter a", "@a@0@abs:href", ".result-item",
                "@.result-game-item-pic-link-img@0@abs:src", "@.result-game-item-title-link@0@", "@.result-game-item-title-link@0@abs:href", "@.result-game-item-desc@0@", "@.result-game-item-info-tag span@1@", "@.result-game-item-info-tag span@3@", "@.result-game-item-info-tag span@5@",
                "@.result-game-item-info-tag a@0@", false, null, null, null, null, null, null, null, null, "#list dl dd a", "@@@", "@@@abs:href", false, "@#content@0@", null, null).save(database);
        // This entry passes null where the others give the second and third info-tag selectors, so
        // those two fields stay unset for this site.
        new NetSite(null, true, 0, "燃文小说", "http://www.ranwena.com", "gbk", "/", ReadConstants.SEARCH_CHARSET, "http://zhannei.baidu.com/cse/search?q=%s&p=0&s=18402225725594290780&area=1", "#pageFooter a", "@a@0@abs:href", ".result-item",
                "@.result-game-item-pic-link-img@0@abs:src", "@.result-game-item-title-link@0@", "@.result-game-item-title-link@0@abs:href", "@.result-game-item-desc@0@", "@.result-game-item-info-tag span@1@", null, null, "@.result-game-item-info-tag a@0@", false, null, null, null, null, null, null, null, null,
                "#list dl dd a", "@@@", "@@@abs:href", false, "@#content@0@", null, null).save(database);
        // The last entry uses its own search page with a literal charset in place of
        // ReadConstants.SEARCH_CHARSET, passes null for the two selector arguments after the
        // search template and for the one after "ul.info", and has a selector set of its own.
        new NetSite(null, true, 0, "木鱼哥", "http://www.muyuge.com", "gbk", "/", "gbk", "http://www.muyuge.com/modules/article/search.php?searchkey=%s", null, null, "ul.info", null, "@h2 b a font@0@", "@h2 b a@0@abs:href", "@font li@0@", "@li font@0@", "@li font@1@", "@li font@3@",
                "@h2 a font b@0@", false, null, null, null, null, null, null, null, null, "#xslist ul:eq(0) li", "@@@", "@a@0@abs:href", false, "@#content@0@", null, null).save(database);

    }


    /**
     * endTransaction() sits in finally, so it runs even when a save throws. setTransactionSuccessful() is reached
     * only after all six saves return normally.
     */
    @Override
    public void migrate(DatabaseWrapper database) {
        database.beginTransaction();
        try {
            SiteSeeder.seedDefaults(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
