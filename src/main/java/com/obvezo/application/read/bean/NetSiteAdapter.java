/*
 * Maps `NetSite` objects to and from a SQLite table of the same name through DBFlow's
 * `ModelAdapter` contract. The static `Property` fields name each column for query building, and
 * `allColumns` lists them in the same order used by the INSERT, UPDATE and CREATE strings and by
 * the binding methods. Writes fill the `?` placeholders of those SQL strings strictly by position,
 * while `loadFromCursor` reads columns back by name. `host` is the primary key, and it alone
 * drives `getPrimaryConditionClause`, `exists` and the WHERE clauses of UPDATE and DELETE.
 * Booleans are stored as 0/1 integers, and `siteV2` goes through a per-instance converter.
 */
package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * DBFlow table adapter for {@link NetSite}: column properties, statement binding, cursor loading and SQL.
 */
public final class NetSiteAdapter extends com.raizlabs.android.dbflow.structure.ModelAdapter
{
    /**
     * `host` is the table's primary key, per the PRIMARY KEY clause in `getCreationQuery`.
     * `getPrimaryConditionClause` uses this property to build `host`-based conditions, and every
     * row lookup, update and delete in this class keys on it.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> host = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "host");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> author = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "author");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> tips = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "tips");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> version = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "version");
    /**
     * `order` is an SQL keyword. Every SQL string in this class backtick-quotes each column name,
     * which is what lets a column with this name appear in INSERT, UPDATE and CREATE without a
     * syntax error.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> order = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "order");
    /**
     * Each `Boolean` property in this list is stored in an INTEGER column. The bind methods write
     * 1 for true and 0 for false, and `loadFromCursor` turns the stored value back with
     * `getBoolean`.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> checked = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "checked");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> enabled = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "enabled");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> type = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "type");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> name = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "name");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> encoding = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "encoding");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> indexUrl = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "indexUrl");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> userAgent = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "userAgent");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> searchUrl = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "searchUrl");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> searchEncoding = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "searchEncoding");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> searchPostParams = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "searchPostParams");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> searchUserAgent = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "searchUserAgent");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> javascriptSearch = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "javascriptSearch");
    /**
     * Delay properties such as this one, `TOCDelay` and `contentDelay` hold plain ints. They are
     * stored in INTEGER columns through `bindLong`, so the int is widened without loss.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> searchDelay = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "searchDelay");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> searchMore = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "searchMore");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> searchMoreHref = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "searchMoreHref");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> books = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "books");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> bookUrl = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "bookUrl");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> bookIcon = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "bookIcon");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> bookName = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "bookName");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> bookDesc = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "bookDesc");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> bookAuthor = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "bookAuthor");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> bookCategory = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "bookCategory");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> bookUpdateTime = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "bookUpdateTime");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> bookLastChapterName = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "bookLastChapterName");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> searchToDetail = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "searchToDetail");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> detailChaptersUrl = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "detailChaptersUrl");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> detailBookIcon = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "detailBookIcon");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> detailBookName = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "detailBookName");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> detailBookDesc = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "detailBookDesc");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> detailBookAuthor = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "detailBookAuthor");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> detailBookCategory = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "detailBookCategory");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> detailBookUpdateTime = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "detailBookUpdateTime");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> detailBookLastChapterName = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "detailBookLastChapterName");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> javascriptTOC = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "javascriptTOC");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> TOCDelay = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "TOCDelay");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> chapters = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "chapters");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> chapterName = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "chapterName");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> chapterUrl = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "chapterUrl");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> chaptersReverse = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "chaptersReverse");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> resortChapters = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "resortChapters");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> deleteDuplicatedChapters = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "deleteDuplicatedChapters");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Boolean> javascriptContent = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "javascriptContent");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<Integer> contentDelay = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "contentDelay");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> content = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "content");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> contentRemove = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "contentRemove");
    public static final com.raizlabs.android.dbflow.sql.language.property.Property<String> contentReplace = new com.raizlabs.android.dbflow.sql.language.property.Property<>((Class<?>) NetSite.class, "contentReplace");
    /**
     * `siteV2` is the one column whose model type, `NetSite2`, differs from its stored type,
     * `String`. The getter below resolves the converter from the table class on demand instead of
     * holding a converter in this static field.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<String, NetSite2> siteV2 = new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty<>((Class<?>) NetSite.class, "siteV2", true, new com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty.TypeConverterGetter() {
        // The converter lives on the registered adapter instance for the table
        @Override
        public com.raizlabs.android.dbflow.converter.TypeConverter getTypeConverter(Class<?> table) {
            // `getInstanceAdapter` returns the adapter registered for the table. The cast assumes
            // that adapter is a `NetSiteAdapter`; if another adapter type were registered, this
            // would throw `ClassCastException`. Reading the private `siteV2Converter` is legal
            // because the anonymous class is nested inside `NetSiteAdapter`.
            return ((NetSiteAdapter) FlowManager.getInstanceAdapter(table)).siteV2Converter;
        }
    });

    /**
     * The array has 52 entries, in the same order as binding positions 1 to 52 and the INSERT
     * column list. To add or reorder a column, change this array, all three bind methods,
     * `loadFromCursor` and all four SQL strings together, or values will land in the wrong
     * columns.
     */
    public static final com.raizlabs.android.dbflow.sql.language.property.IProperty[] allColumns = {host, author, tips, version, order, checked, enabled, type, name, encoding, indexUrl, userAgent, searchUrl, searchEncoding, searchPostParams, searchUserAgent, javascriptSearch, searchDelay, searchMore, searchMoreHref, books, bookUrl, bookIcon, bookName, bookDesc, bookAuthor, bookCategory, bookUpdateTime, bookLastChapterName, searchToDetail, detailChaptersUrl, detailBookIcon, detailBookName, detailBookDesc, detailBookAuthor, detailBookCategory, detailBookUpdateTime, detailBookLastChapterName, javascriptTOC, TOCDelay, chapters, chapterName, chapterUrl, chaptersReverse, resortChapters, deleteDuplicatedChapters, javascriptContent, contentDelay, content, contentRemove, contentReplace, siteV2};

