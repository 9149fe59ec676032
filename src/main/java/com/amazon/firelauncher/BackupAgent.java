package com.amazon.firelauncher;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.AppIconUtils;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.appsgrid.db.AppDbOpenHelper;
import com.amazon.firelauncher.appsgrid.manager.AppManager;
import com.amazon.firelauncher.appsgrid.manager.AppsGridPmSyncState;
import com.amazon.firelauncher.appsgrid.manager.PmSyncState;
import com.amazon.firelauncher.tutorial.TutorialType;
import com.amazon.firelauncher.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ExecutionException;

/**
 * Handles restoring prior state from the Android OS backup and restore system.
 */
public class BackupAgent extends BackupAgentHelper {
    private static final String TAG = FireLog.getTag(BackupAgent.class);
    /**
     * State indicating we have not started restoring yet.
     */
    public static final int RESTORE_STATE_UNKNOWN = 0;

    /**
     * State indicating we have started restoring.
     */
    public static final int RESTORE_STATE_STARTED = 1;

    /**
     * State indicating we have finished restoring.
     */
    public static final int RESTORE_STATE_COMPLETE = 2;

    // Files in our private data directory that we want backed up.
    private static final String[] DB_FILES = {
            "../databases/apps_db",
            "../databases/apps_db-wal",
    };

    private final AppsGrid.State appsGridState;

    /**
     * State constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RESTORE_STATE_UNKNOWN, RESTORE_STATE_STARTED, RESTORE_STATE_COMPLETE})
    public @interface RestoreState {

    }

    /**
     * Constructor that gives the default implementation.
     */
    public BackupAgent() {
        // Used by the system. Binds to the shared AppsGrid.State instance.
        this(AppsGrid.State.getInstance());
    }

    /**
     * Constructor that takes a AppsGridState.
     * @param appsGridState the {@link AppsGrid.State} for this running instance of the launcher.
     */
    BackupAgent(final AppsGrid.State appsGridState) {
        this.appsGridState = appsGridState;
    }


