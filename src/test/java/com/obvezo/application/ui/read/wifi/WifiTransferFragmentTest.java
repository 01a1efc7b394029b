package com.obvezo.application.ui.read.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.obvezo.app.ActivityLauncher;
import com.obvezo.app.BaseFragment;
import com.obvezo.app.FragmentHostActivity;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.Book;
import com.obvezo.application.read.bean.BookRepository;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Wi-Fi transfer: the upload page on the Wi-Fi address (this machine's here), its books on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferFragmentTest {
    private final OkHttpClient client = new OkHttpClient();
    private final List<Integer> reloads = new ArrayList<>();
    private ActivityController<FragmentHostActivity> screen;
    private String address;

    @Before
    public void openScreen() {
        FlowManager.init(RuntimeEnvironment.getApplication());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        // Started as the shelf's add menu does: ActivityLauncher.start(this, WifiTransferFragment.class, null).
        FragmentHostActivity shelfHost = Robolectric.buildActivity(FragmentHostActivity.class,
                new Intent().putExtra(FragmentHostActivity.EXTRA_FRAGMENT, ShelfStandIn.class.getName())).setup().get();
        Fragment shelf = shelfHost.getSupportFragmentManager().getFragments().get(0);
        ActivityLauncher.start(shelf, WifiTransferFragment.class, null);
        Intent started = shadowOf(shelfHost).getNextStartedActivity();
        screen = Robolectric.buildActivity(FragmentHostActivity.class, started).setup();
        address = ((TextView) screen.get().findViewById(R.id.address)).getText().toString();
        EventCenter.getInstance().register(this);
    }

    public static class ShelfStandIn extends BaseFragment {
    }

    @After
    public void stopListening() {
        EventCenter.getInstance().unregister(this);
    }

    @Subscribe
    public void onNotify(AppEvent event) {
        reloads.add(event.getType() == 1001 ? (Integer) event.getData() : null);
    }

    private String post(String... names) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String name : names) {
            body.addFormDataPart("file", name, RequestBody.create(MediaType.get("text/plain"), "第一章 " + name));
        }
        return client.newCall(new Request.Builder().url(address).post(body.build()).build()).execute().body().string();
    }

    private List<String> shelfPaths() {
        List<String> paths = new ArrayList<>();
        for (Book book : BookRepository.loadBookShelf(0).getBooks()) {
            paths.add(book.getPath());
        }
        return paths;
    }

    @Test
    public void showsTheWifiAddressItServesTheUploadPageOn() throws IOException {
        assertTrue(address, address.matches("http://127\\.0\\.0\\.1:\\d+"));
        String page = client.newCall(new Request.Builder().url(address).build()).execute().body().string();
        assertTrue(page.contains("multipart/form-data"));
        screen.pause().stop().destroy();
    }

    @Test
    public void uploadedTxtBooksAreOnTheShelfWhenTheScreenCloses() throws Exception {
        // The page sends names percent-encoded ("一.txt").
        assertTrue(post("Alpha.txt", "%E4%B8%80.txt").contains("一.txt"));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> paths = shelfPaths();
        assertEquals(2, paths.size());
        for (String path : paths) {
            assertTrue(path, path.endsWith("/aikan/books/Alpha.txt") || path.endsWith("/aikan/books/一.txt"));
            assertTrue(new File(path).length() > 0);
        }
        assertTrue(reloads.contains(2));
        try {
            post("Late.txt");
            fail("the server still runs after the screen closed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void aFileTheAppDoesNotReadIsNotPutOnTheShelf() throws Exception {
        assertTrue(post("Manual.pdf").contains("不支持"));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shelfPaths().isEmpty());
        assertFalse(reloads.contains(2));
    }
}
