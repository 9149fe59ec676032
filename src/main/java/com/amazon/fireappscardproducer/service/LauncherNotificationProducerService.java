package com.amazon.fireappscardproducer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.apps.SimpleApp;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.clocks.Clock;
import com.amazon.firecard.utility.clocks.TimeMillisClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * This receives notifications sent from the Launcher or the Firecard framework
 * for the apps cards usecase. It handles the states in the following manner:
 * - If apps are removed, it deletes the given app package/activity from the apps recency DB.
 * - If apps are added, it inserts them into the recency DB.
 * - If apps are updated, it updates or inserts them in the recency DB.
 * - If a rebuild is requested, it replaces the recency DB with the given apps.
 * - If the FOR_YOU channel becomes visible, it bootstraps the recent apps cards once.
 * - If a refresh is requested for this producer, it updates the cards.
 */
public class LauncherNotificationProducerService extends BootstrappingProducerService {

    /**
     * Injected so the time stamped on newly inserted apps can be controlled; the no-argument
     * constructor uses TimeMillisClock.
     */
    private final Clock clock;

    private static final String TAG = FireLog.getTag(LauncherNotificationProducerService.class);

    /**
     * Default instantiation of the service.
     */
    public LauncherNotificationProducerService() {
        this(new TimeMillisClock());
    }

    /**
     * Creates the service with the given clock.
     *
     * @param clock The clock used to provide the current time
     */
    LauncherNotificationProducerService(final Clock clock) {
        // The same value, 2000, is the job ID DelegatingBroadcastReceiver passes to enqueueWork
        // for this class.
        super(2000);
        this.clock = clock;
    }

