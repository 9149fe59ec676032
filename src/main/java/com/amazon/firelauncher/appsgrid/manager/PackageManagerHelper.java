package com.amazon.firelauncher.appsgrid.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.TransactionTooLargeException;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.appsgrid.ChangedPmPackages;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.utils.Systrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Provides PackageManager helper methods.
 */
public class PackageManagerHelper {
    /** Application logging tag. */
    private static final String TAG = FireLog.getTag(PackageManagerHelper.class);
    /**
     * On API 17 and later this uses MATCH_UNINSTALLED_PACKAGES, otherwise the older
     * GET_UNINSTALLED_PACKAGES. Either flag makes lookups also return packages that were
     * uninstalled but kept their data.
     */
    private static final int HIDDEN_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? PackageManager.MATCH_UNINSTALLED_PACKAGES : PackageManager.GET_UNINSTALLED_PACKAGES;
    /**
     * This picks MATCH_DISABLED_COMPONENTS or the older GET_DISABLED_COMPONENTS by API level. With
     * it, lookups also return components that are disabled.
     */
    private static final int DISABLED_FLAGS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? PackageManager.MATCH_DISABLED_COMPONENTS : PackageManager.GET_DISABLED_COMPONENTS;

    /** The {@link PackageManager} backing this instance. */
    private final PackageManager packageManager;
    private final Context context;
    final SharedPreferences launcherSharedPreferences;

    /**
     * Creates a new instance of {@link PackageManagerHelper}.
     *
     * @param context used to obtain {@link PackageManager}
     */
    public PackageManagerHelper(final Context context) {
        this(context.getPackageManager(), context);
    }

    /**
     * Creates a new instance of {@link PackageManagerHelper}.
     *
     * @param context used to obtain {@link SharedPreferences}
     * @param packageManager the package manager to utilize for package queries
     */
    public PackageManagerHelper(final PackageManager packageManager, final Context context) {
        this(packageManager, context, LauncherPreferenceManager.getRestorableSharedPreferences(context));
    }

    private PackageManagerHelper(final PackageManager packageManager, final Context context, final SharedPreferences launcherSharedPreferences) {
        // A missing PackageManager fails here, at construction, rather than on the first query.
        // The context and preferences are not checked.
        this.packageManager = Objects.requireNonNull(packageManager);
        this.context = context;
        this.launcherSharedPreferences = launcherSharedPreferences;
    }

    /**
     * Loads a map of LAUNCHER activities, mapped to the known {@link App} they represent.
     *
     * @return all launchable activities mapped to their {@link App}
     */
    public Map<ActivityInfo, App> loadAllLaunchableApps() {
        return loadAllLaunchableApps(false);
    }

    /**
     * Loads a map of LAUNCHER activities, mapped to the known {@link App} they represent.
     *
     * @param skipResourceLoading If this flag is true, attempting to load the resources will not be attempted.
     * @return all launchable activities mapped to their {@link App}
     */
    public Map<ActivityInfo, App> loadAllLaunchableApps(final boolean skipResourceLoading) {
        Systrace.traceBegin("loadAllLaunchableApps");
        try {
            // loadAllApps throws no checked exceptions, so only unchecked ones reach the catch
            // below, and rethrowing them needs no throws clause.
            return loadAllApps(this.launchableActivitiesIntent(), skipResourceLoading);
        } catch (final Exception e) {
            // The fallback runs only when the direct cause is exactly
            // TransactionTooLargeException. A subclass, or the same exception nested deeper, is
            // rethrown.
            if (e.getCause() != null && e.getCause().getClass().equals(TransactionTooLargeException.class)) {
                return individuallyLoadAllApps(skipResourceLoading);
            } else {
                throw e;
            }
        } finally {
            Systrace.traceEnd();
        }
    }

    /**
     * Loads a map of LAUNCHER activities, mapped to (limited) {@link App} they represent.
     *
     * @param pkg target package
     * @return all launchable activities for the target package mapped to their {@link App}
     */
    public Map<ActivityInfo, App> loadAllLaunchableApps(final String pkg) {
        return loadAllLaunchableApps(pkg, false);
    }

    /**
     * Loads a map of LAUNCHER activities, mapped to the known {@link App} they represent.
     *
     * @param skipResourceLoading If true, the {@link App} will not have the label, full icon, or shortcut icon loaded.
     * @param pkg target package
     * @return all launchable activities for the target package mapped to their {@link App}
     */
    public Map<ActivityInfo, App> loadAllLaunchableApps(final String pkg, final boolean skipResourceLoading) {
        Systrace.traceBegin("loadAllLaunchableApps_" + pkg);
        try {
            return loadAllApps(this.launchableActivitiesIntent(pkg), skipResourceLoading);
        } finally {
            Systrace.traceEnd();
        }
    }

    /**
     * Loads a map of LAUNCHER activities, mapped to the known {@link App} they represent. This method loads these maps one installed package at a time in the event that the full list would exceed the binder transaction cap.
     *
     * @return all launchable activities mapped to their {@link App}
     */
    public Map<ActivityInfo, App> individuallyLoadAllApps() {
        return individuallyLoadAllApps(false);
    }

