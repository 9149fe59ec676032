package com.amazon.firelauncher.appsgrid.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.actions.AppInfoAction;
import com.amazon.firelauncher.appsgrid.actions.EditHomeAction;
import com.amazon.firelauncher.appsgrid.actions.GridPopupAction;
import com.amazon.firelauncher.appsgrid.actions.UninstallAction;
import com.amazon.firelauncher.appsgrid.manager.ActivityInfoProvider;
import com.amazon.firelauncher.utils.Systrace;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A class that represents all known info about an app that is installed on this device.
 *
 * An App is uniquely identified by the name of its package ({@link #packageName}) and the name of
 * the activity that is to be launched ({@link #activityName}).
 */
public class App extends GridItem implements BadgeEnabledGridItem {
    /**
     * Log tag derived from this class.
     */
    private static final String TAG = FireLog.getTag(App.class);
    public final String packageName;
    public final String activityName;
    public final AppId appId;

    /**
     * A UNIX (ms) timestamp that indicates the last time that this App received an update.
     */
    public long packageLastUpdateTime;
    /**
     * A bitset of ApplicationInfo flags. See {@link ApplicationInfo}
     */
    public int appFlags;

    /** The list of application restriction entries. */
    public String[] appRestrictions;
    /**
     * Stays -1 when built through the constructors that take no badge count.
     */
    public int badgeCount;
    /**
     * Points at the APK on storage; isMounted() checks it and unmount() replaces it.
     */
    public File apkFile;

    /**
     * Defaults: empty label, derived icon path, update time 0, flags 0 (so not a system app), no
     * restrictions, badge -1 and an empty-path APK file.
     */
    public App(final String packageName, final String activityName) {
        this(packageName, activityName, "", App.getPathToIcon(packageName, activityName), 0l, 0, null, new File(""));
    }

    public App(final String packageName, final String activityName, final String label,
               final String pathToIcon, final long packageLastUpdateTime, final int appFlags, final File apkFile) {
        this(packageName, activityName, label, pathToIcon, packageLastUpdateTime, appFlags, null, apkFile);
    }

    public App(final String packageName, final String activityName, final String label,
        final String pathToIcon, final long packageLastUpdateTime, final int appFlags,
        final String[] appRestrictions, final File apkFile) {
        this(packageName, activityName, label, pathToIcon, packageLastUpdateTime, appFlags, appRestrictions, -1, apkFile);
    }

    public App(final String packageName, final String activityName, final String label,
        final String pathToIcon, final long packageLastUpdateTime, final int appFlags,
        final String[] appRestrictions, final int badgeCount, final File apkFile) {
        super(label, pathToIcon);
        this.packageName = packageName;
        this.activityName = activityName;
        // Built from the same two names that equals() compares, so getId() and equality agree.
        appId = new AppId(packageName, activityName);
        this.packageLastUpdateTime = packageLastUpdateTime;
        this.appFlags = appFlags;
        this.appRestrictions = appRestrictions;
        this.badgeCount=badgeCount;
        this.apkFile = apkFile;
    }

    public App(final App app) {
        super(app);
        this.packageName = app.packageName;
        this.activityName = app.activityName;
        // A fresh AppId is built, but the appRestrictions array is the same instance, so changing
        // its entries affects both Apps.
        this.appId = new AppId(packageName, activityName);
        this.packageLastUpdateTime = app.packageLastUpdateTime;
        this.appFlags = app.appFlags;
        this.appRestrictions = app.appRestrictions;
        this.badgeCount = app.badgeCount;
        this.apkFile = app.apkFile;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * @param  pkgName   The name of the package that this app launches.
     * @param  className The name of the activity that this app launches.
     * @return           A String that represents the filename that contains the icon image icon
     * for the app identified by pkgName and className.
     */
    public static String getPathToIcon(final String pkgName, final String className) {
        // Joins the two names with a dash, e.g. "pkg" and "pkg.Main" give "pkg-pkg.Main.png". A
        // null name becomes the text "null".
        return pkgName + '-' + className + ".png";
    }

    /**
     * Returns an App instance created from the given ActivityInfo and PackageManager that created it.
     *
     * @param  activityInfo The ActivityInfo that contains information about the app whose App instance is to be
     *                      returned by this method.
     * @param  skipResourceLoading indicate if resource loading will be skipped
     * @return              An App instance created from the given ActivityInfo and PackageManager.
     */
    public static App fromActivityInfo(final PackageInfo packageInfo, final ActivityInfo activityInfo,
                                       final PackageManager packageManager, final boolean skipResourceLoading) {
        App app;
        Systrace.traceBegin("App:fromActivityInfo");
        try {
            final String activityName = activityInfo.name;
            final String packageName = activityInfo.packageName;
            // A null packageInfo gives an update time of 0 and an empty-path APK file, as the
            // two-argument constructor does.
            long packageLastUpdateTime = packageInfo == null ? 0L : packageInfo.lastUpdateTime;
            //proactively skip resource loading if is not necessary
            final String[] appRestrictions = skipResourceLoading ? new String[]{} : getApplicationRestrictionList(activityInfo, packageManager);
            final String pathToIcon = App.getPathToIcon(packageName, activityName);
            final int appFlags = activityInfo.applicationInfo.flags;
            final File apkFile = packageInfo == null || packageInfo.applicationInfo == null || packageInfo.applicationInfo.sourceDir == null ? new File("") : new File(packageInfo.applicationInfo.sourceDir);
            // The label starts null and is set only when resources are loaded, so a skipped App is
            // persisted with a null label.
            app = new App(packageName, activityName, null, pathToIcon, packageLastUpdateTime, appFlags, appRestrictions, apkFile);

            if (!skipResourceLoading) {
                app.loadLabel(packageManager, activityInfo);
            }

        } finally {
            // In finally so every traceBegin is paired with a traceEnd, even when reading
            // activityInfo throws.
            Systrace.traceEnd();
        }
        return app;
    }

    /**
     * Given a collection of App instances, returns a map that maps {@link AppId} instances to App
     * instances.
     *
     * @param  memApps The collection of App instances whose map is to be returned by this method.
     * @return         A map from {@link AppId} instances to App instances where the set of keys in the
     * returned map consists of the unique {@link AppId} instances in memApps and the set of values in
     * the returned map consists of the App instances in memApps.The received value of null is handled
     * gracefully.
     */
    public static Map<AppId, App> buildAppIdMap(final Collection<App> memApps) {
         // A null input gives a new, empty, mutable map.
         if (memApps == null) {
             return new HashMap<AppId, App>();
         }

         final Map<AppId, App> appIdMap = new HashMap<AppId, App>(memApps.size());
         for (final App app : memApps) {
             // Apps with equal AppIds collapse to one entry; the last one in iteration order wins.
             appIdMap.put(app.appId, app);
         }

         return appIdMap;
    }

    /**
     * Given a collection of App instances, returns a map that maps package names to App instances. It
     * is possible that a package name appears in more than one App instance in memApps. This method
     * handles such a scenario by having the values in the returned map consist of the App instances
     * whose package names match that represented by the associated key.
     *
     * @param  memApps The collection of App instances whose map is to be returned by this method.
     * @return         A map that maps each unique key (a package name) in memApps to a collection of App
     * instances in memApps whose package names match the name represented by the key. The returned
     * collection is never null and it represents an empty map when memApps is null.
     */
    public static Map<String, Collection<App>> buildPackageNameMap(final Collection<App> memApps) {
        final Map<String, Collection<App>> pkgNameMap = new HashMap<String, Collection<App>>();

        if (memApps == null) {
            return pkgNameMap;
        }

        for (final App app : memApps) {
            // Each package's list keeps the input's iteration order, and is never empty.
            if (pkgNameMap.get(app.packageName) == null) {
                pkgNameMap.put(app.packageName, new ArrayList<App>());
            }

            pkgNameMap.get(app.packageName).add(app);
        }

        return pkgNameMap;
    }

    /**
     * Given a collection of App instances, returns a map that maps the databaseIds of the App instances to the App instances.
     */
    public static Map<Long, App> buildDatabaseIdMap(final Collection<App> memApps) {
        final Map<Long, App> idAppMap = new HashMap<Long, App>();

        if (memApps == null) {
            return idAppMap;
        }

        for (final App app : memApps) {
            // databaseId may be null; all unsaved Apps then share the null key and only the last
            // one is kept.
            idAppMap.put(app.databaseId, app);
        }

        return idAppMap;
    }

    /**
     * Returns a collection of ActivityInfo instances that correspond to the given collection of App
     * instances.
     *
     * @param  activityInfoProvider The object that is queried for the ActivityInfo instances that are
     *                              associated with the collection of App instances in <tt>memApps</tt>.
     * @param  memApps              The collection of App instances whose collection of ActivityInfo
     *                              instances is to be returned by this method.
     * @return                      A collection of ActivityInfo instances that correspond to the given
     * collection of App instances.
     */
    public static Collection<Pair<App, ActivityInfo>> getActivityInfoPairs(final ActivityInfoProvider activityInfoProvider,
            final Collection<App> memApps) {
        // Unlike the build*Map methods, memApps must not be null here. The result has one pair per
        // App, in iteration order.
        final Collection<Pair<App, ActivityInfo>> appInfoPairs = new ArrayList<Pair<App, ActivityInfo>>(memApps.size());
        for (final App memApp : memApps) {
            appInfoPairs.add(Pair.create(memApp, activityInfoProvider.getActivityInfo(memApp)));
        }

        return appInfoPairs;
    }

    public static Collection<Pair<App, ActivityInfo>> getActivityInfoPairs(final Map<ActivityInfo, App> appToInfosMap) {
        final Collection<Pair<App, ActivityInfo>> appInfoPairs = new ArrayList<Pair<App, ActivityInfo>>(appToInfosMap.size());
        for (final Map.Entry<ActivityInfo, App> infoAppEntry : appToInfosMap.entrySet()) {
            // Pairs are (App, ActivityInfo), the reverse of the map's key/value order, and follow
            // the map's iteration order.
            appInfoPairs.add(Pair.create(infoAppEntry.getValue(), infoAppEntry.getKey()));
        }

        return appInfoPairs;
    }

    // Overrides for GridItem
    @Override
    public Id getId() {
        return appId;
    }

    @Override
    public boolean isUninstallable() {
        // True exactly when FLAG_SYSTEM is clear, matching the uninstall entry in
        // generatePopupActions().
        return !isSystemApp();
    }

    @Override
    protected List<GridPopupAction> generatePopupActions() {
        final List<GridPopupAction> popupActions = new ArrayList<>();
        // Edit-home and app-info are always offered. Uninstall is added only for non-system apps.
        popupActions.add(EditHomeAction.getInstance());
        popupActions.add(new AppInfoAction(getComponentName()));

        if (isSystemApp()) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "System App, skip adding UninstallAction");
                }
        } else {
            popupActions.add(new UninstallAction(this));
        }

        return popupActions;
    }

    /**
     * Loads a string label for this App from the given ActivityInfo object.
     *
     * @param  packageManager The package manager that created the given ActivityInfo object.
     * @param  activityInfo   The ActivityInfo object that represents the activity that is to be launched
     *                        by this App.
     */
    public void loadLabel(final PackageManager packageManager, final ActivityInfo activityInfo) {
        Systrace.traceBegin("App::loadLabel");
        try {
            // Only Resources.NotFoundException is caught; other exceptions propagate, and traceEnd
            // still runs.
            label = activityInfo.loadLabel(packageManager).toString();
        } catch (final Resources.NotFoundException nfe) {
            // if label is not found, that means the app is corrupt.
            label = null;
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Could not find label for activity '" + RuntimeUtils.obscure(packageName)
                        + '/' + RuntimeUtils.obscure(activityName) + '\'', nfe);
            }
        } finally {
            Systrace.traceEnd();
        }
    }

    public boolean isSystemApp() {
        // Reads the stored appFlags, not the live package state; with flags 0 the app counts as
        // non-system.
        return hasFlag(ApplicationInfo.FLAG_SYSTEM);
    }

    public boolean isMounted() {
        // Checks the file system on every call, so the result can change as storage is added or
        // removed.
        return apkFile.exists();
    }

    public void unmount() {
        // Only the APK path is reset; label, flags and restrictions are kept.
        this.apkFile = new File("");
    }

    /**
     * Returns a ComponentName instance that represents the name of the activity that is to be launched
     * by this App.
     *
     * @return A ComponentName instance that represents the name of the activity that is to be launched
     * by this App.
     */
    public ComponentName getComponentName() {
        return new ComponentName(packageName, activityName);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass() rather than instanceof, so an instance of a subclass never equals an App.
        // Label, flags and databaseId are not compared.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final App app = (App) obj;
        if (activityName != null ? !activityName.equals(app.activityName) : app.activityName != null) {
            return false;
        }
        if (packageName != null ? !packageName.equals(app.packageName) : app.packageName != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals(), so equal Apps hash alike.
        int result = activityName != null ? activityName.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Real names and the label appear only on debuggable builds; otherwise the names are
        // replaced by their hash codes (0 for null).
        if (RuntimeUtils.isDebuggable()){
            return "App{"
                    + "databaseId='" + this.databaseId + '\''
                    + ", packageName='" + this.packageName + '\''
                    + ", activityName='" + this.activityName + '\''
                    + ", flags='" + this.appFlags + '\''
                    + ", label='" + this.label + '\''
                    + ", appRestrictions=" + Arrays.toString(this.appRestrictions) + '\''
                    + ", apk=" + apkFile.getAbsolutePath() + '\''
                    + ", packageLastUpdateTime=" + packageLastUpdateTime
                    + '}';
        }
        return "App{"
                + "databaseId='" + this.databaseId + '\''
                + ", packageName='" + Objects.hashCode(this.packageName) + '\''
                + ", activityName='" + Objects.hashCode(this.activityName) + '\''
                + '}';
    }

    // Overrides for DbEntity
    @Override
    public ContentValues getContentValues() {
        final ContentValues values = super.getContentValues();
        // An unsaved App carries no ID column.
        if (databaseId != null) {
            values.put("ID", databaseId);
        }

        values.put("package_name", packageName);
        values.put("path_to_icon", pathToIcon);
        values.put("activity_name", activityName);
        values.put("package_last_update_time", packageLastUpdateTime);
        values.put("label", label);
        // Stored comma-joined, e.g. {"a", "b"} becomes "a,b"; null becomes "".
        values.put("restrictions", createRestrictionString(appRestrictions));
        values.put("path_to_apk", apkFile.getAbsolutePath());
        values.put("app_flags", appFlags);
        return values;
    }

    @Override
    public int getItemType() {
        return ItemLink.APP;
    }

    @Override
    public String getSimpleToString() {
        return "[pkgName: " + RuntimeUtils.obscure(packageName) +  ", activityName: " + RuntimeUtils.obscure(activityName) + ", label: "
                + RuntimeUtils.obscure(label) + "]";
    }

    private boolean hasFlag(final int flag) {
        // True if any bit of flag is set in appFlags.
        return (this.appFlags & flag) != 0;
    }

    private String createRestrictionString(final String[] appRestrictions) {
        if (appRestrictions == null) {
            return "";
        }
        return TextUtils.join(",", appRestrictions);
    }


    /**
     * Returns an array of strings that represent the names of the application restrictions that
     * have been defined for the application that is represented by the given ActivityInfo and
     * PackageManager instances.
     *
     * @param  info        The ActivityInfo instance whose meta-data names the string array resource
     *                     that holds the application restrictions.
     * @param  pkgManager  The package manager that is used to load the resources of the application
     *                     given by info.
     * @return             An array of strings that represent the names of the application restrictions that
     * have been defined for the application that is represented by the given ActivityInfo and
     * PackageManager instances. The array will be empty in all error cases. The array is never null.
     */
    static private String[] getApplicationRestrictionList(final ActivityInfo info, final PackageManager pkgManager) {
        Systrace.traceBegin("getApplicationRestrictionList");
        try {
            // Starts empty so every error path returns an empty array, never null.
            String[] filterList = new String[]{};

            // The restriction filter is read from the activity's meta-data.
            if (info.metaData != null && info.metaData.containsKey("restriction_filter")) {
                // The meta-data value is a resource id inside the app's own package, so it is
                // resolved with that package's resources, not the launcher's.
                final int resId = info.metaData.getInt("restriction_filter");
                try {
                    // Only the two caught exception types are logged and ignored; any other
                    // exception propagates.
                    filterList = pkgManager.getResourcesForApplication(info.packageName)
                            .getStringArray(resId);
                } catch (Resources.NotFoundException e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG, String.format(
                                "No application restrictions are applied to [pkgName: %s, activityName: %s]"
                                        + " because the restriction list cannot be determined due to the following exception:",
                                RuntimeUtils.obscure(info.packageName), RuntimeUtils.obscure(info.name)), e);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    if (FireLog.isLoggable(TAG, Log.ERROR)) {
                        FireLog.e(TAG,
                                "No application restrictions are applied to " + RuntimeUtils.obscure(info.packageName)
                                        + " because the restriction list cannot be determined due to the following exception:",
                                e);
                    }
                }
            }

            return filterList;
        } finally {
            Systrace.traceEnd();
        }
    }

    /**
     * Identity of an App by package and activity name. Unlike App.equals(), equality here uses
     * instanceof.
     */
    public static class AppId implements Id {
        public final String packageName;
        public final String activityName;

        public AppId(final String packageName, final String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof AppId)) {
                return false;
            }

            final AppId appId = (AppId) o;
            if (packageName != null ? !packageName.equals(appId.packageName) : appId.packageName != null) {
                return false;
            }
            if (activityName != null ? !activityName.equals(appId.activityName) : appId.activityName != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Combines package first, then activity; consistent with equals().
            int result = packageName != null ? packageName.hashCode() : 0;
            result = 31 * result + (activityName != null ? activityName.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AppId{"
                    + "packageName='" + RuntimeUtils.obscure(packageName) + '\''
                    + ", activityName='" + RuntimeUtils.obscure(activityName) + '\''
                    + '}';
        }
    }
}
