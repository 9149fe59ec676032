/*
 * Content provider that serves one diagnostic read of card data. onCreate bootstraps the app and
 * injects providerDaoFacade from the app component. query ignores every argument and returns the
 * facade's diagnosis cursor. insert, delete and update change nothing; they only log a warning and
 * return null or 0.
 */
package com.amazon.firecard.deviceagent.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.deviceagent.dagger.CdaAndroidBootstrap;
import com.amazon.firecard.deviceagent.dagger.CdaAppComponentHolder;
import com.amazon.firecard.utility.FireLog;

import javax.inject.Inject;

public class CdaDiagProvider extends ContentProvider {

    private static final String TAG = FireLog.getTag(CdaDiagProvider.class);

    @Inject
    ProviderDaoFacade providerDaoFacade;

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-start");
        }
        // Bootstrap runs before the app component is fetched, and inject must finish before any
        // query, because query dereferences providerDaoFacade.
        CdaAndroidBootstrap.bootstrapIfNeeded(getContext());
        CdaAppComponentHolder.getAppComponent().inject(this);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-end");
        }
        // Returning true reports that the provider loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "query");
        }
        // The uri, projection, selection, arguments and sort order are all ignored; every query
        // gets the same diagnosis cursor.
        return providerDaoFacade.readCardsForDiagnosis();
    }

    @Override
    public String getType(Uri uri) {
        // The same MIME type is returned for every uri.
        return "vnd.android.cursor.item/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "insert should not be called");
        }
        // Null tells the caller that nothing was inserted.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "delete should not be called");
        }
        // Reports zero rows deleted; update below does the same.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "update should not be called");
        }
        return 0;
    }
}
