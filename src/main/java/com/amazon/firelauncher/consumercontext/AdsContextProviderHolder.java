/*
 * Keeps one lazily built AdsContextProvider per process. getInstance builds the holder from the
 * first Application passed and ignores later arguments. Both accessors are synchronized, so
 * concurrent first calls create one object each.
 */
package com.amazon.firelauncher.consumercontext;

import android.app.Application;
import android.content.Context;

public class AdsContextProviderHolder {
    private static volatile AdsContextProviderHolder instance;

    private Context appContext;
    private volatile AdsContextProvider adsContextProvider;

    public static synchronized AdsContextProviderHolder getInstance(Application application) {
        if (instance == null) {
            instance = new AdsContextProviderHolder(application);
        }
        return instance;
    }

    private AdsContextProviderHolder(Context context) {
        appContext = context;
    }

    /**
     * The first call runs AdsContextProvider.create, which starts its worker thread; later calls
     * return that same provider.
     */
    public synchronized AdsContextProvider getAdsContextProvider() {
        if (adsContextProvider == null) {
            adsContextProvider = AdsContextProvider.create(appContext);
        }
        return adsContextProvider;
    }
}
