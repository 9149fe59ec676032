/*
 * Answers questions about the Home launcher package for callers holding any Context. Version code
 * and release metadata come from PackageManager, while feature support, library state and activity
 * names come from the launcher's content providers. Each provider-backed public method acquires a
 * fresh ContentProviderClient by authority and hands it to a package-private overload, which
 * releases it in a finally block, so each client serves one request. Feature checks first try a
 * cursor query and fall back to a provider call when the query yields no rows or throws. Package
 * lookups turn failures into 0 and feature checks into false, while the library-state and
 * activity-name paths let exceptions reach the caller.
 */
package com.amazon.firehome.info;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;
import java.util.Objects;

/**
 * An interface to relay information about the device's Home (package com.amazon.firelauncher).
 */
public class HomeInfo {
    private static final String TAG = FireLog.getTag(HomeInfo.class);

    /**
     * Used as the query URI in isFeatureSupported; its authority is the same one the public
     * isFeatureSupported passes to getContentProvider, so the query targets the provider behind
     * the acquired client.
     */
    static final Uri FEATURE_PROVIDER_URI =
            new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_CONTENT)
                    .authority("com.amazon.firelauncher.feature.featurecontentprovider")
                    .build();

    private final Context context;

    /**
     * Keeps the application Context rather than the caller's, so a long-lived HomeInfo does not
     * hold on to an Activity; a null argument or a null application context throws
     * NullPointerException with the given message.
     */
    public HomeInfo(Context context) {
        Objects.requireNonNull(context, "Context cannot be null");
        context = context.getApplicationContext();
        Objects.requireNonNull(context, "Application Context cannot be null");
        this.context = context;
    }

    public String packageName() {
        return "com.amazon.firelauncher";
    }

    /**
     * Returns the launcher's PackageInfo.versionCode, or 0 when the package is not installed or
     * any other exception occurs, so a result of 0 cannot be told apart from a failed lookup.
     */
    public int versionCode() {
        int ver = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo("com.amazon.firelauncher", PackageManager.GET_META_DATA);
            if (info != null) {
                ver = info.versionCode;
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error retrieving Home version code", e);
            }
        }
        return ver;
    }

    /**
     * Reads the integer meta-data key launcherRelease from the launcher's application entry; the
     * result is 0 when the package, its meta-data bundle or the key is absent, or on any
     * exception.
     */
    public int releaseNumber() {
        int rel = 0;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo("com.amazon.firelauncher", PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                rel = info.metaData.getInt("launcherRelease", 0);
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error retrieving Home release number", e);
            }
        }
        return rel;
    }

    /** @return Whether the feature corresponding to featureName is supported. */
    public boolean isFeatureSupported(String featureName) {
        return isFeatureSupported(
                featureName, getContentProvider(context, "com.amazon.firelauncher.feature.featurecontentprovider"));
    }

    /**
     * Takes ownership of the given client: every return from the try block releases it in finally,
     * and only a null client is left unreleased.
     */
    boolean isFeatureSupported(String featureName, ContentProviderClient provider) {
        // A null client means the provider could not be acquired; on a secondary profile this is
        // logged at info level only, on the primary profile it goes through warnOrDie and Log.wtf,
        // and both cases answer false.
        if (provider == null) {
            if (!isPrimaryProfile(context)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Unsupported FireHomeApi called from secondary profile.");
                }
            } else {
                RuntimeUtils.warnOrDie(
                        TAG, String.format("Failed to retrieve provider for feature name: %s", featureName));
                Log.wtf(TAG, String.format("Failed to retrieve provider for feature name: %s", featureName));
            }

            return false;
        }

        Cursor cursor = null;
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Querying " + FEATURE_PROVIDER_URI.toString() +
                        " for featureName: " + featureName);
            }
            // The feature name is passed as the selection string, with no projection, selection
            // arguments or sort order.
            cursor = provider.query(FEATURE_PROVIDER_URI, null, featureName, null, null);

            // Only the first row's Result column is read, and support requires the exact string
            // true, so TRUE or 1 gives false; a null or empty cursor falls back to the call path.
            if ((cursor != null) && (cursor.getCount() != 0)) {
                cursor.moveToFirst();
                String resultAsString =
                        cursor.getString(cursor.getColumnIndex("Result"));
                boolean result = resultAsString.equals("true");

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Verified support status from provider: %s is %s supported.",
                            featureName, (result) ? "" : "not"));
                }
                return result;
            } else {
                return revertToCall(featureName, provider);
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Query failed with exception", e);
            }
            // Any exception from the query or from reading the row, such as a missing Result
            // column, also falls back to the call path, using the same client, which has not been
            // released yet.
            return revertToCall(featureName, provider);
        } finally {
            // Closing the cursor and releasing the provider should always happen even if there is an
            // exception or if the function returns from try/catch block above.
            if (cursor != null) {
                cursor.close();
            }
            // The return value of revertToCall is computed before finally runs, so the client is
            // released only after the fallback call has finished with it.
            provider.release();
        }
    }

    /**
     * Invokes the provider method isFeatureSupported with the feature name as its argument;
     * support is the supported boolean of the returned Bundle, and false when the Bundle is null
     * or lacks that key. A RemoteException is logged through Log.wtf and gives false, while other
     * exceptions propagate to the caller.
     */
    private static boolean revertToCall(String featureName, ContentProviderClient provider) {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Query Failed. Attempting Call");
            }
            Bundle result =
                    provider.call("isFeatureSupported", featureName,
                            new Bundle());
            boolean isSupported =
                    (result != null) &&
                            result.getBoolean("supported");

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Verified support status from provider: %s is %s supported.",
                        featureName, (isSupported) ? "" : "not"));
            }
            return isSupported;
        } catch (RemoteException e) {
            Log.wtf(TAG, String.format(
                    "RemoteException while checking feature support for featureName %s",
                    featureName), e);
            return false;
        }
    }

    /**
     * The running process's user counts as primary only when UserManager reports serial number 0
     * for it; a missing UserManager counts as not primary.
     */
    boolean isPrimaryProfile(Context context) {
        UserHandle runningUser = Process.myUserHandle();
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.getSerialNumberForUser(runningUser) == 0;
    }

    /**
     * Query the library state content provider for current library state.
     */
    public String getCurrentLibraryState()
            throws Exception {
        return getCurrentLibraryState(getContentProvider(context,
                "com.amazon.firelauncher.channels.librarystatecontentprovider"));
    }

    /**
     * Calls getLibraryState with an empty argument and returns the string stored under
     * libraryStateResultBundleKey; the client is released in finally whether or not the call
     * succeeds, and any exception from the call reaches the caller.
     */
    String getCurrentLibraryState(ContentProviderClient client) throws Exception {
        try {
            final String methodName = "getLibraryState";
            Bundle result = client
                    .call(methodName,
                            "",
                            new Bundle());
            return result.getString("libraryStateResultBundleKey");
        } finally {
            client.release();
        }
    }

    /**
     * Fetches the activityName of a given packageName.
     * @param packageName This is the parameter on which we will perform the lookup.
     * @return the activityNames that are active for the given packageName.
     */
    public List<String> getActivityNamesForPackage(String packageName) throws Exception
    {
        ContentProviderClient client =
                getContentProvider(context, "com.amazon.firelauncher.appsgriddataprovider");
        return getActivityNamesForPackage(client, packageName);
    }

    /**
     * Calls getActivityNamesForPackage with the package name as its argument and returns the
     * ActivityNames string list, or null when the provider returns no Bundle; the client is
     * released in finally either way.
     */
    List<String> getActivityNamesForPackage(ContentProviderClient client, String packageName)
            throws Exception {
        try {
            final String methodName = "getActivityNamesForPackage";
            Bundle result = client
                    .call(methodName,
                            packageName,
                            new Bundle());
            return (result != null) ? result.getStringArrayList("ActivityNames") : null;
        } finally {
            client.release();
        }
    }

    /**
     * Each call queries PackageManager twice, through versionCode and releaseNumber, so a failed
     * lookup shows as version=0 or release=0.
     */
    @Override
    public String toString() {
        return "Home{" +
                "pkg=" + packageName() +
                ",version=" + versionCode() +
                ",release=" + releaseNumber() +
                ",}";
    }

    /**
     * Builds a content URI with the given authority and acquires a client for it; Android returns
     * null here when no provider matches that authority.
     */
    private ContentProviderClient getContentProvider(Context context, String authority) {
        final Uri uri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT).authority(authority).build();
        ContentResolver resolver = context.getContentResolver();
        return resolver.acquireContentProviderClient(uri);
    }
}
