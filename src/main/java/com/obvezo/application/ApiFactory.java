/*
 * Builds one Retrofit instance on first use and gives each service interface one cached proxy from
 * it. create is synchronized on the class and is getRetrofit's only caller, so that lock guards
 * both the lazy build and the cache map. The interceptor reads the token on every request, so
 * signing in or out takes effect without rebuilding anything.
 */
package com.obvezo.application;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the app's backend at {@link AppConstants#apiUrl}; its requests carry the
 * signed-in user's token.
 */
public class ApiFactory {
    private static Retrofit retrofit;
    /**
     * Keyed by service interface; each value is the Retrofit proxy created for that key.
     */
    private static final Map<Class<?>, Object> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T create(Class<T> service) {
        Object instance = services.get(service);
        if (instance == null) {
            instance = getRetrofit().create(service);
            services.put(service, instance);
        }
        return (T) instance;
    }

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // Read per request; with a null token the request goes out without
                        // Authorization.
                        String token = AppManager.getInstance().getToken();
                        Request request = chain.request();
                        // only to the backend, not to other hosts a service names in full
                        if (token != null && request.url().toString().startsWith(AppConstants.apiUrl)) {
                            // header() replaces any Authorization the request already had instead
                            // of adding a second one.
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            // Retrofit requires apiUrl to end in '/' or the build fails; Gson parses the bodies,
            // and the RxJava2 adapter lets services return Rx types.
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.apiUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
