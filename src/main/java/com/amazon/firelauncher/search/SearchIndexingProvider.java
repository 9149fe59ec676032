/*
 * Content provider that forwards every query, type lookup, insert, delete and update to an inner
 * provider chosen on first use. When the device reports the search indexable provider system
 * feature, the inner provider is a settings search indexables provider attached with this
 * provider's own registered info. Otherwise it is a shared provider that answers null or 0 to
 * everything. The chosen provider is held in a concurrent cache under one key, and a failure while
 * building it falls back to the empty provider for that call.
 */
package com.amazon.firelauncher.search;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.FireLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class SearchIndexingProvider extends ContentProvider {
    private final static String TAG = FireLog.getTag(SearchIndexingProvider.class);

    private static final ContentProvider EMPTY_PROVIDER = new ContentProvider() {
        @Override
        public boolean onCreate() {
            return false;
        }

        @Override
        public Cursor query(final Uri uri, final String[] projection, final String selection,
                            final String[] selectionArgs, final String sortOrder) {
            return null;
        }

        @Override
        public String getType(final Uri uri) {
            return null;
        }

        @Override
        public Uri insert(final Uri uri, final ContentValues values) {
            return null;
        }

        @Override
        public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(final Uri uri, final ContentValues values, final String selection,
                          final String[] selectionArgs) {
            return 0;
        }
    };

    /**
     * Holds the chosen delegate under the single key "provider".
     */
    private ConcurrentCache<String, ContentProvider> amazonSettingsSearchIndexablesProvider;

    public SearchIndexingProvider() {
        amazonSettingsSearchIndexablesProvider = new ConcurrentCache<>();
    }

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate");
        }
        // Returns true without building the delegate; the delegate is built on the first forwarded
        // call, when getContext is available.
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        // Each operation forwards unchanged; with the empty provider a query returns a null
        // cursor.
        return getSearchProvider().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(final Uri uri) {
        return getSearchProvider().getType(uri);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return getSearchProvider().insert(uri, values);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return getSearchProvider().delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return getSearchProvider().update(uri, values, selection, selectionArgs);
    }

    private ContentProvider getSearchProvider() {
        try {
            // getOrCreate runs the callable to build the delegate when the cache holds none for
            // the key.
            return amazonSettingsSearchIndexablesProvider.getOrCreate(
                    "provider",
                    new Callable<ContentProvider>() {
                        @Override
                        public ContentProvider call() throws Exception {
                            final PackageManager packageManager = getContext().getPackageManager();
                            if (packageManager.hasSystemFeature("com.fireos.sdk.fireos_search_indexable_provider")) {
                                final ContentProvider provider = new AmazonSettingsSearchIndexablesProvider();
                                // Names this provider's own class, so its registered manifest
                                // info, such as authority and permissions, is handed to the
                                // delegate.
                                final ComponentName comp = new ComponentName(
                                        getContext(),
                                        "com.amazon.firelauncher.search.SearchIndexingProvider");
                                packageManager.getProviderInfo(comp, 0);
                                // attachInfo also runs the delegate's onCreate, so the delegate is
                                // ready before it is returned.
                                provider.attachInfo(getContext(), packageManager.getProviderInfo(comp, 0));
                                return provider;

                            } else {
                                return EMPTY_PROVIDER;
                            }
                        }
                    }
            );
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // Only a fixed message is logged, without the exception, and this call gets the empty
            // provider.
            FireLog.e(TAG, "Unable to create provider");
        }
        return EMPTY_PROVIDER;
    }
}
