/*
 * fetchWithParams posts the WebView work to the main thread and blocks the calling thread on a
 * CountDownLatch. The WebView loads or POSTs the URL. When the page finishes, it waits the given
 * delay, reads the outer HTML by script, decodes it from its JSON string form and stores it as the
 * result; a load error stores that error instead. The caller waits at most the delay plus 30
 * seconds, and gets a timeout result if neither outcome arrives.
 */
package com.obvezo.application.ui.read.net;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obvezo.application.AppManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads a page in a WebView, so that its scripts run, and reads back the page's HTML the given
 * number of milliseconds after it has finished loading: for site rules that ask for javascript.
 * Called off the main thread; it waits for the page.
 */
public class NetBookBrowser {

    /**
     * Outcome of one fetch: success means error is null, and content is null on failure.
     */
    public static class BrowserResult {
        private final String url;
        private final String content;
        private final String error;

        BrowserResult(String url, String content, String error) {
            this.url = url;
            this.content = content;
            this.error = error;
        }

        public boolean isSuccess() {
            return error == null;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public String getCharset() {
            return "UTF-8";
        }

        public String getError() {
            return error;
        }
    }

    public static BrowserResult fetch(String url, String userAgent, int timeout) {
        return fetchWithParams(url, null, userAgent, timeout);
    }

    /** With params ("a=1&b=2") the page is POSTed. */
    public static BrowserResult fetchWithParams(final String url, final String params, final String userAgent, final int timeout) {
        final CountDownLatch latch = new CountDownLatch(1);
        // Starts as the timeout result, so a wait that runs out returns it; the array lets the
        // main-thread callbacks replace it.
        final BrowserResult[] result = {new BrowserResult(url, null, "加载超时: " + url)};
        // fetch must not run on the main thread: it would wait on the latch while the page needs
        // that same thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            final WebView webView = new WebView(AppManager.getInstance().getApplication());
            webView.getSettings().setJavaScriptEnabled(true);
            if (userAgent != null) {
                webView.getSettings().setUserAgentString(userAgent);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    result[0] = new BrowserResult(failingUrl, null, description);
                    latch.countDown();
                }

                @Override
                public void onPageFinished(final WebView view, final String finishedUrl) {
                    // The timeout argument is the wait after onPageFinished before the HTML is
                    // read; 2000 gives the scripts two more seconds, and a negative value counts
                    // as 0.
                    view.postDelayed(() -> view.evaluateJavascript("document.documentElement.outerHTML", value -> {
                        // evaluateJavascript returns a JSON-encoded value, so the HTML arrives
                        // quoted and escaped; parsing it and calling getAsString undo that.
                        JsonElement html = value == null ? null : JsonParser.parseString(value);
                        // getCount > 0 keeps the first outcome, so a callback that comes after the
                        // latch has dropped does not replace it.
                        if (latch.getCount() > 0 && html != null && html.isJsonPrimitive()) {
                            result[0] = new BrowserResult(finishedUrl, html.getAsString(), null);
                        }
                        view.destroy();
                        latch.countDown();
                    }), Math.max(timeout, 0));
                }
            });
            if (params != null) {
                webView.postUrl(url, params.getBytes());
            } else {
                webView.loadUrl(url);
            }
        });
        try {
            // With timeout 2000 the caller waits up to 32000 ms.
            latch.await(Math.max(timeout, 0) + 30000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
