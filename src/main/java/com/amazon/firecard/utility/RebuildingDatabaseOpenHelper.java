package com.amazon.firecard.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.StatusMetric;

import java.io.File;

/**
 * This class provides database rebuild functionality in case the database is corrupted.
 * It uses reporter to send opMetrics to device metrics pipeline as well.
 */
public abstract class RebuildingDatabaseOpenHelper extends SQLiteOpenHelper {

    public static final String APPS_DB_CORRUPTED_ACTION = "APPS_DB_CORRUPTED_ACTION";

    private static final ComponentName LAUNCHER_COMPONENT_NAME = new ComponentName(
            "com.amazon.firelauncher",
            "com.amazon.firelauncher.Launcher");

    public static final String EXCEPTION_KEY = "EXCEPTION_KEY";

    private static final String TAG = FireLog.getTag(RebuildingDatabaseOpenHelper.class);

    // Usable space at or below which the disk is treated as full and WAL is not enabled.
    public static final long STORAGE_FULL_THRESHOLD = 104857600L; // 100MB

    // Once we disable WAL mode in this app because of looping in SQLiteCantOpenDatabaseException with healthy disk space
    // We will not reset it back
    public static final String DISABLE_WAL_MODE = "DISABLE_WAL_MODE";

    @NonNull
    private final Context context;
    @NonNull
    private final String dbName;
    @NonNull
    private final File file;
    @NonNull
    private final MetricReporter metricReporter;
    @NonNull
    private final String metricName;
    @NonNull
    private final String openDbExceptionKey;

    @NonNull
    private final SharedPreferences sharedPrefs;

    private volatile boolean isWALEnabled = false;
    private volatile boolean isWALInitialized = false;

    /**
     * Create a new RDOH object.
     *
     * @param context           the Context.
     * @param name              the name of the database file.
     * @param factory           an optional custom cursor factory.
     * @param version           the version of the database.
     * @param errorHandler      an optional database error handler.
     * @param file              file whose volume is checked for usable space.
     * @param metricReporter    reporter used to record metrics.
     * @param sharedPrefs       shared preferences to save and get the exception count.
     */
    public RebuildingDatabaseOpenHelper(
            @NonNull final Context context,
            @NonNull final String name,
            @Nullable final SQLiteDatabase.CursorFactory factory,
            int version,
            @Nullable final DatabaseErrorHandler errorHandler,
            @NonNull final File file,
            @NonNull final MetricReporter metricReporter,
            @NonNull final SharedPreferences sharedPrefs) {
        super(context, name, factory, version, errorHandler);
        this.context = context.getApplicationContext();
        this.dbName = name;
        this.file = file;
        this.metricReporter = metricReporter;
        this.metricName = "WAL_DISABLED_" + name.toUpperCase();
        this.openDbExceptionKey = name.toUpperCase() + "_OPEN_DB_EXCEPTION_WHEN_DISK_IS_HEALTHY_COUNT";
        this.sharedPrefs = sharedPrefs;
    }

