/*
 * Builds the OkHttp client used for page requests. TLS goes through a trust manager that delegates
 * to the platform's default store, and hosts are checked by OkHttp's own hostname check. Debug
 * builds log each request, and cookies are read from the Android WebView cookie store for every
 * request. Each call returns a new client with its own settings.
 */
package com.obvezo.application.ui.read.net;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.obvezo.AppConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientFactory {

    /**
     * If the TLS context or the system trust manager cannot be created, the catch leaves the
     * builder with its default TLS settings and the client is still built.
     */
    public static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            SystemTrustManager trustManager = new SystemTrustManager();
            sslcontext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // OkHttp takes the trust manager alongside the socket factory, so the same instance
            // given to the context is passed here too.
            builder.sslSocketFactory(sslcontext.getSocketFactory(), trustManager);
            builder.hostnameVerifier(new SystemHostnameVerifier());
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
        }
        if (AppConfig.getInstance().isDebug()) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BASIC logs only the request line and the response status, size and timing, not
            // headers or bodies.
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
                    // CookieManager returns every cookie for the URL as one string such as "a=1;
                    // b=2"; splitting on ';' gives "a=1" and " b=2", each parsed against the
                    // request URL.
                    String cookieStr = CookieManager.getInstance().getCookie(url.toString());
                    if (!TextUtils.isEmpty(cookieStr)) {
                        String[] split = cookieStr.split(";");
                        for (int j = 0; j < split.length; j++) {
                            cookies.add(Cookie.parse(url, split[j]));
                        }
                    }
                } catch (Throwable e) {
                    // Any failure, parsing included, goes to the crash reporter, and the cookies
                    // parsed so far are still returned, so cookie errors never stop the request.
                    CrashReport.postCatchedException(e);
                }
                return cookies;
            }
        });
        return builder.build();
    }

    /** Checks certificates against the system's trusted authorities. */
    private static class SystemTrustManager implements X509TrustManager {
        private final X509TrustManager system;

        SystemTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates;
            // the first manager it returns is taken as the X.509 one.
            factory.init((KeyStore) null);
            system = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return system.getAcceptedIssuers();
        }
    }

    /** The certificate must name the host that was asked for. */
    private static class SystemHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Delegates to OkHttp's standard match of the host against the certificate's names.
            return OkHostnameVerifier.INSTANCE.verify(hostname, session);
        }
    }
}
