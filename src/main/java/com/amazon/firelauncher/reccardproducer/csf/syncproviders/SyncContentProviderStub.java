/*
 * Provides a content provider that stores and returns nothing. onCreate only logs at INFO level
 * and reports success. Queries, type lookups and inserts return null, and delete and update report
 * zero rows changed.
 */
package com.amazon.firelauncher.reccardproducer.csf.syncproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * Empty ContentProvider stub; all operations do nothing.
 */
public class SyncContentProviderStub extends ContentProvider {
    private static final String TAG = FireLog.getTag("SyncContentProviderStub");

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate");
        }

        // True marks the provider as loaded; false would tell the system that startup failed.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // No data is ever returned, so callers must handle a null Cursor.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Zero tells callers that no rows were affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
