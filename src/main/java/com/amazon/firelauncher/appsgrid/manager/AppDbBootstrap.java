/*
 * Keeps an in-memory snapshot of installed apps behind the package-manager facade, rebuilt by
 * reload(). A reload takes candidate apps from a provider and starts a background SD card loader.
 * It then reconciles the candidates against the package changes reported for the given sequence
 * number and finally merges in SD card apps not yet present. The app set and the per-package index
 * are shared by every query, so getAllApps and getActivityInfo reflect the most recent reload. The
 * mounted-app queries throw UnsupportedOperationException.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.ChangedPmPackages;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.utils.Systrace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppDbBootstrap implements PmFacade {
    private static final String TAG = FireLog.getTag(AppDbBootstrap.class);
    /**
     * A HashSet, so equal apps are stored once; this relies on App's equals and hashCode.
     */
    private final Collection<App> apps;
    /**
     * Filled only with the ActivityInfo that the package change list reports for updated apps.
     */
    private final Map<App, ActivityInfo> aiMap;
    /**
     * Indexes apps by package name, each bucket being a HashSet.
     */
    private final Map<String, Collection<App>> pkgMap;
    private final PackageManagerHelper packageManagerHelper;

    public AppDbBootstrap(final PackageManagerHelper packageManagerHelper) {
        apps = new HashSet<App>();
        aiMap = new HashMap<>();
        pkgMap = new HashMap<>();
        this.packageManagerHelper = packageManagerHelper;
    }

    public ChangedPmPackages reload(final AppProvider potentialSdCardAppsProvider, final int seq) {
        // When changes are reported, this collection is modified in place, so the provider must
        // return a collection that supports removal.
        final Collection<App> interestedApps = potentialSdCardAppsProvider.getApps();
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "reload interestedApps: " + App.buildAppIdMap(interestedApps).keySet());
        }
        Systrace.traceBegin("AppDbBootstrap::reload");
        try {
            // Both structures are cleared first so apps from an earlier reload do not linger.
            apps.clear();
            pkgMap.clear();
            return syncAndAddAppsToMemory(interestedApps, seq);
        } finally {
            Systrace.traceEnd();
        }
    }

    @Override
    public Collection<App> getAllApps() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "getAllApps found #" + apps.size());
        }
        // Returns a copy so callers cannot change the internal set.
        return new ArrayList<App>(apps);
    }

    @Override
    public Collection<App> getAllApps(final String pkg) {
        // A null, empty or unknown package yields an immutable empty list; a known package yields
        // a copy of its bucket.
        if (pkg == null || pkg.isEmpty()) {
            return Collections.emptyList();
        } else if (pkgMap.get(pkg) == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(pkgMap.get(pkg));
    }

    @Override
    public Collection<App> getMountedApps() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<App> getMountedApps(final String pkg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ActivityInfo getActivityInfo(final App app) {
        // Lookup order: first the cache of updated apps, then a PackageManager query with metadata
        // for system apps. Any other app, or a failed query, falls through to the Log.wtf report
        // and null.
        if (aiMap.containsKey(app)) {
            return aiMap.get(app);
        } else if (app.isSystemApp()) {
            final ComponentName cn = new ComponentName(app.packageName, app.activityName);
            try {
                return packageManagerHelper.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Exception while getting activityInfo", e);
                }
            }
        }
        Log.wtf(TAG, String.format("Trying to get activityInfo for an app with label: %s, package name: %s, activity name: %s",
                app.label, app.packageName, RuntimeUtils.obscure(app.activityName)));
        return null;
    }

    private ChangedPmPackages syncAndAddAppsToMemory(final Collection<App> apps, int seq) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Adding all apps to memory");
        }
        // Started before reconciliation so the SD card scan can run alongside it; its result is
        // collected afterwards.
        final SdCardAppLoaderThread sdCardAppLoaderThread = new SdCardAppLoaderThread(packageManagerHelper.getPackageManager(), apps);
        sdCardAppLoaderThread.start();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "SD card apploader thread started");
        }

        // A null result means no change list for this sequence number, and every candidate is then
        // added unchanged.
        final ChangedPmPackages cpp = packageManagerHelper.getChangedPmPackages(seq);
        if (cpp != null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Listing out the changed apps from PackageManager: " + cpp.getUpdatedApps());
            }
            final List<String> uninstalledPackages = cpp.getUninstalledPackages();
            final Set<String> updatedPackages = new HashSet<>();
            for (App app : cpp.getUpdatedApps().values()) {
                updatedPackages.add(app.packageName);
            }

            // Example: with candidates from com.a and com.b, where com.a is uninstalled and com.b
            // updated, both are dropped here. The com.b app from the update map is then added
            // below with its ActivityInfo cached.
            for (Iterator<App> iter = apps.iterator(); iter.hasNext(); ) {
                App app = iter.next();
                if (uninstalledPackages.contains(app.packageName) ||
                        updatedPackages.contains(app.packageName)) {
                    iter.remove();
                } else {
                    addAppToMemory(app);
                }
            }
            for (Map.Entry<ActivityInfo, App> updatedAppsEntry : cpp.getUpdatedApps().entrySet()) {
                App app = updatedAppsEntry.getValue();
                // Removed first because HashSet.add keeps an existing equal element, so the
                // updated instance would otherwise not replace the stale one.
                this.apps.remove(app);
                addAppToMemory(app);
                aiMap.put(app, updatedAppsEntry.getKey());
            }
        } else {
            for (App app : apps) {
                addAppToMemory(app);
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Finish loading launchable apps");
        }
        final Collection<App> sdCardApps = new ArrayList<>();
        // A failure while loading SD card apps is logged, and the reload still returns with the
        // apps gathered so far.
        try {
            sdCardApps.addAll(sdCardAppLoaderThread.getResult());
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Finish loading apps on SD card");
            }
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception loading apps from the SD card", e);
            }
        }

        for (App sdCardApp : sdCardApps) {
            // The equality check skips SD card apps already added from the candidates or the
            // update list.
            if (!this.apps.contains(sdCardApp)) {
                addAppToMemory(sdCardApp);
            }
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Finish adding all apps to memory");
        }
        return cpp;
    }

    /**
     * Null apps are ignored. A package's bucket is created the first time that package is seen.
     */
    private void addAppToMemory(final App app) {
        if (app == null) {
            return;
        }
        apps.add(app);
        if (!pkgMap.containsKey(app.packageName)) {
            pkgMap.put(app.packageName, new HashSet<App>(1));
        }
        pkgMap.get(app.packageName).add(app);
    }
}
