package com.obvezo.application.read.bean;

import com.obvezo.application.ui.read.net.NetBookCache;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.a.b;
import com.raizlabs.android.dbflow.sql.language.q;
import com.raizlabs.android.dbflow.structure.a.i;
import com.raizlabs.android.dbflow.structure.a.j;

import java.util.ArrayList;
import java.util.List;

public class DbMigrations {

    /**
     * The drop must come before the statement from tab.i(). IF EXISTS keeps it from failing on a
     * table never created. Existing rows are lost.
     */
    public static <T> void dropAndRecreate(i database, Class<T> table) {
        com.raizlabs.android.dbflow.structure.e tab = FlowManager.h(table);
        database.a("DROP TABLE IF EXISTS " + tab.b());
        database.a(tab.i());
    }

    public static class BookFinishedTable extends com.raizlabs.android.dbflow.sql.a.a<Book> {

        public BookFinishedTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.INTEGER, "finished");
        }
    }

    public static class TransactionMigration extends b {

        @Override
        public void b(i database) {
            // b() runs only if applyRules returns normally. c() in finally runs on every path,
            // even when either call throws.
            database.a();
            try {
                ReplaceRuleMigration.applyRules(database);
                database.b();
            } finally {
                database.c();
            }
        }
    }

    // 增加contentReplace字段
    public static class BookContentReplaceTable extends com.raizlabs.android.dbflow.sql.a.a<Book> {

        public BookContentReplaceTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.TEXT, "contentReplace");
        }
    }

    public static class ReplaceTable extends com.raizlabs.android.dbflow.sql.a.a<Replace> {

        public ReplaceTable(Class<Replace> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.INTEGER, "noRegular");
        }
    }

    public static class ReplaceRegexMigration extends b {

        @Override
        public void b(i database) {
            q.a().a(Replace.class)
                    .a(ReplaceAdapter.FIRST.a("(\")(.*?)(\")"))
                    .f(database);
        }
    }

    public static class RecreateAllTablesMigration extends b {

        @Override
        public void b(i database) {
            // Same a()/b()/c() bracket as TransactionMigration. All seven tables are dropped, so
            // their data is discarded.
            database.a();
            try {
                dropAndRecreate(database, Book.class);
                dropAndRecreate(database, MarkPoint.class);
                dropAndRecreate(database, NetBook.class);
                dropAndRecreate(database, NetChapter.class);
                dropAndRecreate(database, NetSite.class);
                dropAndRecreate(database, NetSource.class);
                dropAndRecreate(database, Replace.class);
                database.b();
            } finally {
                database.c();
            }
        }
    }

    public static class BookUpdateTable extends com.raizlabs.android.dbflow.sql.a.a<Book> {

        public BookUpdateTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.INTEGER, "updated");
            a(SQLiteType.INTEGER, "chapterSize");
            a(SQLiteType.TEXT, "lastChapter");
            a(SQLiteType.TEXT, "currentChapter");
            a(SQLiteType.INTEGER, "hideCover");
        }
    }

    public static class BookGroupTable extends com.raizlabs.android.dbflow.sql.a.a<Book> {

        public BookGroupTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.TEXT, "groupName");
            a(SQLiteType.INTEGER, "updatedTime");
        }
    }

    public static class NetSiteDetailTable extends com.raizlabs.android.dbflow.sql.a.a<NetSite> {

        public NetSiteDetailTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.TEXT, "detailChaptersUrl");
            a(SQLiteType.TEXT, "detailBookIcon");
            a(SQLiteType.TEXT, "detailBookName");
            a(SQLiteType.TEXT, "detailBookDesc");
            a(SQLiteType.TEXT, "detailBookAuthor");
            a(SQLiteType.TEXT, "detailBookCategory");
            a(SQLiteType.TEXT, "detailBookUpdateTime");
            a(SQLiteType.TEXT, "detailBookLastChapterName");
        }
    }

    public static class NetSiteContentRemoveTable extends com.raizlabs.android.dbflow.sql.a.a<NetSite> {

        public NetSiteContentRemoveTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.TEXT, "contentRemove");
        }
    }

    public static class NetSiteChaptersTable extends com.raizlabs.android.dbflow.sql.a.a<NetSite> {

        public NetSiteChaptersTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.INTEGER, "chaptersReverse");
        }
    }

    public static class NetSiteSearchTable extends com.raizlabs.android.dbflow.sql.a.a<NetSite> {

        public NetSiteSearchTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.INTEGER, "searchToDetail");
        }
    }

    /**
     * Moves each NetBook row into NetBookCache. The source whose url equals netSource_url becomes
     * the book's source, and the other sources are saved alongside. The matching IPUB Book row
     * then gets chapter size plus current and last chapter names.
     */
    public static class NetSourceMigration extends b {

        @Override
        public void b(i database) {
            // The old tables are dropped only after the loop, because queryNetSources and
            // queryNetChapters still read NetSource and NetChapter for each book.
            j cursor = database.a("NetBook", new String[]{"name", "author", "icon", "netSource_url"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String bookName = cursor.a("name");
                String bookAuthor = cursor.a("author");
                String bookIcon = cursor.a("icon");
                String netSourceUrl = cursor.a("netSource_url");
                NetBook netBook = new NetBook(bookName, bookAuthor, bookIcon, null, null, null, null);
                List<NetSource> netSources = queryNetSources(database, netBook);
                for (NetSource netSource : netSources) {
                    if (netSource.getUrl().equals(netSourceUrl)) {
                        netBook.setNetSource(netSource);
                    } else {
                        NetBookCache.getInstance().saveSource(netBook, netSource);
                    }
                }
                NetBookCache.getInstance().saveBook(netBook);
                NetSource bookSource = netBook.getNetSource();
                Book book = q.a(BookTable.ID, BookTable.PAGE_ID)
                        .a(Book.class)
                        .a(BookTable.NAME.a(netBook.getName()),
                                BookTable.AUTHOR.a(netBook.getAuthor()),
                                BookTable.FORMAT_TYPE.a(FormatType.IPUB))
                        .a(database);
                // Without a matching source or Book row nothing is updated, though the book was
                // already saved to the cache.
                if (book != null && bookSource != null) {
                    List<NetChapter> netChapters = bookSource.getNetChapters();
                    int size = netChapters == null ? 0 : netChapters.size();
                    if (size > 0) {
                        // pageId is clamped to the last chapter: pageId 120 with 100 chapters
                        // reads index 99. The size > 0 check keeps size - 1 from being -1.
                        String currentChapter = netChapters.get(Math.min(book.getPageId(), netChapters.size() - 1)).getName();
                        String lastChapter = netChapters.get(netChapters.size() - 1).getName();
                        q.a(Book.class)
                                .a(BookTable.CHAPTER_SIZE.a(size),
                                        BookTable.CURRENT_CHAPTER.a(currentChapter),
                                        BookTable.LAST_CHAPTER.a(lastChapter))
                                .a(BookTable.ID.a(book.getId()))
                                .f(database);
                    }
                }
            }
            cursor.close();
            database.a("DROP TABLE IF EXISTS NetBook");
            database.a("DROP TABLE IF EXISTS NetSource");
            database.a("DROP TABLE IF EXISTS NetChapter");
        }

        private List<NetSource> queryNetSources(i database, NetBook netBook) {
            j cursor = database.a("NetSource", new String[]{"url, netSite_host"}, "netBook_name=? AND netBook_author=?",
                    new String[]{netBook.getName(), netBook.getAuthor()}, null, null, null);
            List<NetSource> netSources = new ArrayList<>();
            while (cursor.moveToNext()) {
                String url = cursor.a("url");
                String site = cursor.a("netSite_host");
                NetSite netSite = querySite(database, site);
                NetSource netSource = new NetSource(false, url, netSite);
                netSource.setNetChapters(queryNetChapters(database, url));
                netSources.add(netSource);
            }
            cursor.close();
            return netSources;
        }

        private List<NetChapter> queryNetChapters(i database, String url) {
            // Ordering by id makes the final element the one recorded as lastChapter.
            j cursor = database.a("NetChapter", new String[]{"name", "url"}, "netSource_url=?", new String[]{url}, null, null, "id ASC");
            List<NetChapter> netChapters = new ArrayList<>();
            while (cursor.moveToNext()) {
                String chapterName = cursor.a("name");
                String chapterUrl = cursor.a("url");
                netChapters.add(new NetChapter(chapterName, chapterUrl));
            }
            cursor.close();
            return netChapters;
        }

        private NetSite querySite(i database, String host) {
            return q.a(new com.raizlabs.android.dbflow.sql.language.a.a[0])
                    .a(NetSite.class)
                    .a(NetSiteAdapter.host.a(host))
                    .a(database);
        }
    }

    public static class BookOrderTable extends com.raizlabs.android.dbflow.sql.a.a<Book> {

        public BookOrderTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.INTEGER, "order");
        }
    }

    public static class ReplaceOrderTable extends com.raizlabs.android.dbflow.sql.a.a<Replace> {

        public ReplaceOrderTable(Class<Replace> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.INTEGER, "order");
        }
    }

    public static class NetSiteOptionsTable extends com.raizlabs.android.dbflow.sql.a.a<NetSite> {

        public NetSiteOptionsTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void a() {
            a(SQLiteType.TEXT, "tips");
            a(SQLiteType.INTEGER, "version");
            a(SQLiteType.TEXT, "searchPostParams");
            a(SQLiteType.TEXT, "userAgent");
            a(SQLiteType.TEXT, "searchUserAgent");
            a(SQLiteType.INTEGER, "resortChapters");
            a(SQLiteType.INTEGER, "deleteDuplicatedChapters");
            a(SQLiteType.INTEGER, "javascriptSearch");
            a(SQLiteType.INTEGER, "searchDelay");
            a(SQLiteType.INTEGER, "javascriptTOC");
            a(SQLiteType.INTEGER, "TOCDelay");
            a(SQLiteType.INTEGER, "javascriptContent");
            a(SQLiteType.INTEGER, "contentDelay");
            a(SQLiteType.TEXT, "siteV2");
        }
    }
}
