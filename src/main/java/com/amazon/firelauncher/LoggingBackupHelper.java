/*
 * Wraps one framework backup helper, for shared preference groups or for files, and writes an INFO
 * log line naming what it covers before forwarding each of the three BackupHelper calls to it
 * unchanged.
 */
package com.amazon.firelauncher;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * A {@link BackupHelper} that hands every call to a framework helper and logs what it backs up
 * and restores.
 */
final class LoggingBackupHelper implements BackupHelper {
    private static final String TAG = FireLog.getTag(LoggingBackupHelper.class);

    private final String name;
    private final BackupHelper delegate;

    /**
     * Private, so instances come only from the two factory methods, which build the label and the
     * delegate together.
     */
    private LoggingBackupHelper(final String name, final BackupHelper delegate) {
        this.name = name;
        this.delegate = delegate;
    }

    static BackupHelper createSharedPreferencesBackupHelper(final Context context,
                                                            final String... prefGroups) {
        // The label lists the groups via Arrays.toString; for example, groups prefs and ui give
        // SharedPreferences[prefs, ui].
        return new LoggingBackupHelper("SharedPreferences" + java.util.Arrays.toString(prefGroups),
                new SharedPreferencesBackupHelper(context, prefGroups));
    }

    static BackupHelper createFileBackupHelper(final Context context, final String... files) {
        return new LoggingBackupHelper("Files" + java.util.Arrays.toString(files),
                new FileBackupHelper(context, files));
    }

    @Override
    public void performBackup(final ParcelFileDescriptor oldState, final BackupDataOutput data,
                              final ParcelFileDescriptor newState) {
        // Checking the level first skips building the message string when INFO logging is off.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "performBackup - " + name);
        }
        // The delegate runs whether or not logging is on, and only after the log line, so the line
        // is written even if the backup throws.
        delegate.performBackup(oldState, data, newState);
    }

    @Override
    public void restoreEntity(final BackupDataInputStream data) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "restoreEntity - " + name + ", key: " + data.getKey());
        }
        delegate.restoreEntity(data);
    }

    @Override
    public void writeNewStateDescription(final ParcelFileDescriptor newState) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "writeNewStateDescription - " + name);
        }
        delegate.writeNewStateDescription(newState);
    }
}
