/*
 * Schema migrations for the reader's DBFlow database. Most nested classes extend
 * AlterTableMigration and only queue ADD COLUMN statements in onPreMigrate for the Book, Replace
 * or NetSite table, which DBFlow runs when the migration is applied. The BaseMigration subclasses
 * do data work in migrate instead. One wraps ReplaceRuleMigration.applyRules in a transaction and
 * another deletes one Replace rule. A third drops and rebuilds every table through
 * dropAndRecreate. The last copies the legacy NetBook, NetSource and NetChapter tables into
 * NetBookCache and Book and then drops them.
 */
package com.obvezo.application.read.bean;

import com.obvezo.application.ui.read.net.NetBookCache;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class DbMigrations {

    /**
     * The drop must come before the statement from tab.getCreationQuery(). IF EXISTS keeps it from failing on a
     * table never created. Existing rows are lost.
     */
    public static <T> void dropAndRecreate(DatabaseWrapper database, Class<T> table) {
        // The table name and the CREATE statement both come from the adapter generated for the
        // model class, so the rebuilt table follows the model's present fields rather than the
        // columns the old table had.
        com.raizlabs.android.dbflow.structure.ModelAdapter tab = FlowManager.getModelAdapter(table);
        database.execSQL("DROP TABLE IF EXISTS " + tab.getTableName());
        database.execSQL(tab.getCreationQuery());
    }

    /**
     * Adds Book's finished flag as an INTEGER column. SQLite rejects ADD COLUMN for a column that
     * already exists, so this and every other AlterTableMigration here must run only against a
     * schema that lacks the columns it adds.
     */
    public static class BookFinishedTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<Book> {

        /**
         * AlterTableMigration resolves the table name from the class passed in; every constructor
         * below follows the same pattern.
         */
        public BookFinishedTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "finished");
        }
    }

    /**
     * Runs ReplaceRuleMigration.applyRules on the migration's own database wrapper, so all of its
     * writes commit or roll back as one unit.
     */
    public static class TransactionMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            // setTransactionSuccessful() runs only if applyRules returns normally. endTransaction() in finally runs on every path,
            // even when either call throws.
            database.beginTransaction();
            try {
                ReplaceRuleMigration.applyRules(database);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    // 增加contentReplace字段
    public static class BookContentReplaceTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<Book> {

        public BookContentReplaceTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "contentReplace");
        }
    }

    /**
     * Adds the INTEGER noRegular column to the Replace table.
     */
    public static class ReplaceTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<Replace> {

        public ReplaceTable(Class<Replace> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "noRegular");
        }
    }

    public static class ReplaceRegexMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            // eq compares the FIRST column to this literal string, so only rows storing exactly
            // this pattern text are removed; no regex matching against other rules takes place.
            SQLite.delete().from(Replace.class)
                    .where(ReplaceAdapter.FIRST.eq("(\")(.*?)(\")"))
                    .execute(database);
        }
    }

    /**
     * The drops and creates share one transaction, so a failure in any CREATE leaves all seven
     * tables as they were instead of half rebuilt.
     */
    public static class RecreateAllTablesMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            // Same begin/setSuccessful/end bracket as TransactionMigration. All seven tables are dropped, so
            // their data is discarded.
            database.beginTransaction();
            try {
                dropAndRecreate(database, Book.class);
                dropAndRecreate(database, MarkPoint.class);
                dropAndRecreate(database, NetBook.class);
                dropAndRecreate(database, NetChapter.class);
                dropAndRecreate(database, NetSite.class);
                dropAndRecreate(database, NetSource.class);
                dropAndRecreate(database, Replace.class);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Adds five Book columns in one migration; addColumn queues them, and they are applied in the
     * order listed.
     */
    public static class BookUpdateTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<Book> {

        public BookUpdateTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "updated");
            addColumn(SQLiteType.INTEGER, "chapterSize");
            addColumn(SQLiteType.TEXT, "lastChapter");
            addColumn(SQLiteType.TEXT, "currentChapter");
            addColumn(SQLiteType.INTEGER, "hideCover");
        }
    }

    /**
     * Adds groupName as TEXT and updatedTime as INTEGER to Book.
     */
    public static class BookGroupTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<Book> {

        public BookGroupTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "groupName");
            addColumn(SQLiteType.INTEGER, "updatedTime");
        }
    }

    /**
     * Adds eight TEXT detail columns to NetSite.
     */
    public static class NetSiteDetailTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<NetSite> {

        public NetSiteDetailTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "detailChaptersUrl");
            addColumn(SQLiteType.TEXT, "detailBookIcon");
            addColumn(SQLiteType.TEXT, "detailBookName");
            addColumn(SQLiteType.TEXT, "detailBookDesc");
            addColumn(SQLiteType.TEXT, "detailBookAuthor");
            addColumn(SQLiteType.TEXT, "detailBookCategory");
            addColumn(SQLiteType.TEXT, "detailBookUpdateTime");
            addColumn(SQLiteType.TEXT, "detailBookLastChapterName");
        }
    }

    /**
     * Adds the TEXT contentRemove column to NetSite.
     */
    public static class NetSiteContentRemoveTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<NetSite> {

        public NetSiteContentRemoveTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "contentRemove");
        }
    }

    /**
     * Adds the INTEGER chaptersReverse column to NetSite.
     */
    public static class NetSiteChaptersTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<NetSite> {

        public NetSiteChaptersTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "chaptersReverse");
        }
    }

    /**
     * Adds the INTEGER searchToDetail column to NetSite.
     */
    public static class NetSiteSearchTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<NetSite> {

        public NetSiteSearchTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "searchToDetail");
        }
    }

    /**
     * Moves data out of the legacy NetBook, NetSource and NetChapter tables and then drops them.
     * Each NetBook row becomes a NetBook object whose sources and chapters are rebuilt from raw
     * cursors. The method writes chapterSize, currentChapter and lastChapter on Book, so the
     * columns BookUpdateTable adds must already exist.
     */
    public static class NetSourceMigration extends BaseMigration {

        @Override
        public void migrate(DatabaseWrapper database) {
            // A raw query by table and column names reads the old table directly; the null
            // selection and arguments mean every row is read.
            FlowCursor cursor = database.query("NetBook", new String[]{"name", "author", "icon", "netSource_url"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String bookName = cursor.getStringOrDefault("name");
                String bookAuthor = cursor.getStringOrDefault("author");
                String bookIcon = cursor.getStringOrDefault("icon");
                String netSourceUrl = cursor.getStringOrDefault("netSource_url");
                // Only name, author and icon survive from the row; the remaining four constructor
                // arguments are null.
                NetBook netBook = new NetBook(bookName, bookAuthor, bookIcon, null, null, null, null);
                List<NetSource> netSources = queryNetSources(database, netBook);
                // Example: netSource_url is A and sources A and B exist, so A becomes the book's
                // source and B is saved to the cache. If no url matches, setNetSource is never
                // called for this book.
                for (NetSource netSource : netSources) {
                    if (netSource.getUrl().equals(netSourceUrl)) {
                        netBook.setNetSource(netSource);
                    } else {
                        NetBookCache.getInstance().saveSource(netBook, netSource);
                    }
                }
                // Runs after the loop, so the book it saves already carries the matching source
                // when one was found.
                NetBookCache.getInstance().saveBook(netBook);
                NetSource bookSource = netBook.getNetSource();
                // Only id and pageId are selected, so other fields of the returned Book are not
                // loaded; querySingle yields null when no IPUB book has this name and author.
                Book book = SQLite.select(BookTable.id, BookTable.pageId)
                        .from(Book.class)
                        .where(BookTable.name.eq(netBook.getName()),
                                BookTable.author.eq(netBook.getAuthor()),
                                BookTable.formatType.eq(FormatType.IPUB))
                        .querySingle(database);
                // The update needs both a matching Book row and a chosen source with at least one
                // chapter.
                if (book != null && bookSource != null) {
                    List<NetChapter> netChapters = bookSource.getNetChapters();
                    int size = netChapters == null ? 0 : netChapters.size();
                    if (size > 0) {
                        // pageId is clamped to the last chapter index: with 10 chapters and pageId
                        // 12, index min(12, 9) = 9 names the current chapter, and lastChapter is
                        // index 9 as well.
                        String currentChapter = netChapters.get(Math.min(book.getPageId(), netChapters.size() - 1)).getName();
                        String lastChapter = netChapters.get(netChapters.size() - 1).getName();
                        SQLite.update(Book.class)
                                .set(BookTable.chapterSize.eq(size),
                                        BookTable.currentChapter.eq(currentChapter),
                                        BookTable.lastChapter.eq(lastChapter))
                                .where(BookTable.id.eq(book.getId()))
                                .execute(database);
                    }
                }
            }
            // The cursor is closed only after every row has been copied, and before the drops.
            cursor.close();
            // The three legacy tables are dropped only after the copy; IF EXISTS keeps a missing
            // table from failing the migration.
            database.execSQL("DROP TABLE IF EXISTS NetBook");
            database.execSQL("DROP TABLE IF EXISTS NetSource");
            database.execSQL("DROP TABLE IF EXISTS NetChapter");
        }

        /**
         * Loads every NetSource row for the book's name and author through bound arguments,
         * attaching each row's NetSite by host and its chapter list by url.
         */
        private List<NetSource> queryNetSources(DatabaseWrapper database, NetBook netBook) {
            FlowCursor cursor = database.query("NetSource", new String[]{"url, netSite_host"}, "netBook_name=? AND netBook_author=?",
                    new String[]{netBook.getName(), netBook.getAuthor()}, null, null, null);
            List<NetSource> netSources = new ArrayList<>();
            while (cursor.moveToNext()) {
                String url = cursor.getStringOrDefault("url");
                String site = cursor.getStringOrDefault("netSite_host");
                NetSite netSite = querySite(database, site);
                NetSource netSource = new NetSource(false, url, netSite);
                netSource.setNetChapters(queryNetChapters(database, url));
                netSources.add(netSource);
            }
            cursor.close();
            return netSources;
        }

        private List<NetChapter> queryNetChapters(DatabaseWrapper database, String url) {
            // Ordering by id ascending keeps chapters in stored order, which the first-and-last
            // indexing in migrate depends on.
            FlowCursor cursor = database.query("NetChapter", new String[]{"name", "url"}, "netSource_url=?", new String[]{url}, null, null, "id ASC");
            List<NetChapter> netChapters = new ArrayList<>();
            while (cursor.moveToNext()) {
                String chapterName = cursor.getStringOrDefault("name");
                String chapterUrl = cursor.getStringOrDefault("url");
                netChapters.add(new NetChapter(chapterName, chapterUrl));
            }
            cursor.close();
            return netChapters;
        }

        /**
         * An empty property array selects all columns; the result is the NetSite with this host,
         * or null when none exists.
         */
        private NetSite querySite(DatabaseWrapper database, String host) {
            return SQLite.select(new com.raizlabs.android.dbflow.sql.language.property.IProperty[0])
                    .from(NetSite.class)
                    .where(NetSiteAdapter.host.eq(host))
                    .querySingle(database);
        }
    }

    /**
     * Adds an INTEGER order column to Book.
     */
    public static class BookOrderTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<Book> {

        public BookOrderTable(Class<Book> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "order");
        }
    }

    /**
     * Adds an INTEGER order column to Replace.
     */
    public static class ReplaceOrderTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<Replace> {

        public ReplaceOrderTable(Class<Replace> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "order");
        }
    }

    /**
     * Adds fourteen NetSite columns in one step: TEXT for tips, the POST params, both user-agent
     * fields and siteV2, and INTEGER for the rest.
     */
    public static class NetSiteOptionsTable extends com.raizlabs.android.dbflow.sql.migration.AlterTableMigration<NetSite> {

        public NetSiteOptionsTable(Class<NetSite> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "tips");
            addColumn(SQLiteType.INTEGER, "version");
            addColumn(SQLiteType.TEXT, "searchPostParams");
            addColumn(SQLiteType.TEXT, "userAgent");
            addColumn(SQLiteType.TEXT, "searchUserAgent");
            addColumn(SQLiteType.INTEGER, "resortChapters");
            addColumn(SQLiteType.INTEGER, "deleteDuplicatedChapters");
            addColumn(SQLiteType.INTEGER, "javascriptSearch");
            addColumn(SQLiteType.INTEGER, "searchDelay");
            addColumn(SQLiteType.INTEGER, "javascriptTOC");
            addColumn(SQLiteType.INTEGER, "TOCDelay");
            addColumn(SQLiteType.INTEGER, "javascriptContent");
            addColumn(SQLiteType.INTEGER, "contentDelay");
            addColumn(SQLiteType.TEXT, "siteV2");
        }
    }
}
