package com.obvezo.application.read.bean;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * DBFlow table adapter for {@link NetSite}: column properties, statement binding, cursor loading and SQL.
 */
public final class NetSiteAdapter extends com.raizlabs.android.dbflow.structure.e
{
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> host = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "host");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> author = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "author");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> tips = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "tips");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Integer> version = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "version");
    /**
     * order is an SQL keyword, so every SQL string here quotes it, and every other name, in
     * backticks.
     */
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Integer> order = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "order");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Boolean> checked = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "checked");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Boolean> enabled = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "enabled");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Integer> type = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "type");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> name = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "name");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> encoding = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "encoding");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> indexUrl = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "indexUrl");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> userAgent = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "userAgent");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> searchUrl = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "searchUrl");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> searchEncoding = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "searchEncoding");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> searchPostParams = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "searchPostParams");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> searchUserAgent = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "searchUserAgent");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Boolean> javascriptSearch = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "javascriptSearch");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Integer> searchDelay = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "searchDelay");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> searchMore = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "searchMore");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> searchMoreHref = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "searchMoreHref");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> books = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "books");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> bookUrl = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "bookUrl");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> bookIcon = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "bookIcon");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> bookName = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "bookName");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> bookDesc = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "bookDesc");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> bookAuthor = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "bookAuthor");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> bookCategory = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "bookCategory");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> bookUpdateTime = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "bookUpdateTime");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> bookLastChapterName = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "bookLastChapterName");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Boolean> searchToDetail = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "searchToDetail");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> detailChaptersUrl = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "detailChaptersUrl");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> detailBookIcon = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "detailBookIcon");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> detailBookName = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "detailBookName");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> detailBookDesc = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "detailBookDesc");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> detailBookAuthor = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "detailBookAuthor");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> detailBookCategory = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "detailBookCategory");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> detailBookUpdateTime = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "detailBookUpdateTime");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> detailBookLastChapterName = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "detailBookLastChapterName");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Boolean> javascriptTOC = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "javascriptTOC");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Integer> TOCDelay = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "TOCDelay");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> chapters = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "chapters");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> chapterName = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "chapterName");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> chapterUrl = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "chapterUrl");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Boolean> chaptersReverse = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "chaptersReverse");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Boolean> resortChapters = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "resortChapters");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Boolean> deleteDuplicatedChapters = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "deleteDuplicatedChapters");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Boolean> javascriptContent = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "javascriptContent");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<Integer> contentDelay = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "contentDelay");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> content = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "content");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> contentRemove = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "contentRemove");
    public static final com.raizlabs.android.dbflow.sql.language.a.b<String> contentReplace = new com.raizlabs.android.dbflow.sql.language.a.b<>((Class<?>) NetSite.class, "contentReplace");
    public static final com.raizlabs.android.dbflow.sql.language.a.c<String, NetSite2> siteV2 = new com.raizlabs.android.dbflow.sql.language.a.c<>((Class<?>) NetSite.class, "siteV2", true, new com.raizlabs.android.dbflow.sql.language.a.c.a() {
        // The converter lives on the registered adapter instance for the table
        @Override
        public com.raizlabs.android.dbflow.a.h a(Class<?> table) {
            // The cast requires that the adapter registered for the table is this class; any other
            // type throws ClassCastException here.
            return ((NetSiteAdapter) FlowManager.g(table)).siteV2Converter;
        }
    });

    /**
     * Holds the same 52 columns in the same order as the SQL strings, with siteV2 last.
     */
    public static final com.raizlabs.android.dbflow.sql.language.a.a[] allColumns = {host, author, tips, version, order, checked, enabled, type, name, encoding, indexUrl, userAgent, searchUrl, searchEncoding, searchPostParams, searchUserAgent, javascriptSearch, searchDelay, searchMore, searchMoreHref, books, bookUrl, bookIcon, bookName, bookDesc, bookAuthor, bookCategory, bookUpdateTime, bookLastChapterName, searchToDetail, detailChaptersUrl, detailBookIcon, detailBookName, detailBookDesc, detailBookAuthor, detailBookCategory, detailBookUpdateTime, detailBookLastChapterName, javascriptTOC, TOCDelay, chapters, chapterName, chapterUrl, chaptersReverse, resortChapters, deleteDuplicatedChapters, javascriptContent, contentDelay, content, contentRemove, contentReplace, siteV2};

    /**
     * The converter is an instance field, so the siteV2 property reaches it through the registered
     * adapter instance rather than statically.
     */
    private final NetSite2Converter siteV2Converter = new NetSite2Converter();

    public NetSiteAdapter(com.raizlabs.android.dbflow.config.b databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<NetSite> a() {
        return NetSite.class;
    }

    @Override
    public final String b() {
        // The table name is quoted the same way as in the SQL strings.
        return "`NetSite`";
    }

    /**
     * Builds the key condition from host alone, matching PRIMARY KEY(host). Two models with the
     * same host count as the same row.
     */
    public final com.raizlabs.android.dbflow.sql.language.n getPrimaryConditionClause(NetSite model) {
        com.raizlabs.android.dbflow.sql.language.n clause = com.raizlabs.android.dbflow.sql.language.n.h();
        clause.a(host.a(model.getHost()));
        return clause;
    }

    @Override
    public com.raizlabs.android.dbflow.sql.language.n b(Object model) {
        return getPrimaryConditionClause((NetSite) model);
    }

    /**
     * Gives an empty NetSite that loadFromCursor then fills.
     */
    public final NetSite newInstance() {
        return new NetSite();
    }

    @Override
    public Object j() {
        return newInstance();
    }

    public final void bindToStatementWithOffset(com.raizlabs.android.dbflow.structure.a.g statement, NetSite model, int start) {
        // Each index is the column's place in the INSERT list plus start. With start 0, host is at
        // 1 and siteV2 at 52; with start 1 they move to 2 and 53. Adding, removing or reordering a
        // column means changing every position after it, here and in the SQL strings.
        statement.b(1 + start, model.getHost());
        statement.b(2 + start, model.getAuthor());
        statement.b(3 + start, model.getTips());
        statement.a(4 + start, model.getVersion());
        statement.a(5 + start, model.getOrder());
        // Booleans are stored as INTEGER 1 or 0, matching the column types in the CREATE TABLE
        // string.
        statement.a(6 + start, model.isChecked() ? 1L : 0L);
        statement.a(7 + start, model.isEnabled() ? 1L : 0L);
        statement.a(8 + start, model.getType());
        statement.b(9 + start, model.getName());
        statement.b(10 + start, model.getEncoding());
        statement.b(11 + start, model.getIndexUrl());
        statement.b(12 + start, model.getUserAgent());
        statement.b(13 + start, model.getSearchUrl());
        statement.b(14 + start, model.getSearchEncoding());
        statement.b(15 + start, model.getSearchPostParams());
        statement.b(16 + start, model.getSearchUserAgent());
        statement.a(17 + start, model.isJavascriptSearch() ? 1L : 0L);
        statement.a(18 + start, model.getSearchDelay());
        statement.b(19 + start, model.getSearchMore());
        statement.b(20 + start, model.getSearchMoreHref());
        statement.b(21 + start, model.getBooks());
        statement.b(22 + start, model.getBookUrl());
        statement.b(23 + start, model.getBookIcon());
        statement.b(24 + start, model.getBookName());
        statement.b(25 + start, model.getBookDesc());
        statement.b(26 + start, model.getBookAuthor());
        statement.b(27 + start, model.getBookCategory());
        statement.b(28 + start, model.getBookUpdateTime());
        statement.b(29 + start, model.getBookLastChapterName());
        statement.a(30 + start, model.isSearchToDetail() ? 1L : 0L);
        statement.b(31 + start, model.getDetailChaptersUrl());
        statement.b(32 + start, model.getDetailBookIcon());
        statement.b(33 + start, model.getDetailBookName());
        statement.b(34 + start, model.getDetailBookDesc());
        statement.b(35 + start, model.getDetailBookAuthor());
        statement.b(36 + start, model.getDetailBookCategory());
        statement.b(37 + start, model.getDetailBookUpdateTime());
        statement.b(38 + start, model.getDetailBookLastChapterName());
        statement.a(39 + start, model.isJavascriptTOC() ? 1L : 0L);
        statement.a(40 + start, model.getTOCDelay());
        statement.b(41 + start, model.getChapters());
        statement.b(42 + start, model.getChapterName());
        statement.b(43 + start, model.getChapterUrl());
        statement.a(44 + start, model.isChaptersReverse() ? 1L : 0L);
        statement.a(45 + start, model.isResortChapters() ? 1L : 0L);
        statement.a(46 + start, model.isDeleteDuplicatedChapters() ? 1L : 0L);
        statement.a(47 + start, model.isJavascriptContent() ? 1L : 0L);
        statement.a(48 + start, model.getContentDelay());
        statement.b(49 + start, model.getContent());
        statement.b(50 + start, model.getContentRemove());
        statement.b(51 + start, model.getContentReplace());
        // A null siteV2 skips the converter and binds null. Any other value is stored as the
        // converter's String output in the TEXT column.
        statement.b(52 + start, model.getSiteV2() != null ? siteV2Converter.a(model.getSiteV2()) : null);
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.a.g statement, Object model, int start) {
        bindToStatementWithOffset(statement, (NetSite) model, start);
    }

    /**
     * Fills an existing model from the current cursor row. Boolean columns that are absent from
     * the cursor or NULL become false.
     */
    public final void loadFromCursor(com.raizlabs.android.dbflow.structure.a.j cursor, NetSite model) {
        model.setHost(cursor.a("host"));
        model.setAuthor(cursor.a("author"));
        model.setTips(cursor.a("tips"));
        model.setVersion(cursor.b("version"));
        model.setOrder(cursor.b("order"));
        // getColumnIndex returns -1 when the cursor lacks the column, so a narrower projection or
        // an older table still loads, with the flag left false.
        int index_checked = cursor.getColumnIndex("checked");
        if (index_checked != -1 && !cursor.isNull(index_checked)) {
            model.setChecked(cursor.f(index_checked));
        } else {
            // NULL and a missing column both read as false, so they cannot be told apart from a
            // stored 0.
            model.setChecked(false);
        }
        int index_enabled = cursor.getColumnIndex("enabled");
        if (index_enabled != -1 && !cursor.isNull(index_enabled)) {
            model.setEnabled(cursor.f(index_enabled));
        } else {
            model.setEnabled(false);
        }
        model.setType(cursor.b("type"));
        model.setName(cursor.a("name"));
        model.setEncoding(cursor.a("encoding"));
        model.setIndexUrl(cursor.a("indexUrl"));
        model.setUserAgent(cursor.a("userAgent"));
        model.setSearchUrl(cursor.a("searchUrl"));
        model.setSearchEncoding(cursor.a("searchEncoding"));
        model.setSearchPostParams(cursor.a("searchPostParams"));
        model.setSearchUserAgent(cursor.a("searchUserAgent"));
        int index_javascriptSearch = cursor.getColumnIndex("javascriptSearch");
        if (index_javascriptSearch != -1 && !cursor.isNull(index_javascriptSearch)) {
            model.setJavascriptSearch(cursor.f(index_javascriptSearch));
        } else {
            model.setJavascriptSearch(false);
        }
        model.setSearchDelay(cursor.b("searchDelay"));
        model.setSearchMore(cursor.a("searchMore"));
        model.setSearchMoreHref(cursor.a("searchMoreHref"));
        model.setBooks(cursor.a("books"));
        model.setBookUrl(cursor.a("bookUrl"));
        model.setBookIcon(cursor.a("bookIcon"));
        model.setBookName(cursor.a("bookName"));
        model.setBookDesc(cursor.a("bookDesc"));
        model.setBookAuthor(cursor.a("bookAuthor"));
        model.setBookCategory(cursor.a("bookCategory"));
        model.setBookUpdateTime(cursor.a("bookUpdateTime"));
        model.setBookLastChapterName(cursor.a("bookLastChapterName"));
        int index_searchToDetail = cursor.getColumnIndex("searchToDetail");
        if (index_searchToDetail != -1 && !cursor.isNull(index_searchToDetail)) {
            model.setSearchToDetail(cursor.f(index_searchToDetail));
        } else {
            model.setSearchToDetail(false);
        }
        model.setDetailChaptersUrl(cursor.a("detailChaptersUrl"));
        model.setDetailBookIcon(cursor.a("detailBookIcon"));
        model.setDetailBookName(cursor.a("detailBookName"));
        model.setDetailBookDesc(cursor.a("detailBookDesc"));
        model.setDetailBookAuthor(cursor.a("detailBookAuthor"));
        model.setDetailBookCategory(cursor.a("detailBookCategory"));
        model.setDetailBookUpdateTime(cursor.a("detailBookUpdateTime"));
        model.setDetailBookLastChapterName(cursor.a("detailBookLastChapterName"));
        int index_javascriptTOC = cursor.getColumnIndex("javascriptTOC");
        if (index_javascriptTOC != -1 && !cursor.isNull(index_javascriptTOC)) {
            model.setJavascriptTOC(cursor.f(index_javascriptTOC));
        } else {
            model.setJavascriptTOC(false);
        }
        model.setTOCDelay(cursor.b("TOCDelay"));
        model.setChapters(cursor.a("chapters"));
        model.setChapterName(cursor.a("chapterName"));
        model.setChapterUrl(cursor.a("chapterUrl"));
        int index_chaptersReverse = cursor.getColumnIndex("chaptersReverse");
        if (index_chaptersReverse != -1 && !cursor.isNull(index_chaptersReverse)) {
            model.setChaptersReverse(cursor.f(index_chaptersReverse));
        } else {
            model.setChaptersReverse(false);
        }
        int index_resortChapters = cursor.getColumnIndex("resortChapters");
        if (index_resortChapters != -1 && !cursor.isNull(index_resortChapters)) {
            model.setResortChapters(cursor.f(index_resortChapters));
        } else {
            model.setResortChapters(false);
        }
        int index_deleteDuplicatedChapters = cursor.getColumnIndex("deleteDuplicatedChapters");
        if (index_deleteDuplicatedChapters != -1 && !cursor.isNull(index_deleteDuplicatedChapters)) {
            model.setDeleteDuplicatedChapters(cursor.f(index_deleteDuplicatedChapters));
        } else {
            model.setDeleteDuplicatedChapters(false);
        }
        int index_javascriptContent = cursor.getColumnIndex("javascriptContent");
        if (index_javascriptContent != -1 && !cursor.isNull(index_javascriptContent)) {
            model.setJavascriptContent(cursor.f(index_javascriptContent));
        } else {
            model.setJavascriptContent(false);
        }
        model.setContentDelay(cursor.b("contentDelay"));
        model.setContent(cursor.a("content"));
        model.setContentRemove(cursor.a("contentRemove"));
        model.setContentReplace(cursor.a("contentReplace"));
        int index_siteV2 = cursor.getColumnIndex("siteV2");
        // A missing or NULL siteV2 column still goes through the converter, passed null, so the
        // model gets whatever the converter returns for null. Writing works the other way: a null
        // siteV2 is bound as null without calling the converter.
        model.setSiteV2(index_siteV2 != -1 && !cursor.isNull(index_siteV2) ? siteV2Converter.a(cursor.getString(index_siteV2)) : siteV2Converter.a((String) null));
    }

    @Override
    public void a(com.raizlabs.android.dbflow.structure.a.j cursor, Object model) {
        loadFromCursor(cursor, (NetSite) model);
    }

    /**
     * A row exists when one matches the model's host. Other fields are not compared.
     */
    public final boolean exists(NetSite model, com.raizlabs.android.dbflow.structure.a.i wrapper) {
        return com.raizlabs.android.dbflow.sql.language.q.b().a(NetSite.class)
                .a(new com.raizlabs.android.dbflow.sql.language.p[]{getPrimaryConditionClause(model)}).d(wrapper);
    }

    @Override
    public boolean a(Object model, com.raizlabs.android.dbflow.structure.a.i wrapper) {
        return exists((NetSite) model, wrapper);
    }

    public final void bindToDeleteStatement(com.raizlabs.android.dbflow.structure.a.g statement, NetSite model) {
        // Position 1 is the only placeholder in the DELETE string.
        statement.b(1, model.getHost());
    }

    @Override
    public void b(com.raizlabs.android.dbflow.structure.a.g statement, Object model) {
        bindToDeleteStatement(statement, (NetSite) model);
    }

    /**
     * Unlike the insert binder, positions here start at 1 with no offset.
     */
    public final void bindToUpdateStatement(com.raizlabs.android.dbflow.structure.a.g statement, NetSite model) {
        // Positions 1 to 52 follow the SET list of the UPDATE string returned by g(), and position
        // 53 fills its WHERE clause. host is written back into itself, so a matched row keeps the
        // same key.
        statement.b(1, model.getHost());
        statement.b(2, model.getAuthor());
        statement.b(3, model.getTips());
        statement.a(4, model.getVersion());
        statement.a(5, model.getOrder());
        statement.a(6, model.isChecked() ? 1L : 0L);
        statement.a(7, model.isEnabled() ? 1L : 0L);
        statement.a(8, model.getType());
        statement.b(9, model.getName());
        statement.b(10, model.getEncoding());
        statement.b(11, model.getIndexUrl());
        statement.b(12, model.getUserAgent());
        statement.b(13, model.getSearchUrl());
        statement.b(14, model.getSearchEncoding());
        statement.b(15, model.getSearchPostParams());
        statement.b(16, model.getSearchUserAgent());
        statement.a(17, model.isJavascriptSearch() ? 1L : 0L);
        statement.a(18, model.getSearchDelay());
        statement.b(19, model.getSearchMore());
        statement.b(20, model.getSearchMoreHref());
        statement.b(21, model.getBooks());
        statement.b(22, model.getBookUrl());
        statement.b(23, model.getBookIcon());
        statement.b(24, model.getBookName());
        statement.b(25, model.getBookDesc());
        statement.b(26, model.getBookAuthor());
        statement.b(27, model.getBookCategory());
        statement.b(28, model.getBookUpdateTime());
        statement.b(29, model.getBookLastChapterName());
        statement.a(30, model.isSearchToDetail() ? 1L : 0L);
        statement.b(31, model.getDetailChaptersUrl());
        statement.b(32, model.getDetailBookIcon());
        statement.b(33, model.getDetailBookName());
        statement.b(34, model.getDetailBookDesc());
        statement.b(35, model.getDetailBookAuthor());
        statement.b(36, model.getDetailBookCategory());
        statement.b(37, model.getDetailBookUpdateTime());
        statement.b(38, model.getDetailBookLastChapterName());
        statement.a(39, model.isJavascriptTOC() ? 1L : 0L);
        statement.a(40, model.getTOCDelay());
        statement.b(41, model.getChapters());
        statement.b(42, model.getChapterName());
        statement.b(43, model.getChapterUrl());
        statement.a(44, model.isChaptersReverse() ? 1L : 0L);
        statement.a(45, model.isResortChapters() ? 1L : 0L);
        statement.a(46, model.isDeleteDuplicatedChapters() ? 1L : 0L);
        statement.a(47, model.isJavascriptContent() ? 1L : 0L);
        statement.a(48, model.getContentDelay());
        statement.b(49, model.getContent());
        statement.b(50, model.getContentRemove());
        statement.b(51, model.getContentReplace());
        // Same null handling for siteV2 as on insert, so an insert and an update of the same model
        // store the same text.
        statement.b(52, model.getSiteV2() != null ? siteV2Converter.a(model.getSiteV2()) : null);
        // Position 53 is the WHERE value, not a column value. The update finds its row by the
        // model's current host. A model whose host was changed in memory will not update the row
        // stored under its old host.
        statement.b(53, model.getHost());
    }

    @Override
    public void c(com.raizlabs.android.dbflow.structure.a.g statement, Object model) {
        bindToUpdateStatement(statement, (NetSite) model);
    }

    @Override
    public final String f() {
        // The column order here must match the positions bound in bindToStatementWithOffset, with
        // 52 columns and 52 placeholders.
        return "INSERT INTO `NetSite`(`host`,`author`,`tips`,`version`,`order`,`checked`,`enabled`,`type`,`name`,`encoding`,`indexUrl`,`userAgent`,`searchUrl`,`searchEncoding`,`searchPostParams`,`searchUserAgent`,`javascriptSearch`,`searchDelay`,`searchMore`,`searchMoreHref`,`books`,`bookUrl`,`bookIcon`,`bookName`,`bookDesc`,`bookAuthor`,`bookCategory`,`bookUpdateTime`,`bookLastChapterName`,`searchToDetail`,`detailChaptersUrl`,`detailBookIcon`,`detailBookName`,`detailBookDesc`,`detailBookAuthor`,`detailBookCategory`,`detailBookUpdateTime`,`detailBookLastChapterName`,`javascriptTOC`,`TOCDelay`,`chapters`,`chapterName`,`chapterUrl`,`chaptersReverse`,`resortChapters`,`deleteDuplicatedChapters`,`javascriptContent`,`contentDelay`,`content`,`contentRemove`,`contentReplace`,`siteV2`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String g() {
        // The SET list has the same order as the INSERT columns. The 53rd placeholder is the WHERE
        // host value.
        return "UPDATE `NetSite` SET `host`=?,`author`=?,`tips`=?,`version`=?,`order`=?,`checked`=?,`enabled`=?,`type`=?,`name`=?,`encoding`=?,`indexUrl`=?,`userAgent`=?,`searchUrl`=?,`searchEncoding`=?,`searchPostParams`=?,`searchUserAgent`=?,`javascriptSearch`=?,`searchDelay`=?,`searchMore`=?,`searchMoreHref`=?,`books`=?,`bookUrl`=?,`bookIcon`=?,`bookName`=?,`bookDesc`=?,`bookAuthor`=?,`bookCategory`=?,`bookUpdateTime`=?,`bookLastChapterName`=?,`searchToDetail`=?,`detailChaptersUrl`=?,`detailBookIcon`=?,`detailBookName`=?,`detailBookDesc`=?,`detailBookAuthor`=?,`detailBookCategory`=?,`detailBookUpdateTime`=?,`detailBookLastChapterName`=?,`javascriptTOC`=?,`TOCDelay`=?,`chapters`=?,`chapterName`=?,`chapterUrl`=?,`chaptersReverse`=?,`resortChapters`=?,`deleteDuplicatedChapters`=?,`javascriptContent`=?,`contentDelay`=?,`content`=?,`contentRemove`=?,`contentReplace`=?,`siteV2`=? WHERE `host`=?";
    }

    @Override
    public final String h() {
        // Rows are deleted by host alone, the table's only key column.
        return "DELETE FROM `NetSite` WHERE `host`=?";
    }

    @Override
    public final String i() {
        // host is the only primary key column, so at most one row exists per host. IF NOT EXISTS
        // leaves an existing table as it is. A column added here is not added to a database that
        // already has the table, which is why loading checks for a -1 column index.
        return "CREATE TABLE IF NOT EXISTS `NetSite`(`host` TEXT, `author` TEXT, `tips` TEXT, `version` INTEGER, `order` INTEGER, `checked` INTEGER, `enabled` INTEGER, `type` INTEGER, `name` TEXT, `encoding` TEXT, `indexUrl` TEXT, `userAgent` TEXT, `searchUrl` TEXT, `searchEncoding` TEXT, `searchPostParams` TEXT, `searchUserAgent` TEXT, `javascriptSearch` INTEGER, `searchDelay` INTEGER, `searchMore` TEXT, `searchMoreHref` TEXT, `books` TEXT, `bookUrl` TEXT, `bookIcon` TEXT, `bookName` TEXT, `bookDesc` TEXT, `bookAuthor` TEXT, `bookCategory` TEXT, `bookUpdateTime` TEXT, `bookLastChapterName` TEXT, `searchToDetail` INTEGER, `detailChaptersUrl` TEXT, `detailBookIcon` TEXT, `detailBookName` TEXT, `detailBookDesc` TEXT, `detailBookAuthor` TEXT, `detailBookCategory` TEXT, `detailBookUpdateTime` TEXT, `detailBookLastChapterName` TEXT, `javascriptTOC` INTEGER, `TOCDelay` INTEGER, `chapters` TEXT, `chapterName` TEXT, `chapterUrl` TEXT, `chaptersReverse` INTEGER, `resortChapters` INTEGER, `deleteDuplicatedChapters` INTEGER, `javascriptContent` INTEGER, `contentDelay` INTEGER, `content` TEXT, `contentRemove` TEXT, `contentReplace` TEXT, `siteV2` TEXT, PRIMARY KEY(`host`))";
    }
}