    /**
     * One converter per adapter instance, shared by the insert and update binders and by
     * `loadFromCursor`, so a `NetSite2` is written and read back through the same object.
     */
    private final NetSite2Converter siteV2Converter = new NetSite2Converter();

    /**
     * The database definition is handed straight to `ModelAdapter`, which ties this adapter to
     * that database.
     */
    public NetSiteAdapter(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<NetSite> getModelClass() {
        // Returns the concrete model class, which `exists` also passes to the SELECT builder as
        // its FROM table.
        return NetSite.class;
    }

    @Override
    public final String getTableName() {
        // The name is returned already wrapped in backticks, matching the quoted `` `NetSite` ``
        // used in every SQL string below.
        return "`NetSite`";
    }

    /**
     * Builds a condition group with a single `host = <model's host>` test. For example, a model
     * whose host is `"x"` yields a clause matching only the row whose `host` column is `"x"`,
     * since `host` is the primary key.
     */
    public final com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(NetSite model) {
        com.raizlabs.android.dbflow.sql.language.OperatorGroup clause = com.raizlabs.android.dbflow.sql.language.OperatorGroup.clause();
        // Only one `and` is added, so the group holds exactly the primary-key test; adding more
        // key columns would mean more `and` calls here.
        clause.and(host.eq(model.getHost()));
        return clause;
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.OperatorGroup getPrimaryConditionClause(Object model) {
        return getPrimaryConditionClause((NetSite) model);
    }

    /**
     * Creates an empty model for DBFlow to fill with `loadFromCursor` when it turns cursor rows
     * into objects.
     */
    public final NetSite newInstance() {
        return new NetSite();
    }

    /**
     * Binds all 52 columns at positions `1 + start` through `52 + start`, in `allColumns` order.
     * With `start` at 0, `host` goes to position 1 and `siteV2` to 52, which matches the 52
     * placeholders of `getCompiledStatementQuery`. A non-zero `start` shifts every position by
     * that amount for a caller whose statement has earlier parameters. String columns use
     * `bindStringOrNull`, so a null getter result is stored as SQL NULL rather than failing.
     */
    public final void bindToStatementWithOffset(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, NetSite model, int start) {
        statement.bindStringOrNull(1 + start, model.getHost());
        statement.bindStringOrNull(2 + start, model.getAuthor());
        statement.bindStringOrNull(3 + start, model.getTips());
        // Int getters are widened to long for `bindLong`. For example, a version of 3 is stored as
        // INTEGER 3.
        statement.bindLong(4 + start, model.getVersion());
        statement.bindLong(5 + start, model.getOrder());
        // Booleans are turned into 1L or 0L here. `loadFromCursor` reverses this with
        // `getBoolean`, so true is stored as 1 and read back as true.
        statement.bindLong(6 + start, model.isChecked() ? 1L : 0L);
        statement.bindLong(7 + start, model.isEnabled() ? 1L : 0L);
        statement.bindLong(8 + start, model.getType());
        statement.bindStringOrNull(9 + start, model.getName());
        statement.bindStringOrNull(10 + start, model.getEncoding());
        statement.bindStringOrNull(11 + start, model.getIndexUrl());
        statement.bindStringOrNull(12 + start, model.getUserAgent());
        statement.bindStringOrNull(13 + start, model.getSearchUrl());
        statement.bindStringOrNull(14 + start, model.getSearchEncoding());
        statement.bindStringOrNull(15 + start, model.getSearchPostParams());
        statement.bindStringOrNull(16 + start, model.getSearchUserAgent());
        statement.bindLong(17 + start, model.isJavascriptSearch() ? 1L : 0L);
        statement.bindLong(18 + start, model.getSearchDelay());
        statement.bindStringOrNull(19 + start, model.getSearchMore());
        statement.bindStringOrNull(20 + start, model.getSearchMoreHref());
        statement.bindStringOrNull(21 + start, model.getBooks());
        statement.bindStringOrNull(22 + start, model.getBookUrl());
        statement.bindStringOrNull(23 + start, model.getBookIcon());
        statement.bindStringOrNull(24 + start, model.getBookName());
        statement.bindStringOrNull(25 + start, model.getBookDesc());
        statement.bindStringOrNull(26 + start, model.getBookAuthor());
        statement.bindStringOrNull(27 + start, model.getBookCategory());
        statement.bindStringOrNull(28 + start, model.getBookUpdateTime());
        statement.bindStringOrNull(29 + start, model.getBookLastChapterName());
        statement.bindLong(30 + start, model.isSearchToDetail() ? 1L : 0L);
        statement.bindStringOrNull(31 + start, model.getDetailChaptersUrl());
        statement.bindStringOrNull(32 + start, model.getDetailBookIcon());
        statement.bindStringOrNull(33 + start, model.getDetailBookName());
        statement.bindStringOrNull(34 + start, model.getDetailBookDesc());
        statement.bindStringOrNull(35 + start, model.getDetailBookAuthor());
        statement.bindStringOrNull(36 + start, model.getDetailBookCategory());
        statement.bindStringOrNull(37 + start, model.getDetailBookUpdateTime());
        statement.bindStringOrNull(38 + start, model.getDetailBookLastChapterName());
        statement.bindLong(39 + start, model.isJavascriptTOC() ? 1L : 0L);
        statement.bindLong(40 + start, model.getTOCDelay());
        statement.bindStringOrNull(41 + start, model.getChapters());
        statement.bindStringOrNull(42 + start, model.getChapterName());
        statement.bindStringOrNull(43 + start, model.getChapterUrl());
        statement.bindLong(44 + start, model.isChaptersReverse() ? 1L : 0L);
        statement.bindLong(45 + start, model.isResortChapters() ? 1L : 0L);
        statement.bindLong(46 + start, model.isDeleteDuplicatedChapters() ? 1L : 0L);
        statement.bindLong(47 + start, model.isJavascriptContent() ? 1L : 0L);
        statement.bindLong(48 + start, model.getContentDelay());
        statement.bindStringOrNull(49 + start, model.getContent());
        statement.bindStringOrNull(50 + start, model.getContentRemove());
        statement.bindStringOrNull(51 + start, model.getContentReplace());
        // The null check keeps the converter from being called with null: a missing `NetSite2` is
        // stored as SQL NULL, and any other value is stored as the `String` the converter
        // produces.
        statement.bindStringOrNull(52 + start, model.getSiteV2() != null ? siteV2Converter.getDBValue(model.getSiteV2()) : null);
    }

    @Override
    public void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model, int start) {
        // Insert binding reuses the offset-aware binder, passing through the caller's `start`
        // unchanged.
        bindToStatementWithOffset(statement, (NetSite) model, start);
    }

    /**
     * Fills an existing model from the cursor's current row, looking up each column by name rather
     * than by position. A cursor whose columns come in a different order, or cover only some
     * columns, still maps correctly. The `OrDefault` getters fall back to a default value when a
     * column is absent from the cursor or NULL.
     */
    public final void loadFromCursor(com.raizlabs.android.dbflow.structure.database.FlowCursor cursor, NetSite model) {
        model.setHost(cursor.getStringOrDefault("host"));
        model.setAuthor(cursor.getStringOrDefault("author"));
        model.setTips(cursor.getStringOrDefault("tips"));
        model.setVersion(cursor.getIntOrDefault("version"));
        // The lookup uses the bare name `"order"` without backticks, because cursor column names
        // carry no SQL quoting.
        model.setOrder(cursor.getIntOrDefault("order"));
        // Boolean columns are handled explicitly. `getColumnIndex` returns -1 when the column is
        // not in the cursor, and both that case and a NULL value give false. For example, a query
        // that selects only `host` leaves `checked` at -1, so the model gets false.
        int index_checked = cursor.getColumnIndex("checked");
        if (index_checked != -1 && !cursor.isNull(index_checked)) {
            model.setChecked(cursor.getBoolean(index_checked));
        } else {
            model.setChecked(false);
        }
        int index_enabled = cursor.getColumnIndex("enabled");
        if (index_enabled != -1 && !cursor.isNull(index_enabled)) {
            model.setEnabled(cursor.getBoolean(index_enabled));
        } else {
            model.setEnabled(false);
        }
        model.setType(cursor.getIntOrDefault("type"));
        model.setName(cursor.getStringOrDefault("name"));
        model.setEncoding(cursor.getStringOrDefault("encoding"));
        model.setIndexUrl(cursor.getStringOrDefault("indexUrl"));
        model.setUserAgent(cursor.getStringOrDefault("userAgent"));
        model.setSearchUrl(cursor.getStringOrDefault("searchUrl"));
        model.setSearchEncoding(cursor.getStringOrDefault("searchEncoding"));
        model.setSearchPostParams(cursor.getStringOrDefault("searchPostParams"));
        model.setSearchUserAgent(cursor.getStringOrDefault("searchUserAgent"));
        int index_javascriptSearch = cursor.getColumnIndex("javascriptSearch");
        if (index_javascriptSearch != -1 && !cursor.isNull(index_javascriptSearch)) {
            model.setJavascriptSearch(cursor.getBoolean(index_javascriptSearch));
        } else {
            model.setJavascriptSearch(false);
        }
        // Int columns read through `getIntOrDefault` also tolerate absent or NULL values, so a
        // partial projection does not throw.
        model.setSearchDelay(cursor.getIntOrDefault("searchDelay"));
        model.setSearchMore(cursor.getStringOrDefault("searchMore"));
        model.setSearchMoreHref(cursor.getStringOrDefault("searchMoreHref"));
        model.setBooks(cursor.getStringOrDefault("books"));
        model.setBookUrl(cursor.getStringOrDefault("bookUrl"));
        model.setBookIcon(cursor.getStringOrDefault("bookIcon"));
        model.setBookName(cursor.getStringOrDefault("bookName"));
        model.setBookDesc(cursor.getStringOrDefault("bookDesc"));
        model.setBookAuthor(cursor.getStringOrDefault("bookAuthor"));
        model.setBookCategory(cursor.getStringOrDefault("bookCategory"));
        model.setBookUpdateTime(cursor.getStringOrDefault("bookUpdateTime"));
        model.setBookLastChapterName(cursor.getStringOrDefault("bookLastChapterName"));
        int index_searchToDetail = cursor.getColumnIndex("searchToDetail");
        if (index_searchToDetail != -1 && !cursor.isNull(index_searchToDetail)) {
            model.setSearchToDetail(cursor.getBoolean(index_searchToDetail));
        } else {
            model.setSearchToDetail(false);
        }
        model.setDetailChaptersUrl(cursor.getStringOrDefault("detailChaptersUrl"));
        model.setDetailBookIcon(cursor.getStringOrDefault("detailBookIcon"));
        model.setDetailBookName(cursor.getStringOrDefault("detailBookName"));
        model.setDetailBookDesc(cursor.getStringOrDefault("detailBookDesc"));
        model.setDetailBookAuthor(cursor.getStringOrDefault("detailBookAuthor"));
        model.setDetailBookCategory(cursor.getStringOrDefault("detailBookCategory"));
        model.setDetailBookUpdateTime(cursor.getStringOrDefault("detailBookUpdateTime"));
        model.setDetailBookLastChapterName(cursor.getStringOrDefault("detailBookLastChapterName"));
        int index_javascriptTOC = cursor.getColumnIndex("javascriptTOC");
        if (index_javascriptTOC != -1 && !cursor.isNull(index_javascriptTOC)) {
            model.setJavascriptTOC(cursor.getBoolean(index_javascriptTOC));
        } else {
            model.setJavascriptTOC(false);
        }
        // The name must match the column's exact case, `"TOCDelay"`, as written in
        // `getCreationQuery`.
        model.setTOCDelay(cursor.getIntOrDefault("TOCDelay"));
        model.setChapters(cursor.getStringOrDefault("chapters"));
        model.setChapterName(cursor.getStringOrDefault("chapterName"));
        model.setChapterUrl(cursor.getStringOrDefault("chapterUrl"));
        int index_chaptersReverse = cursor.getColumnIndex("chaptersReverse");
        if (index_chaptersReverse != -1 && !cursor.isNull(index_chaptersReverse)) {
            model.setChaptersReverse(cursor.getBoolean(index_chaptersReverse));
        } else {
            model.setChaptersReverse(false);
        }
        int index_resortChapters = cursor.getColumnIndex("resortChapters");
        if (index_resortChapters != -1 && !cursor.isNull(index_resortChapters)) {
            model.setResortChapters(cursor.getBoolean(index_resortChapters));
        } else {
            model.setResortChapters(false);
        }
        int index_deleteDuplicatedChapters = cursor.getColumnIndex("deleteDuplicatedChapters");
        if (index_deleteDuplicatedChapters != -1 && !cursor.isNull(index_deleteDuplicatedChapters)) {
            model.setDeleteDuplicatedChapters(cursor.getBoolean(index_deleteDuplicatedChapters));
        } else {
            model.setDeleteDuplicatedChapters(false);
        }
        int index_javascriptContent = cursor.getColumnIndex("javascriptContent");
        if (index_javascriptContent != -1 && !cursor.isNull(index_javascriptContent)) {
            model.setJavascriptContent(cursor.getBoolean(index_javascriptContent));
        } else {
            model.setJavascriptContent(false);
        }
        model.setContentDelay(cursor.getIntOrDefault("contentDelay"));
        model.setContent(cursor.getStringOrDefault("content"));
        model.setContentRemove(cursor.getStringOrDefault("contentRemove"));
        model.setContentReplace(cursor.getStringOrDefault("contentReplace"));
        // Unlike the other columns, `siteV2` needs a raw string before conversion, so its index is
        // fetched first.
        int index_siteV2 = cursor.getColumnIndex("siteV2");
        // Even when the column is absent or NULL, the converter is still called, with a null
        // `String`. The model therefore gets whatever the converter returns for null, not
        // necessarily null. The `(String)` cast makes sure a `String` argument is passed.
        model.setSiteV2(index_siteV2 != -1 && !cursor.isNull(index_siteV2) ? siteV2Converter.getModelValue(cursor.getString(index_siteV2)) : siteV2Converter.getModelValue((String) null));
    }

    @Override
    public void loadFromCursor(com.raizlabs.android.dbflow.structure.database.FlowCursor cursor, Object model) {
        // Delegates to the typed loader after a cast; a non-`NetSite` object throws
        // `ClassCastException`.
        loadFromCursor(cursor, (NetSite) model);
    }

    /**
     * Runs `SELECT COUNT(*) FROM NetSite` with the primary-key clause against the passed wrapper,
     * rather than opening its own connection. It is true when at least one row has the model's
     * host. Because `host` is the primary key, that count can only be 0 or 1.
     */
    public final boolean exists(NetSite model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        return com.raizlabs.android.dbflow.sql.language.SQLite.selectCountOf().from(NetSite.class)
                .where(new com.raizlabs.android.dbflow.sql.language.SQLOperator[]{getPrimaryConditionClause(model)}).hasData(wrapper);
    }

    @Override
    public boolean exists(Object model, com.raizlabs.android.dbflow.structure.database.DatabaseWrapper wrapper) {
        // Casts and delegates to the typed `exists`.
        return exists((NetSite) model, wrapper);
    }

    /**
     * DELETE has a single placeholder, the `host` in its WHERE clause, so position 1 is fixed and
     * no offset applies.
     */
    public final void bindToDeleteStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, NetSite model) {
        statement.bindStringOrNull(1, model.getHost());
    }

