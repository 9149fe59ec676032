package com.amazon.fireappscardproducer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.apps.SimpleApp;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.clocks.Clock;
import com.amazon.firecard.utility.clocks.TimeMillisClock;
import com.amazon.firehome.info.HomeInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This service is used to receive notifications sent from the following components on the device:
 * - System service to update packages active times and processing locale changes
 * - Account registration changes and demo resets
 */
public class SystemNotificationProducerService extends BootstrappingProducerService {

    /**
     * Supplies the access time recorded in updateAppUsage and the insert time in insertNewApps.
     */
    private final Clock clock;

    private static final String TAG = FireLog.getTag(SystemNotificationProducerService.class);
    /**
     * Set in onCreate; it stays null until then, so queryActivityNamesFromAppsGrid needs the
     * service to be created.
     */
    HomeInfo homeInfo;
    /**
     * Default instantiation of this service.
     */
    public SystemNotificationProducerService() {
        this(new TimeMillisClock());
    }

    /**
     * Creates the service with the given clock.
     *
     * @param clock The clock used to provide the current time
     */
    SystemNotificationProducerService(final Clock clock) {
        // The same value, 1000, is the job ID DelegatingBroadcastReceiver passes to enqueueWork
        // for this class.
        super(1000);
        this.clock = clock;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        homeInfo = new HomeInfo(getApplicationContext());
    }


    @Override
    protected void handleWorkPostBootstrap(final Intent intent) throws Exception {
        final String action = intent.getAction();
        // Checked up front because a switch on a null String throws NullPointerException.
        if (action == null) {
            throw new IllegalArgumentException("Null action is not expected");
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Handling work for %s", action));
        }
        switch (action) {
            case "com.amazon.dcp.sso.action.account.added":
                // clear recency so apps used before the account change are not shown
                getRecency().clearRecency();
                updateCards(action);
                break;
            case "com.amazon.dcp.sso.action.account.removed":
                // clear recency and remove all cards of the removed account
                getRecency().clearRecency();
                // On account removal, cards are deleted rather than refreshed, so no updateCards
                // call follows.
                getCardProducerClient().deleteAll();
                break;
            case "com.amazon.action.PACKAGE_RECENCY_NOTIFICATION":
                final String packageName = intent.getStringExtra("packageName");
                if (packageName == null) {
                    throw new IllegalArgumentException("Received a recency broadcast with " +
                            "no package name extra");
                }
                // Cards are refreshed only when an access was actually recorded; ambiguous or
                // unknown packages leave them unchanged.
                if (updateAppUsage(packageName)) {
                    updateCards(action);
                }
                break;
            case Intent.ACTION_LOCALE_CHANGED:
                // Localized fields are rewritten before cards are rebuilt, so the cards use the
                // new locale's strings.
                processLocaleChange();
                updateCards(action);
                break;
            case "com.amazon.kor.demo.CMS_RESET":
                // Demo reset deletes all cards and clears recency, then rebuilds cards from the
                // emptied state.
                getCardProducerClient().deleteAll();
                getRecency().clearRecency();
                updateCards(action);
                break;
            default:
                throw new IllegalArgumentException(
                        String.format("Action %s is not expected", action));
        }
    }

