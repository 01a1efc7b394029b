/*
 * Exercises the app's DBFlow database, DbMigrations, under Robolectric through its beans,
 * repository and adapters. The tests cover the bookshelf in each group mode across reopenings,
 * bookmark queries and async deletes, replace rules and net sites, a failing async transaction,
 * and the upgrade of a version 13 file. FlowManager.init is called again to reopen the database as
 * a restart would. Async work runs on the database's background queue: drainQueue() enqueues an
 * empty transaction and waits for its success, and await() polls up to 20 seconds while idling the
 * main looper. A new database already holds five replace rules and six net sites, and the counts
 * below build on them.
 */
package com.obvezo.application.read.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.obvezo.application.AppManager;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The database jobs through the app's beans, repository, adapters and DbMigrations. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms until done or until 20 s pass, idling the main looper each time so
        // that callbacks posted there run; the final assert fails the test on timeout.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the database's background queue has run everything handed to it so far. */
    private static void drainQueue() throws InterruptedException {
        boolean[] done = {false};
        // The empty transaction queues behind all earlier async work, so its success means
        // everything before it has run.
        FlowManager.getDatabase(DbMigrations.class).beginTransactionAsync(w -> { }).success(t -> done[0] = true).execute();
        await(() -> done[0]);
    }

    private static Book book(String name, int order, long time, long updatedTime) {
        // The path is built from the name, so "A" gives /sdcard/A.txt and each book gets its own
        // path.
        Book book = new Book("/sdcard/" + name + ".txt");
        book.setName(name);
        book.setOrder(order);
        book.setTime(time);
        book.setUpdatedTime(updatedTime);
        // The id is set once this synchronous save returns, as the check on off.getId() below
        // relies on.
        book.save();
        return book;
    }

    private static String names(BookShelf shelf) {
        StringBuilder out = new StringBuilder();
        for (BookcaseItem item : shelf.getItems()) {
            // A group prints as its name followed by its book names with the " | " separators
            // removed, so group G holding B and C prints "GBC"; a single book prints its name.
            out.append(item instanceof BookGroup ? ((BookGroup) item).getGroupName() + ((BookGroup) item).getBookNames().replace(" | ", "") : ((Book) item).getName()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void shelfKeepsAddedGroupedReorderedAndDeletedBooksAcrossRestartInEachMode() throws Exception {
        FlowManager.init(app);
        Book a = book("A", 2, 3000, 1);
        book("B", 0, 1000, 3);
        book("C", 1, 2000, 2);
        // A time of Integer.MIN_VALUE keeps this book off the shelf: the shelves below list and
        // count only A, B and C, yet getBookById still finds it.
        Book off = book("Off", 3, Integer.MIN_VALUE, 4);
        assertTrue(off.getId() > 0);

        BookShelf shelf = BookRepository.loadBookShelf(0);
        // Every book except A joins group G before the mode is applied.
        for (Book book : shelf.getBooks()) {
            if (!book.getName().equals("A")) {
                book.setGroupName("G");
            }
        }
        shelf.applyGroupMode(0);
        shelf.reorder();
        shelf.save();
        // Waits for any writes the save queued, so the reopened database sees the grouping and the
        // new order.
        drainQueue();

        FlowManager.init(app);
        // The expected strings match mode 0 sorting by the order field (B 0, C 1, A 2), mode 1 by
        // newest time (A 3000, C 2000, B 1000) and mode 2 by newest updatedTime (B 3, C 2, A 1),
        // with the group inside the same sort.
        assertEquals("GBC A", names(BookRepository.loadBookShelf(0)));
        assertEquals("A GCB", names(BookRepository.loadBookShelf(1)));
        assertEquals("GBC A", names(BookRepository.loadBookShelf(2)));
        assertEquals(3, BookRepository.loadBookShelf(0).getBookCount());

        // The delete runs inside a synchronous transaction, so the following init sees it.
        FlowManager.getDatabase(DbMigrations.class).executeTransaction(w -> BookRepository.deleteBook(a, false, w));
        FlowManager.init(app);
        // Only the group remains after A is deleted, and the off-shelf book is left untouched.
        assertEquals("GBC", names(BookRepository.loadBookShelf(0)));
        assertNull(BookRepository.getBookById(a.getId()));
        assertEquals("Off", BookRepository.getBookById(off.getId()).getName());
    }

    @Test
    public void bookmarksAreListedPerBookAndDeletedOneByOneOrAll() throws Exception {
        FlowManager.init(app);
        Book book = book("A", 0, 1, 1);
        Book other = book("B", 1, 1, 1);
        // Two marks for one book and one for another, so the per-book query has to filter on
        // bookIdColumn.
        new MarkPoint(book, 1, 10, 0.1f, "one").save();
        new MarkPoint(book, 2, 20, 0.2f, "two").save();
        new MarkPoint(other, 1, 10, 0.5f, "else").save();

        List<List<MarkPoint>> listed = new ArrayList<>();
        // The async query delivers its list through the callback, and await waits until that has
        // happened.
        SQLite.select().from(MarkPoint.class).where(MarkPointAdapter.bookIdColumn.eq(book.getId())).async()
                .queryListResultCallback((transaction, result) -> listed.add(result)).execute();
        await(() -> !listed.isEmpty());
        List<MarkPoint> marks = listed.get(0);
        assertEquals(2, marks.size());
        // The mark's book reference resolves back to the same id.
        assertEquals(book.getId(), marks.get(0).getBook().getId());

        // Deletes one mark asynchronously; drainQueue makes sure the plain queryList that follows
        // sees the result.
        marks.get(0).async().delete();
        drainQueue();
        List<MarkPoint> left = SQLite.select().from(MarkPoint.class).where(MarkPointAdapter.bookIdColumn.eq(book.getId())).queryList();
        assertEquals(1, left.size());
        assertEquals(marks.get(1).getContent(), left.get(0).getContent());

        // The bulk delete by book id leaves only the other book's mark in the table.
        SQLite.delete(MarkPoint.class).where(MarkPointAdapter.bookIdColumn.eq(book.getId())).async().execute();
        drainQueue();
        assertTrue(SQLite.select().from(MarkPoint.class).where(MarkPointAdapter.bookIdColumn.eq(book.getId())).queryList().isEmpty());
        assertEquals("else", SQLite.select().from(MarkPoint.class).querySingle().getContent());
    }

    @Test
    public void purifyRulesAndSitesAreSavedUpdatedAndListedInOrder() {
        FlowManager.init(app);
        Replace rule = new Replace("广告", true, "www.ad.com", "");
        // Order 5 sorts it after the five default rules, at index 5 of six.
        rule.setOrder(5);
        assertTrue(rule.save());
        List<Replace> rules = SQLite.select().from(Replace.class).orderBy(ReplaceAdapter.ORDER, true).queryList();
        assertEquals(6, rules.size());
        assertEquals("www.ad.com", rules.get(5).getFirst());
        // Order -1 moves it to the front; saving an existing row updates it, so the count stays at
        // six.
        rule.setOrder(-1);
        rule.setSecond("[广告]");
        rule.save();
        rules = SQLite.select().from(Replace.class).orderBy(ReplaceAdapter.ORDER, true).queryList();
        assertEquals(6, rules.size());
        assertEquals("[广告]", rules.get(0).getSecond());
        assertTrue(rules.get(0).isNoRegular());

        NetSite site = new NetSite();
        site.setHost("http://127.0.0.1:8080");
        site.setName("本地");
        site.setEnabled(true);
        // Integer.MAX_VALUE sorts this site last among the enabled ones.
        site.setOrder(Integer.MAX_VALUE);
        site.save();
        NetSite again = new NetSite();
        again.setHost("http://127.0.0.1:8080");
        // A new NetSite with only the host set reports exists(), so the saved row is found by its
        // host.
        assertTrue(again.exists());
        NetSite2 rule2 = new NetSite2();
        rule2.setUrl("http://127.0.0.1:8080");
        rule2.setName("本地书站");
        // A direct SQL update by host writes a new name and a NetSite2 value into siteV2, which is
        // read back as an object below.
        SQLite.update(NetSite.class).set(NetSiteAdapter.name.eq("本地书站"), NetSiteAdapter.siteV2.eq(rule2))
                .where(NetSiteAdapter.host.eq(again.getHost())).execute();
        List<NetSite> sites = SQLite.select().from(NetSite.class).where(NetSiteAdapter.enabled.eq(true))
                .orderBy(NetSiteAdapter.order, true).queryList();
        // Six default sites plus this one; in ascending order the new site comes last.
        assertEquals(7, sites.size());
        NetSite last = sites.get(6);
        assertEquals("http://127.0.0.1:8080", last.getSiteV2().getUrl());
        assertTrue(last.getName().startsWith("本地书站"));
    }

    @Test
    public void aFailingTransactionIsRolledBackAndReportsItsError() throws Exception {
        FlowManager.init(app);
        Throwable[] failure = {null};
        // The second save is expected to fail, so the error callback must fire and success must
        // never run.
        FlowManager.getDatabase(DbMigrations.class).beginTransactionAsync(w -> {
            new Replace("新规则", false, "新", "旧").save(w);
            new Replace("重复", false, "大6", "大陆").save(w);
        }).error((transaction, error) -> failure[0] = error).success(transaction -> fail()).execute();
        await(() -> failure[0] != null);
        // The first save is undone together with it: no row has first set to that value, and only
        // the five default rules are left.
        assertTrue(SQLite.select().from(Replace.class).where(ReplaceAdapter.FIRST.eq("新")).queryList().isEmpty());
        assertEquals(5, SQLite.select().from(Replace.class).queryList().size());
    }

    @Test
    public void newInstallHasDefaultsAndAnOlderDatabaseIsMigratedKeepingItsRows() {
        AppManager.init(app);
        FlowManager.init(app);
        List<NetSite> sites = SQLite.select().from(NetSite.class).queryList();
        // A new install starts with six default net sites and five replace rules.
        assertEquals(6, sites.size());
        assertEquals("吾读网", sites.get(0).getName());
        assertEquals(5, SQLite.select().from(Replace.class).queryList().size());

        // A version 13 database: Book and Replace have no `order`, NetSite lacks the option columns,
        // and net books still live in the NetBook, NetSource and NetChapter tables.
        File file = app.getDatabasePath("DbMigrations.db");
        FlowManager.init(app);
        // Deletes the database file and its side files, so a hand-built version 13 database can
        // take its place.
        assertTrue(SQLiteDatabase.deleteDatabase(file));
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The current creation queries with the newer columns cut out give the version 13 schemas.
        old.execSQL(new BookTable(null).getCreationQuery().replace(", `order` INTEGER", ""));
        old.execSQL(new ReplaceAdapter(null).getCreationQuery().replace(", `order` INTEGER", ""));
        old.execSQL(new NetSiteAdapter(null).getCreationQuery().replaceAll("`(tips|version|searchPostParams|userAgent|searchUserAgent"
                + "|resortChapters|deleteDuplicatedChapters|javascriptSearch|searchDelay|javascriptTOC|TOCDelay|javascriptContent|contentDelay|siteV2)` \\w+, ", ""));
        old.execSQL("CREATE TABLE NetBook(name TEXT, author TEXT, icon TEXT, netSource_url TEXT)");
        old.execSQL("CREATE TABLE NetSource(url TEXT, netSite_host TEXT, netBook_name TEXT, netBook_author TEXT)");
        old.execSQL("CREATE TABLE NetChapter(id INTEGER PRIMARY KEY, name TEXT, url TEXT, netSource_url TEXT)");
        // One local book and one net book with pageId 5; the net book matches, by name and author,
        // the NetBook and NetSource rows and two NetChapter rows below.
        old.execSQL("INSERT INTO `Book`(`name`,`path`,`time`,`formatType`) VALUES ('旧书','/sdcard/old.txt',7,'TXT')");
        old.execSQL("INSERT INTO `Book`(`name`,`author`,`time`,`formatType`,`pageId`) VALUES ('网书','作者',6,'IPUB',5)");
        old.execSQL("INSERT INTO `Replace`(`name`,`enabled`,`first`,`second`) VALUES ('旧规则',1,'a','b')");
        old.execSQL("INSERT INTO `NetSite`(`host`,`name`,`enabled`) VALUES ('http://old.example','旧站',1)");
        old.execSQL("INSERT INTO NetBook VALUES ('网书','作者',NULL,'http://old.example/1')");
        old.execSQL("INSERT INTO NetSource VALUES ('http://old.example/1','http://old.example','网书','作者')");
        old.execSQL("INSERT INTO NetChapter(name,url,netSource_url) VALUES ('第一章','http://old.example/1/1','http://old.example/1')");
        old.execSQL("INSERT INTO NetChapter(name,url,netSource_url) VALUES ('第二章','http://old.example/1/2','http://old.example/1')");
        // Version 13 makes the next FlowManager.init run the upgrade steps from that version.
        old.setVersion(13);
        old.close();

        FlowManager.init(app);
        // Mode 1 lists the old local book first and the net book second.
        List<Book> books = BookRepository.loadBookShelf(1).getBooks();
        Book net = books.get(1);
        // The chapters from NetChapter and the source URL from NetSource are carried over to the
        // net book.
        assertEquals(2, net.getChapterSize());
        assertEquals("第二章", net.getCurrentChapter());
        assertEquals("http://old.example/1", net.getNetBook().getNetSource().getUrl());
        Book book = books.get(0);
        assertEquals("旧书", book.getName());
        assertEquals(FormatType.TXT, book.getFormatType());
        // The added order column can be written and is read back.
        book.setOrder(4);
        assertTrue(book.save());
        assertEquals(4, BookRepository.getBookById(book.getId()).getOrder());
        Replace rule = SQLite.select().from(Replace.class).orderBy(ReplaceAdapter.ORDER, true).querySingle();
        assertEquals("旧规则", rule.getName());
        assertFalse(rule.isNoRegular());
        NetSite site = SQLite.select().from(NetSite.class).querySingle();
        // userAgent is one of the columns the upgrade added, so saving it shows the column exists.
        site.setUserAgent("UA");
        assertTrue(site.save());
        assertEquals("UA", SQLite.select().from(NetSite.class).where(NetSiteAdapter.host.eq("http://old.example")).querySingle().getUserAgent());
        // The upgrade adds no default sites to an existing database, so only the old site remains.
        assertEquals(1, SQLite.select().from(NetSite.class).queryList().size());
    }
}
