/*
 * Runs one-time setup steps before any subclass work, then hands the intent to
 * handleWorkPostBootstrap only if every pending step succeeded or was skipped. handleWork reads a
 * boolean flag for each step from the producer's private shared preferences and runs only the
 * steps whose flag is still false. Each retried step goes through synchronizedWorkWithRetry, which
 * takes the shared lock, asks needToProceed whether to run, and records either completion or
 * another failure plus a queued retry. Because the flags and retry counters live in preferences, a
 * step that finished in an earlier job is not repeated in later ones.
 */
package com.amazon.fireappscardproducer.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.fireappscardproducer.FireAppsCardProducerConstants;
import com.amazon.fireappscardproducer.PreferenceUtils;
import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.apps.AutoDownloadedAppState;
import com.amazon.fireappscardproducer.apps.SimpleApp;
import com.amazon.firecard.producer.CardProducerClient;
import com.amazon.firecard.producer.CardProducerClientException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.clocks.Clock;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * A service that performs various bootstrapping tasks for the Card Producer
 * before each batch of actions. Subclasses should override
 * {@link BootstrappingProducerService#handleWorkPostBootstrap(Intent)}
 * to handle their actions, instead of
 * {@link BootstrappingProducerService#handleWork(Intent)}.
 * The steps are run in turn, with a completed flag stored in the producer's shared
 * preferences, so that already performed steps are skipped afterwards.
 * If a step fails, a retry is enqueued and the work is not handled. After too many
 * retries the step is skipped altogether.
 */
abstract class BootstrappingProducerService extends BaseCardProducerService {
    private static final String TAG = FireLog.getTag(BootstrappingProducerService.class);
    /**
     * Static, so every instance of every subclass in the process shares it; the bootstrap steps
     * and the unknown-type reload never run at the same time.
     */
    private static final Object LOCK = new Object();

    protected BootstrappingProducerService(int timeout) {
        super(timeout);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected final void handleWork(final Intent intent) throws Exception {
        boolean proceedToWork = true;
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "fire_apps_card_producer_prefs", Context.MODE_PRIVATE);
        // This step is not wrapped in the retry helper: if replaceAll throws, the exception leaves
        // handleWork before the flag is written, so the clean-up runs again on the next job.
        if (!completed(pref, "one_time_initial_clean_up_complete")) {
            getCardProducerClient().replaceAll(getDecks().drawCards());
            recordComplete(pref, "one_time_initial_clean_up_complete");
        }

        if (!completed(pref, "INVALID_CARD_DELETE_COMPLETE")
                && !synchronizedDeleteInvalidCards(pref, intent)) {
            proceedToWork = false;
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Unable to delete invalid cards. Not handling work");
            }
        }
        if (!completed(pref, "RELOAD_ICONS_COMPLETE_2")
                && !synchronizedReloadIcons(pref, intent)) {
            proceedToWork = false;
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Unable to reload icons. Not handling work");
            }
        }
        if (!completed(pref, "RELOAD_APPSTORE_VALUES_COMPLETE_v2")
                && !synchronizedReloadAppstoreValues(pref, intent)) {
            proceedToWork = false;
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Unable to reload appstore values. Not handling work");
            }
        }
        if (!completed(pref, "BOOTSTRAP_AUTO_DOWNLOADED_APPS_COMPLETE")
                && !synchronizedBootstrapAutoDownloadedApps(pref, intent)) {
            proceedToWork = false;
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Unable to bootstrap auto downloaded apps. Not handling work");
            }
        }
        if (proceedToWork) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "All bootstrapping complete, handling work");
            }
            // Unlike the flagged steps, this runs on every job that passes bootstrapping. Its
            // exceptions are caught inside it, so the subclass work still follows.
            synchronizedReloadUnknownTypeAppsIfNeeded();
            handleWorkPostBootstrap(intent);
        }
    }

    /**
     * Reloads the appstore based fields of any apps that have unknown type.
     */
    private void synchronizedReloadUnknownTypeAppsIfNeeded() {
        // Apps whose reload throws are logged and left out of the list given to replaceApps. Any
        // other failure, such as in the DAO or the card client, is logged here and not rethrown.
        synchronized (LOCK) {
            try {
                List<App> unknownAppsList =
                        getAppRecencyDao().getAppsByType("UNKNOWN");
                if (!unknownAppsList.isEmpty()) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format(Locale.US, "Reloading %d apps with unknown type.", unknownAppsList.size()));
                    }
                    List<App> reloadedUnknownAppList = new ArrayList<>(unknownAppsList.size());
                    for (final App app : unknownAppsList) {
                        try {
                            App reloadedUnknownApp =
                                    SimpleApp.updateAppstoreBasedFields(app,
                                            getPackageManagerUtils(), getAppstoreLockerFacade());
                            if (FireLog.isLoggable(TAG, Log.WARN)) {
                                FireLog.w(TAG, String.format(Locale.US, "Reloading unknown type failed for %s",
                                        RuntimeUtils.obscure(reloadedUnknownApp)));
                            }
                            reloadedUnknownAppList.add(reloadedUnknownApp);
                        } catch (Exception e) {
                            String message = String.format(
                                    "Unable to reload appstore values for existing app %s",
                                    RuntimeUtils.obscure(app));
                            Log.wtf(TAG, message, e);
                        }
                    }
                    getAppRecencyDao().replaceApps(reloadedUnknownAppList);
                    getCardProducerClient().replaceAll(getDecks().drawCards());
                }
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Reload unknown type apps failed with exception.", e);
                }
            }
        }
    }

    @Override
    protected void onProducerVersionIncrement(int oldProducerVersion) {
        // Only the upgrade from producer version 0 migrates and resets. The reset runs after the
        // migration, so its false value is the last write to the new preferences file.
        if (oldProducerVersion == 0) {
            // Migrate old pref name to the new pref name
            PreferenceUtils.migrateSharedPreferences(getApplicationContext(),
                    "cms_card_producer_prefs",
                    "fire_apps_card_producer_prefs");
            resetInvalidCardPreference();
        }
    }

    /**
     * Clearing this flag makes handleWork run the invalid-card delete step again on its next job.
     * The retry counter for that step is left as it is.
     */
    void resetInvalidCardPreference() {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Resetting invalid card delete preference.");
        }
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "fire_apps_card_producer_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("INVALID_CARD_DELETE_COMPLETE", false);
        editor.commit();
    }

    /**
     * Runs one bootstrap step under LOCK and returns true when it succeeded or no longer needs to
     * run. A Callable that throws counts the same as one that returns false. A failure adds one to
     * retryCountKey and hands the intent and retryAction to enqueueRetry, and the caller then
     * skips the subclass work. Example with retriesToPerform 3: the counter goes 0, 1, 2, 3 over
     * four failed runs, and the fifth call sees 4 and skips the step.
     */
    private boolean synchronizedWorkWithRetry(final Intent intent, final Callable<Boolean> work,
            final SharedPreferences pref, final String completedKey, final String retryCountKey,
            final String retryAction, final String skippedKey, final String triggerMetric,
            final int retriesToPerform) {
        synchronized (LOCK) {
            if (!needToProceed(pref, completedKey, retryCountKey, skippedKey, triggerMetric,
                    retriesToPerform)) {
                return true;
            }

            boolean success;

            // The Callable's exception is not logged here, so only its own logging shows why a
            // step failed.
            try {
                success = work.call();
            } catch (Exception ex) {
                success = false;
            }

            if (success) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Bootstrap step succeeded");
                }
                recordComplete(pref, completedKey);
            } else {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Bootstrap step failed, scheduling retry");
                }
                recordRetry(pref, retryCountKey);
                enqueueRetry(intent, retryAction);
            }

            return success;
        }
    }

    /**
     * Returns true if and only if the work still needs to proceed, that is, it has neither
     * been performed yet nor failed too many times. Records that we are skipping the step if
     * it's repeatedly failing.
     * @param pref SharedPreferences
     * @param completedKey preference key for the completed work
     * @param retryCountKey preference key for how many times the work step failed
     * @param skippedKey skip key
     * @param triggerMetric trigger to record when skipping
     * @param maxRetry Max number of retries for the step
     * @return false if the step has already succeeded, or it has failed too many times
     */
    boolean needToProceed(final SharedPreferences pref, final String completedKey,
            final String retryCountKey, final String skippedKey, final String triggerMetric,
            final int maxRetry) {
        // An existing completed flag ends the check before the retry count is read, so a finished
        // step never emits the skip metric.
        if (completed(pref, completedKey)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Already completed " + completedKey);
            }
            return false;
        }

        // Strictly greater than, so a step can be attempted maxRetry + 1 times. With maxRetry 3
        // the counts 0 to 3 all run, and a count of 4 is skipped.
        if (getRetryCount(pref, retryCountKey) > maxRetry) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Retry failed too many times, skipping bootstrap for " + retryCountKey);
            }

            final EventMetric event = new EventMetric("FireAppsCardProducer", "SKIP")
                    .addTrigger(triggerMetric);

            try {
                getMetricReporter().record(event);
            } catch (MetricsValidationException e) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
            }

            // A skipped step is recorded as completed, not under skippedKey. It then looks
            // finished to handleWork and is never retried, and the metric is emitted only once.
            recordComplete(pref, completedKey);
            return false;
        }

        return true;
    }

    /**
     * Rebuilds every stored app's application fields, icon included, then redraws all cards. An
     * app whose update throws is logged and dropped from the list given to replaceApps, and the
     * step still returns true. Failures for single apps therefore never cause a retry; only an
     * exception from the DAO or the card client does.
     */
    private boolean synchronizedReloadIcons(final SharedPreferences pref, final Intent intent) {
        return synchronizedWorkWithRetry(intent, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Reloading all existing app icons to get clear image.");
                }
                final List<App> existingApps = getAppRecencyDao().getApps();
                final List<App> updatedApps = new ArrayList<>(existingApps.size());
                for (final App existingApp : existingApps) {
                    try {
                        final App updatedApp = SimpleApp.updateApplicationFields(existingApp,
                                getAppIconInventory(), getPackageManagerUtils(),
                                getAppstoreLockerFacade());
                        updatedApps.add(updatedApp);
                    } catch (Exception ex) {
                        if (FireLog.isLoggable(TAG, Log.WARN)) {
                            FireLog.w(TAG, "Unable to reload icons for existing app"
                                    + RuntimeUtils.obscure(existingApp), ex);
                        }
                    }
                }
                getAppRecencyDao().replaceApps(updatedApps);
                getCardProducerClient().replaceAll(getDecks().drawCards());
                return true;
            }
        }, pref, "RELOAD_ICONS_COMPLETE_2", "RELOAD_RETRIES_PERFORMED_KEY", "RELOAD_ICONS_RETRY",
                "ICON_RELOAD_SKIPPED", "ICON_RELOAD", 3);
    }

    /**
     * Failures for single apps behave differently by build. In debuggable builds the
     * RuntimeException escapes call() and the wrapper counts it as a failure before anything is
     * saved. Otherwise the step still saves the apps that did reload and redraws the cards, but
     * returns false, so a retry is queued.
     */
    private boolean synchronizedReloadAppstoreValues(final SharedPreferences pref,
            final Intent intent) {
        return synchronizedWorkWithRetry(intent, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Reloading all existing appstore values");
                }
                final List<App> existingApps = getAppRecencyDao().getApps();
                final List<App> updatedApps = new ArrayList<>(existingApps.size());
                boolean success = true;
                for (final App existingApp : existingApps) {
                    try {
                        final App updatedApp = SimpleApp.updateAppstoreBasedFields(existingApp,
                                getPackageManagerUtils(), getAppstoreLockerFacade());
                        updatedApps.add(updatedApp);
                    } catch (Exception ex) {
                        success = false;
                        String message = String.format(
                                "Unable to reload appstore values for existing app %s",
                                RuntimeUtils.obscure(existingApp));
                        if (RuntimeUtils.isDebuggable()) {
                            throw new RuntimeException(message, ex);
                        } else {
                            Log.wtf(TAG, message, ex);
                        }
                    }
                }
                getAppRecencyDao().replaceApps(updatedApps);
                getCardProducerClient().replaceAll(getDecks().drawCards());

                return success;
            }
        }, pref, "RELOAD_APPSTORE_VALUES_COMPLETE_v2", "RELOAD_APPSTORE_VALUES_RETRIES_PERFORMED_KEY",
                "RELOAD_APPSTORE_VALUES_RETRY", "APPSTORE_VALUES_RELOAD_SKIPPED",
                "APPSTORE_VALUES_RELOAD", 3);
    }

    /**
     * Attempts to delete previously supported cards for which we no longer need to
     * provide support. Returns true if and only if all clients return success.
     * @param pref SharedPrefs
     * @param intent Intent to retry, if needed
     * @return boolean
     */
    private boolean synchronizedDeleteInvalidCards(final SharedPreferences pref, final Intent intent) {
        // Calls deleteAll on a client for each retired producer id. The first
        // CardProducerClientException stops the loop and fails the step, so clients later in the
        // list are not reached in that attempt. A retry starts again from the first client.
        return synchronizedWorkWithRetry(intent, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Deleting invalid cards");
                }

                try {
                    for (final CardProducerClient client : getInvalidCardProducerClients()) {
                        client.deleteAll();
                    }
                } catch (final CardProducerClientException ex) {
                    Log.wtf(TAG, "Unable to delete invalid cards", ex);
                    return false;
                }

                return true;
            }
        }, pref, "INVALID_CARD_DELETE_COMPLETE", "INVALID_CARD_DELETE_RETRIES_PERFORMED_KEY",
                "DELETE_INVALID_CARD_RETRY", "INVALID_CARD_DELETE_SKIPPED",
                "INVALID_CARD_DELETE", 3);
    }

    /**
     * Marks the downloads of existing auto downloaded apps as complete and suppresses
     * those that were never accessed.
     * @param pref SharedPrefs
     * @param intent Intent to retry, if needed
     * @return true if the step succeeded or needs no work
     */
    private boolean synchronizedBootstrapAutoDownloadedApps(final SharedPreferences pref,
            final Intent intent) {
        // Every auto-downloaded app in the DAO is marked as download-complete, so insertNewApps
        // will not suppress it again later. Apps never accessed are also suppressed. The cards are
        // redrawn once after the loop.
        return synchronizedWorkWithRetry(intent, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Bootstrapping auto downloaded apps");
                }

                final AutoDownloadedAppState autoDownloadedAppState = getAutoDownloadedAppState();
                final List<App> autoDownloadedApps = getAppRecencyDao().getAutoDownloadedApps();

                for (final App app : autoDownloadedApps) {
                    final AppId id = app.getId();
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Bootstrapping auto downloaded app %s", RuntimeUtils.obscure(id)));
                    }
                    autoDownloadedAppState.saveDownloadComplete(id);
                    // Auto downloaded apps that were never accessed are suppressed
                    if (!app.wasAccessed()) {
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, String.format("Auto downloaded app %s was never accessed, suppressing", RuntimeUtils.obscure(id)));
                        }
                        getAppRecencyDao().recordAppSuppressed(id);
                    }
                }
                // Refresh the cards as some of the apps may have been suppressed
                getCardProducerClient().replaceAll(getDecks().drawCards());
                return true;
            }
        }, pref, "BOOTSTRAP_AUTO_DOWNLOADED_APPS_COMPLETE",
                "BOOTSTRAP_AUTO_DOWNLOADED_APPS_RETRIES_PERFORMED_KEY",
                "BOOTSTRAP_AUTO_DOWNLOADED_APPS_RETRY", "BOOTSTRAP_SKIPPED", "BOOTSTRAP", 3);
    }

    /**
     * Creates clients for the producer ids whose cards are no longer supported.
     * @return list of clients
     */
    List<CardProducerClient> getInvalidCardProducerClients() {
        // One client is created for each id in INVALID_PRODUCER_IDS. An empty array yields an
        // empty list, and the delete step then succeeds without any calls.
        final List<CardProducerClient> clients = new ArrayList<>(FireAppsCardProducerConstants.INVALID_PRODUCER_IDS.length);
        for (final String id : FireAppsCardProducerConstants.INVALID_PRODUCER_IDS) {
            clients.add(CardProducerClient.create(getApplicationContext(), id));
        }
        return clients;
    }

    /**
     * Creates initial apps data model entries, previously unseen newly installed apps
     * @param apps Apps to create a model entry of
     * @param clock Clock
     * @return List of recorded apps
     */
    protected List<App> insertNewApps(final List<AppId> apps, final Clock clock) {
        // Takes the creation time for every app from the same clock. An id whose creation throws
        // is logged and left out of both the saved list and the returned list.
        final List<App> newApps = new ArrayList<>(apps.size());
        for (final AppId id : apps) {
            try {
                final App app = SimpleApp.createNewApp(
                        id.getPackageName(),
                        id.getActivityName(),
                        clock.currentTime(),
                        getAppIconInventory(),
                        getPackageManagerUtils(),
                        getAppstoreLockerFacade());
                newApps.add(app);
            } catch (Exception ex) {
                String message = String.format(
                        "Exception in createNewApp while inserting new apps: %s", id);
                Log.wtf(TAG, message, ex);
            }
        }
        getAppRecencyDao().replaceApps(newApps);

        final AutoDownloadedAppState autoDownloadedAppState = getAutoDownloadedAppState();
        // Suppress auto downloaded apps seen for the first time and record their download as complete
        for (final App newApp : newApps) {
            final AppId newAppId = newApp.getId();
            // Suppression happens only once per app: saveDownloadComplete follows it, so a later
            // insert of the same id sees isDownloadComplete true and leaves the app visible. Apps
            // that are not auto-downloaded are never suppressed here.
            if (autoDownloadedAppState.isAutoDownloadedApp(newAppId) && !autoDownloadedAppState.isDownloadComplete(newAppId)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Auto downloaded app %s was downloaded for the first time. Suppressing until customer interacts with it.", newAppId));
                }
                getAppRecencyDao().recordAppSuppressed(newAppId);
                autoDownloadedAppState.saveDownloadComplete(newAppId);
            }
        }
        return newApps;
    }

    private boolean completed(final SharedPreferences pref, final String key) {
        // A missing key reads as false, so every step is pending in a fresh preferences file.
        return pref.getBoolean(key, false);
    }

    private void recordComplete(final SharedPreferences pref, final String key) {
        // commit() writes synchronously, so the flag is saved before the step's lock is released.
        pref.edit().putBoolean(key, true).commit();
    }

    private int getRetryCount(final SharedPreferences pref, final String key) {
        return pref.getInt(key, 0);
    }

    private void recordRetry(final SharedPreferences pref, final String key) {
        // Read-modify-write of the counter, starting from 0 when the key is missing. It is called
        // only from synchronizedWorkWithRetry while LOCK is held.
        pref.edit().putInt(key, getRetryCount(pref, key) + 1).commit();
    }

    /**
     * Runs the specific work after the bootstrapping has been done in
     * {@link BootstrappingProducerService#handleWork(android.content.Intent)}.
     * @param intent Intent
     * @throws Exception if one occurs.
     */
    protected abstract void handleWorkPostBootstrap(final Intent intent) throws Exception;
}
