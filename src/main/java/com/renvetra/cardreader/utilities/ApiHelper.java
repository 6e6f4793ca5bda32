/*
 * Keeps one process-wide Retrofit service for the API. init creates it from a base URL, and
 * buildRetrofit rebuilds it whenever the token changes.
 */
package com.renvetra.cardreader.utilities;

import android.os.Handler;
import android.os.Looper;

import com.renvetra.cardreader.models.CRMTrackingService;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This holds the Retrofit client for the CRM API. After buildRetrofit(token) every request carries
 * "Authorization: Bearer token". Callbacks run on the main thread.
 */
public class ApiHelper {
    /**
     * Null until init runs, so getInstance returns null before the Application's onCreate.
     */
    private static ApiHelper instance_;

    private final String baseUrl_;
    private CRMTrackingService service_;

    private ApiHelper(String baseUrl) {
        baseUrl_ = baseUrl;
        buildRetrofit(null);
    }

    public static void init(String baseUrl) {
        instance_ = new ApiHelper(baseUrl);
    }

    public static ApiHelper getInstance() {
        return instance_;
    }

    public CRMTrackingService getCardService() {
        return service_;
    }

    /**
     * Replaces service_ with a fresh client; a service reference taken earlier keeps its old
     * header.
     */
    public void buildRetrofit(final String token) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // A null token leaves requests without an Authorization header, as in the constructor.
        if (token != null) {
            client.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + token).build()));
        }
        Handler main = new Handler(Looper.getMainLooper());
        service_ = new Retrofit.Builder()
                .baseUrl(baseUrl_)
                .client(client.build())
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(CRMTrackingService.class);
    }
}