    @Override
    public void bindToDeleteStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model) {
        // Casts and delegates to the typed delete binder.
        bindToDeleteStatement(statement, (NetSite) model);
    }

    public final void bindToUpdateStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, NetSite model) {
        // Positions 1 to 52 follow the SET list of the UPDATE string returned by getUpdateStatementQuery(), and position
        // 53 fills its WHERE clause. host is written back into itself, so a matched row keeps the
        // same key.
        statement.bindStringOrNull(1, model.getHost());
        statement.bindStringOrNull(2, model.getAuthor());
        statement.bindStringOrNull(3, model.getTips());
        statement.bindLong(4, model.getVersion());
        statement.bindLong(5, model.getOrder());
        statement.bindLong(6, model.isChecked() ? 1L : 0L);
        statement.bindLong(7, model.isEnabled() ? 1L : 0L);
        statement.bindLong(8, model.getType());
        statement.bindStringOrNull(9, model.getName());
        statement.bindStringOrNull(10, model.getEncoding());
        statement.bindStringOrNull(11, model.getIndexUrl());
        statement.bindStringOrNull(12, model.getUserAgent());
        statement.bindStringOrNull(13, model.getSearchUrl());
        statement.bindStringOrNull(14, model.getSearchEncoding());
        statement.bindStringOrNull(15, model.getSearchPostParams());
        statement.bindStringOrNull(16, model.getSearchUserAgent());
        statement.bindLong(17, model.isJavascriptSearch() ? 1L : 0L);
        statement.bindLong(18, model.getSearchDelay());
        statement.bindStringOrNull(19, model.getSearchMore());
        statement.bindStringOrNull(20, model.getSearchMoreHref());
        statement.bindStringOrNull(21, model.getBooks());
        statement.bindStringOrNull(22, model.getBookUrl());
        statement.bindStringOrNull(23, model.getBookIcon());
        statement.bindStringOrNull(24, model.getBookName());
        statement.bindStringOrNull(25, model.getBookDesc());
        statement.bindStringOrNull(26, model.getBookAuthor());
        statement.bindStringOrNull(27, model.getBookCategory());
        statement.bindStringOrNull(28, model.getBookUpdateTime());
        statement.bindStringOrNull(29, model.getBookLastChapterName());
        statement.bindLong(30, model.isSearchToDetail() ? 1L : 0L);
        statement.bindStringOrNull(31, model.getDetailChaptersUrl());
        statement.bindStringOrNull(32, model.getDetailBookIcon());
        statement.bindStringOrNull(33, model.getDetailBookName());
        statement.bindStringOrNull(34, model.getDetailBookDesc());
        statement.bindStringOrNull(35, model.getDetailBookAuthor());
        statement.bindStringOrNull(36, model.getDetailBookCategory());
        statement.bindStringOrNull(37, model.getDetailBookUpdateTime());
        statement.bindStringOrNull(38, model.getDetailBookLastChapterName());
        statement.bindLong(39, model.isJavascriptTOC() ? 1L : 0L);
        statement.bindLong(40, model.getTOCDelay());
        statement.bindStringOrNull(41, model.getChapters());
        statement.bindStringOrNull(42, model.getChapterName());
        statement.bindStringOrNull(43, model.getChapterUrl());
        statement.bindLong(44, model.isChaptersReverse() ? 1L : 0L);
        statement.bindLong(45, model.isResortChapters() ? 1L : 0L);
        statement.bindLong(46, model.isDeleteDuplicatedChapters() ? 1L : 0L);
        statement.bindLong(47, model.isJavascriptContent() ? 1L : 0L);
        statement.bindLong(48, model.getContentDelay());
        statement.bindStringOrNull(49, model.getContent());
        statement.bindStringOrNull(50, model.getContentRemove());
        statement.bindStringOrNull(51, model.getContentReplace());
        // `siteV2` gets the same null handling as on insert, so a missing `NetSite2` clears the
        // column to NULL.
        statement.bindStringOrNull(52, model.getSiteV2() != null ? siteV2Converter.getDBValue(model.getSiteV2()) : null);
        // Because this WHERE value comes from the model's current host, a model whose host was
        // changed after loading updates the row with the new host, if one exists, rather than the
        // row it was read from.
        statement.bindStringOrNull(53, model.getHost());
    }

    @Override
    public void bindToUpdateStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, Object model) {
        // Casts and delegates to the typed update binder.
        bindToUpdateStatement(statement, (NetSite) model);
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The INSERT has 52 columns and 52 placeholders, matching `bindToStatementWithOffset` when
        // `start` is 0. There is no conflict clause, so inserting a second model with the same
        // host breaks the primary-key constraint and SQLite rejects the insert.
        return "INSERT INTO `NetSite`(`host`,`author`,`tips`,`version`,`order`,`checked`,`enabled`,`type`,`name`,`encoding`,`indexUrl`,`userAgent`,`searchUrl`,`searchEncoding`,`searchPostParams`,`searchUserAgent`,`javascriptSearch`,`searchDelay`,`searchMore`,`searchMoreHref`,`books`,`bookUrl`,`bookIcon`,`bookName`,`bookDesc`,`bookAuthor`,`bookCategory`,`bookUpdateTime`,`bookLastChapterName`,`searchToDetail`,`detailChaptersUrl`,`detailBookIcon`,`detailBookName`,`detailBookDesc`,`detailBookAuthor`,`detailBookCategory`,`detailBookUpdateTime`,`detailBookLastChapterName`,`javascriptTOC`,`TOCDelay`,`chapters`,`chapterName`,`chapterUrl`,`chaptersReverse`,`resortChapters`,`deleteDuplicatedChapters`,`javascriptContent`,`contentDelay`,`content`,`contentRemove`,`contentReplace`,`siteV2`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // The UPDATE has 52 SET placeholders followed by one WHERE placeholder, which
        // `bindToUpdateStatement` fills in that order.
        return "UPDATE `NetSite` SET `host`=?,`author`=?,`tips`=?,`version`=?,`order`=?,`checked`=?,`enabled`=?,`type`=?,`name`=?,`encoding`=?,`indexUrl`=?,`userAgent`=?,`searchUrl`=?,`searchEncoding`=?,`searchPostParams`=?,`searchUserAgent`=?,`javascriptSearch`=?,`searchDelay`=?,`searchMore`=?,`searchMoreHref`=?,`books`=?,`bookUrl`=?,`bookIcon`=?,`bookName`=?,`bookDesc`=?,`bookAuthor`=?,`bookCategory`=?,`bookUpdateTime`=?,`bookLastChapterName`=?,`searchToDetail`=?,`detailChaptersUrl`=?,`detailBookIcon`=?,`detailBookName`=?,`detailBookDesc`=?,`detailBookAuthor`=?,`detailBookCategory`=?,`detailBookUpdateTime`=?,`detailBookLastChapterName`=?,`javascriptTOC`=?,`TOCDelay`=?,`chapters`=?,`chapterName`=?,`chapterUrl`=?,`chaptersReverse`=?,`resortChapters`=?,`deleteDuplicatedChapters`=?,`javascriptContent`=?,`contentDelay`=?,`content`=?,`contentRemove`=?,`contentReplace`=?,`siteV2`=? WHERE `host`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        // The DELETE removes at most one row, since `host` is the primary key.
        return "DELETE FROM `NetSite` WHERE `host`=?";
    }

    @Override
    public final String getCreationQuery() {
        // Boolean and int columns are INTEGER, and `siteV2` is TEXT because its converter yields a
        // `String`. With IF NOT EXISTS, running this against an existing table leaves it
        // unchanged, so a column added only here would not appear in that table. Reads would then
        // see index -1 and use defaults, while INSERT and UPDATE would fail on the unknown column.
        return "CREATE TABLE IF NOT EXISTS `NetSite`(`host` TEXT, `author` TEXT, `tips` TEXT, `version` INTEGER, `order` INTEGER, `checked` INTEGER, `enabled` INTEGER, `type` INTEGER, `name` TEXT, `encoding` TEXT, `indexUrl` TEXT, `userAgent` TEXT, `searchUrl` TEXT, `searchEncoding` TEXT, `searchPostParams` TEXT, `searchUserAgent` TEXT, `javascriptSearch` INTEGER, `searchDelay` INTEGER, `searchMore` TEXT, `searchMoreHref` TEXT, `books` TEXT, `bookUrl` TEXT, `bookIcon` TEXT, `bookName` TEXT, `bookDesc` TEXT, `bookAuthor` TEXT, `bookCategory` TEXT, `bookUpdateTime` TEXT, `bookLastChapterName` TEXT, `searchToDetail` INTEGER, `detailChaptersUrl` TEXT, `detailBookIcon` TEXT, `detailBookName` TEXT, `detailBookDesc` TEXT, `detailBookAuthor` TEXT, `detailBookCategory` TEXT, `detailBookUpdateTime` TEXT, `detailBookLastChapterName` TEXT, `javascriptTOC` INTEGER, `TOCDelay` INTEGER, `chapters` TEXT, `chapterName` TEXT, `chapterUrl` TEXT, `chaptersReverse` INTEGER, `resortChapters` INTEGER, `deleteDuplicatedChapters` INTEGER, `javascriptContent` INTEGER, `contentDelay` INTEGER, `content` TEXT, `contentRemove` TEXT, `contentReplace` TEXT, `siteV2` TEXT, PRIMARY KEY(`host`))";
    }
}
