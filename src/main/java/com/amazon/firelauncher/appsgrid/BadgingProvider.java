package com.amazon.firelauncher.appsgrid;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.AppsGrid.State;
import com.amazon.firelauncher.appsgrid.manager.AppManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * This is a simple ContentProvider that does one thing: when this ContentProvider receives
 * an update() call containing a badge_count, it passes the badge count on to the AppManager.
 *
 * We have a check for uid to make sure that the package being updated by this ContentProvider is an
 * activity from an application running under the uid that made this update.
 */
public class BadgingProvider extends ContentProvider {

    private static final String TAG = FireLog.getTag(BadgingProvider.class);

    /**
     * This method is not used, queries are not being handled by this ContentProvider.
     */
    @Override
    public Cursor query(@NonNull Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    /**
     * This method is not used, queries are not being handled by this ContentProvider.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * This method is not used, inserts are not being handled by this ContentProvider.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Delete operations are not used on this ContentProvider.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-start");
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-end");
        }
        return true;
    }

    @Override
    public int update(@NonNull final Uri uri,
                      @NonNull final ContentValues values,
                      final String where,
                      final String[] whereArgs) {
        // Any failure while handling the update goes through warnOrDie and is answered with -1
        // instead of propagating to the calling process.
        try {
            return unsafeUpdate(uri, values, where, whereArgs);
        } catch (final Throwable e) {
            RuntimeUtils.warnOrDie(TAG, "Exception performing badge update", e);
            return -1;
        }
    }

    private int unsafeUpdate(@NonNull final Uri uri,
                             @NonNull final ContentValues values,
                             final String where,
                             final String[] whereArgs) throws Exception {
        // Checked even though the parameters are marked @NonNull, so a null argument is logged and
        // answered with -1.
        if (uri == null || values == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Invalid arguments passed to update(): uri=%s, values=%s", Objects.toString(uri), Objects.toString(values)));
            }
            return -1;
        }

        String packageName = values.getAsString("package_name");
        String activityName = values.getAsString("activity_name");
        int badgeCount = values.getAsInteger("badge_count");

        // The badge is applied only when package_name belongs to the binder caller's uid.
        // Otherwise it is dropped and -1 returned.
        if (badgeUpdateAllowed(packageName, Binder.getCallingUid())) {
            // init is called on every allowed update before the AppManager is read. If no
            // AppManager is available, the badge is dropped and -1 returned.
            State.getInstance().init(getContext());
            final AppManager appManager = State.getInstance().getAppManager().get();
            if (appManager != null) {
                appManager.updateBadge(packageName, activityName, badgeCount);
                return 1;
            } else {
                return -1;
            }
        }
        else {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                // The caller's pid and process name are looked up only when error logging is on,
                // since they serve only the message.
                int callingPid = Binder.getCallingPid();
                FireLog.e(TAG,
                        String.format("Process (%s, pid=%d) tried to update badge for Activity %s in %s.",
                                getProcessName(callingPid),
                                callingPid,
                                activityName,
                                packageName));
            }
        }
        return -1;
    }

    /**
     * This runs a simple security check to determine if this is a valid request to update a badge.
     * @param packageName The package name from the update payload.
     * @param callingUid The callingUid of the package we received this request from.
     * @return true if we believe this should be allowed, false otherwise.
     */
    private boolean badgeUpdateAllowed(final String packageName, final int callingUid) {
        final Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "getContext() null outside of constructor!");
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        // A uid can map to several packages, for example with a shared uid, and any one of them is
        // accepted. A null result means the uid has no known packages.
        final String[] packagesForUid = packageManager.getPackagesForUid(callingUid);
        if (packagesForUid == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Got badge update from unknown uid=" + callingUid);
            }
            return false;
        }

        // The package must belong to the calling uid
        final HashSet<String> callingPackages = new HashSet<>(Arrays.asList(packagesForUid));
        return callingPackages.contains(packageName);
    }

    /**
     * Simply gets the name of a process from it's pid.
     */
    private String getProcessName(final int pid) {
        final Context context = getContext();
        if (context == null) {
            RuntimeUtils.warnOrDie(TAG, "getContext() null outside of constructor!");
            return "not running";
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return "not running";
    }
}
