package com.amazon.firelauncher.appsgrid.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.db.orm.BaseDao;
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper;
import com.amazon.firelauncher.appsgrid.db.orm.Optional;
import com.amazon.firelauncher.appsgrid.model.App;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/** Used for all things related to items in the apps table of the DB. This is a DAO. */
public class AppDao extends BaseDao<App> {
    private static final String TAG = FireLog.getTag(AppDao.class);


    /**
     * Returned from getSensitiveColumns(). It is wrapped as unmodifiable so the shared static set
     * can't be changed through that return value.
     */
    private static final Set<String> SENSITIVE_COLUMNS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(AppMetadata.Columns.ACTIVITY_NAME,
                                        AppMetadata.Columns.PACKAGE_NAME,
                                        AppMetadata.Columns.PATH_TO_ICON,
                                        AppMetadata.Columns.LABEL,
                                        AppMetadata.Columns.PATH_TO_APK)));

    /**
     * Initialize. Only one DbOpenHelper per app!
     *
     * @param dbOpenHelper DB helper
     */
    public AppDao(final DbOpenHelper dbOpenHelper) {
        super(TAG, dbOpenHelper, new AppMetadata());
    }

    /**
     * Updates the badges for an app.
     *
     * @param pkgName  package name of the app
     * @param activityName activity name of the app
     * @param badgeCount    badge count for the app
     * @return number of app that was affected by the update.
     */
    public int updateBadge(final String pkgName, final String activityName, final int badgeCount) {
        // The order must match the placeholders in the where clause: the package name first, then
        // the activity name.
        final String[] whereArgs = {pkgName, activityName};
        final ContentValues values = new ContentValues(1);
        values.put(AppMetadata.Columns.BADGE_COUNT, badgeCount);
        try {
            return getDbOpenHelper().getWritableDatabase().update(AppMetadata.TABLE_NAME, values,
                    AppMetadata.Columns.PACKAGE_NAME + "=? AND " + AppMetadata.Columns.ACTIVITY_NAME + "=?", whereArgs);
        } catch (final Exception e) {
            // Lets the helper react to the failure, then rethrows the same exception so the caller
            // still sees it.
            getDbOpenHelper().handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * finds all apps with the given package name. If an
     * app can't be found, this will return an empty collection.
     *
     * @param pkgName package name of an app.
     * @return apps with the given pkgName or empty collection if none are found.
     */
    public Collection<App> findByPackageName(final String pkgName) {
        // A null package name fails here with a NullPointerException, before any query runs.
        Objects.requireNonNull(pkgName);
        final Collection<App> apps = findByColumnValue(AppMetadata.Columns.PACKAGE_NAME, pkgName);
        // A null result and an empty result both become an empty list, so callers never receive
        // null.
        if (apps == null || apps.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                // The package name is logged only after passing through RuntimeUtils.obscure.
                FireLog.e(TAG, String.format("Did not find such app in db: [pkgName: %s]", RuntimeUtils.obscure(pkgName)));
            }
            return Collections.emptyList();
        }
        return apps;
    }

    /**
     * finds the app with the given package and activity name. If an
     * app can't be found, the Optional will be marked as absent.
     *
     * @param pkgName      package name of an app.
     * @param activityName activity name of an app.
     * @return app with the given packageName and activity name or absent if such an app can't be found.
     */
    public Optional<App> findByPackageAndActivityName(final String pkgName, final String activityName) {
        try {
            // The overload that takes a db does no exception handling; this wrapper adds it around
            // a readable database.
            return findByPackageAndActivityName(getDbOpenHelper().getReadableDatabase(), pkgName, activityName);
        } catch (final Exception e) {
            getDbOpenHelper().handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * finds the app with the given package and activity name. If an
     * app can't be found, the Optional will be marked as absent.
     *
     * @param db           SQLiteDatabase.
     * @param pkgName      package name of an app.
     * @param activityName activity name of an app.
     * @return app with the given packageName and activity name or absent if such an app can't be found.
     */
    public Optional<App> findByPackageAndActivityName(SQLiteDatabase db, final String pkgName, final String activityName) {
        Objects.requireNonNull(db);
        Objects.requireNonNull(pkgName);
        Objects.requireNonNull(activityName);
        // Both columns are matched together. The UNIQUE(package_name, activity_name) constraint in
        // the apps schema allows at most one row.
        final Collection<App> apps = findByColumnValues(db,
                new String[]{AppMetadata.Columns.PACKAGE_NAME, AppMetadata.Columns.ACTIVITY_NAME},
                new String[]{pkgName, activityName});
        if (apps == null || apps.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Did not find such app in db: [pkgName: %s, activityName: %s]",
                        RuntimeUtils.obscure(pkgName),
                        RuntimeUtils.obscure(activityName)));
            }
            // No row gives an absent Optional rather than null.
            return new Optional<>(null, false);
        } else if (apps.size() > 1) {
            // Several matches would break the uniqueness the schema promises, so this fails
            // instead of picking one.
            throw new IllegalStateException(String.format("More than one app found in db: [pkgName: %s, activityName: %s]",
                    RuntimeUtils.obscure(pkgName),
                    RuntimeUtils.obscure(activityName)));
        }
        return new Optional<>(apps.iterator().next(), true);
    }


    /**
     * Replaces the package name and activity name of an app in the database.
     *
     * @param pkgNameOld old pkgName.
     * @param actNameOld old actName.
     * @param pkgNameNew new pkgName.
     * @param actNameNew new actName.
     * @param pathToIcon path to the icon.
     * @return the number of rows affected.
     */
    public int replacePackageNameAndActivityName(final String pkgNameOld, final String actNameOld, final String pkgNameNew,
                                                 final String actNameNew, final String pathToIcon) {
        try {
            // The db overload leaves exceptions to its caller; this wrapper uses the writable
            // database and hands failures to the helper before rethrowing.
            return replacePackageNameAndActivityName(getDbOpenHelper().getWritableDatabase(), pkgNameOld, actNameOld,
                                                     pkgNameNew, actNameNew, pathToIcon);
        } catch (final Exception e) {
            getDbOpenHelper().handleDbRebuildWorthyException(e);
            throw e;
        }
    }

    /**
     * Replaces the package name and activity name of an app in the database.
     *
     * @param db         DB to use.
     * @param pkgNameOld old pkgName.
     * @param actNameOld old actName.
     * @param pkgNameNew new pkgName.
     * @param actNameNew new actName.
     * @param pathToIcon path to the icon.
     * @return the number of rows affected.
     */
    public int replacePackageNameAndActivityName(final SQLiteDatabase db, final String pkgNameOld, final String actNameOld,
                                                 final String pkgNameNew, final String actNameNew, final String pathToIcon) {
        // Selects the row by its old pair; if no row holds that pair, nothing changes and 0 is
        // returned.
        final String[] whereArgs = {pkgNameOld, actNameOld};
        final ContentValues values = new ContentValues(2);
        values.put(AppMetadata.Columns.PACKAGE_NAME, pkgNameNew);
        values.put(AppMetadata.Columns.ACTIVITY_NAME, actNameNew);
        // The icon path is replaced in the same update as the names.
        values.put(AppMetadata.Columns.PATH_TO_ICON, pathToIcon);
        // If another row already holds the new package and activity pair, the UNIQUE constraint
        // makes this update throw instead of merging the rows.
        return db.update(AppMetadata.TABLE_NAME, values,
                AppMetadata.Columns.PACKAGE_NAME + "=? AND " + AppMetadata.Columns.ACTIVITY_NAME + "=?", whereArgs);
    }

    @Override
    protected Set<String> getSensitiveColumns() {
        return SENSITIVE_COLUMNS;
    }
}
