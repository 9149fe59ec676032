/*
 * Exposes the apps database to other callers only through ContentProvider.call, where the one
 * supported method takes a package name and returns the activity names stored for it in a Bundle.
 * query, insert, update, delete and getType are stubs returning null or 0. The shared
 * AppDbOpenHelper is fetched in onCreate, and a new AppDao is built over it for each lookup.
 */
package com.amazon.firelauncher.appsgrid.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.model.App;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ContentProvider class that exposes the apps grid database.
 */
public class AppsGridDataProvider extends ContentProvider {
    private static final String TAG = FireLog.getTag(AppsGridDataProvider.class);
    /**
     * The method name callers must pass to call; any other name gets a null result.
     */
    private static final String METHOD_GET_ACTIVITY_NAMES_FOR_PACKAGE = "getActivityNamesForPackage";

    private AppDbOpenHelper dbOpenHelper;

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-start");
        }
        dbOpenHelper = AppDbOpenHelper.getInstance(getContext().getApplicationContext());
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-end");
        }
        return true;
    }

    @Override
    public Bundle call(final String methodName, final String arg, final Bundle extras) {
        if (!methodName.equals(METHOD_GET_ACTIVITY_NAMES_FOR_PACKAGE)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("methodName %s is not supported", methodName));
            }
            return null;
        }
        // Null and empty package names both return null instead of a Bundle, so the caller can
        // tell a bad request from a package with no activities, which yields a Bundle holding an
        // empty list.
        if (arg == null || arg.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Package name not specified");
            }
            return null;
        }
        final Bundle result = new Bundle();
        // Callers read the list back with getStringArrayList under this same key.
        result.putStringArrayList("ActivityNames", getActivityNamesForPackage(arg));
        return result;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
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
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return 0;
    }

    /**
     * Get activity names from apps db based on the given package name
     *
     * @param packageName the package name to be used for query.
     * @return matched activity names for a given package.
     */
    protected ArrayList<String> getActivityNamesForPackage(final String packageName) {
        // findByPackageName returns an empty list, never null, when no row matches, so size() and
        // isEmpty() need no null check; it also logs its own error for that case.
        final Collection<App> councilLaunchables = new AppDao(dbOpenHelper).findByPackageName(packageName);
        final ArrayList<String> activityNames = new ArrayList<>(councilLaunchables.size());
        if (councilLaunchables.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Can not find apps with packageName " + packageName + " in the apps db");
            }
            return activityNames;
        }
        // One entry per matching row: a package with two activities in the table yields a
        // two-element list, and the names are distinct because the table allows each activity only
        // once per package.
        for (final App app : councilLaunchables) {
            activityNames.add(app.activityName);
        }
        return activityNames;
    }
}