    /**
     * Given the package name, find the matching package and increase the last usage time.
     *
     * @param packageName Package name to update the time of
     * @return If an app was successfully marked for update, it will return true.  If the wrong
     * apps were updated or nothing was updated, it will return false
     */
    private boolean updateAppUsage(final String packageName) throws Exception {
        // grab the app with the matching package name
        final List<App> originalApp = getAppRecencyDao().getAppsByPackage(packageName);
        final String loggablePackageName = getLoggablePackageName(packageName);
        // we will prune out apps that we shouldn't be tapping (if we are dealing with multiple apps with the same package)
        // the following happens
        // 0 apps matching the given package name in the DB
        //     we fill in the fields based on the apps grid
        // 1 app matching the given package name in the DB
        //     we mark this app as accessed
        // multiple apps matching the given package name in the DB
        //     non launchable activities are removed from the recency and the card; exactly one has to remain
        final List<App> updatedOriginalApp = originalApp.size() > 1 ?
                filterOutNonLaunchableApps(originalApp, packageName) : originalApp;
        AppId appId = null;
        // The filtered list has one entry per launchable activity. A package with two launchable
        // activities still gives two, so no single activity can be marked.
        if (updatedOriginalApp.size() > 1) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, String.format("Unable to find unique entry (count: %d) for the " +
                        "package %s. Unable to process recency", updatedOriginalApp.size(),
                        loggablePackageName));
            }
            return false;
        } else if (updatedOriginalApp.size() == 0) {
            // Unknown package: every activity the apps grid lists is inserted. The access is
            // recorded only when exactly one was inserted. With three activities, all three rows
            // are added but none is marked accessed.
            final List<App> updatedApps = updateDbBasedOnAppsGridForPkg(packageName,
                    loggablePackageName);
            if (updatedApps != null && updatedApps.size() == 1) {
                appId = new AppId(updatedApps.get(0).getPackageName(),
                        updatedApps.get(0).getActivityName());
            } else if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Unable to get unique app for package %s after " +
                        "querying apps grid", loggablePackageName));
            }
        } else {
            appId = updatedOriginalApp.get(0).getId();
        }
        if (appId == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, String.format("Unable to get app to update for %s. Unable to " +
                        "process recency", loggablePackageName));
            }
            return false;
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Marking app %s as accessed", appId));
        }
        // The access time comes from the injected clock, not the broadcast.
        getRecency().appAccessed(appId, clock.currentTime());
        return true;
    }

    /**
     * If the system receives a package recency event for a package that it does not have a
     * matching record for, we update our db based on the apps grids information. We will
     * insert all activity names found for the package as returned by
     * {@link #queryActivityNamesFromAppsGrid(String)}
     *
     * @param packageName         Package name to lookup and or insert
     * @param loggablePackageName The package name that can be logged. If it's non-system app it will
     *                            be obfuscated else it will be returned as is
     * @return The apps that are inserted into the recency database. This is null
     * if there was no data for us to populate the recency db from the apps grid.
     */
    private List<App> updateDbBasedOnAppsGridForPkg(final String packageName,
                                                    final String loggablePackageName) {
        final List<String> activityNames = queryActivityNamesFromAppsGrid(packageName);
        // The set drops duplicate activity names, so a name listed twice is inserted once. A null
        // from the query, after an exception, is treated like an empty list.
        final Set<String> uniqueActivityNames = new HashSet<>();
        if (activityNames != null) {
            uniqueActivityNames.addAll(activityNames);
        }
        if (uniqueActivityNames.isEmpty()) {
            Log.wtf(TAG, String.format("Unable to find [isSysApp: %s, pkg: %s] " +
                            "in both recency db and apps db.", isSystemAppSafely(packageName),
                    loggablePackageName));
            return null;
        }
        // log warnings that we found the package
        Log.wtf(TAG, String.format("Unable to find [isSysApp: %s, pkg: %s] in recency db, " +
                        "but found %d entries in apps db", isSystemAppSafely(packageName),
                loggablePackageName, uniqueActivityNames.size()));
        // Returns the inserted apps so the caller can check whether exactly one exists.
        return insertNewApps(packageName, uniqueActivityNames);
    }

    /**
     * Returns a boolean (in String) of whether the package is a system app. If
     * a NameNotFoundException is thrown, it will WTF so we know that this is
     * unexpected and return "unknown".
     *
     * @param packageName The package to test
     * @return Boolean (in String) of whether the package name is a system app
     */
    private String isSystemAppSafely(final String packageName) {
        try {
            // Used only in log messages. If wtfOrDie returns, "unknown" is logged instead of
            // true/false.
            return String.valueOf(getPackageManagerUtils().isSystemApp(packageName));
        } catch (final PackageManager.NameNotFoundException ex) {
            RuntimeUtils.wtfOrDie(TAG, String.format("Unknown package name: %s",
                    packageName), ex);
        }
        return "unknown";
    }

    /**
     * Using package manager, returns whether it is a system app. If it is not a system app
     * then it will be returned obfuscated.
     *
     * @param packageName The package to check
     * @return The loggable package name in string format
     */
    private String getLoggablePackageName(final String packageName) {
        // Non-system package names are logged only in obscured form. The wtf message for an
        // unknown package obscures it too.
        try {
            // return openly if we are dealing with a system app
            if (getPackageManagerUtils().isSystemApp(packageName)) {
                return packageName;
            }
            // else return obscurely
            return RuntimeUtils.obscure(packageName);
        } catch (final PackageManager.NameNotFoundException ex) {
            RuntimeUtils.wtfOrDie(TAG, String.format("Unknown package name: %s",
                    RuntimeUtils.obscure(packageName)), ex);
        }
        // if it makes it all the way to here then wtf did not die... so obscure name
        return RuntimeUtils.obscure(packageName);
    }

    /**
     * Creates app ids for the given package and each of the given activity names and
     * inserts them as new apps into the Apps db.
     *
     * @param packageName         The target app package
     * @param targetActivityNames The activity names to create new apps and insert into db
     * @return The list of inserted apps
     */
    protected List<App> insertNewApps(final String packageName, final Set<String> targetActivityNames) {
        // The order follows HashSet iteration, so the insert order of activities is not defined.
        final List<AppId> appIds = new ArrayList<>(targetActivityNames.size());
        for (final String activityName : targetActivityNames) {
            appIds.add(new AppId(packageName, activityName));
        }
        return insertNewApps(appIds, clock);
    }

    /**
     * Find the activities given the target package using the apps grid data. If an
     * exception occurs, it will WTF and return null.
     *
     * @param packageName of the app to lookup using the apps grid
     * @return The list of activities bound to the given package name, null if an
     * exception occurs
     */
    private List<String> queryActivityNamesFromAppsGrid(final String packageName) {
        try {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Query activity name from apps grid for " + packageName);
            }
            // Any exception from the apps grid is caught. Callers get null and treat it as "no
            // activities".
            return homeInfo.getActivityNamesForPackage(packageName);
        } catch (final Exception ex) {
            // since we are swallowing the exception, we want to know if there is an issue
            RuntimeUtils.wtfOrDie(TAG, "Exception while querying apps grid data", ex);
        }
        return null;
    }

    /**
     * On locale change, update the localized fields
     * in the database.
     */
    private void processLocaleChange() throws PackageManager.NameNotFoundException {
        // If updateLocalizedFields throws for any app, the exception leaves before replaceApps,
        // and the DB keeps the old values for all apps.
        final List<App> apps = getAppRecencyDao().getApps();
        final List<App> originalApps = new ArrayList<>(apps.size());
        for (final App app : apps) {
            originalApps.add(SimpleApp.updateLocalizedFields(app, getPackageManagerUtils()));
        }
        getAppRecencyDao().replaceApps(originalApps);
    }

    /**
     * Given the apps sourced for the given package, keeps only the apps of the launchable
     * activities of the package. The other apps are removed from the db and their cards
     * are cleared.
     *
     * @param appsSourceByPackageName Original list of apps that we start with
     * @param packageName             The package name to process this for
     * @return The list of apps that we should use as a result of reviewing the given app data
     */
    private List<App> filterOutNonLaunchableApps(final List<App> appsSourceByPackageName,
                                                 final String packageName)
            throws Exception {
        // Rows are fetched again per launchable activity. removeAll then drops entries equal to
        // them from the caller's list, which this method mutates.
        final List<String> launchableActivities = getPackageManagerUtils()
                .getLaunchableActivities(packageName);
        // find the matching apps in db representing the activity
        final List<App> filteredApps = new ArrayList<>();
        for (final String activityName : launchableActivities) {
            filteredApps.add(getAppRecencyDao().getApp(packageName, activityName));
        }
        // remove the apps that are launchable from the given list
        appsSourceByPackageName.removeAll(filteredApps);
        // the remaining apps are the ones we should remove
        final List<AppId> appsToDelete = new ArrayList<>();
        for (final App app : appsSourceByPackageName) {
            appsToDelete.add(app.getId());
        }
        // remove the given apps from the DB since they don't match our target
        getAppRecencyDao().deleteApps(appsToDelete);

        // log if we are filtering out apps
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "filtered out apps: " + appsToDelete.toString());
        }
        // update the card producer client
        updateCards("CLEAR_RECENT_APPS", appsToDelete);

        return filteredApps;
    }

    /**
     * This receiver listens to demo resets and processes it accordingly.
     * Intents are received and pushed to background threads.
     */
    public static final class DemoResetReceiver extends DelegatingBroadcastReceiver {
    }

    /**
     * This receiver listens to account add/remove changes and processes it accordingly.
     */
    public static final class RegistrationChangeReceiver
            extends DelegatingBroadcastReceiver {
    }

    /**
     * This receiver listens to locale change events.
     * Intents are received and pushed to background threads.
     */
    public static final class LocaleChangeReceiver extends DelegatingBroadcastReceiver {
    }

    /**
     * This receiver listens for package recency notifications from the system.
     */
    public static final class PackageRecencyReceiver extends DelegatingBroadcastReceiver {
    }

    /**
     * This is a receiver that enqueues received intents as work for this {@link JobIntentService}.
     * Intents are received and pushed to background threads.
     */
    private abstract static class DelegatingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.i(TAG, "Received intent: " + intent.getAction() + ". Starting service.");
            }
            // JobIntentService needs one job ID per service class. 1000 must stay distinct from
            // the 2000 used by LauncherNotificationProducerService.
            JobIntentService.enqueueWork(context, SystemNotificationProducerService.class,
                    1000, intent);
        }
    }
}
