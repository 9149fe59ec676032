/*
 * Reads and writes app recency rows in the APP_RECENCY table, turning each row into a SimpleApp
 * and each App back into column values. All instances share one SQLiteDatabase held in a static
 * cache under the key "app_recency", opened by getDatabase on first use. A static instance counter
 * lets onDestroy close and drop that database once the last instance is destroyed. Reads build
 * parameterized queries and convert cursors through getAppsFromCursor and cursorToApp. Writes
 * update the accessed, suppressed and last-usage columns, or replace and delete rows inside one
 * transaction per call.
 */
package com.amazon.fireappscardproducer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.apps.AutoDownloadedAppState;
import com.amazon.fireappscardproducer.apps.SimpleApp;
import com.amazon.firecard.utility.ConcurrentCache;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default implementation of the {@link AppRecencyDao}
 */
public class DefaultAppRecencyDao implements AppRecencyDao {

    private static final String TAG = FireLog.getTag(DefaultAppRecencyDao.class);
    /**
     * Incremented by every construction and decremented by onDestroy. The shared database is
     * closed only when the count reaches zero, so each instance must be destroyed exactly once:
     * missing a call keeps the database open, and an extra call closes it early.
     */
    private static final AtomicInteger INSTANCE_COUNT = new AtomicInteger();

    // An application level cache to map between database names and their SQLiteDatabase instances
    static final ConcurrentCache<String, SQLiteDatabase> DATABASE = new ConcurrentCache<>();

    private final AppRecencyDbOpenHelper dbOpenHelper;
    /**
     * Taken from AutoDownloadedAppState at construction and iterated on each getAutoDownloadedApps
     * call.
     */
    private final Set<String> autoDownloadedPackages;

    public DefaultAppRecencyDao(Context context, AutoDownloadedAppState autoDownloadedAppState) {
        this(new AppRecencyDbOpenHelper(context), autoDownloadedAppState.getAutoDownloadedPackages());
    }

    private DefaultAppRecencyDao(AppRecencyDbOpenHelper dbOpenHelper,
                                 Set<String> autoDownloadedPackages) {
        this.dbOpenHelper = dbOpenHelper;
        this.autoDownloadedPackages = autoDownloadedPackages;
        INSTANCE_COUNT.incrementAndGet();
    }

    @Override
    public App getApp(String packageName, String activityName) {

        String table = AppRecencyDbOpenHelper.TABLE_NAME;

        String where = String.format("%s = ? AND %s = ?",
                "package_name",
                "activity_name");

        String[] selectionArgs = new String[]{
                packageName,
                activityName
        };

        String groupBy = null;
        String having = null;
        String orderBy = null;

        App result = null;
        try (Cursor cursor = getDatabase().query(table, null, where, selectionArgs, groupBy, having, orderBy)) {
            // The primary key is (package_name, activity_name), so at most one row should match. A
            // higher count raises an IllegalStateException whose message carries obscured names.
            if (cursor.getCount() > 1) {
                throw new IllegalStateException(String.format("Multiple apps found for package/activity: %s/%s",
                        RuntimeUtils.obscure(packageName), RuntimeUtils.obscure(activityName)));
            }
            // An empty cursor leaves result null, which is what callers get for an unknown app.
            if (cursor.moveToFirst()) {
                result = cursorToApp(cursor);
            }
        }

        return result;
    }

    @Override
    public List<App> getAppsByPackage(String packageName) {
        String table = AppRecencyDbOpenHelper.TABLE_NAME;

        String selection = String.format("%s = ?",
                "package_name");

        String[] selectionArgs = new String[]{
                packageName
        };

        String groupBy = null;
        String having = null;
        String orderBy = null;

        List<App> results;
        // Passing null columns returns every column, which cursorToApp needs because it looks each
        // one up by name. No matching row gives an empty list.
        try (Cursor cursor = getDatabase().query(table, null, selection, selectionArgs, groupBy, having, orderBy)) {
            results = getAppsFromCursor(cursor);
        }

        return results;
    }