    /**
     * Ties the launcher's preferences and known files to the {@code BackupAgentHelper}'s helper objects.
     *
     * @see BackupAgentHelper#onCreate()
     */
    @Override
    public void onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "onCreate");
        }
        addHelper("SHAREDPREF_HELPER", LoggingBackupHelper.createSharedPreferencesBackupHelper(this, "com.amazon.firelauncher_preferences"));
        // FileBackupHelper resolves names against the files directory, so "../databases/" reaches
        // the database folder. The -wal file is included because it holds commits not yet copied
        // into apps_db.
        addHelper("FILE_HELPER", LoggingBackupHelper.createFileBackupHelper(this, DB_FILES));
        // Runs after both helpers are registered, with the application context.
        appsGridState.init(getApplicationContext());
    }

    /**
     * Performs operations on the device and delegates to super to restore state.
     *
     * @see BackupAgentHelper#onRestore(BackupDataInput, int, ParcelFileDescriptor)
     */
    @Override
    public void onRestore(final BackupDataInput data, final int appVersionCode, final ParcelFileDescriptor newState) throws IOException {
        // STARTED is committed before any work. If the restore stops partway, getRestoreState
        // still reports STARTED, and callers can tell that deferred post-restore actions are
        // needed.
        setRestoreState(this, RESTORE_STATE_STARTED);
        try {
            // Runs before super.onRestore writes the backed-up files, so the live database is
            // deleted first and the restored copy is not removed afterwards.
            onPreRestore();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onRestore");
            }
            super.onRestore(data, appVersionCode, newState);
        } catch (ExecutionException e) {
            // onRestore may only throw IOException, so failures getting AppManager are rethrown
            // unchecked.
            throw new RuntimeException("Exception getting AppManager", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag before the unchecked rethrow.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Exception getting AppManager", e);
        }
    }

    @Override
    public void onRestoreFinished() {
        try {

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "onRestoreFinished");
            }
            // The helpers finish first, so post-restore work sees the restored database and
            // preferences.
            super.onRestoreFinished();

            onPostRestore();
        } catch (ExecutionException e) {
            throw new RuntimeException("Exception getting AppManager", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Exception getting AppManager", e);
        }
    }

    private void onPreRestore() throws ExecutionException, InterruptedException {
        try {
            appsGridState.setIsRestoring();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Awaiting AppManager sync");
            }
            // Blocks this thread until AppManager is fully initialized. Only then is the database
            // file deleted.
            appsGridState.getAppManager().get().awaitFullInitialization();
            deleteAppsDb();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "pre-restore done");
            }
        } catch (ExecutionException | InterruptedException e) {
            // Logged, then rethrown so the caller converts it to an unchecked exception.
            Log.wtf(TAG, "Interrupted getting AppManager", e);
            throw e;
        }
    }

    private void onPostRestore() throws ExecutionException, InterruptedException {
        try {
            deleteAppsGridIcons();
            deleteNonRestorablePrefs();
            final AppManager appManager = appsGridState.getAppManager().get();
            // Syncs against the restored data, then blocks until all async work ends. COMPLETE is
            // therefore recorded only after that work has finished.
            appManager.fullSync(false, false);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Awaiting all async work");
            }
            appManager.awaitAsyncWork();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "post-restore done");
            }
        } catch (ExecutionException | InterruptedException e) {
            Log.wtf(TAG, "Interrupted getting AppManager", e);
            throw e;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Scheduling clean up job");
        }
        // Icons are deleted again after the sync, so none written during it are kept.
        deleteAppsGridIcons();
        // Reached only when every step above succeeded. On an exception the state stays STARTED.
        setRestoreState(this, RESTORE_STATE_COMPLETE);
        getPmSyncState(this).requestFullSync();
    }

    /**
     * Gets the restore state. This should be called to check whether deferred post-restore actions are required.
     *
     * @param context a context for accessing shared preferences
     * @return {@link #RESTORE_STATE_UNKNOWN}, {@link #RESTORE_STATE_STARTED}, or {@link #RESTORE_STATE_COMPLETE}
     */
    public static int getRestoreState(final Context context) {
        // A missing value reads as RESTORE_STATE_UNKNOWN. The key must match the one
        // setRestoreState writes.
        return LauncherPreferences.getCacheSharedPreferences(context.getApplicationContext())
                .getInt("BackupAgent.restoreState", RESTORE_STATE_UNKNOWN);
    }

    /**
     * Sets the restore state to the expected state.
     *
     * @param context      a context for accessing shared preferences
     * @param restoreState should be {@link #RESTORE_STATE_STARTED} to start a restore,
     *                     {@link #RESTORE_STATE_COMPLETE} to finish restoring, or {@link #RESTORE_STATE_UNKNOWN} otherwise
     */
    public static void setRestoreState(final Context context, final int restoreState) {
        // Stored in the cache preferences, not the restorable ones, so the restore itself does not
        // bring this value back.
        Utils.commitPreferenceEdit(LauncherPreferences.getCacheSharedPreferences(context.getApplicationContext())
                .edit()
                .putInt("BackupAgent.restoreState", restoreState));
    }

    /**
     * Deletes the apps_db as it may have corrupt state at restore time.
     * Called from {@link #onRestore} before the incoming backup is applied.
     */
    private void deleteAppsDb() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Deleting existing apps database.");
        }
        // Wipes the appDb in app storage.
        if (!getAppDbOpenHelper().deleteDatabaseFile()) {
            RuntimeUtils.warnOrDie(TAG, "Failed to delete the current apps db during a restore, apps/folders positions may be corrupted.");
        }
    }


    /**
     * Deletes old icons so that they are rewritten to disk after a restore.
     */
    private void deleteAppsGridIcons() {
        String appIconDirectory = createAppIconUtils().getIconDirectory().getAbsolutePath();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Deleting icons in directory %s", appIconDirectory));
        }
        // waitFor blocks until rm exits, so deletion has finished when this method returns.
        // A non-zero exit status from rm is logged.
        String command = "rm -rf " + appIconDirectory;
        try {
            final int exitCode = Runtime.getRuntime().exec(command).waitFor();
            if (exitCode != 0 && FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "could not erase the apps grid icons, rm exited with " + exitCode);
            }
        } catch (IOException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "could not erase the apps grid icons", e);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "could not erase the apps grid icons", e);
            }
        }
    }

    /**
     * Deletes the non restorable preferences.
     */
    private void deleteNonRestorablePrefs() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Start deleting non-restorable prefs");
        }
        SharedPreferences.Editor editor = getDefaultSharedPreferences(this).edit();
        // These keys arrive with the restored preferences and are dropped before the sync runs.
        // After a restore each one reads as its default.
        editor.remove(TutorialType.ALEXA_TUTORIAL.getCompletedSharedPrefName());
        editor.remove("APPS_MITIGATION_COUNT");
        editor.remove("APPS_CRASH_COUNT");
        editor.remove("ICONS_TO_RETRY_WRITE");
        editor.remove("APP_ICON_SIZE");
        editor.remove("APPS_GRID_BOOT_COUNT");

        Utils.commitPreferenceEdit(editor);
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Finish deleting non-restorable prefs");
        }
    }

    // Protected methods, that can be overridden.

    protected AppIconUtils createAppIconUtils() {
        return AppIconUtils.create(this);
    }

    /**
     * Overridable hooks, so each dependency can be replaced in a subclass.
     */
    protected AppDbOpenHelper getAppDbOpenHelper() {
        return AppDbOpenHelper.getInstance(this);
    }

    protected SharedPreferences getDefaultSharedPreferences(final @NonNull Context context) {
        return LauncherPreferenceManager.getRestorableSharedPreferences(context.getApplicationContext());
    }

    protected PmSyncState getPmSyncState(final @NonNull Context context) {
        return AppsGridPmSyncState.getInstance(context);
    }
}
