/*
 * Exercises the net book rule manager, the search-group screens and the net search screen against
 * two local book-site servers that share one book and each serve one more of their own. Before
 * each test every stored NetSite row is deleted and both servers are started; after each test they
 * are stopped. Screens are hosted through open() and driven through their own methods or by
 * clicking the last-drawn view with a given id. Background work is awaited by polling with
 * await(), which also runs the main looper. Rules reach the database either through the manager's
 * file-picker result, through a URL import, or through store(), which saves a parsed rule
 * directly.
 */
package com.obvezo.application.ui.read.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import booksite.BookSiteServer;
import booksite.BookSiteServer.Book;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import com.obvezo.app.FragmentHostActivity;
import com.obvezo.app.Preferences;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.NetBook;
import com.obvezo.application.read.bean.NetChapter;
import com.obvezo.application.read.bean.NetSite;
import com.obvezo.application.read.bean.NetSource;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** The rule manager, the search groups and the search screen against stand-in book sites. */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {
    /**
     * Both siteA and siteB serve this book, and so does a third site in two tests, so searches
     * meet it from more than one site.
     */
    private final Book shared = new Book(1, "测试之书", "张三", "第一章", "第二章");
    private BookSiteServer siteA, siteB;

    @Before
    public void setUp() throws Exception {
        for (NetSite site : sites()) {
            site.delete(); // the six seeded rules name outside hosts
        }
        // Each site also serves a book of its own whose name contains the keyword the tests search
        // for, so one search matches three distinct books.
        siteA = new BookSiteServer("SiteA", shared, new Book(2, "都市测试", "李四", "开端")).start();
        siteB = new BookSiteServer("SiteB", shared, new Book(3, "测试", "王五", "序")).start();
    }

    @After
    public void tearDown() {
        siteA.stop();
        siteB.stop();
    }

    /**
     * Polls up to 3000 times, sleeping 10 ms and advancing the paused main looper by 10 ms each
     * round, so that background threads and main-thread posts both make progress. That gives about
     * 30 seconds before the final assertion, whose message carries the latest toast to show what
     * the app last reported.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        assertTrue("toast: " + toast(), done.getAsBoolean());
    }

    /**
     * Builds the host activity with the fragment class name and any arguments as extras, then
     * idles the main looper so work posted during setup runs. The hosted fragment is cast to the
     * requested type, and a different fragment class fails with ClassCastException.
     */
    static <T extends Fragment> T open(Class<T> type, Bundle args) {
        Intent intent = new Intent().putExtra(FragmentHostActivity.EXTRA_FRAGMENT, type.getName());
        if (args != null) {
            intent.putExtras(args);
        }
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(activity.getFragment());
    }

    /**
     * Reads the latest toast's text from the message TextView in its view, and returns null when
     * no toast has been shown yet.
     */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    static File file(String name, String text) throws Exception {
        // Files go into the app's cache directory, and writing the same name again overwrites the
        // earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    static List<NetSite> sites() {
        return SQLite.select().from(NetSite.class).queryList();
    }

    /**
     * Matches the host exactly and returns null when no row has it, so a caller that chains
     * getName() fails with a NullPointerException for a missing host.
     */
    static NetSite site(String host) {
        for (NetSite site : sites()) {
            if (site.getHost().equals(host)) return site;
        }
        return null;
    }

    static View row(NetBookSiteFragment fragment, String name) {
        // The main looper is idled first so pending list updates are laid out. Only the attached
        // children are searched, and a name matches by prefix: "SiteB" also matches "SiteBV2", and
        // whichever row comes first wins.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < fragment.mList.getChildCount(); i++) {
            View row = fragment.mList.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().startsWith(name)) return row;
        }
        return null;
    }

    static String rowText(NetBookSiteFragment fragment, String name, int id) {
        // Throws a NullPointerException when no row matches the name.
        return ((TextView) row(fragment, name).findViewById(id)).getText().toString();
    }

    /** The view of that id shown last: in the dialog on top, when one is open. */
    static View last(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        // The walk starts at the decor view and goes depth-first, so the view added last to the
        // hierarchy comes last in the list.
        collect(activity.getWindow().getDecorView(), id, found);
        // Returns null when no view with that id is attached, which the tests use to see that a
        // dialog has closed.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Pre-order walk: a parent is added before its children, so a nested view with the same id
     * lands after its ancestor.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    static View click(Activity activity, int id) {
        // Fails with a NullPointerException when no view with that id is showing.
        View view = last(activity, id);
        view.performClick();
        return view;
    }

    /** Imports the .aks of both sites through the file picker's answer. */
    private NetBookSiteFragment importBoth(String... more) throws Exception {
        NetBookSiteFragment fragment = open(NetBookSiteFragment.class, null);
        List<String> paths = new ArrayList<>();
        // Both legacy rules go into one JSON array file, and any extra paths are appended, so one
        // picker answer imports several files at once.
        paths.add(file("both.aks", "[" + siteA.legacyRule() + "," + siteB.legacyRule() + "]").getPath());
        for (String path : more) paths.add(path);
        // The fragment takes request code 100 with a "file_picker_path" string array as the file
        // picker's answer.
        fragment.onActivityResult(100, Activity.RESULT_OK,
                new Intent().putExtra("file_picker_path", paths.toArray(new String[0])));
        // Waits only for a toast that begins with the success text; callers check the exact count
        // themselves.
        await(() -> toast() != null && toast().startsWith("成功导入"));
        return fragment;
    }

    @Test
    public void importsRulesFromFilesAndUrlAndUpdatesByHost() throws Exception {
        // siteB's v2 rule is stored under the site URL plus "/v2", a different host from its
        // legacy rule, so three rules result. The toolbar subtitle shows enabled over total, here
        // 3/3.
        NetBookSiteFragment fragment = importBoth(file("local.txt", siteB.v2Rule()).getPath());
        assertEquals("成功导入3个书源", toast());
        assertEquals("SiteBV2", site(siteB.getUrl() + "/v2").getName());
        await(() -> "3/3".equals(String.valueOf(fragment.getToolbar().getSubtitle())));

        // a re-import with a new name updates the stored row of that host
        fragment.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("file_picker_path",
                new String[]{file("a.aks", "[" + siteA.legacyRule().replace("SiteA", "SiteA2") + "]").getPath()}));
        await(() -> "成功导入1个书源".equals(toast()));
        // Still three rows: the re-import matched siteA's host and renamed that row instead of
        // adding a new one.
        assertEquals(3, sites().size());
        assertEquals("SiteA2", site(siteA.getUrl()).getName());

        // from a URL: the address is a setting, here pointing at a third local site
        BookSiteServer siteC = new BookSiteServer("SiteC").start();
        try {
            // The import URL is read from this preference, so it is set before menu item 0 opens
            // the confirmation dialog whose positive button starts the download.
            Preferences.put("net_book_sites_url", siteC.getUrl() + "/sources.aks");
            fragment.onItemClick(0);
            shadowOf(Looper.getMainLooper()).idle();
            click(fragment.getActivity(), R.id.positive);
            // Both the toast and the stored row are awaited, because the toast alone does not show
            // that the row was written.
            await(() -> "成功导入1个书源".equals(toast()) && site(siteC.getUrl()) != null);
            assertEquals(4, sites().size());
        } finally {
            siteC.stop();
        }
    }

    @Test
    public void exportsRulesAndImportsTheExportedFile() throws Exception {
        NetBookSiteFragment fragment = importBoth();
        await(() -> "2/2".equals(String.valueOf(fragment.getToolbar().getSubtitle())));
        // Item 2 opens an export dialog whose message is the target file path, which is read
        // before the dialog is confirmed.
        fragment.onItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        String path = ((TextView) last(fragment.getActivity(), R.id.message)).getText().toString();
        click(fragment.getActivity(), R.id.positive);
        assertEquals("导出成功", toast());
        // Emptying the table makes the count and names after the re-import come only from the
        // exported file.
        for (NetSite site : sites()) {
            site.delete();
        }
        fragment.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("file_picker_path", new String[]{path}));
        await(() -> "成功导入2个书源".equals(toast()));
        assertEquals("SiteA", site(siteA.getUrl()).getName());
        assertEquals("SiteB", site(siteB.getUrl()).getName());
    }

    @Test
    public void verifiesRulesAndGivesTheBadOneItsMessage() throws Exception {
        // Swapping the result selector makes siteB's legacy rule find nothing, so verification
        // should fail for that rule alone; siteB's v2 rule is left unchanged.
        String bad = siteB.legacyRule().replace("div.result > div.item", "div.nothing");
        NetBookSiteFragment fragment = open(NetBookSiteFragment.class, null);
        fragment.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("file_picker_path",
                new String[]{file("v.aks", "[" + siteA.legacyRule() + "," + bad + "]").getPath(),
                        file("v2.txt", siteB.v2Rule()).getPath()}));
        await(() -> "3/3".equals(String.valueOf(fragment.getToolbar().getSubtitle())));
        // Item 3 opens a dialog asking for the verification keyword.
        fragment.onItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) last(fragment.getActivity(), R.id.key)).setText("测试");
        siteA.setDelay(20000); // DialogPlus shows no dialog while another one is closing: hold
        click(fragment.getActivity(), R.id.positive); // SiteA's answer until this one is gone
        // The first wait needs verification running and the keyword dialog gone; only then is
        // siteA released, so the summary dialog can appear once all sites have answered.
        await(() -> fragment.isVerifying() && last(fragment.getActivity(), R.id.key) == null);
        siteA.setDelay(0);
        await(() -> !fragment.isVerifying() && last(fragment.getActivity(), R.id.message) != null);
        assertEquals("关键字\"测试\", 有1个无效书源",
                ((TextView) last(fragment.getActivity(), R.id.message)).getText().toString());
        // Each row's host line is replaced by its verification result. "SiteB " with a trailing
        // space picks the legacy row rather than SiteBV2, whose check fails with a reason after
        // the colon.
        assertEquals("校验通过", rowText(fragment, "SiteA", R.id.host));
        assertEquals("校验通过", rowText(fragment, "SiteBV2", R.id.host));
        assertTrue(rowText(fragment, "SiteB ", R.id.host).startsWith("校验失败: "));
    }

    @Test
    public void deletesOnlyTheDisabledRules() throws Exception {
        NetBookSiteFragment fragment = importBoth();
        await(() -> "2/2".equals(String.valueOf(fragment.getToolbar().getSubtitle())));
        // Tapping the row's check box disables SiteB, which drops the subtitle to 1/2.
        row(fragment, "SiteB").findViewById(R.id.check).performClick();
        await(() -> "1/2".equals(String.valueOf(fragment.getToolbar().getSubtitle())));
        // Item 4 opens a deletion dialog. The test ticks the dialog's check box and confirms, then
        // expects only the disabled SiteB row to be gone, leaving 1/1.
        fragment.onItemClick(4);
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) last(fragment.getActivity(), R.id.check)).setChecked(true);
        click(fragment.getActivity(), R.id.positive);
        await(() -> sites().size() == 1 && "1/1".equals(String.valueOf(fragment.getToolbar().getSubtitle())));
        assertEquals(siteA.getUrl(), sites().get(0).getHost());
    }

    /**
     * Skips the import screen: Gson parses the legacy rule JSON straight into a NetSite, the
     * enabled flag decides whether searches use it, and the row is saved.
     */
    private void store(BookSiteServer site, boolean enabled) {
        NetSite rule = new com.google.gson.Gson().fromJson(site.legacyRule(), NetSite.class);
        rule.setEnabled(enabled);
        rule.save();
    }

    /**
     * Counts the requests whose path starts with /search, that is, how many times the site was
     * searched.
     */
    private static int searches(BookSiteServer site) {
        int n = 0;
        for (String request : site.getRequests()) {
            if (request.startsWith("/search")) n++;
        }
        return n;
    }

    /**
     * Turns the visible rows into space-separated "name/site" pairs in list order, so one string
     * comparison checks content and order together; an empty list gives "".
     */
    private static String results(NetBookSearchFragment fragment) {
        StringBuilder out = new StringBuilder();
        RecyclerView list = fragment.getActivity().findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(((TextView) row.findViewById(R.id.name)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.site)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    /** Searches through the popup, as a typed keyword does, and waits for the rows. */
    private static void search(NetBookSearchFragment fragment, String keyword) throws Exception {
        fragment.showSearchPopup();
        fragment.getSearchPopup().submitSearch(keyword);
        // Waits until loading stops and at least one row is drawn, so a search that finds nothing
        // times out inside await().
        await(() -> !fragment.isLoading() && !results(fragment).isEmpty());
    }

    @Test
    public void searchesEnabledSitesMergesDuplicatesAndOpensAResultInTheReader() throws Exception {
        // siteC serves only the shared book and is stored disabled, so it must never be searched.
        BookSiteServer siteC = new BookSiteServer("SiteC", shared).start();
        try {
            store(siteA, true);
            store(siteB, true);
            store(siteC, false);
            NetBookSearchFragment fragment = open(NetBookSearchFragment.class, null);
            search(fragment, "测试");
            // Three rows: the shared book appears only once, credited to SiteA, so duplicates
            // across sites are merged; each site's own book has its own row.
            assertEquals("测试/SiteB 测试之书/SiteA 都市测试/SiteA", results(fragment));
            assertEquals(0, searches(siteC));
            // The keyword is recorded in the search-history preference.
            assertEquals("[测试]", String.valueOf((Object) Preferences.get("net_book_search_history")));

            // a tap opens the reader with the book in its net_book argument
            RecyclerView list = fragment.getActivity().findViewById(R.id.list);
            // Child 1 is the merged shared book.
            list.getChildAt(1).performClick();
            Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
            assertEquals("com.obvezo.application.ui.read.ReadActivity", intent.getComponent().getClassName());
            NetBook book = intent.getParcelableExtra("net_book");
            assertEquals("测试之书", book.getName());
            // what the reader asks of the book's source: its chapters, then a chapter's text
            NetSource source = book.getNetSource();
            // These calls go to the site directly on the test thread: first the chapter list, then
            // the first chapter's text, which must equal what the server generates for chapter 1.
            List<NetChapter> chapters = source.getNetSite().requestNetChapters(source, book);
            assertEquals("第一章", chapters.get(0).getName());
            assertEquals(BookSiteServer.chapterText(shared, 1),
                    source.getNetSite().getChapterContent(book, chapters.get(0)));
        } finally {
            siteC.stop();
        }
    }

    @Test
    public void aSearchGroupWithOneSiteAsksOnlyThatSite() throws Exception {
        store(siteA, true);
        store(siteB, true);
        TogetherSiteFragment groups = open(TogetherSiteFragment.class, null);
        await(() -> groups.mList.getAdapter().getItemCount() == 1); // the first run's group of all enabled sites
        // The add button opens a name dialog. Confirming it starts the site picker for a result,
        // and the test captures that intent and hosts the picker itself.
        click(groups.getActivity(), R.id.add);
        ((TextView) last(groups.getActivity(), R.id.name)).setText("只A");
        click(groups.getActivity(), R.id.positive);
        Intent pick = shadowOf(groups.getActivity()).getNextStartedActivityForResult().intent;

        FragmentHostActivity picker = Robolectric.buildActivity(FragmentHostActivity.class, pick).setup().get();
        TogetherNetBookSitesFragment sites = (TogetherNetBookSitesFragment) picker.getFragment();
        await(() -> sites.mList.getChildCount() == 2);
        // Only the SiteA row is tapped. Going back finishes the picker with the selection as its
        // result, which the test hands to the groups screen with request code 100.
        for (int i = 0; i < 2; i++) {
            View row = sites.mList.getChildAt(i);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals("SiteA")) row.performClick();
        }
        sites.onBackPressed();
        groups.onActivityResult(100, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Two groups are expected, both in the list and in the "together_sites" preference.
        await(() -> groups.mList.getAdapter().getItemCount() == 2
                && ((List<?>) Preferences.get("together_sites")).size() == 2);

        NetBookSearchFragment fragment = open(NetBookSearchFragment.class, null);
        // The source selector is opened, and item 1, the new group, is chosen, which the
        // selector's label must then show.
        last(fragment.getActivity(), R.id.source).performClick();
        fragment.onItemClick(1);
        assertEquals("只A", ((TextView) last(fragment.getActivity(), R.id.source)).getText().toString());
        search(fragment, "测试");
        // Only SiteA's books come back, and siteB gets no search request at all.
        assertEquals("测试之书/SiteA 都市测试/SiteA", results(fragment));
        assertEquals(0, searches(siteB));
    }

    @Test
    public void filtersRulesByNameOrHost() throws Exception {
        NetBookSiteFragment fragment = importBoth();
        await(() -> fragment.mList.getChildCount() == 2);
        android.support.v7.widget.SearchView search =
                (android.support.v7.widget.SearchView) last(fragment.getActivity(), R.id.searchView);
        search.setIconified(false);
        // The query is siteB's URL from its last colon on, such as ":54321", which matches siteB's
        // host and not siteA's.
        search.setQuery(siteB.getUrl().substring(siteB.getUrl().lastIndexOf(':')), false);
        await(() -> fragment.mList.getChildCount() == 1 && row(fragment, "SiteB") != null);
        // Filtering hides rows without changing the subtitle counts.
        assertEquals("2/2", String.valueOf(fragment.getToolbar().getSubtitle()));
    }

    @Test
    public void aV2SiteWithNoChapterItemStartAndANextPageTagAddsTheBooksSource() throws Exception {
        // siteC's second book has a name that contains the shared book's name, so a search for the
        // shared book gets two results.
        BookSiteServer siteC = new BookSiteServer("SiteC", shared, new Book(4, "测试之书外传", "张三", "一")).start();
        try {
            // The chapterItemStart value loses its <li>, and nextPageTag and nextPageStyle are
            // appended, so the parser has to cope with an empty item start and a paged result
            // list.
            String rule = siteC.v2Rule().replace("chapterItemStart*<li>\n", "chapterItemStart*\n")
                    + "nextPageTag*class=\"item\"\nnextPageStyle*p=1\n";
            NetBookSiteFragment fragment = open(NetBookSiteFragment.class, null);
            fragment.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("file_picker_path",
                    new String[]{file("c.txt", rule).getPath()}));
            await(() -> "成功导入1个书源".equals(toast()));
            // what the reader's search for more sources asks of each site; two results and a next page
            NetSite site = site(siteC.getUrl() + "/v2");
            NetBook book = new NetBook("测试之书", "张三");
            // The search runs on its own thread with a 20-second limit and must return true.
            assertTrue(Executors.newSingleThreadExecutor().submit(() -> site.search(book)).get(20, TimeUnit.SECONDS));
            // The source that was found is cached under the book and the shared book's page URL;
            // its chapter list must hold both chapters in order.
            List<NetChapter> chapters = NetBookCache.getInstance().readSource(book, siteC.getUrl() + "/book/1/").getNetChapters();
            assertEquals(2, chapters.size());
            assertEquals("第二章", chapters.get(1).getName());
        } finally {
            siteC.stop();
        }
    }

    @Test
    public void aSiteWhoseCertificateNoTrustedAuthoritySignedIsRefused() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        // Port 0 takes a free port, which is read back when the URL is built.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(
                new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()));
        // Every path answers 200 with an empty body, so any failure has to come from the
        // handshake.
        https.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        https.start();
        try {
            // fetchPage must throw an SSLHandshakeException for this server; any other outcome
            // fails the test.
            NetBookCache.getInstance().fetchPage("https://127.0.0.1:" + https.getAddress().getPort() + "/", null, null);
            fail("a self-signed certificate was accepted");
        } catch (SSLHandshakeException expected) {
            // only authorities the system trusts are accepted
        } finally {
            https.stop(0);
        }
    }
}