    @Override
    public List<App> getAppsByType(String type) {
        String table = AppRecencyDbOpenHelper.TABLE_NAME;

        String selection = String.format("%s = ?",
                "type");

        String[] selectionArgs = new String[]{
                type
        };

        String groupBy = null;
        String having = null;
        String orderBy = null;

        List<App> results;
        try (Cursor cursor = getDatabase().query(table, null, selection, selectionArgs, groupBy, having, orderBy)) {
            results = getAppsFromCursor(cursor);
        }

        return results;
    }

    @Override
    public List<App> getAppsByAsin(String asin) {
        String table = AppRecencyDbOpenHelper.TABLE_NAME;

        // In SQL an equality test never matches NULL, so apps stored without an ASIN are never
        // returned here.
        String selection = String.format("%s = ?",
                "asin");

        String[] selectionArgs = new String[]{
                asin
        };

        String groupBy = null;
        String having = null;
        String orderBy = null;

        List<App> results;
        try (Cursor cursor = getDatabase().query(table, null, selection, selectionArgs, groupBy, having, orderBy)) {
            results = getAppsFromCursor(cursor);
        }

        return results;
    }

    @Override
    public List<App> getApps() {
        String table = AppRecencyDbOpenHelper.TABLE_NAME;
        // A null selection with null args reads every row.
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;

        List<App> results;
        try (Cursor cursor = getDatabase().query(table, null, selection, selectionArgs, groupBy, having, orderBy)) {
            results = getAppsFromCursor(cursor);
        }

        return results;
    }

