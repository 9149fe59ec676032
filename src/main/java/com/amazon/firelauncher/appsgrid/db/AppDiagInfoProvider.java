/*
 * Serves read-only diagnostic cursors over the apps database and the Room launcher database.
 * onCreate fetches the shared AppDbOpenHelper singleton, and query picks a data source by the URI
 * path, building a fresh DAO over that helper on each call. Insert, update and delete only log a
 * warning and change nothing.
 */
package com.amazon.firelauncher.appsgrid.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.target.data.database.LauncherRoomDatabase;

/**
 * This ContentProvider provides the relevant SQLite database items for diagnostics.
 */
public class AppDiagInfoProvider extends ContentProvider {
    private static final String TAG = FireLog.getTag(AppDiagInfoProvider.class);

    /**
     * Set in onCreate, which Android runs before any query, and handed to every DAO that query
     * builds.
     */
    AppDbOpenHelper dbOpenHelper;

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-start");
        }
        // getInstance returns one process-wide helper, so this provider and the other users of
        // AppDbOpenHelper share the same helper instance.
        dbOpenHelper = AppDbOpenHelper.getInstance(getContext());
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-end");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "query: " + path);
        }
        // Matching is on the exact path, so "/app/" or "/App" falls through to the unknown-path
        // branch; a URI with no path gives null here, which a string switch rejects with
        // NullPointerException.
        switch (path) {
            case "/app":
                return new AppDao(dbOpenHelper).getDiagnosticInfo();
            case "/itemlink":
                return new ItemLinkDao(dbOpenHelper).getDiagnosticInfo();
            case "/folder":
                return new FolderDao(dbOpenHelper).getDiagnosticInfo();
            case "/room_cards":
                return LauncherRoomDatabase.getDatabase(getContext()).targetDao().getCardsDiagnosticInfo();
        }
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "Unknown path: " + path);
        }
        // Returning null rather than an empty cursor tells the caller the path is not served.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "insert should not be called");
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "delete should not be called");
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, "update should not be called");
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/*";
    }
}