    /**
     * Loads a map of LAUNCHER activities, mapped to the known {@link App} they represent. This method loads these maps one installed package at a time in the event that the full list would exceed the binder transaction cap.
     *
     * @param skipResourceLoading If true, the {@link App} will not have the label, full icon, or shortcut icon loaded.
     * @return all launchable activities mapped to their {@link App}
     */
    public Map<ActivityInfo, App> individuallyLoadAllApps(final boolean skipResourceLoading) {
        // query for all packages
        Systrace.traceBegin("loadAllLaunchableApps");
        try {
            final Map<ActivityInfo, App> allApps = new HashMap<>();

            // This runs one launcher query per installed package. Each reply stays small, at the
            // cost of many binder calls. Packages with no launcher activity add nothing to the
            // map.
            final List<PackageInfo> pkgInfos = packageManager.getInstalledPackages(0);
            for (final PackageInfo pkgInfo : pkgInfos) {
                allApps.putAll(this.loadAllLaunchableApps(pkgInfo.packageName, skipResourceLoading));
            }
            return allApps;
        } finally {
            Systrace.traceEnd();
        }
    }

    /**
     * Returns null below Android O, and also when the PackageManager returns null for this
     * sequence number. Callers must handle both cases.
     */
    public ChangedPmPackages getChangedPmPackages(final int sequenceNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChangedPackages changedPackages = packageManager.getChangedPackages(sequenceNumber);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                // When there is no result, -1 is logged as the new sequence number.
                FireLog.i(TAG, String.format("ChangedPackages Old SeqNumber %d New SeqNumber %d", sequenceNumber, changedPackages == null ? -1 : changedPackages.getSequenceNumber()));
            }
            if (changedPackages != null) {
                return new ChangedPmPackages(changedPackages, packageManager);
            }
        }
        return null;
    }

    /**
     * This is the same query as getChangedPmPackages, but it returns the raw ChangedPackages, or
     * null, without wrapping it.
     */
    public ChangedPackages getChangedApps(final int sequenceNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChangedPackages changedPackages = packageManager.getChangedPackages(sequenceNumber);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("ChangedPackages Old SeqNumber %d New SeqNumber %d", sequenceNumber, changedPackages == null ? -1 : changedPackages.getSequenceNumber()));
            }
            return changedPackages;
        } else {
            return null;
        }
    }

    /**
     * Loads a map of the intent-resolved activities, mapped to {@link App}. The {@link ActivityInfo} is not necessarily the app's primary LAUNCHER intent!
     *
     * @param intent intent for querying
     * @return all activities for an intent mapped to {@link App}
     */
    public Map<ActivityInfo, App> loadAllApps(final Intent intent) {
        return loadAllApps(intent, false);
    }

    /**
     * Loads a map of the intent-resolved activities, mapped to {@link App}. The {@link ActivityInfo} is not necessarily the app's primary LAUNCHER intent!
     *
     * @param skipResourceLoading If true, the {@link App} will not have the label, full icon, or shortcut icon loaded.
     * @param intent intent for querying
     * @return all activities for an intent mapped to {@link App}
     */
    public Map<ActivityInfo, App> loadAllApps(final Intent intent, final boolean skipResourceLoading) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "loadAllApps " + intent);
        }

        Systrace.traceBegin("loadAllApps");
        try {
            final Map<ActivityInfo, App> appMap = new HashMap<>();
            final List<ResolveInfo> resolveInfoList = new ArrayList<>();
            // True means the ResolveInfo entries already carry meta-data. False means meta-data is
            // fetched per activity in the loop below.
            boolean queryCallMatchAll = true;
            try {
                resolveInfoList.addAll(packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA));
            } catch (final RuntimeException e) {
                if (e.getCause() != null && e.getCause().getClass().equals(TransactionTooLargeException.class)) {
                    // Retry without meta-data and fetch it per activity below
                    queryCallMatchAll = false;
                    // If this retry also fails, the exception propagates to the caller.
                    resolveInfoList.addAll(packageManager.queryIntentActivities(intent, 0));
                } else {
                    throw e;
                }
            }

            final Map<String, PackageInfo> packageInfoMap = new HashMap<>();

            // Hold onto the packageInfo so we don't keep asking the pm.
            for (final ResolveInfo resolveInfo : resolveInfoList) {
                // A package that fails lookup is never cached. It is looked up again for each of
                // its activities, and each of those activities is skipped.
                if (!packageInfoMap.keySet().contains(resolveInfo.activityInfo.packageName)) {
                    try {
                        final PackageInfo packageInfo = packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, 0);
                        packageInfoMap.put(packageInfo.packageName, packageInfo);
                    } catch (final NameNotFoundException e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "could not resolve package name '" + RuntimeUtils.obscure(resolveInfo.activityInfo.packageName), e);
                        }
                        // ignore and move on.
                        continue;
                    }
                }
                ActivityInfo activityInfo;
                if (queryCallMatchAll) {
                    activityInfo = resolveInfo.activityInfo;
                } else {
                    try {
                        final ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        final int flags = PackageManager.GET_META_DATA;
                        // This re-fetches the activity with GET_META_DATA, because the retry query
                        // omitted it. If the lookup fails, the activity is left out of the result.
                        activityInfo = packageManager.getActivityInfo(componentName, flags);
                    } catch (final PackageManager.NameNotFoundException e) {
                        if (FireLog.isLoggable(TAG, Log.ERROR)) {
                            FireLog.e(TAG, "Exception while getting activityInfo", e);
                        }
                        activityInfo = null;
                    }
                }
                if (activityInfo != null) {
                    final App app = createAppFromActivityInfo(packageInfoMap.get(activityInfo.packageName), activityInfo, packageManager, skipResourceLoading);
                    // The map key is the ActivityInfo that carries meta-data, whichever query path
                    // produced it.
                    appMap.put(activityInfo, app);
                }
            }

            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "loadAllApps found #" + appMap.size());
            }
            return appMap;
        } finally {
            Systrace.traceEnd();
        }
    }

    /**
     * Subclasses can override this to change how an App is built from the resolved activity.
     */
    protected App createAppFromActivityInfo(final PackageInfo packageInfo, final ActivityInfo activityInfo, final PackageManager packageManager, final boolean skipResourceLoading) {
        return App.fromActivityInfo(packageInfo, activityInfo, packageManager, skipResourceLoading);
    }

    /**
     * Retrieves an {@link Intent} of {@link Intent#ACTION_MAIN} and {@link Intent#CATEGORY_LAUNCHER}.
     *
     * @return the intent for launchable apps
     */
    public Intent launchableActivitiesIntent() {
        // A new Intent is built on every call, so callers may change it without affecting other
        // callers.
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return mainIntent;
    }

    /**
     * In addition to {@link #launchableActivitiesIntent}, limit query to the target package.
     *
     * @param pkg pkg name of the target
     * @return the intent for launchable apps in the package
     */
    public Intent launchableActivitiesIntent(final String pkg) {
        final Intent mainIntent = launchableActivitiesIntent();
        // Limiting the intent to one package keeps the binder reply small; the per-package loading
        // path relies on this.
        mainIntent.setPackage(pkg);
        // Extras do not take part in intent resolution, so this flag does not change which
        // activities are returned.
        mainIntent.putExtra("com.amazon.firelauncher.FROM_LAUNCHER", true);
        return mainIntent;
    }

    /**
     * @return the actual PackageManager.
     */
    public PackageManager getPackageManager() {
        return packageManager;
    }

    /**
     * Test if an application is installed on the system.
     *
     * @param packageName The application's package name.
     * @return True if the package is installed, false otherwise.
     */
    public boolean isPackageInstalled(final String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (final NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks if an application is hidden on the system.
     *
     * @param packageName the application's package name
     * @return true if the package is hidden, false otherwise
     */
    public boolean isPackageHidden(final String packageName) {
        // The result is true when lookup with HIDDEN_FLAGS finds the package but a plain lookup does not.
        try {
            packageManager.getPackageInfo(packageName, HIDDEN_FLAGS);
        } catch (final NameNotFoundException e) {
            return false;
        }
        return !isPackageInstalled(packageName);
    }

    /**
     * Test if an application previously in hidden state (uninstalled/hidden) is no longer present/installed on the system.
     *
     * @param hiddenAppPkgName the application's package name
     * @return true if the app is no longer present on the system, false otherwise
     */
    public boolean isHiddenAppUninstalled(final String hiddenAppPkgName) {
        // This fetches the full package list, including uninstalled-with-data packages, on every
        // call and scans it linearly.
        final List<PackageInfo> installedHiddenPackages = packageManager.getInstalledPackages(HIDDEN_FLAGS);
        for (final PackageInfo packageInfo : installedHiddenPackages) {
            if (hiddenAppPkgName.equals(packageInfo.packageName)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "hidden app " + hiddenAppPkgName + " is still installed");
                }
                return false;
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "hidden app " + hiddenAppPkgName + " is uninstalled");
        }
        return true;
    }

    /**
     * Checks if a component is enabled on the system.
     *
     * @param componentName the component to check
     * @return the enabled state of the component
     */
    public boolean isActivityEnabled(final ComponentName componentName) {
        try {
            // Without DISABLED_FLAGS, a disabled component is not found, so false covers both
            // missing and disabled activities.
            packageManager.getActivityInfo(componentName, 0);
            return true;
        } catch (final NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks if a component is disabled on the system.
     *
     * @param componentName the component to check
     * @return the disabled state of the component
     */
    public boolean isActivityDisabled(final ComponentName componentName) {
        try {
            // With DISABLED_FLAGS the lookup finds enabled and disabled components alike, so the
            // component is disabled only if a plain lookup does not find it.
            packageManager.getActivityInfo(componentName, DISABLED_FLAGS);
            return !isActivityEnabled(componentName);
        } catch (final NameNotFoundException e) {
            return false;
        }
    }

}
