/*
 * Rewrites stored app entries so that an app recorded under one package and activity pair points
 * at another pair, updating its database row and moving its cached icon file to match. The short
 * constructor supplies a one-entry default mapping, and replace() walks the mapping inside one
 * write transaction. For each entry it calls the DAO and then moves the icon file. A
 * SQLiteException rolls back every row change, lets the open helper decide whether the database
 * needs rebuilding, and is then reported through RuntimeUtils.warnOrDie.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RebuildingDatabaseOpenHelper;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.AppIconUtils;
import com.amazon.firelauncher.appsgrid.db.AppDao;
import com.amazon.firelauncher.appsgrid.model.App;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Replaces the activity name of an application with a new one in the DB
 */
public class ActivityNameReplacer {
    private static final String TAG = FireLog.getTag(ActivityNameReplacer.class);

    private final Context context;
    /**
     * Map of current names with replacements
     */
    private final Map<App.AppId, App.AppId> activityNameMap;
    private final AppDao appDao;
    private final AppIconUtils appIconUtils;

    public ActivityNameReplacer(final Context context, final AppDao appDao, final AppIconUtils appIconUtils) {
        // The default mapping has one entry: within the Audible package, the tablet navigation
        // activity is redirected to MainActivity. It is built with an anonymous HashMap subclass
        // and an instance initializer.
        this(context, new HashMap<App.AppId, App.AppId>() {
            {
                put(new App.AppId("com.audible.application.kindle", "com.audible.application.firetablet.activity." +
                        "AudibleTabletNavigationActivity"), new App.AppId("com.audible.application.kindle",
                        "com.audible.application.firetablet.activity.MainActivity"));
            }
        }, appDao, appIconUtils);
    }

    public ActivityNameReplacer(final Context context, final Map<App.AppId, App.AppId> activityNameMap, final AppDao
            appDao, final AppIconUtils appIconUtils) {
        // Only the application context is kept, so this object does not hold a reference to a
        // shorter-lived caller context.
        this.context = Objects.requireNonNull(context).getApplicationContext();
        // The map is stored by reference, so later changes the caller makes to it are seen by
        // replace().
        this.activityNameMap = Objects.requireNonNull(activityNameMap);
        this.appDao = Objects.requireNonNull(appDao);
        this.appIconUtils = appIconUtils;
    }

    /**
     * Performs replacement of existent {@link App} with activity name from {@link ActivityNameReplacer#activityNameMap}
     */
    void replace() {
        replace(activityNameMap);
    }

    /**
     * Takes the mapping as a parameter, so callers can run any set of replacements against the
     * same DAO. An empty map commits an empty transaction.
     */
    void replace(final Map<App.AppId, App.AppId> activityNameMap) {
        final RebuildingDatabaseOpenHelper dbOpenHelper = appDao.getDbOpenHelper();
        try {
            // Getting the writable database can itself throw SQLiteException, which is handled by
            // the catch below.
            final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (final Map.Entry<App.AppId, App.AppId> entry : activityNameMap.entrySet()) {
                    final App.AppId from = entry.getKey();
                    final App.AppId to = entry.getValue();
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, String.format("Replace %s with %s", from, to));
                    }
                    // Both icon files are derived from each pair's package and activity names, so
                    // the destination file name follows the new activity name.
                    final File fromIconFile = appIconUtils.getIconFile(App.getPathToIcon(from.packageName, from.activityName));
                    final File toIconFile = appIconUtils.getIconFile(App.getPathToIcon(to.packageName, to.activityName));
                    // Only the file name, not the full path, is written to the row.
                    final String toIconPath = toIconFile.getName();
                    // The open database handle is passed in so the DAO update joins this
                    // transaction rather than committing on its own.
                    appDao.replacePackageNameAndActivityName(db, from.packageName, from.activityName, to.packageName, to.activityName, toIconPath);
                    moveFile(fromIconFile, toIconFile);
                }
                // Reached only after every entry is processed. Any exception skips this call, so
                // endTransaction rolls back all row changes together.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (final SQLiteException x) {
            // The helper sees the exception before it is reported, so a rebuild-worthy failure is
            // flagged first.
            dbOpenHelper.handleDbRebuildWorthyException(x);
            RuntimeUtils.warnOrDie(TAG, "Could not replace old app names with new ones", x);
        }
    }

    /**
     * Move a file from source to destination, destination will be overwritten
     *
     * @param src the file to be moved
     * @param dest the location to move to (should include the destination file name)
     */
    private void moveFile(final File src, final File dest) {
        try {
            // Nothing happens when either file is null or the old icon is missing, for example
            // when no icon was ever cached for the old activity.
            if (src != null && dest != null && src.exists()) {
                //delete existing file, if any
                if (dest.exists()) {
                    // Any existing destination is removed first, so the moved icon takes its
                    // place.
                    boolean deleted = dest.delete();
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Deleted new icon file " + deleted);
                    }
                }

                boolean success = src.renameTo(dest);
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Rename successful: " + success);
                }

                if (!success && FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Could not rename icon path '" + RuntimeUtils.obscure(src.getName()) + "' to '" +
                            RuntimeUtils.obscure(dest.getName()) + "'");
                }
                // The source still exists only if renameTo failed. In that case the old icon is
                // deleted, so no icon stays under the old activity's name.
                if (src.exists()) {
                    File fileToDelete = new File(src.getAbsolutePath());
                    boolean deleted = fileToDelete.delete();
                    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                        FireLog.d(TAG, "Old file deleted: " + deleted + ", exists: " + fileToDelete.exists() + ", " +
                                "path: '" + fileToDelete.getAbsolutePath() + "'");
                    }
                } else if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Old icon file does not exist! '" + RuntimeUtils.obscure(src.getAbsolutePath
                            ()) + "'");
                }
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Problems while renaming the icons", e);
            }
        }
    }
}
