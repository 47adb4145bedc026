/*
 * Hands out one lazily created HttpHelper whose Retrofit service is cached and rebuilt when the
 * static BASE_URL changes. BASE_URL must be non-null before the first getHttpService call.
 */
package ru.pelvaFen.net;

import retrofit.RestAdapter;

/**
 * Gives the app's server API, built on BASE_URL (which DomainHelper sets).
 */
public class HttpHelper {

    public static String BASE_URL;
    public static String PASS = "pelvaFen";
    public static boolean isSearch;

    private static HttpHelper sInstance;

    private HttpService mHttpService;
    private String mServiceUrl;

    public static synchronized HttpHelper getInstance() {
        if (sInstance == null)
            sInstance = new HttpHelper();
        return sInstance;
    }

    /**
     * Built again when BASE_URL changed since the last call.
     */
    public synchronized HttpService getHttpService() {
        // Example: after BASE_URL changes from A to B, the next call builds a service for B, and
        // later calls with B reuse it.
        if (mHttpService == null || !BASE_URL.equals(mServiceUrl)) {
            RestAdapter adapter = new RestAdapter.Builder()
                    .setEndpoint(BASE_URL)
                    .build();
            mHttpService = adapter.create(HttpService.class);
            mServiceUrl = BASE_URL;
        }
        return mHttpService;
    }
}
