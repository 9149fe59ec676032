/*
 * Sorts one batch of changed package names reported by the package manager into two results:
 * launchable activities of packages that still resolve, built into App models and keyed by
 * ActivityInfo, and names of packages that no longer resolve. All the work happens in the
 * constructor, so the getters only return what was filled then, together with the batch's sequence
 * number.
 */
package com.amazon.firelauncher.appsgrid;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.model.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ChangedPmPackages {
    private static final String TAG = FireLog.getTag(ChangedPmPackages.class);

    private final PackageManager packageManager;
    private final List<String> uninstalledPackages = new ArrayList<>();
    /**
     * Holds only activities whose class name matches the package's launch intent component.
     */
    private final Map<ActivityInfo, App> updatedApps = new HashMap<>();

    /**
     * Sequence number of the ChangedPackages batch this object was built from, exposed through
     * getUpdatedSequence.
     */
    private final int sequenceNumber;

    public ChangedPmPackages(final ChangedPackages changedPackages, final PackageManager packageManager) {
        this.packageManager = packageManager;
        sequenceNumber = changedPackages.getSequenceNumber();
        groupPackages(changedPackages.getPackageNames());
    }

    public Map<ActivityInfo, App> getUpdatedApps() {
        return updatedApps;
    }

    public List<String> getUninstalledPackages() {
        return uninstalledPackages;
    }

    public int getUpdatedSequence() {
        return sequenceNumber;
    }

    private void groupPackages(final List<String> allPackages) {
        for (final String packageName : allPackages) {
            try {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Processing package packageName %s", packageName));
                }
                final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                // A package that resolves but has no activities or no launch intent is added to
                // neither result, so it is dropped from both the updated map and the uninstalled
                // list.
                if (packageInfo.activities != null && launchIntent != null) {
                    for (final ActivityInfo activityInfo : packageInfo.activities) {
                        ComponentName componentName = launchIntent.getComponent();
                        if (componentName == null) {
                            Log.wtf(TAG, String.format("Component of launchIntent is null for package: %s, activity: %s", packageName, RuntimeUtils.obscure(activityInfo.name)));
                        }
                        // Example: if the launch intent targets com.example/.MainActivity, only
                        // the ActivityInfo named com.example.MainActivity is turned into an App;
                        // other activities in the same package are skipped.
                        if (componentName != null && componentName.getClassName().equals(activityInfo.name)) {
                            final App app = App.fromActivityInfo(packageInfo, activityInfo, packageManager, false);
                            if (FireLog.isLoggable(TAG, Log.INFO)) {
                                FireLog.i(TAG, String.format("Adding updated package name %s launchIntent %s", app.packageName, RuntimeUtils.obscure(activityInfo.name)));
                            }
                            updatedApps.put(activityInfo, app);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Uninstalled package packageName %s", packageName));
                }
                // getPackageInfo throws NameNotFoundException when the name no longer resolves,
                // which is read here as an uninstall.
                uninstalledPackages.add(packageName);
            } finally {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Finished processing package packageName %s", packageName));
                }
            }
        }
    }
}
