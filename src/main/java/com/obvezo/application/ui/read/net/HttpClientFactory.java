package com.obvezo.application.ui.read.net;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.obvezo.AppConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientFactory {

    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(null, new TrustManager[]{new TrustAllCertsManager()}, new SecureRandom());
            builder.sslSocketFactory(sslcontext.getSocketFactory(), new TrustAllCertsManager());
            builder.hostnameVerifier(new AllowAllHostnameVerifier());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
        }
        if (AppConfig.getInstance().isDebug()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            builder.addInterceptor(loggingInterceptor);
        }
        // cookies are taken from the WebView cookie store and never written back
        builder.cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = new ArrayList<>();
                try {
                    String cookieStr = CookieManager.getInstance().getCookie(url.toString());
                    if (!TextUtils.isEmpty(cookieStr)) {
                        String[] split = cookieStr.split(";");
                        for (int j = 0; j < split.length; j++) {
                            cookies.add(Cookie.parse(url, split[j]));
                        }
                    }
                } catch (Throwable e) {
                    CrashReport.postCatchedException(e);
                }
                return cookies;
            }
        });
        return builder.build();
    }

    private static class TrustAllCertsManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private static class AllowAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
}