    /**
     * The list is presized to the row count. On an empty cursor moveToFirst returns false, so the
     * result is an empty list. The cursor stays open; callers close it with try-with-resources.
     */
    private List<App> getAppsFromCursor(Cursor cursor) {
        List<App> apps = new ArrayList<>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                apps.add(cursorToApp(cursor));
            } while (cursor.moveToNext());
        }
        return apps;
    }

    @Override
    public List<App> getUnsuppressedApps(List<String> types, Boolean wasAccessed, Integer limit) {
        String table = AppRecencyDbOpenHelper.TABLE_NAME;

        // Argument layout: slot 0 holds the suppressed flag, slots 1 to n hold the n types, and
        // one last slot holds the accessed flag only when wasAccessed is set. For example, types
        // ["a","b"] with wasAccessed true gives four args: "0","a","b","1". A null types list
        // throws here.
        int argCount = 1 + types.size() + (wasAccessed == null ? 0 : 1);
        String[] selectionArgs = new String[argCount];

        StringBuilder selection = new StringBuilder();

        // Filter on apps that are not suppressed and have a last usage time
        selection.append(String.format("%s = ? AND %s IS NOT NULL", // Filter out suppressed apps
                "suppressed",
                "last_usage_time"));
        selectionArgs[0] = "0"; // First arg: Not suppressed (0)

        // With an empty type list no type filter is added, so every type matches.
        if (!types.isEmpty()) {
            selection.append(" AND (");

            // Filter on app types
            Iterator<String> iterator = types.iterator();
            // The first type gets a bare "type = ?" and each later one " OR type = ?", which gives
            // for example "(type = ? OR type = ?)". The parentheses keep the ORs from mixing with
            // the surrounding ANDs.
            if (iterator.hasNext()) { // always true because the list is not empty
                selection.append(String.format("%s = ?", "type"));
                iterator.next();
            }
            while (iterator.hasNext()) {
                selection.append(String.format(" OR %s = ?", "type"));
                iterator.next();
            }
            // After the group is closed, the types are copied into selectionArgs from slot 1 in
            // list order, so they line up with the placeholders.
            selection.append(")");

            // Set selection args for types
            System.arraycopy(types.toArray(new String[types.size()]), 0, selectionArgs, 1, types.size());
        }

        // The accessed value goes in the final slot, which argCount reserved only in this case. A
        // null wasAccessed leaves the accessed column unfiltered.
        if (wasAccessed != null) {
            // Filter on was accessed
            selection.append(" AND (");
            selection.append(String.format("%s = ?", "accessed"));
            selection.append(")");

            // Was accessed mapping to boolean (0, 1) value string
            selectionArgs[selectionArgs.length - 1] = wasAccessed ? "1" : "0";
        }

        String groupBy = null;
        String having = null;
        // Newest last_usage_time comes first, so a limit keeps the most recently used apps.
        String orderBy = String.format("%s %s",
                "last_usage_time",
                "DESC"); // Most recent first
        // A null limit omits LIMIT and returns every match. Otherwise the number is passed as
        // text, so 5 becomes "5".
        String limitClause = limit == null? null : String.valueOf(limit);

        List<App> results;
        String whereClause = selection.toString();
        try (Cursor cursor = getDatabase().query(table, null, whereClause, selectionArgs, groupBy, having, orderBy, limitClause)) {
            results = getAppsFromCursor(cursor);
        }

        return results;
    }

    @Override
    public List<App> getAutoDownloadedApps() {
        // The capacity is only a hint, because one package can hold several activity rows.
        // Packages with no stored rows add nothing, and the order follows the set's iteration
        // order.
        List<App> filteredApps = new ArrayList<>(autoDownloadedPackages.size());

        for (String autoDownloadedPackage : autoDownloadedPackages) {
            filteredApps.addAll(getAppsByPackage(autoDownloadedPackage));
        }

        return filteredApps;
    }

    @Override
    public void recordAppAccessed(AppId appId, long lastAccessTime) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Recording app %s as accessed",
                    RuntimeUtils.obscure(appId)));
        }

        // Recording access also clears suppressed and sets the time, so a suppressed app that is
        // launched again shows up in getUnsuppressedApps once more.
        ContentValues values = new ContentValues();
        values.put("suppressed", 0);
        values.put("accessed", 1);
        values.put("last_usage_time", lastAccessTime);

        SQLiteDatabase db = getDatabase();
        String table = AppRecencyDbOpenHelper.TABLE_NAME;
        String where = String.format("%s = ? AND %s = ?",
                "package_name",
                "activity_name");

        String[] whereArgs = new String[]{
                appId.getPackageName(),
                appId.getActivityName()
        };

        // This only updates an existing row. If no row exists for this id, nothing changes and
        // nothing is inserted.
        db.update(table, values, where, whereArgs);
    }

    @Override
    public void recordAppSuppressed(AppId appId) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Recording app %s as suppressed",
                    RuntimeUtils.obscure(appId)));
        }

        ContentValues values = new ContentValues();
        // Only the suppressed flag is written; accessed and last_usage_time keep their stored
        // values.
        values.put("suppressed", 1);

        SQLiteDatabase db = getDatabase();
        String table = AppRecencyDbOpenHelper.TABLE_NAME;
        String where = String.format("%s = ? AND %s = ?",
                "package_name",
                "activity_name");

        String[] whereArgs = new String[]{
                appId.getPackageName(),
                appId.getActivityName()
        };

        // As with recordAppAccessed, an id with no row changes nothing.
        db.update(table, values, where, whereArgs);
    }

    @Override
    public void deleteApps(List<AppId> apps) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Deleting %d apps from db: %s.",
                    apps.size(),
                    RuntimeUtils.obscure(apps)));
        }

        SQLiteDatabase db = getDatabase();
        String table = AppRecencyDbOpenHelper.TABLE_NAME;

        // All deletes share one transaction. They commit together at setTransactionSuccessful; if
        // any delete throws, endTransaction rolls them all back. Ids with no row delete nothing
        // and raise no error.
        db.beginTransaction();
        try {
            for (AppId app : apps) {
                String whereClause = String.format("%s = ? AND %s = ?",
                        "package_name",
                        "activity_name");
                String[] whereArgs = new String[]{
                        app.getPackageName(),
                        app.getActivityName()
                };
                db.delete(table, whereClause, whereArgs);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void clearUserActions() {
        // Resets every row's user history but keeps the rows. With last_usage_time now null,
        // getUnsuppressedApps returns nothing until apps are accessed again.
        ContentValues values = new ContentValues();
        values.put("accessed", 0);
        values.put("suppressed", 0);
        values.putNull("last_usage_time");

        SQLiteDatabase db = getDatabase();
        String table = AppRecencyDbOpenHelper.TABLE_NAME;
        // A null where clause updates every row.
        String where = null;
        String[] whereArgs = null;

        db.update(table, values, where, whereArgs);
    }

    @Override
    public void replaceApps(List<App> apps) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Replace and insert %d apps into db: %s.",
                    apps.size(),
                    RuntimeUtils.obscure(apps)));
        }

        SQLiteDatabase db = getDatabase();
        String table = AppRecencyDbOpenHelper.TABLE_NAME;

        // Each app is inserted with CONFLICT_REPLACE. A row with the same (package_name,
        // activity_name) key is replaced completely, so the stored accessed, suppressed and
        // last_usage_time are overwritten by the App's values, not merged. All inserts commit or
        // roll back together.
        db.beginTransaction();
        try {
            for (ContentValues contentValues : getContentValues(apps)) {
                db.insertWithOnConflict(table,
                        null, // nullColumnHack
                        contentValues,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onDestroy() {
        // Close the shared database once the last instance is destroyed
        if (INSTANCE_COUNT.decrementAndGet() == 0) {
            // The size check avoids opening a database through getDatabase only to close it.
            // Clearing the cache afterwards lets a later instance open a fresh one.
            if (DATABASE.size() > 0) {
                SQLiteDatabase db = getDatabase();
                db.close();
            }
            DATABASE.clear();
        }
    }

    /**
     * Returns the database cached under "app_recency", supplying a callable that opens a writable
     * database through this instance's helper. Execution, interruption and timeout failures are
     * rethrown as an unchecked IllegalStateException.
     */
    SQLiteDatabase getDatabase() {
        try {
            return DATABASE.getOrCreate("app_recency", new Callable<SQLiteDatabase>() {
                @Override
                public SQLiteDatabase call() throws Exception {
                    return dbOpenHelper.getWritableDatabase();
                }
            });
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            throw new IllegalStateException("Unable to get app recency database", e);
        }
    }

    private ContentValues getContentValues(App app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("activity_name", app.getActivityName());
        values.put("asin", app.getAsin());
        // A null Long is stored as SQL NULL, which keeps the app out of getUnsuppressedApps.
        values.put("last_usage_time", app.getLastUsageTime()); // may be null
        // Boolean values are stored as 1 or 0, which matches the 1 == getInt checks in
        // cursorToApp.
        values.put("accessed", app.wasAccessed());
        values.put("suppressed", app.isSuppressed());
        values.put("image_path", app.getImagePath());
        values.put("type", app.getType());
        values.put("label", app.getLabel());
        return values;
    }

    /**
     * Conversion keeps list order, so replaceApps inserts rows in the caller's order.
     */
    private List<ContentValues> getContentValues(List<App> apps) {
        List<ContentValues> contentValues = new ArrayList<>(apps.size());
        for (App app : apps) {
            contentValues.add(getContentValues(app));
        }
        return contentValues;
    }

    /**
     * Columns are found by name, so the query must return all nine of them. The nullable asin and
     * last_usage_time are checked with isNull first, because getLong on NULL would yield 0 rather
     * than null. A flag reads as true only when it is exactly 1.
     */
    private App cursorToApp(Cursor cursor) {
        int indexLastUsageTime = cursor.getColumnIndexOrThrow("last_usage_time");
        int indexAsin = cursor.getColumnIndexOrThrow("asin");
        App result = new SimpleApp(
                cursor.getString(cursor.getColumnIndexOrThrow("package_name")),
                cursor.getString(cursor.getColumnIndexOrThrow("activity_name")),
                cursor.isNull(indexAsin) ? null : cursor.getString(indexAsin),
                cursor.isNull(indexLastUsageTime) ? null : cursor.getLong(indexLastUsageTime),
                (1 == cursor.getInt(cursor.getColumnIndexOrThrow("accessed"))),
                (1 == cursor.getInt(cursor.getColumnIndexOrThrow("suppressed"))),
                cursor.getString(cursor.getColumnIndexOrThrow("image_path")),
                cursor.getString(cursor.getColumnIndexOrThrow("type")),
                cursor.getString(cursor.getColumnIndexOrThrow("label"))
        );
        return result;
    }
}
