/*
 * Serves read-only cursors over values kept in the launcher's restorable shared preferences. query
 * maps three paths under one authority to the ASIN list under CONTENT_KEY, a serialized list of
 * app usage records, and the ASIN list under UP_NEXT_KEY. Each value is deserialized with
 * SerializationHelper and returned as one row per entry. A missing or unreadable value gives an
 * empty cursor with the right columns, an unknown path gives null, and insert, delete and update
 * change nothing.
 */
package com.amazon.firelauncher.recency;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firehome.recency.AppUsage;
import com.amazon.firelauncher.LauncherPreferenceManager;

import java.util.List;

/* Lightweight content provider that exposes values stored in shared prefs from the
* FireLauncher app's process: ASINs stored under CONTENT_KEY and UP_NEXT_KEY, and the
* App Usage stats.
*/
public class RecencyProvider extends ContentProvider {

    public static final String CONTENT_KEY = "continue_content_key";
    public static final String UP_NEXT_KEY = "up_next_key";

    /**
     * Read by the app_usage path; this class never writes it.
     */
    public static final String APP_USAGE_KEY = "app_usage_key";
    public static final String COLUMN_PACKAGE = "package";
    public static final String COLUMN_ACTIVITY = "activity";
    public static final String COLUMN_LAST_ACCESS_TIME = "last_access_time";
    public static final String COLUMN_ASINS = "asins";

    private static final String TAG = FireLog.getTag(RecencyProvider.class);

    /**
     * Match codes 1, 2 and 3 are the case labels in query; any other URI yields NO_MATCH and falls
     * to the default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.amazon.firelauncher.recency.provider", "asins", 1);
        uriMatcher.addURI("com.amazon.firelauncher.recency.provider", "app_usage", 2);
        uriMatcher.addURI("com.amazon.firelauncher.recency.provider", "up_next_update", 3);
    }

    private SharedPreferences sharedPrefs;
    private SerializationHelper serializationHelper;

    @Override
    public boolean onCreate() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-start");
        }
        // Both fields are assigned only here, so query relies on the framework calling onCreate
        // first.
        sharedPrefs = LauncherPreferenceManager.getRestorableSharedPreferences(getContext());
        serializationHelper = new SerializationHelper();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "ContentProvider: onCreate-end");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return getAsinsFromSharedPref(CONTENT_KEY);
            case 2:
                // One row per stored usage record in list order, with package, activity and last
                // access time columns.
                MatrixCursor appUsageStatsCursor =
                        new MatrixCursor(new String[]{COLUMN_PACKAGE, COLUMN_ACTIVITY, COLUMN_LAST_ACCESS_TIME});

                String serializedAppUsage = sharedPrefs.getString(APP_USAGE_KEY, null);
                // A missing value yields an empty cursor rather than null, so callers can iterate
                // the result without a null check.
                if (serializedAppUsage == null) {
                    return appUsageStatsCursor;
                }

                List<AppUsage> appUsageStats;
                try {
                    // A value that cannot be deserialized is logged and also yields the empty
                    // cursor.
                    appUsageStats = serializationHelper.readObjectList(serializedAppUsage);
                } catch (ProcessingException e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, "Error reading from shared prefs", e);
                    }
                    return appUsageStatsCursor;
                }
                for (AppUsage appUsageStat: appUsageStats) {
                    appUsageStatsCursor.newRow()
                            .add(appUsageStat.getPackageName())
                            .add(appUsageStat.getActivityName())
                            .add(appUsageStat.getLastAccessTime());
                }
                return appUsageStatsCursor;
            case 3:
                return getAsinsFromSharedPref(UP_NEXT_KEY);
            default:
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Unexpected URI %s", uri));
                }
        }

        // Only the default branch reaches this line, so null means the URI was not recognized.
        return null;
    }

    @Override
    public String getType(Uri uri) { return null; }

    /**
     * Writes are not supported: insert returns null, delete and update report zero rows, and
     * getType gives no MIME type.
     */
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

    /**
     * Returns a one-column cursor with one row per ASIN stored under the given key, in stored
     * order; a missing or unreadable value gives an empty cursor.
     */
    private Cursor getAsinsFromSharedPref(String prefs_key) {
        MatrixCursor asinCursor = new MatrixCursor(new String[]{COLUMN_ASINS});
        String serializedAsins = sharedPrefs.getString(prefs_key, null);
        if (serializedAsins == null) {
            return asinCursor;
        }

        List<String> asins;
        try {
            asins = serializationHelper.readObjectList(serializedAsins);
        } catch (ProcessingException e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error reading from shared prefs", e);
            }
            return asinCursor;
        }
        for (String asin : asins) {
            asinCursor.newRow().add(asin);
        }
        return asinCursor;
    }
}
