package com.amazon.firelauncher.appsgrid.manager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.model.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Finds which of the interested apps are installed on the SD card.
 */
public class SdCardAppLoaderThread extends LoaderThread<Collection<App>> {
    private static final String TAG = FireLog.getTag(SdCardAppLoaderThread.class);
    private final PackageManager pm;
    private final Collection<App> interestedApps;

    SdCardAppLoaderThread(final PackageManager pm, final Collection<App> interestedApps) {
        this.pm = pm;
        this.interestedApps = interestedApps;
    }

    @Override
    Collection<App> execute() {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "execute");
        }
        //filter out only the SD card apps to the ones in interestedApps list.
        if (this.interestedApps == null || this.interestedApps.isEmpty()) {
            return Collections.emptyList();
        }

        // GET_UNINSTALLED_PACKAGES also lists packages that are uninstalled but kept their data. A
        // null result is treated as an empty list.
        final List<ApplicationInfo> allInstalledApps = this.pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_META_DATA);
        return getAppsOnSdCard(allInstalledApps == null ? Collections.<ApplicationInfo>emptyList() : allInstalledApps);
    }

    /**
     * Returns the interested apps whose packages are installed on external storage, with their apk file set.
     *
     * @param allInstalledApps - the applications reported by the package manager.
     */
    private Collection<App> getAppsOnSdCard(final List<ApplicationInfo> allInstalledApps) {

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "getAppsOnSdCard allInstalledApps: " + allInstalledApps);
        }

        //result
        final Collection<App> sdCardApps = new ArrayList<>();

        // map of package names to the interested apps
        final Map<String, Collection<App>> packageNameToApps = App.buildPackageNameMap(this.interestedApps);

        // from allInstalledApps, collect the ones that are installed on SD card
        final Collection<String> sdCardPackageNames = new HashSet<>();

        for (final ApplicationInfo app : allInstalledApps) {

            // FLAG_EXTERNAL_STORAGE is set for apps installed on external storage.
            final boolean onSdCard = (app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
            if (onSdCard) {
                // then this is one of our SDCard packages.
                final String packageName = app.packageName;
                sdCardPackageNames.add(packageName);
                // get apk file, sometimes its null. If so keep it moving.
                File sourceDir;
                if (app.sourceDir != null) {
                    sourceDir = new File(app.sourceDir);
                } else {
                    // A missing sourceDir gives an empty-path File instead of null, so apkFile is
                    // never null on returned apps.
                    sourceDir = new File("");
                }

                // find the interested apps for this package name and set their apk file
                final Collection<App> appList = packageNameToApps.get(packageName);
                if (appList != null) {
                    for (final App theApp : appList) {
                        // This changes the App objects from interestedApps in place, so the caller
                        // sees the new apkFile.
                        theApp.apkFile = sourceDir;
                    }
                    // Every interested app of the package is added, so a package with several
                    // activities gives several entries.
                    sdCardApps.addAll(appList);
                }
            }
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "found apps on SD card: " + App.buildAppIdMap(sdCardApps).keySet());
        }
        return sdCardApps;
    }
}
