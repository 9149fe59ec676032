package com.amazon.firelauncher.channels;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherState;

/**
 * Tells the card producers how far the launcher's library is populated, through
 * call("getLibraryState"). The answer is the name of the library's current
 * {@link LibraryState.PopulationState} under "libraryStateResultBundleKey". Query, insert, delete
 * and update hold nothing.
 */
public class LibraryStateContentProvider extends ContentProvider {
    private static final String TAG = FireLog.getTag(LibraryStateContentProvider.class);

    static final String METHOD_GET_LIBRARY_STATE = "getLibraryState";
    static final String RESULT_KEY = "libraryStateResultBundleKey";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Only "getLibraryState" is answered; any other method returns null.
     *
     * @throws IllegalStateException if the launcher has not set up its state yet
     */
    @Override
    public Bundle call(final String method, final String arg, final Bundle extras) {
        if (!METHOD_GET_LIBRARY_STATE.equals(method)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("methodName %s is not supported", method));
            }
            return null;
        }
        if (!LauncherState.isInitialized()) {
            throw new IllegalStateException("Library state is not available before the launcher is initialized");
        }
        final Bundle result = new Bundle();
        result.putString(RESULT_KEY, LauncherState.getLibraryState().getCurrentPopulationState().name());
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
