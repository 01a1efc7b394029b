/*
 * Serves a one-page upload site on the Wi-Fi address while the view exists. The server is started
 * in onViewCreated and stopped in onDestroyView. The page posts the chosen files by script and
 * writes the reply over itself, so every answer is the same page with the last result filled in.
 * receive matches uploaded temp files to their names and copies those with a supported extension
 * into the book folder. It then imports them and flags the shelf for a reload.
 */
package com.obvezo.application.ui.read.wifi;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvezo.app.BaseFragment;
import com.obvezo.application.R;
import com.obvezo.application.read.bean.FormatType;
import com.obvezo.event.AppEvent;
import com.obvezo.event.EventCenter;
import com.obvezo.filepicker.FilePickerActivity;
import com.obvezo.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Wi-Fi book transfer: while the screen is open it serves one upload page on the device's Wi-Fi
 * address. Each uploaded book of a supported format is saved in the app's book folder and put on
 * the shelf the way the file picker imports books; closing the screen stops the server.
 */
public class WifiTransferFragment extends BaseFragment {
    /**
     * The preferred port; if it is taken, the server falls back to one picked by the system.
     */
    private static final int PORT = 8090;
    /**
     * %s is the result of the last upload. The script sends each name percent-encoded, as
     * nanohttpd reads the part headers as ASCII.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>WiFi传书</title></head><body>"
            + "<h3>WiFi传书</h3><form method=\"post\" enctype=\"multipart/form-data\" onsubmit=\"return upload(this)\">"
            + "<input type=\"file\" name=\"file\" multiple> <input type=\"submit\" value=\"上传\"></form><p>%s</p>"
            + "<script>function upload(form){var data=new FormData(),files=form.file.files;"
            + "for(var i=0;i<files.length;i++)data.append('file',files[i],encodeURIComponent(files[i].name));"
            + "var xhr=new XMLHttpRequest();xhr.open('POST','/');xhr.onload=function(){document.open();"
            + "document.write(xhr.responseText);document.close();};xhr.send(data);return false;}</script></body></html>";

    private TextView mAddress;
    /**
     * Null when there is no Wi-Fi or the start failed, which onDestroyView checks.
     */
    private WebServer server;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible(true);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.wifi_transfer_book);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_wifi_transfer, container, false);
        mAddress = view.findViewById(R.id.address);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getIpAddress gives 0 when the device has no Wi-Fi address, and then no server is
        // started.
        int ip = wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            mAddress.setText(R.string.wifi_transfer_no_wifi);
            return;
        }
        // formatIpAddress turns WifiManager's int into dotted IPv4 text.
        String host = Formatter.formatIpAddress(ip);
        try {
            server = new WebServer(host, PORT);
            try {
                server.start();
            } catch (IOException e) {
                // The port is taken: any free one will do, the screen shows it.
                server = new WebServer(host, 0);
                // Port 0 lets the system choose; getListeningPort then reports the real port for
                // the address shown.
                server.start();
            }
            mAddress.setText(String.format("http://%s:%s", host, server.getListeningPort()));
        } catch (IOException e) {
            // A second failure leaves no server and shows the failure text.
            server = null;
            mAddress.setText(R.string.wifi_transfer_failed);
        }
    }

    @Override
    public void onDestroyView() {
        if (server != null) {
            // Stopping here ties the server's life to the view.
            server.stop();
            server = null;
        }
        super.onDestroyView();
    }

    private static class WebServer extends NanoHTTPD {
        WebServer(String host, int port) {
            super(host, port);
        }

        @Override
        public Response serve(IHTTPSession session) {
            // A GET, or any other method, gets the page with an empty result.
            String result = "";
            if (Method.POST.equals(session.getMethod())) {
                Map<String, String> files = new HashMap<>();
                try {
                    // parseBody writes each uploaded file to a temp file and fills files with
                    // field name to temp path.
                    session.parseBody(files);
                    result = receive(session.getParameters(), files);
                } catch (IOException | ResponseException e) {
                    // Any failure while reading the body or copying a book replaces the whole
                    // result, including lines already made for earlier files, with the failure
                    // text.
                    result = "上传失败";
                }
            }
            // Every reply is a 200 with the full page, with %s taking the result.
            return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", String.format(PAGE, result));
        }

        /**
         * nanohttpd keeps the files of a field under its name, then name2, name3..., and the
         * field's values are their file names in that order.
         */
        private String receive(Map<String, List<String>> params, Map<String, String> files) throws IOException {
            File folder = new File(Environment.getExternalStorageDirectory(), "aikan/books");
            folder.mkdirs();
            StringBuilder result = new StringBuilder();
            int count = 0;
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                List<String> names = param.getValue();
                for (int i = 0; i < names.size(); i++) {
                    // Three files under "file" are read from keys "file", "file2" and "file3" and
                    // paired with names 0, 1 and 2.
                    String temp = files.get(i == 0 ? param.getKey() : param.getKey() + (i + 1));
                    // Fields with no uploaded file, such as plain form values, have no temp entry
                    // and are skipped.
                    if (temp == null) {
                        continue;
                    }
                    // The name is percent-decoded and then only its last path part is kept, so the
                    // book lands directly in the book folder.
                    String name = new File(Uri.decode(names.get(i))).getName();
                    // Escaped because the name is written back into the HTML page.
                    result.append(TextUtils.htmlEncode(name));
                    if (!Arrays.asList(FormatType.SUPPORTS).contains(FileUtils.getExtension(name))) {
                        result.append(": 不支持的格式<br>");
                        continue;
                    }
                    File book = new File(folder, name);
                    try (Source source = Okio.source(new File(temp)); BufferedSink sink = Okio.buffer(Okio.sink(book))) {
                        sink.writeAll(source);
                    }
                    // importBooks' return values are summed, and only a positive total triggers
                    // the shelf reload.
                    count += FilePickerActivity.importBooks(book.getAbsolutePath());
                    result.append(": 上传成功<br>");
                }
            }
            if (count > 0) {
                // Event 1001 with flag 2 asks the shelf to reload.
                EventCenter.getInstance().post(new AppEvent(1001, 2));
            }
            return result.toString();
        }
    }
}