    /**
     * Create a new RDOH object that checks the usable space of the database file's volume.
     *
     * @param context   the Context.
     * @param name      the name of the database file.
     * @param factory   an optional custom cursor factory.
     * @param version   the version of the database.
     */
    public RebuildingDatabaseOpenHelper(
            @NonNull final Context context,
            @NonNull final String name,
            @Nullable final SQLiteDatabase.CursorFactory factory,
            final int version) {
        this(
                context,
                name,
                factory,
                version,
                null,
                context.getDatabasePath(name),
                MetricReporterProvider.getMetricReporter(context),
                PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Use WAL by default on API 28 and later.
     */
    protected boolean useWriteAheadLogging() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Attempts to close and delete the database file.
     * This will result in data loss and application device behavior may be affected by it.
     *
     * @return true if database is successfully deleted, false if it could not be deleted.
     */
    public boolean deleteDatabaseFile() {
        try {
            close();
            /** If deleting the database then the WAL mode initialization needs to happen again. */
            isWALInitialized = false;
        } catch (final Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Closing database failed when trying to rebuild database.", e);
            }
        }

        return context.deleteDatabase(dbName);
    }

    /**
     * Handle db rebuild worthy exceptions.
     *
     * @param e The database exception to check for db rebuild eligibility.
     * @return `true` if the exception is db rebuild worthy, `false` otherwise.
     */
    public boolean handleDbRebuildWorthyException(@NonNull final Exception e) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "handleDbRebuildWorthyException: received exception " + e.getMessage());
        }

        if (!isDbRebuildWorthyException(e)) {
            return false;
        }

        if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, "Database corrupted or failed to open. Attempting to rebuild.", e);
        }

        if (!deleteDatabaseFile()) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Database rebuild failed.");
            }
        }

        return true;
    }

    /**
     * Handle the exception caused by foreign key constraint failed. Show an error dialog and return true or return false.
     *
     * @param e The database exception to check eligibility.
     * @return true if this is a foreign key constraint failure, false otherwise.
     */
    public boolean handleForeignKeyException(@NonNull final Exception e) {
        if (!isForeignKeyException(e)) {
            return false;
        }

        showCorruptedAppsDbDialog(e);
        return true;
    }

    /**
     * Determine if the provided exception can be resolved by rebuilding the database file.
     *
     * Because these errors can show up in both direct SQLiteExceptions, and wrapped up in other
     * types, we need to walk the exception cause chain checking each entry
     * to describe an error we can provide relief for by database rebuild.
     *
     * @param originalErrorToReview Exception to inspect to determine if we can provide relief by rebuilding the db.
     * @return True if the database can be rebuilt.
     */
    public static boolean isDbRebuildWorthyException(
            @Nullable Throwable originalErrorToReview) {
        while (originalErrorToReview != null) {
            if (originalErrorToReview instanceof SQLiteDatabaseCorruptException
                    || originalErrorToReview instanceof SQLiteCantOpenDatabaseException) {
                return true;
            }
            originalErrorToReview = originalErrorToReview.getCause();
        }
        return false;
    }

    @Override
    public void onConfigure(@NonNull SQLiteDatabase db) {
        if (isWALEnabled) {
            try (Cursor cursor = db.rawQuery("PRAGMA synchronous = NORMAL", null)) {
                cursor.moveToFirst();
            }
            return;
        }
        super.onConfigure(db);
    }

    /**
     * Create and/or open a database that will be used for reading and writing,
     * configuring Write-Ahead logging first if needed.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return getDatabase(true);
    }

    /**
     * Create and/or open a database.  This will be the same object returned by
     * {@link #getWritableDatabase} unless some problem, such as a full disk,
     * requires the database to be opened read-only.  In that case, a read-only
     * database object will be returned.  If the problem is fixed, a future call
     * to {@link #getWritableDatabase} may succeed, in which case the read-only
     * database object will be closed and the read/write object will be returned
     * in the future.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getDatabase(false);
    }

    /**
     * Decides once whether Write-Ahead logging is enabled on the database. It stays off when it was disabled
     * after repeated open failures; otherwise it is on when wanted and the disk is not full.
     * A metric is reported when the disk is full.
     */
    private void configureWriteAheadLoggingIfNeeded() {
        synchronized (this) {
            if (!isWALInitialized) {
                if (sharedPrefs.getBoolean(DISABLE_WAL_MODE, false)) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, "Disable WAL due to a looping crash in healthy disk space condition");
                    }
                    isWALEnabled = false;
                    setWriteAheadLoggingEnabled(false);
                } else {
                    final boolean diskFull = isDiskFull(STORAGE_FULL_THRESHOLD);
                    final boolean wantsWal = useWriteAheadLogging();
                    isWALEnabled = wantsWal && !diskFull;
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Setting WAL enabled: %b, wantsWal is %b", isWALEnabled, wantsWal));
                    }
                    setWriteAheadLoggingEnabled(isWALEnabled);
                    if (diskFull) {
                        try {
                            metricReporter.record(new StatusMetric(
                                    "Application",
                                    "LOW_DB_STORAGE")
                                    .addItem(dbName.toUpperCase())
                            );
                        } catch (MetricsValidationException e) {
                            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                        }
                    }
                }
                isWALInitialized = true;
            }
        }
    }

    /**
     * Does this exception correspond to a SQLite SQLITE_CONSTRAINT_FOREIGNKEY failure?
     *
     * @param e Exception to check.
     * @return True if the exception is a SQLITE_CONSTRAINT_FOREIGNKEY failure.
     */
    private static boolean isForeignKeyException(@NonNull final Throwable e) {
        return (e instanceof SQLiteConstraintException
                && e.getMessage().contains("FOREIGN KEY constraint failed (code 787 SQLITE_CONSTRAINT_FOREIGNKEY)"));
    }

    /**
     * Asks the Launcher to show a corrupted apps database error dialog.
     *
     * @param e Exception to populate the error dialog.
     */
    private void showCorruptedAppsDbDialog(@NonNull final Exception e) {
        final Intent intent = new Intent();
        intent.setComponent(LAUNCHER_COMPONENT_NAME);
        intent.setAction(APPS_DB_CORRUPTED_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXCEPTION_KEY, e);
        context.startActivity(intent);
    }

    /**
     * Compare the available bytes in the current {@link File} against the supplied {@code threshold}.
     *
     * @param threshold     the value, in bytes, used to determine whether or not the disk is full.
     *
     * @return {@link Boolean#TRUE TRUE} if the available bytes are less than or equal to the supplied {@code threshold},
     * otherwise {@link Boolean#FALSE FALSE}.
     */
    private boolean isDiskFull(final long threshold) {
        final long availableBytes = file.getUsableSpace();
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "available bytes: " + availableBytes);
        }

        return availableBytes <= threshold;
    }

    private SQLiteDatabase getDatabase(boolean writable) {
        configureWriteAheadLoggingIfNeeded();
        try {
            SQLiteDatabase database =
                    writable ? super.getWritableDatabase() : super.getReadableDatabase();

            // reset the exception count once the database opens with some disk space left
            if (!isDiskFull(1024L) && sharedPrefs.getInt(openDbExceptionKey, 0) > 0) {
                sharedPrefs.edit().putInt(openDbExceptionKey, 0).commit();
            }

            return database;
        } catch (SQLiteCantOpenDatabaseException e) {
            if (e.getMessage().contains("unable to open database file (code 14 SQLITE_CANTOPEN)") && !isDiskFull(STORAGE_FULL_THRESHOLD)) {
                int savedCount = 1 + sharedPrefs.getInt(openDbExceptionKey, 0);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // after three failures with healthy disk space, disable WAL and reset the count
                if (savedCount >= 3) {
                    editor.putInt(openDbExceptionKey, 0);
                    editor.putBoolean(DISABLE_WAL_MODE, true);
                    try {
                        metricReporter.record(new StatusMetric("Application",
                                "DISABLE_WAL_DUE_TO_LOOPING_OPEN_DB_EXCEPTION")
                                .addItem(dbName.toUpperCase()));
                    } catch (MetricsValidationException e1) {
                        RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e1);
                    }
                } else {
                    editor.putInt(openDbExceptionKey, savedCount);
                }
                editor.commit();
            }
            throw e;
        }
    }
}
