package com.amazon.fireappscardproducer.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import com.amazon.firecard.utility.PackageManagerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the PackageManager from PackageManagerProvider. Here a launchable activity is one that
 * resolves a MAIN/LAUNCHER intent inside the given package.
 */
public class PackageManagerUtils {

    private final String APPSTORE_PACKAGE_NAME = "com.amazon.venezia";
    private final Context context;

    public PackageManagerUtils(Context context) {
        this.context = context;
    }

    /**
     * Retrieves the list of launchable activities in a given package, according to the
     * {@linkplain PackageManager manifest}.
     *
     * @param packageName {@code String} name of the package to get launchable activities for
     * @return list of strings where each is the fully-qualified class name of a launchable activity
     *     in {@code packageName}
     */
    public List<String> getLaunchableActivities(String packageName) {
        List<ActivityInfo> activityInfoList = getActivityInfos(packageName);

        // Keeps the order returned by queryIntentActivities. An unknown package, or one with no
        // launcher activity, gives an empty list rather than an error.
        List<String> activityList = new ArrayList<>(activityInfoList.size());
        for (ActivityInfo activityInfo : activityInfoList) {
            activityList.add(activityInfo.name);
        }

        return activityList;
    }

    /**
     * Retrieves the label {@link String} for a given activity in a package, as retrieved from
     * {@linkplain PackageManager#queryIntentActivities(Intent, int)}.
     *
     * @param packageName {@code String} name of the package to get launchable activities for
     * @param activityName {@code String} name of the activity to get label for
     * @return {@code String} representing the label of the activity from the package manager
     * @throws NameNotFoundException if the activity cannot be found in the {@code packageName}
     */
    public String getAppLabel(String packageName, String activityName)
            throws NameNotFoundException {
        // Only launcher activities are searched, with an exact match on the class name, so an
        // activity that exists but is not launchable still ends in NameNotFoundException.
        for (ActivityInfo activityInfo : getActivityInfos(packageName)) {
            if (activityInfo.name.equals(activityName)) {
                return activityInfo
                        .loadLabel(PackageManagerProvider.getPackageManager(context))
                        .toString();
            }
        }

        throw new NameNotFoundException(
                String.format(
                        "Attempted to load label for %s %s, but was not found by package manager",
                        packageName, activityName));
    }

    /**
     * Retrieves whether a given application was sideloaded or not. This is deemed true if the
     * application does not report an installing package name or if the installing package name is
     * not the Appstore. Note that these cases do include preloaded packages, which are all deemed
     * sideloaded in this method.
     *
     * @param packageName {@code String} name of the package to check
     * @return whether the given application was sideloaded
     */
    public boolean isSideloaded(String packageName) {
        String installerPackageName =
                PackageManagerProvider.getPackageManager(context)
                        .getInstallerPackageName(packageName);
        // A null installer counts as sideloaded. Anything installed by a package other than the
        // Appstore one does too, matched exactly and case-sensitively.
        return installerPackageName == null
                || !installerPackageName.equals(APPSTORE_PACKAGE_NAME);
    }

    public boolean isSystemApp(String packageName) throws NameNotFoundException {

        // Throws NameNotFoundException when the package is not installed. Flags 0 is used because
        // only applicationInfo is read.
        ApplicationInfo app =
                PackageManagerProvider.getPackageManager(context)
                        .getPackageInfo(packageName, 0)
                        .applicationInfo;
        // True whenever FLAG_SYSTEM is set, whatever other flags are present.
        return (app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    /**
     * Utility method to get the list of launchable {@link ActivityInfo} for a given package name.
     * All activity info is loaded via the {@link PackageManager#GET_META_DATA} flag.
     *
     * @param packageName {@code String} name of the package to get launchable activities for
     * @return list of {@code ActivityInfo} objects for a package
     */
    private List<ActivityInfo> getActivityInfos(String packageName) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limits resolution to this package. Without it, every launcher activity on the device
        // would be returned.
        launchIntent.setPackage(packageName);

        List<ResolveInfo> resolvedInfoList =
                PackageManagerProvider.getPackageManager(context)
                        .queryIntentActivities(launchIntent, PackageManager.GET_META_DATA);

        List<ActivityInfo> activityInfoList = new ArrayList<>(resolvedInfoList.size());
        for (ResolveInfo resolveInfo : resolvedInfoList) {
            activityInfoList.add(resolveInfo.activityInfo);
        }

        return activityInfoList;
    }
}
