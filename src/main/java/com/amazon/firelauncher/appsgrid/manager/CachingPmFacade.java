/*
 * Keeps an in-memory snapshot of installed apps that reload rebuilds from scratch. Launchable apps
 * come from the PackageManagerHelper on the calling thread, while an SdCardAppLoaderThread loads
 * the provider's apps alongside it. Both results are merged into a set of all apps, a per-package
 * index and an app-to-ActivityInfo map. Only launchable apps also go into mountedApps, which backs
 * getMountedApps. Each app's badge count is raised by the active notifications posted for its
 * package.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.content.pm.ActivityInfo;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.CollectionUtils;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.utils.Systrace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CachingPmFacade implements PmFacade {
    private static final String TAG = FireLog.getTag(CachingPmFacade.class);

    private final Collection<App> apps = new HashSet<>();
    /**
     * Groups apps by package name; each package gets its own HashSet, created when the first app
     * of that package is added.
     */
    private final Map<String, Collection<App>> pkgMap = new HashMap<>();
    /**
     * Maps each app to the ActivityInfo it was loaded with. Apps that only the SD card thread
     * found are stored with a null value.
     */
    private final Map<App, ActivityInfo> aiMap = new HashMap<>();
    /**
     * reload clears this map and then refills it with putAll from the launchable apps.
     */
    private final Map<ActivityInfo, App> mountedApps = new HashMap<>();
    private final PackageManagerHelper packageManagerHelper;

    public CachingPmFacade(final PackageManagerHelper packageManagerHelper) {
        this.packageManagerHelper = packageManagerHelper;
    }

    /**
     * Reload the list of apps
     * @param potentialSdCardAppsProvider - provider from which apps on the SD card are to be loaded
     * @param activeNotifications - list of active notifications, used to determine badge counts
     */
    public void reload(final AppProvider potentialSdCardAppsProvider, final StatusBarNotification[] activeNotifications) {
        final Collection<App> interestedApps = potentialSdCardAppsProvider.getApps();
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "reload interestedApps: " + App.buildAppIdMap(interestedApps).keySet());
        }

        Systrace.traceBegin("CachingPmFacade::reload");
        // All four collections are emptied before refilling, so apps gone since the last reload
        // vanish. A reload that finds no apps leaves every query empty.
        apps.clear();
        pkgMap.clear();
        aiMap.clear();
        mountedApps.clear();
        addAllApps(interestedApps, activeNotifications);
        Systrace.traceEnd();
    }


    @Override
    public Collection<App> getAllApps() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "getAllApps found #" + apps.size());
        }
        // Returns a copy, so callers can keep iterating after a later reload clears the set.
        return new ArrayList<>(apps);
    }

    @Override
    public Collection<App> getAllApps(final String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return Collections.emptyList();
        }

        // An unknown package yields an empty list rather than null.
        if (pkgMap.get(packageName) == null) {
            return Collections.emptyList();
        }

        return new ArrayList<>(pkgMap.get(packageName));
    }

    @Override
    public Collection<App> getMountedApps() {
        // Unlike getAllApps, this returns the map's live values view, which changes when the next
        // reload clears and refills mountedApps.
        return mountedApps.values();
    }

    @Override
    public Collection<App> getMountedApps(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return Collections.emptyList();
        }

        return CollectionUtils.filter(getMountedApps(), new CollectionUtils.Predicate<App>() {
            @Override
            public boolean p(App input) {
                if (input == null) {
                    return false;
                }
                return input.packageName.equals(packageName);
            }
        });
    }

    @Override
    public ActivityInfo getActivityInfo(final App app) {
        // Returns null both for SD-only apps and for apps never loaded.
        return aiMap.get(app);
    }

    private void addAllApps(final Collection<App> interestedApps, final StatusBarNotification[] activeNotifications) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Adding all apps to memory");
        }

        // start a thread to load apps on SD card, main thread will load launchable apps
        SdCardAppLoaderThread thread = new SdCardAppLoaderThread(packageManagerHelper.getPackageManager(), interestedApps);
        // The thread is started before the launchable apps are loaded, so the two loads run at the
        // same time; its result is collected only after the launchable apps are stored.
        thread.start();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "SD card apploader thread started");
        }

        final Map<ActivityInfo, App> launchableApps = packageManagerHelper.loadAllLaunchableApps();
        if (activeNotifications != null) {
            for (App a : launchableApps.values()) {
                for (StatusBarNotification sbn : activeNotifications) {
                    // Counts add up across notifications. Two notifications for one package with
                    // numbers 0 and 3 add 1 + 3 = 4 to the app's badgeCount.
                    if (a.packageName.equals(sbn.getPackageName())) {
                        // A notification without a number counts as one badge
                        a.badgeCount += sbn.getNotification().number == 0
                                ? 1
                                : sbn.getNotification().number;
                    }
                }
            }
        }
        // Launchable apps are stored with their ActivityInfo before any SD card app is considered.
        mountedApps.putAll(launchableApps);
        for (final Map.Entry<ActivityInfo, App> appEntry : launchableApps.entrySet()) {
            addAppToMemory(appEntry.getValue(), appEntry.getKey());
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Finish loading launchable apps");
        }

        // Load apps on SD card
        final Collection<App> allApps = new ArrayList<>();
        // If the SD card load throws, the error is logged and only the launchable apps remain.
        try {
            allApps.addAll(thread.getResult());
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Finish loading apps on SD card");
            }
        } catch (final Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception loading apps from the SD card", e);
            }
        }
        if (activeNotifications != null) {
            for (App a : allApps) {
                for (StatusBarNotification sbn : activeNotifications) {
                    if (a.packageName.equals(sbn.getPackageName())) {
                        a.badgeCount += sbn.getNotification().number == 0
                                ? 1
                                : sbn.getNotification().number;
                    }
                }
            }
        }
        for (final App app : allApps) {
            // Skipping apps already present keeps addAppToMemory from overwriting a launchable
            // app's ActivityInfo in aiMap with null.
            if (!apps.contains(app)) {
                addAppToMemory(app, null);
            }
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Finish adding all apps to memory");
        }
    }

    private void addAppToMemory(final App empty, final ActivityInfo info) {
        if (empty == null) {
            return;
        }
        apps.add(empty);
        aiMap.put(empty, info);
        if (!pkgMap.containsKey(empty.packageName)) {
            pkgMap.put(empty.packageName, new HashSet<App>(1));
        }
        pkgMap.get(empty.packageName).add(empty);
    }

}
