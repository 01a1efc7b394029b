/*
 * Drives the Wi-Fi upload screen end to end under Robolectric. Setup initializes the app
 * singletons and fakes a Wi-Fi connection whose address is loopback. It then opens the shelf,
 * picks the Wi-Fi transfer entry from the add menu, and builds the host activity from the intent
 * that click started. The tests talk to the screen's HTTP server with a real OkHttp client at the
 * address the screen displays. close() tears the screen down so the shelf resumes and shows what
 * was uploaded, so every post has to happen before close(), while the server is still up.
 */
package com.obvezo.application.ui.read;

import static com.obvezo.application.ui.read.BookcaseFragmentTest.await;
import static com.obvezo.application.ui.read.BookcaseFragmentTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvezo.AppConfig;
import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.AppManager;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookRepository;
import com.obvezo.application.read.view.ReadView;
import com.obvezo.application.ui.main.MainActivity;
import com.obvezo.application.ui.popup.PopupMenuItem;
import com.obvezo.application.ui.read.wifi.WifiTransferFragment;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Wi-Fi transfer opened from the shelf's add menu; this machine's address stands as the Wi-Fi one. */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single client serves every request; each call blocks the test thread until the server
     * answers or the connection fails.
     */
    private final OkHttpClient client = new OkHttpClient();
    private ActivityController<MainActivity> main;
    private BookcaseFragment shelf;
    private ActivityController<FragmentHostActivity> screen;
    private String address;

    @Before
    public void openFromTheAddMenu() {
        // The app, config and database singletons are set up before any activity is built, because
        // the activities created below use them.
        AppManager.init(app);
        AppConfig.init(app);
        FlowManager.init(app);
        // The storage permission is granted before any activity starts, so code that checks it
        // finds it held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        main = Robolectric.buildActivity(MainActivity.class).setup();
        shelf = (BookcaseFragment) main.get().getFragment();
        // The add button is clicked only after the shelf has finished loading.
        await(() -> !shelf.isLoading());
        main.get().findViewById(R.id.add).performClick();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup content is either the ListView itself or a container whose first child is the
        // ListView, and both layouts are handled.
        ListView menu = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        // The entry is found by its title rather than its position, so a reordered menu still
        // works; every item with that title is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((PopupMenuItem) menu.getAdapter().getItem(i)).title.equals(app.getString(R.string.wifi_transfer_book))) {
                menu.performItemClick(null, i, i);
            }
        }
        // Robolectric records the started activity without launching it, so the test checks the
        // fragment-class extra and then builds FragmentHostActivity itself from the captured
        // intent.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WifiTransferFragment.class.getName(), started.getStringExtra(FragmentHostActivity.EXTRA_FRAGMENT));
        screen = Robolectric.buildActivity(FragmentHostActivity.class, started).setup();
        // The displayed URL is the only way the tests learn the server's port.
        address = ((TextView) screen.get().findViewById(R.id.address)).getText().toString();
    }

    /**
     * Uploads each name as its own part of the form field "file", with a plain-text body that
     * starts with a chapter heading and ends with the name, so every book's text differs. It
     * returns the server's reply page, and an IOException means the server did not answer.
     */
    private String post(String... names) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String name : names) {
            body.addFormDataPart("file", name, RequestBody.create(MediaType.get("text/plain"), "第一章 开端\n正文" + name));
        }
        return client.newCall(new Request.Builder().url(address).post(body.build()).build()).execute().body().string();
    }

    /** Closes the Wi-Fi screen; the shelf comes back to the front. */
    private void close() {
        shadowOf(Looper.getMainLooper()).idle(); // the events the server posted to the main thread
        // Destroying the screen stops its server; the main activity is then paused and resumed as
        // when the user returns to it.
        screen.pause().stop().destroy();
        main.pause().resume();
    }

    @Test
    public void showsTheWifiAddressItServesTheUploadPageOn() throws IOException {
        // The address must be plain HTTP on the loopback host with some port; the address itself
        // is the failure message.
        assertTrue(address, address.matches("http://127\\.0\\.0\\.1:\\d+"));
        String page = client.newCall(new Request.Builder().url(address).build()).execute().body().string();
        // The page counts as the upload page when it contains a multipart form encoding.
        assertTrue(page.contains("multipart/form-data"));
        close();
    }

    @Test
    public void twoUploadedTxtBooksAreOnTheShelfWhenTheScreenClosesAndOpenInTheReader() throws Exception {
        // The page sends names percent-encoded ("一.txt").
        assertTrue(post("Alpha.txt", "%E4%B8%80.txt").contains("一.txt"));
        close();
        // Books reach the shelf asynchronously, so the count is polled rather than read right
        // after close().
        await(() -> shelf.bookcaseData.getBookCount() == 2);
        assertEquals("Alpha 一", names(shelf));
        // A post after close() must fail with an IOException, which shows the server stopped
        // together with the screen.
        try {
            post("Late.txt");
            fail("the server still runs after the screen closed");
        } catch (IOException expected) {
        }

        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { }); // the reader's signature check reports a re-signed build
        // Each book is read back from the first shelf in the repository and opened as a tap would
        // open it. The reader must reach a reading page that shows the body text, for the same
        // file path as the shelf entry.
        for (Book book : BookRepository.loadBookShelf(0).getBooks()) {
            shelf.openBook(book);
            Intent intent = shadowOf(main.get()).getNextStartedActivity();
            ReadView view = ((ReadFragment) Robolectric.buildActivity(ReadActivity.class, intent).setup().get().getFragment()).getReadView();
            await(() -> view.getBook() != null && view.isReadingPage() && view.getPage().getText().contains("正文"));
            assertEquals(book.getPath(), view.getBook().getPath());
        }
    }

    @Test
    public void aFileTheAppDoesNotReadIsNotPutOnTheShelf() throws Exception {
        // An unsupported file gets the refusal text in the reply, and after the screen closes the
        // repository shelf is still empty.
        assertTrue(post("Manual.pdf").contains("不支持"));
        close();
        assertTrue(BookRepository.loadBookShelf(0).getBooks().isEmpty());
    }
}