    @Override
    protected void handleWorkPostBootstrap(final Intent intent) throws Exception {
        final String action = intent.getAction();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Handling work for %s", action));
        }
        // Every action except FOR_YOU_CHANNEL_VISIBLE and REFRESH_CARDS first writes to the
        // recency DB, then updates cards, so the cards are built after the DB change.
        switch (action) {
            case "com.amazon.firelauncher.appmanager.APPS_REMOVED":
                // identify the given (package,activity) to remove and remove it so that
                // it won't display on the home screen
                final List<AppId> removedAppIds = getAppIds(intent);
                getAppRecencyDao().deleteApps(removedAppIds);
                // update the card producer client
                updateCards(action, removedAppIds);
                break;
            case "com.amazon.firelauncher.appmanager.APPS_UPDATED":
                processAppsUpdated(getAppIds(intent));
                // update the card producer client
                updateCards(action);
                break;
            case "com.amazon.firelauncher.appmanager.APPS_ADDED":
                // identify the given (package,activity) to add to the apps DB
                // so the next notification will update launcher cards
                insertNewApps(getAppIds(intent), clock);
                // update the card producer client
                updateCards(action);
                break;
            case "com.amazon.firelauncher.APP_RECENCY_REBUILD":
                // rebuild the packages using Apps DB
                rebuildAppsRecencyIfNeeded(intent);
                break;
            case "com.amazon.firelauncher.action.FOR_YOU_CHANNEL_VISIBLE":
                bootstrapRecentAppsIfNeeded();
                break;
            case "com.amazon.firecard.action.REFRESH_CARDS":
                final String producerId = intent.getStringExtra("com.amazon.firecard.key.PRODUCER_ID");
                // A missing producer ID counts as a refresh for every producer; a refresh aimed at
                // another producer is ignored.
                if (producerId == null || producerId.equals("com.amazon.firelauncher.fireappscardproducer")) {
                    updateCards(action);
                }
                break;
            default:
                // Unknown actions fail the work item instead of being dropped quietly.
                throw new IllegalArgumentException(
                        String.format("Action %s is not expected", action));
        }
    }

    /**
     * If bootstrap for notifications is required, triggers notifications.
     */
    private void bootstrapRecentAppsIfNeeded() throws Exception {
        // Each bootstrap runs at most once per install, tracked by its own flag. A device that
        // already ran RECENT_APPS_BOOTSTRAP still runs RECENT_SUPPORTED_EXTRA_APPS_BOOTSTRAP once.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "fire_apps_card_producer_prefs", MODE_PRIVATE);
        if (!sharedPreferences.getBoolean("RECENT_APPS_BOOTSTRAP", false)) {
            updateCards("RECENT_APPS_BOOTSTRAP");
            // The flag is written only after updateCards returns. If it throws, the flag stays
            // false and the bootstrap is tried again on the next visibility broadcast. commit()
            // writes synchronously, before the work item finishes.
            sharedPreferences.edit().putBoolean("RECENT_APPS_BOOTSTRAP", true).commit();
        }
        if (!sharedPreferences.getBoolean("RECENT_SUPPORTED_EXTRA_APPS_BOOTSTRAP", false)) {
            updateCards("RECENT_SUPPORTED_EXTRA_APPS_BOOTSTRAP");
            sharedPreferences.edit().putBoolean("RECENT_SUPPORTED_EXTRA_APPS_BOOTSTRAP", true).commit();
        }
    }

    /**
     * Rebuilds the apps recency table from the apps given in the intent. Simply creates the
     * list of apps given, keeping the last usage time of apps already known, and calls
     * {@code replaceApps}, which does the delete and insert for us.
     *
     * @param intent IT SHOULD CONTAIN A HASHMAP OF APPS IN THE BUNDLE WITH THE
     *               KEY "package_activity_names".
     */
    private void rebuildAppsRecencyIfNeeded(final Intent intent) {
        final List<AppId> appIdsFromExtras = getAppIds(intent);
        final List<App> appsToInsert = new ArrayList<>(appIdsFromExtras.size());
        // Linear search per incoming app; the first DB row with the same package and activity
        // supplies the last usage time. Apps not found start with a null time.
        final List<App> originalApps = getAppRecencyDao().getApps();
        for (final AppId appIdFromExtras : appIdsFromExtras) {
            App matchedApp = null;
            for (final App originalApp : originalApps) {
                if (Objects.equals(appIdFromExtras.getPackageName(), originalApp.getPackageName()) &&
                        Objects.equals(appIdFromExtras.getActivityName(), originalApp.getActivityName())) {
                    matchedApp = originalApp;
                    break;
                }
            }
            // matchedApp could be null, so make sure you've checked accordingly when
            // getting the last usage time
            try {
                appsToInsert.add(SimpleApp.createNewApp(appIdFromExtras.getPackageName(), appIdFromExtras.getActivityName(),
                        matchedApp == null ? null : matchedApp.getLastUsageTime(),
                        getAppIconInventory(), getPackageManagerUtils(),
                        getAppstoreLockerFacade()));
            } catch (final Exception ex) {
                Log.wtf(TAG, String.format("Exception in createNewApp in " +
                        "rebuilding app recency db: %s", appIdFromExtras), ex);
            }
        }

        // replace the items in the Apps DB
        getAppRecencyDao().replaceApps(appsToInsert);
    }

    /**
     * Given the intent, pulls out the list of package/activity names.
     *
     * @param intent IT SHOULD CONTAIN A HASHMAP OF APP IDS IN THE BUNDLE WITH THE
     *               KEY "package_activity_names".
     * @return Returns the list of extras
     */
    private List<AppId> getAppIds(final Intent intent) {
        // A missing extra gives null and is rejected below. An extra that is not a HashMap throws
        // ClassCastException here.
        final HashMap<String, String> extras = (HashMap<String, String>) intent
                .getSerializableExtra("package_activity_names");
        if (extras == null) {
            throw new IllegalArgumentException(
                    "The given intent does not contain the package/activity names");
        }
        return AppId.createAppIds(extras);
    }

    /**
     * When apps are updated, we can have an update event for an app that we don't
     * have in our db. If found in db, we update its fields. Else, we insert the app.
     *
     * @param appIds The package name activity names of the updated apps.
     */
    private void processAppsUpdated(final List<AppId> appIds) throws Exception {
        // Each ID is looked up separately. Unknown apps are created with a null last usage time,
        // and known ones keep their row, with fields refreshed. Failures are logged and skipped,
        // as in a rebuild.
        final List<App> appsToInsert = new ArrayList<>(appIds.size());
        for (final AppId appId : appIds) {
            final App matchedApp = getAppRecencyDao()
                    .getApp(appId.getPackageName(), appId.getActivityName());
            if (matchedApp == null) {
                try {
                    appsToInsert.add(SimpleApp.createNewApp(appId.getPackageName(),
                            appId.getActivityName(), null, getAppIconInventory(),
                            getPackageManagerUtils(), getAppstoreLockerFacade()));
                } catch (final Exception ex) {
                    Log.wtf(TAG, String.format("Exception in createNewApp while updating " +
                            "non existing apps: %s", appId), ex);
                }
            } else {
                try {
                    appsToInsert.add(SimpleApp.updateApplicationFields(matchedApp,
                            getAppIconInventory(), getPackageManagerUtils(),
                            getAppstoreLockerFacade()));
                } catch (final Exception ex) {
                    Log.wtf(TAG, String.format("Exception in updateApplicationFields while " +
                                    "updating existing apps: %s", appId), ex);
                }
            }
        }
        getAppRecencyDao().replaceApps(appsToInsert);
    }

    /**
     * Receiver for receiving broadcasts for refreshing cards, which are sent from the
     * firecard framework. Enqueues a work as requested.
     */
    public static final class RefreshCardsReceiver extends DelegatingBroadcastReceiver {
    }

    /**
     * Receiver to receive broadcasts for package changes from launcher. {@link Intent}s sent
     * to this receiver will have "package_activity_names" as key in
     * {@link Intent#getExtras()}.
     */
    public static final class PackageChangeReceiver extends DelegatingBroadcastReceiver {
    }

    /**
     * Receiver to process FOR_YOU channel visibility changes. Enqueues the work as requested.
     */
    public static final class ChannelVisibilityChangeReceiver extends DelegatingBroadcastReceiver {
    }

    /**
     * This is a receiver that enqueues received intents as work for this {@link JobIntentService}
     * instead of handling them in the onReceive() method directly. Intents are received and
     * pushed to background threads.
     */
    private abstract static class DelegatingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.i(TAG, "Received intent: " + intent.getAction() + ". Starting service.");
            }
            // JobIntentService needs one job ID per service class. 2000 must stay distinct from
            // the 1000 used by SystemNotificationProducerService.
            JobIntentService.enqueueWork(context, LauncherNotificationProducerService.class,
                    2000, intent);
        }
    }
}
