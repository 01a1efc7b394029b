/*
 * Robolectric tests of the bookshelf hosted by MainActivity. store writes books straight to the
 * DBFlow database, launch starts the activity, and the shelf is then driven through taps, events,
 * dialogs and direct adapter calls. await idles the main looper until a condition holds or 20
 * seconds pass, because loads and database writes finish off the main thread. names, row and find
 * read the shelf back as text or views. Several helpers are static or package-visible so
 * AppSettingsTest can reuse them.
 */
package com.obvezo.application.ui.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.net.Uri;

import com.obvezo.AppConfig;
import com.obvezo.app.Preferences;
import com.obvezo.filepicker.FilePickerActivity;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookGroup;
import com.obvezo.application.read.bean.BookRepository;
import com.obvezo.application.read.bean.BookcaseItem;
import com.obvezo.application.ui.main.MainActivity;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The bookshelf's jobs, on MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class BookcaseFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * launch sets this and find, openPicker and tearDown use it; it stays null in a test that
     * never launches.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // The singletons and DBFlow are initialised on the test application before any store call,
        // because store saves through DBFlow.
        AppManager.init(app);
        AppConfig.init(app);
        FlowManager.init(app);
        // The permission is granted before any activity starts, so every test runs with it held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Only a live activity is taken down, since a test may already have destroyed it and
        // launched a new one.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Each round idles the main looper so posted work runs and sleeps 10 ms so background threads
     * can move on; the final assert fails the test once 20 seconds pass, and an interrupt also
     * becomes an assertion failure.
     */
    static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Writes a one-line text file named after the book into the app's files directory and saves a
     * Book for it; a null group leaves the book ungrouped, and time is used as both the added time
     * and the updated time.
     */
    static Book store(String name, String group, int order, long time) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".txt");
        java.nio.file.Files.write(file.toPath(), ("第一章 " + name).getBytes("UTF-8"));
        Book book = new Book(file.getPath());
        book.setName(name);
        book.setGroupName(group);
        book.setOrder(order);
        book.setTime(time);
        book.setUpdatedTime(time);
        book.save();
        return book;
    }

    BookcaseFragment launch() {
        // The wait ends only when the adapter is set and at least one row is laid out, so each
        // caller must store a book first or this times out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        BookcaseFragment shelf = (BookcaseFragment) controller.get().getFragment();
        await(() -> shelf.mList.getAdapter() != null && shelf.mList.getChildCount() > 0);
        return shelf;
    }

    /**
     * Items follow the shelf's current order and are separated by spaces; a group renders as
     * [name:its book names], so one group and two books read "[G:B | D] C A".
     */
    static String names(BookcaseFragment shelf) {
        StringBuilder out = new StringBuilder();
        for (BookcaseItem item : shelf.bookcaseData.getItems()) {
            out.append(item instanceof BookGroup ? "[" + ((BookGroup) item).getGroupName() + ":" + ((BookGroup) item).getBookNames() + "]"
                    : ((Book) item).getName()).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Depth-first search for the first shown TextView whose text, or hint when hint is true,
     * equals text exactly; String.valueOf turns a null hint into the text "null".
     */
    static View find(View root, String text, boolean hint) {
        if (root instanceof TextView && text.equals(String.valueOf(hint ? ((TextView) root).getHint() : ((TextView) root).getText())) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text, hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    View find(String text) {
        return find(text, false);
    }

    /**
     * The search starts at the decor view of the launched activity, so launch must have run.
     */
    View find(String text, boolean hint) {
        return find(controller.get().getWindow().getDecorView(), text, hint);
    }

    @Test
    public void shelfListsBooksAndGroupsInEachLayoutAndGroupMode() throws Exception {
        // B and D are grouped under G and A and C stay loose; with these orders and times the
        // shelf shows the group first, holding B before D, then C, then A.
        store("A", null, 2, 3000);
        store("B", "G", 0, 1000);
        store("C", null, 1, 2000);
        store("D", "G", 3, 4000);
        BookcaseFragment shelf = launch();
        assertEquals("[G:B | D] C A", names(shelf));
        // The shelf starts as a staggered grid, where a cell has a cover_name view.
        assertTrue(shelf.mList.getLayoutManager() instanceof android.support.v7.widget.StaggeredGridLayoutManager);
        assertNotNull(shelf.mList.getChildAt(1).findViewById(R.id.cover_name));

        // Event 1003 with true switches to the linear list, where a row has a title view instead;
        // row 1 is then C.
        EventCenter.getInstance().post(new AppEvent(1003, true));
        await(() -> shelf.mList.getChildAt(1) != null && shelf.mList.getChildAt(1).findViewById(R.id.title) != null);
        assertTrue(shelf.mList.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals("C", ((TextView) shelf.mList.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // a settings change applied when the shelf shows again keeps one header decoration
        int decorations = shelf.mList.getItemDecorationCount();
        Preferences.put("book_case_mode", true);
        EventCenter.getInstance().post(new AppEvent(1001, 1));
        // Idling lets the event be handled before pause and resume show the shelf again.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().resume();
        assertEquals(decorations, shelf.mList.getItemDecorationCount());

        // Event 1002 with 1 reverses the order both inside the group and among the loose books,
        // and 2 gives the same order for these books.
        EventCenter.getInstance().post(new AppEvent(1002, 1));
        assertEquals("[G:D | B] A C", names(shelf));
        EventCenter.getInstance().post(new AppEvent(1002, 2));
        assertEquals("[G:D | B] A C", names(shelf));
    }

    /**
     * Creates dir and any missing parents, then writes a short text file; the content does not
     * matter to the picker tests.
     */
    static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        java.nio.file.Files.write(file.toPath(), "第一章".getBytes("UTF-8"));
        return file;
    }

    /**
     * Reads the latest toast through the message view of the layout it shows, which comes from the
     * com.obvezo library's R.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.obvezo.R.id.message)).getText().toString();
    }

    View row(BookcaseFragment shelf, String name) {
        return row(shelf.mList, name);
    }

    /**
     * Only rows attached to the list are searched, by book name or by group name, because && binds
     * tighter than ||; if none match, the AssertionError names the missing row.
     */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView text = child.findViewById(R.id.name);
            TextView group = child.findViewById(R.id.group_name);
            if (text != null && name.equals(text.getText().toString()) || group != null && name.equals(group.getText().toString())) {
                return child;
            }
        }
        throw new AssertionError(name);
    }

    FilePickerActivity openPicker(BookcaseFragment shelf) {
        // Menu item 1 on the shelf starts the file picker; the recorded intent is checked and the
        // picker is built from it by hand.
        shelf.onItemClick(1);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FilePickerActivity.class, intent).setup().get();
    }

    /**
     * Every entry whose file name matches is clicked, then confirm must finish the picker; a name
     * with no entry is skipped silently.
     */
    static void pick(FilePickerActivity picker, String... names) {
        ListView list = picker.findViewById(R.id.list);
        for (String name : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
                    shadowOf(list).performItemClick(i);
                }
            }
        }
        picker.findViewById(R.id.confirm).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void importsTwoTxtFilesThroughThePickerAndThroughItsFolderScan() throws Exception {
        store("Old", null, 0, 1000);
        // The folder holds two text files, an image and a subfolder, and the subfolder nests two
        // more text files one and two levels down.
        File dir = new File(app.getFilesDir(), "books");
        write(dir, "one.txt");
        write(dir, "two.txt");
        write(dir, "cover.jpg");
        write(new File(dir, "sub"), "three.txt");
        write(new File(dir, "sub/deep"), "four.txt");
        Preferences.put("file_browse_path", dir.getPath());
        BookcaseFragment shelf = launch();

        FilePickerActivity picker = openPicker(shelf);
        ListView list = picker.findViewById(R.id.list);
        // The first listing shows 3 entries, although the folder holds four.
        assertEquals(3, list.getAdapter().getCount());
        pick(picker, "one.txt", "two.txt");
        // Pausing and resuming shows the shelf again, which picks up the imported books.
        controller.pause().resume();
        await(() -> shelf.bookcaseData.getBookCount() == 3);
        assertEquals("Old one two", names(shelf));

        picker = openPicker(shelf);
        // Picker menu item 1 switches to the folder scan, which lists 4 entries, and the nested
        // three.txt and four.txt can be picked from it.
        shadowOf(picker).clickMenuItem(1);
        assertEquals(4, ((ListView) picker.findViewById(R.id.list)).getAdapter().getCount());
        pick(picker, "one.txt", "three.txt", "four.txt");
        controller.pause().resume();
        // The count goes from 3 to 5, not 6, because one.txt was already on the shelf and is not
        // added a second time.
        await(() -> shelf.bookcaseData.getBookCount() == 5);
        assertEquals("Old one two three four", names(shelf));
    }

    @Test
    public void tapOpensTheBookInReadActivityAndAViewIntentOpensTheFile() throws Exception {
        Book book = store("A", null, 0, 1000);
        BookcaseFragment shelf = launch();
        // Tapping the row's font_views area starts ReadActivity with the book's database id as the
        // id extra.
        row(shelf, "A").findViewById(R.id.font_views).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(book.getId(), intent.getLongExtra("id", 0));

        // A VIEW intent for a text/plain file resolves to ReadActivity, which passes the file path
        // on to its fragment as the path argument.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(book.getPath())), "text/plain");
        assertEquals(ReadActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The reader's signature check reports a re-signed build to the uncaught-exception
        // handler (Bugly's ends the process): tests go on behind it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, view).setup().get();
        assertEquals(book.getPath(), reader.getFragment().getArguments().getString("path"));
    }

    @Test
    public void bookInfoShowsTheBookAndClearsItsCover() throws Exception {
        Book book = store("A", null, 0, 1000);
        BookcaseFragment shelf = launch();
        row(shelf, "A").findViewById(R.id.more_info).performClick();
        // Idling lets the info dialog show before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The info message is found through the clear-cover button two parents up, and it starts
        // with the format line and the file path.
        TextView info = (TextView) ((View) find("清除封面").getParent().getParent()).findViewById(R.id.message);
        assertTrue(info.getText().toString().startsWith("格式: TXT\n路径: " + book.getPath()));
        find("清除封面").performClick();
        // Advancing the looper by a second lets the confirmation dialog show.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNotNull(find("是否清除封面?"));
        find("确定").performClick();
        // The in-memory item changes at once, while the database write is awaited separately.
        assertTrue(((Book) shelf.bookcaseData.getItems().get(0)).isHideCover());
        await(() -> BookRepository.getBookById(book.getId()).isHideCover());
    }

    @Test
    public void deletesOneBookFromItsRowWithItsFileAndSeveralFromTheEditBarWithout() throws Exception {
        Book a = store("A", null, 0, 1000);
        Book b = store("B", null, 1, 1000);
        Book c = store("C", null, 2, 1000);
        BookcaseFragment shelf = launch();
        // a swipe to the left (the library's result 2) keeps the row open on its actions
        RecyclerView.ViewHolder holder = shelf.mList.getChildViewHolder(row(shelf, "A"));
        shelf.adapter.onSwipeItem(holder, holder.getAdapterPosition(), 2).performAction();
        // The swiped row becomes the shelf's pending item.
        assertEquals("A", ((Book) shelf.getPendingItem()).getName());
        // a touch anywhere else closes it
        View other = row(shelf, "B");
        long t = android.os.SystemClock.uptimeMillis();
        // A down followed by a cancel on another row is enough to close the open row and clear the
        // pending item.
        shelf.mList.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN,
                other.getLeft() + 5, other.getTop() + 5, 0));
        shelf.mList.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertEquals(null, shelf.getPendingItem());
        // The row is opened again, and its delete action clears the pending item before the
        // confirmation dialog shows.
        shelf.adapter.onSwipeItem(holder, holder.getAdapterPosition(), 2).performAction();
        row(shelf, "A").findViewById(R.id.delete).performClick();
        assertEquals(null, shelf.getPendingItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find("确定删除《A》?"));
        ((CheckBox) find("同时删除本地文件")).setChecked(true);
        // With the box checked, deleting the single book also removes its file, which is checked
        // after the shelf updates.
        find("确定").performClick();
        await(() -> "B C".equals(names(shelf)));
        assertFalse(new File(a.getPath()).exists());

        // updateSelectBar is called after the items are marked selected so the edit bar counts
        // them.
        shelf.setEditing(true);
        for (BookcaseItem item : shelf.bookcaseData.getItems()) {
            item.setSelected(true);
        }
        shelf.updateSelectBar();
        shelf.getContentLayout().findViewById(R.id.edit_bar).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find("确定删除选中的2本图书?"));
        // The bulk delete offers no file option here: B and C keep their files, while the shelf
        // and the database shelf end empty and edit mode ends.
        find("确定").performClick();
        await(() -> shelf.bookcaseData.isEmpty() && !shelf.isEditing());
        assertTrue(new File(b.getPath()).exists() && new File(c.getPath()).exists());
        assertTrue(BookRepository.loadBookShelf(0).isEmpty());
    }

    @Test
    public void dragInManualOrderHoldsAfterARestart() throws Exception {
        store("A", null, 0, 1000);
        store("B", null, 1, 1000);
        store("C", null, 2, 1000);
        BookcaseFragment shelf = launch();
        // Moves item 0 to position 2 as a drag would; the database follows asynchronously, so it
        // is awaited before the restart.
        shelf.adapter.onMoveItem(0, 2);
        assertEquals("B C A", names(shelf));
        await(() -> "B C A".equals(names2(BookRepository.loadBookShelf(0).getBooks())));
        // A full destroy and a new launch make the order come back from the database.
        controller.pause().stop().destroy();
        assertEquals("B C A", names(launch()));
    }

    /**
     * Same format as names, for a plain list of books from the repository.
     */
    static String names2(List<Book> books) {
        StringBuilder out = new StringBuilder();
        for (Book book : books) {
            out.append(book.getName()).append(' ');
        }
        return out.toString().trim();
    }

    /** Long-press (a drag start) selects the first book and enters select mode; taps select the others. */
    ChosenGroupFragment openChosenGroup(BookcaseFragment shelf, RecyclerView list, String... names) {
        // The list's adapter is wrapped by the advrecyclerview library, so the BookcaseAdapter is
        // found inside the wrapper.
        BookcaseAdapter adapter = (BookcaseAdapter) com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
                .findWrappedAdapter(list.getAdapter(), BookcaseAdapter.class);
        // Measuring and laying out at the list's own size attaches the rows before row looks them
        // up.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        adapter.onItemDragStarted(list.getChildAdapterPosition(row(list, names[0])));
        for (int i = 1; i < names.length; i++) {
            row(list, names[i]).findViewById(R.id.font_views).performClick();
        }
        // The edit bar's counter must match the number of names selected.
        assertNotNull(find(String.format("已选择%s本图书", names.length)));
        shelf.getContentLayout().findViewById(R.id.edit_bar).findViewById(R.id.group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is a child fragment in root_container, and its list is laid out at a fixed
        // 1080x1920 so its rows exist to click.
        ChosenGroupFragment chosen = (ChosenGroupFragment) shelf.getChildFragmentManager().findFragmentById(R.id.root_container);
        chosen.mList.measure(1080, 1920);
        chosen.mList.layout(0, 0, 1080, 1920);
        return chosen;
    }

    @Test
    public void movesSelectedBooksToANewGroupCheckingTheNameAndTheNonVipLimit() throws Exception {
        store("A", null, 0, 1000);
        store("B", null, 1, 1000);
        store("C", null, 2, 1000);
        // Four more books, each in its own group G1 to G4, so the shelf already holds four groups.
        for (int i = 1; i <= 4; i++) {
            store("D" + i, "G" + i, 2 + i, 1000);
        }
        BookcaseFragment shelf = launch();
        ChosenGroupFragment chosen = openChosenGroup(shelf, shelf.mList, "A", "B");
        assertNotNull(find("移动2本图书到…"));
        // The chooser's last row opens the dialog that names a new group.
        chosen.mList.getChildAt(chosen.mList.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = (EditText) ((View) find("分组名称", true).getParent()).findViewById(R.id.name);
        View ok = find("确定");
        // An empty name gets a field error and an existing name gets a toast; neither closes the
        // dialog, so the same button is pressed again.
        ok.performClick();
        assertEquals("请输入名称", name.getError().toString());
        name.setText("G1");
        ok.performClick();
        assertEquals("分组已存在", toast());
        name.setText("New");
        ok.performClick();
        await(() -> names(shelf).contains("[New:A | B]"));
        // 6 items in the database shelf: groups G1 to G4, the new group holding A and B, and C.
        await(() -> BookRepository.loadBookShelf(0).getItems().size() == 6);
        assertFalse(shelf.isEditing());

        chosen = openChosenGroup(shelf, shelf.mList, "C");
        // With five groups already, tapping the new-group row for a non-VIP user is refused with a
        // toast straight away.
        chosen.mList.getChildAt(chosen.mList.getChildCount() - 1).performClick();
        assertEquals("非VIP最多创建5个分组", toast());
    }

    @Test
    public void groupPageRenamesTheGroupAndABookMovesBackToTheShelf() throws Exception {
        store("A", "G", 0, 1000);
        store("B", "G", 1, 1000);
        store("C", null, 2, 1000);
        BookcaseFragment shelf = launch();
        // Tapping the group row opens its page as a child fragment in float_container.
        row(shelf, "G").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookcaseGroupFragment page = (BookcaseGroupFragment) shelf.getChildFragmentManager().findFragmentById(R.id.float_container);
        assertEquals("G", page.mName.getText().toString());
        page.mName.requestFocus();
        page.mName.setText("Renamed");
        // Clicking the top view after editing the focused name field applies the rename to the
        // shelf.
        page.mTopView.performClick();
        assertEquals("[Renamed:A | B] C", names(shelf));
        ChosenGroupFragment chosen = openChosenGroup(shelf, page.mList, "A");
        // Chooser row 0 moves A out of the group onto the shelf; its place among the loose books
        // is not fixed, so both orders are accepted.
        chosen.mList.getChildAt(0).performClick();
        await(() -> "[Renamed:B] A C".equals(names(shelf)) || "A [Renamed:B] C".equals(names(shelf)));
        // 3 items in the database shelf: the group now holding only B, then A and C.
        await(() -> BookRepository.loadBookShelf(0).getItems().size() == 3);
        // a theme switch (event 30) takes the group page away
        EventCenter.getInstance().post(new AppEvent(30));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isAdded());
    }

    @Test
    public void aBackendNotificationShowsInTheBannerAndItsActionRoutes() throws Exception {
        // The local backend runs for this test only and is stopped in finally, so a failure does
        // not leave it running for later tests.
        com.obvezo.application.backend.Backend backend = com.obvezo.application.backend.Backend.startServer();
        try {
            // The notification has a title, an action text and LAUNCH_PARAM as its target; the
            // last two arguments are passed as given.
            backend.addNotification("新书上架", "去看看", MainActivity.LAUNCH_PARAM, 0, 100);
            store("A", null, 0, 1000);
            launch();
            // The banner shows only after the shelf has fetched the notification, so its title is
            // awaited.
            await(() -> find("新书上架") != null);
            find("去看看").performClick();
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            // The action starts an activity whose data URI is the notification's target.
            assertEquals(Uri.parse(MainActivity.LAUNCH_PARAM), intent.getData());
        } finally {
            com.obvezo.application.backend.Backend.stopServer();
        }
    }

    @Test
    public void pullToRefreshChecksUnfinishedNetBooksAndMarksTheUpdatedOnes() throws Exception {
        // A local book site serving one book with two chapters.
        booksite.BookSiteServer site = new booksite.BookSiteServer("SiteA",
                new booksite.BookSiteServer.Book(1, "网书", "作者", "第一章", "第二章")).start();
        try {
            // The site's rule is parsed into a NetSite and saved, and the cached NetBook points at
            // the site with only the first chapter known, so the site has one more chapter to
            // report.
            com.obvezo.application.read.bean.NetSite rule = new com.google.gson.Gson().fromJson(site.legacyRule(),
                    com.obvezo.application.read.bean.NetSite.class);
            rule.save();
            com.obvezo.application.read.bean.NetBook netBook = new com.obvezo.application.read.bean.NetBook("网书", "作者");
            com.obvezo.application.read.bean.NetSource source = new com.obvezo.application.read.bean.NetSource(false,
                    site.getUrl() + "/book/1/", rule);
            source.setNetChapters(new ArrayList<>(java.util.Collections.singletonList(
                    new com.obvezo.application.read.bean.NetChapter("第一章", "1.html"))));
            netBook.setNetSource(source);
            com.obvezo.application.ui.read.net.NetBookCache.getInstance().saveBook(netBook);
            Book book = new Book(netBook);
            book.setTime(1000);
            // The shelf book records one chapter, and the check should raise that to 2.
            book.setChapterSize(1);
            book.save();
            // A finished copy of the same net book is added as well; the single site request at
            // the end shows that the finished copy is not checked.
            Book finished = new Book(netBook.clone());
            finished.setName("完本");
            finished.setTime(500);
            finished.setFinished(true);
            finished.save();
            // Auto check is off, so launching does not check, and the book starts out not marked
            // as updated.
            Preferences.put("book_case_auto_check_update", false);
            BookcaseFragment shelf = launch();
            assertFalse(((Book) shelf.bookcaseData.getItems().get(0)).isUpdated());

            // the pull's end hands over to the shelf's refresh listener
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            // mListener is a private field of the support library class, so it is read by
            // reflection and then called directly.
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(shelf.mRefresh)).onRefresh();
            // The wait ends when the item is marked updated and the refresh indicator has stopped.
            await(() -> ((Book) shelf.bookcaseData.getItems().get(0)).isUpdated() && !shelf.mRefresh.isRefreshing());
            assertEquals(2, BookRepository.getBookById(book.getId()).getChapterSize());
            // The updated book's row shows its update marker.
            assertEquals(View.VISIBLE, row(shelf, "网书").findViewById(R.id.updated_tips).getVisibility());
            assertEquals(1, site.getRequests().size());
        } finally {
            site.stop();
        }
    }
}
