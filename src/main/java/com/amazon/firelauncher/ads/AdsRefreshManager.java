/*
 * Decides when to refetch ads for each registered launcher page and runs those refetches on a
 * background executor. Pages are registered by target name, and each gets an expiry tracker, a
 * refresh delegate, its data source and a reload listener, all kept in maps keyed by that name.
 * Page entries, expiry tracker initialization and data source reloads queue a background pass that
 * checks every registered page, lets the delegate overrule the tracker's verdict, calls the
 * refresh service and records metrics. A persisted hash of the ads showed at the last ad click is
 * given to each check and is cleared once the clicked page is evaluated or the screen turns off.
 */
package com.amazon.firelauncher.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusUtils;
import com.amazon.firecard.deviceagent.utils.PreferenceUtils;
import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.deviceclient.CloudCardRefreshService;
import com.amazon.firecard.deviceclient.clients.ConsumerApiClient;
import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.ScreenOffReceiver;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.arcus.LauncherArcusConfigs;
import com.amazon.firelauncher.config.ExtraInfoSharedPrefs;
import com.amazon.firelauncher.magazine.AdsRefreshEvent;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.services.PrioritizedRunnable;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Centrally manages refresh of Ads on umbrella item across templates.
 * This is a single consolidated manager for
 * Ads slots across home page (up_next_view), for_you collection, and collection.
 *
 * All ads API calls are triggered on a background thread.
 *
 */
public class AdsRefreshManager {
    /**
     * The target refresh strategy for disruptive placements.
     */
    public static final int REFRESH_STRATEGY_DISRUPTIVE = 0;
    /**
     * The target refresh strategy for non-disruptive placements.
     */
    public static final int REFRESH_STRATEGY_NONDISRUPTIVE = 1;
    private static final String TAG = FireLog.getTag(AdsRefreshManager.class);
    private static final Map<String, String> SCREEN_ID_TO_PAGE_NAME = new HashMap<String, String>() {{
        put("TABLET_LAUNCHER_UP_NEXT", "DELIVERIES");
        put("TABLET_LAUNCHER_FOR_YOU", "FOR_YOU");
    }};
    private final Context context;
    /**
     * Expiry tracker per page target; its key set is the list of registered pages that every
     * refresh pass walks.
     */
    private final Map<String, PlacementsExpiryTracker> placementTrackers = new HashMap<>();
    private final Map<String, RefreshDelegate> refreshDelegates = new HashMap<>();
    /**
     * Event that last brought each page to the front, returned by getLastPageEntryEvent.
     */
    private final Map<String, AdsRefreshEvent> lastPageEntryEvent = new HashMap<>();
    /**
     * Reload listener per target; tearDown removes entries here but leaves the other maps filled.
     */
    private final Map<String, DataSourceRefreshListener> dataSourceListeners = new HashMap<>();
    /**
     * Data source per target, checked for initialization before a page is refreshed.
     */
    private final Map<String, DataSource<LauncherCard>> channelDataSources = new HashMap<>();
    private final MetricReporter metricReporter;
    private final ExecutorService bgExecutor;
    private final SharedPreferences sharedPref;
    private final RemoteSettingsAccess remoteSettings;
    private final SingleItemAdCardLifecycleTracker.Factory adCardTrackerFactory;
    /**
     * Page most recently passed to setCurrentPage, used only in metrics; null until the first page
     * entry.
     */
    private String currentPage;
    /**
     * When set, refreshAdsInTarget calls this instead of the cloud card refresh service.
     */
    private RefreshService refreshServiceOverride;
    /**
     * Ads hash of the page at the last recorded click, with 0 meaning no click is pending;
     * mirrored in shared preferences under the same key.
     */
    private int clickedAdsHash;
    /**
     * Set by page entry and cleared by backgrounding; it picks the ":F" or ":B" suffix of the
     * reload metric.
     */
    private boolean foregrounded;
    /**
     * Single tracker created by the most recent non-disruptive page added, so a later
     * non-disruptive page replaces an earlier one.
     */
    private SingleItemAdCardLifecycleTracker adLifecycleTracker;

    /**
     * Package-private so other code in the package can pass its own executor, preferences and
     * tracker factory; create supplies the production ones.
     */
    AdsRefreshManager(final Context context, final RemoteSettingsAccess remoteSettings,
                    final MetricReporter metricReporter, final ExecutorService bgExecutor,
                    final SharedPreferences sharedPref, final SingleItemAdCardLifecycleTracker
                                      .Factory adCardTrackerFactory) {
        this.context = context;
        this.metricReporter = metricReporter;
        this.bgExecutor = bgExecutor;
        this.sharedPref = sharedPref;
        this.remoteSettings = remoteSettings;
        this.adCardTrackerFactory = adCardTrackerFactory;
        // Reloads the pending click hash from preferences, so a click recorded before this manager
        // was built still affects refresh checks.
        clickedAdsHash = sharedPref.getInt("CLICKED_ADS_EXPIRY_HASH", 0);
    }

    /**
     * Creates and initializes an AdsRefreshManager.
     * @param context the context
     * @return an instance of AdsRefreshManager
     */
    public static AdsRefreshManager create(final Context context) {
        Systrace.traceBegin("AdsRefreshManager::create");

        // Wires remote settings from the ADS config, the shared metric reporter, the shared
        // background executor and restorable preferences, then calls init, which the constructor
        // does not do.
        AdsRefreshManager manager = new AdsRefreshManager(context, ArcusUtils.getArcusCache(context).getArcusAccess(LauncherArcusConfigs
                .getInstance(context).ADS), MetricReporterProvider.getMetricReporter(context),
                BackgroundExecutor.getInstance(), LauncherPreferenceManager.getRestorableSharedPreferences(context),
                new DefaultSingleItemAdCardLifecycleTrackerFactory());
        manager.init(context);

        Systrace.traceEnd();
        return manager;
    }

    /**
     * Registers the screen-off listener that clears the click hash; tearDown removes it again.
     */
    private void init(final Context context) {
        ScreenOffReceiver.getInstance(context).addListener(screenOffListener);
        // Only internal or debuggable builds copy the override extra info into the consumer API
        // client.
        if (RuntimeUtils.isInternalApk() || RuntimeUtils.isDebuggable()) {
            setServiceOverrides(ConsumerApiClient.getInstance(context), ExtraInfoSharedPrefs.getInstance(context));
        }
    }

    /**
     * Registers a page under the disruptive strategy; it takes no ad-tracking data source and
     * creates no ad lifecycle tracker.
     */
    public void addDisruptivePage(final String target, final DataSource<LauncherCard> dataSource, final PlacementsExpiryTracker
            .ExpiryTrackerDelegate expiryTrackerDelegate, final RefreshDelegate refreshDelegate) {
        addPage(target, dataSource, null, REFRESH_STRATEGY_DISRUPTIVE, expiryTrackerDelegate, refreshDelegate);
    }

    /**
     * Adds a page whose ads are refreshed with the non-disruptive strategy.
     *
     * @param target  The page name.
     * @param dataSource  The datasource instance.
     * @param dataSourceForAdTrack The datasource used for ad card lifecycle tracking.
     * @param expiryTrackerDelegate The ExpiryTrackerDelegate instance.
     * @param refreshDelegate The refresh delegate.
     */
     public void addNonDisruptivePage(final String target, final DataSource<LauncherCard> dataSource,
                                     final DataSource<LauncherCard> dataSourceForAdTrack, final PlacementsExpiryTracker
            .ExpiryTrackerDelegate
            expiryTrackerDelegate, final RefreshDelegate refreshDelegate) {
        addPage(target, dataSource, dataSourceForAdTrack, REFRESH_STRATEGY_NONDISRUPTIVE, expiryTrackerDelegate, refreshDelegate);
    }

    /**
     * Builds the tracker for the chosen strategy, then fills every per-target map and subscribes
     * to the data source so reloads can trigger or log refreshes.
     */
    private void addPage(final String target, final DataSource<LauncherCard> dataSource,
                final DataSource<LauncherCard> dataSourceForAdTrack, @RefreshStrategy final int refreshStrategy,
                final PlacementsExpiryTracker.ExpiryTrackerDelegate expiryTrackerDelegate,
                final RefreshDelegate refreshDelegate) {
        // A target already registered is ignored, so the first registration's data source,
        // delegate and tracker stay in use.
        if (placementTrackers.containsKey(target)) {
            return;
        }

        PlacementsExpiryTracker placementsExpiryTracker;
        if (refreshStrategy == REFRESH_STRATEGY_DISRUPTIVE) {
            placementsExpiryTracker = DisruptivePlacementsExpiryTracker.create(target, expiryTrackerDelegate, context, dataSource, remoteSettings, bgExecutor);
        } else if (refreshStrategy == REFRESH_STRATEGY_NONDISRUPTIVE) {
            placementsExpiryTracker = NonDisruptivePlacementsExpiryTracker.create(target, expiryTrackerDelegate, context, dataSource, remoteSettings, bgExecutor);
            // Only non-disruptive pages get an ad card lifecycle tracker, fed by the separate
            // ad-tracking data source.
            adLifecycleTracker = adCardTrackerFactory.createTracker(context, target, dataSourceForAdTrack, "AdsCardProcessorsponsored_tile_0");
        } else {
            // An unknown strategy leaves the target unregistered, so later events for it find no
            // data source and refresh nothing.
            RuntimeUtils.warnOrDie(TAG, "Unrecognized refresh strategy: " + refreshStrategy);
            return;
        }

        // If the delegate is not ready yet, a refresh check for this target is queued once it
        // reports initialization; a delegate already initialized triggers nothing here.
        if (!expiryTrackerDelegate.isInitialized()) {
            expiryTrackerDelegate.addInitializationListener(new Initialized.InitializationListener<PlacementsExpiryTracker.ExpiryTrackerDelegate>() {
                @Override
                public void onInitialized(
                        final PlacementsExpiryTracker.ExpiryTrackerDelegate expiryTrackerDelegate) {
                    refreshAdsInBackground(AdsRefreshEvent.EXPIRY_TRACKER_INIT, target);
                }
            });
        }
        channelDataSources.put(target, dataSource);
        placementTrackers.put(target, placementsExpiryTracker);
        // A null delegate becomes the pass-through delegate, so evaluateRefresh can call
        // shouldRefresh without a null check.
        refreshDelegates.put(target, refreshDelegate == null ? RefreshDelegate.NullRefreshDelegate.INSTANCE : refreshDelegate);
        DataSourceRefreshListener dataSourceRefreshListener = new DataSourceRefreshListener(target);
        dataSourceListeners.put(target, dataSourceRefreshListener);
        // The listener lets onReloaded start a deferred refresh and log reloads that follow a
        // successful refresh.
        dataSource.registerListener(dataSourceRefreshListener);
    }

    /**
     * Sets the current page and triggers refresh if needed.
     */
    public void setCurrentPage(final AdsRefreshEvent adsRefreshEvent, final String pageName) {
        foregrounded = true;

        currentPage = pageName;
        // The entry event is stored before the refresh is queued, so getLastPageEntryEvent already
        // reflects this entry.
        lastPageEntryEvent.put(pageName, adsRefreshEvent);
        refreshAdsInBackground(adsRefreshEvent, pageName);

        if (adLifecycleTracker != null) {
            adLifecycleTracker.onSetPage(adsRefreshEvent, pageName);
        }
    }

    /**
     * To be called when the launcher goes into background.
     */
    public void setBackgrounded() {
        foregrounded = false;
        if (adLifecycleTracker != null) {
            adLifecycleTracker.onBackgrounded();
        }
    }

    /**
     * Queues the check on the background executor so the refresh service call never blocks the
     * caller; the event target only decides which page may wait for its data source and consume
     * the click hash.
     */
    private void refreshAdsInBackground(final AdsRefreshEvent adsRefreshEvent, final String eventTarget) {
        bgExecutor.execute(new PrioritizedRunnable() {
            @Override
            public int getPriority() {
                return -1;
            }

            @Override
            public void run() {
                final DataSource<LauncherCard> dataSource = channelDataSources.get(eventTarget);

                // An event for a target that was never registered, or whose strategy was rejected,
                // is only logged.
                if (dataSource == null) {
                    if (FireLog.isLoggable(TAG, Log.WARN)) {
                        FireLog.w(TAG, String.format("Not refresh since no data source found for %s, Trigger event: %s",
                                eventTarget, adsRefreshEvent));
                    }
                    return;
                }

                refreshAdsIfNeeded(adsRefreshEvent, eventTarget, dataSourceListeners.get(eventTarget));
            }

            @Override
            public String toString() {
                return "refreshAds";
            }
        });
    }

    /**
     * Walks every registered page, not just the event target, so one event can refresh several
     * pages; each page is skipped, checked or refreshed on its own, and a failure does not stop
     * the loop.
     */
    private void refreshAdsIfNeeded(final AdsRefreshEvent adsRefreshEvent, final String eventTarget, final DataSourceRefreshListener dataSourceRefreshListener) {
        for (final Map.Entry<String, PlacementsExpiryTracker> entry : placementTrackers.entrySet()) {

            final String dataSourceTarget = entry.getKey();
            final PlacementsExpiryTracker placementsTracker = entry.getValue();

            // Pages whose data source is not initialized are skipped and logged as
            // datasource_not_ready, with no check made.
            if (waitForDataSourceInit(adsRefreshEvent, eventTarget, dataSourceTarget, dataSourceRefreshListener)) {
                logEvent("datasource_not_ready", eventTarget, dataSourceTarget, null);
                continue;
            }

            // The verdict combines the tracker's expiry rules, which see the pending click hash,
            // with the page delegate's override.
            final PlacementsExpiryTracker.RefreshCheck refreshCheck = evaluateRefresh(adsRefreshEvent, eventTarget, dataSourceTarget, placementsTracker);

            if (adLifecycleTracker != null) {
                adLifecycleTracker.onEvaluatingAdsRefresh(dataSourceTarget, adsRefreshEvent, eventTarget, refreshCheck);
            }

            // Runs before the needed test, so the click hash is consumed for the event target even
            // when no refresh follows.
            evaluateClickExpiry(adsRefreshEvent, eventTarget, dataSourceTarget, placementsTracker
                            .getAdsHash(),
                    refreshCheck);
            // A skip is logged only when the check gives a reason.
            if (!refreshCheck.needed) {
                if (refreshCheck.reason != null && FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Skip refresh for page %s, reason: %s, trigger event: %s/%s",
                            dataSourceTarget, refreshCheck.reason, adsRefreshEvent, eventTarget));
                }
                continue;
            }


            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Refreshing, placement: [%s], target: %s, event: %s/%s",
                        refreshCheck.contentId, dataSourceTarget, adsRefreshEvent, eventTarget));
            }

            // Synchronous call on the background thread; its result decides whether the tracker's
            // refresh state is reset.
            final CallResult refreshResult = refreshAdsInTarget(dataSourceTarget);

            // On success the tracker records the refresh and the event target's listener is armed,
            // so its next reload is logged with a trigger such as the event's string form joined
            // to the target by a dash.
            if (refreshResult.isSuccessful()) {
                placementsTracker.onRefreshed();
                if (dataSourceRefreshListener != null) {
                    dataSourceRefreshListener.reportNextReload(adsRefreshEvent + "-" + eventTarget);
                }
            } else {
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Ads refresh fail with call result: " + refreshResult +
                            ". Trigger event: " + adsRefreshEvent + "/" + eventTarget + ". DataSource: " + dataSourceTarget);
                }
            }
            // Logged for successful and failed calls, with the call result as the reason.
            logEvent( "ad_expiry_refresh", dataSourceTarget + "-" + adsRefreshEvent, refreshResult.toString(),
                refreshCheck.contentId);
        }
    }

    /**
     * When the delegate's answer equals the tracker's, the tracker's check is returned unchanged;
     * when they differ, a new check with the delegate's answer replaces it and names the delegate
     * in its text.
     */
    private PlacementsExpiryTracker.RefreshCheck evaluateRefresh(final AdsRefreshEvent adsRefreshEvent, final String eventTarget,
                                                          final String dataSourceTarget, final
                                                          PlacementsExpiryTracker placementsTracker) {
        PlacementsExpiryTracker.RefreshCheck theoreticalRefresh = placementsTracker.isRefreshNeeded(adsRefreshEvent, eventTarget, clickedAdsHash);
        RefreshDelegate delegate = refreshDelegates.get(dataSourceTarget);
        boolean advice = delegate.shouldRefresh(adsRefreshEvent, eventTarget, theoreticalRefresh.needed);
        return advice != theoreticalRefresh.needed ? new PlacementsExpiryTracker.RefreshCheck(advice, null, "Overriden by: " + delegate) : theoreticalRefresh;
    }

    /**
     * Only when the evaluated page is the event target: if a click hash is pending and the page's
     * current ads hash differs, new ads came back after the click and are logged as expired or
     * unexpired; the hash is then cleared either way.
     */
    private void evaluateClickExpiry(final AdsRefreshEvent adsRefreshEvent, final String eventTarget,
                                     final String dataSourceTarget, final int adsHash, final PlacementsExpiryTracker.RefreshCheck refreshCheck) {
        if (dataSourceTarget.equals(eventTarget)) {
            if (clickedAdsHash != 0 && adsHash != clickedAdsHash) {
                logEvent("new_ads_received_back_from_click", dataSourceTarget + "-" + adsRefreshEvent,
                    refreshCheck.needed ? "EXPIRED" : "UNEXPIRED", refreshCheck.contentId);
            }
            clearClickedAdsHash();
        }
    }

    /**
     * Returns true when the page must be skipped for now; an initialized data source always
     * returns false.
     */
    private boolean waitForDataSourceInit(final AdsRefreshEvent adsRefreshEvent, final String eventTarget,
                                                            final String dataSourceTarget, final
                                                            DataSourceRefreshListener dataSourceRefreshListener) {
        final DataSource<LauncherCard> dataSource = channelDataSources.get(dataSourceTarget);
        // For the event target, a listener is armed so the first reload starts a DATASOURCE_INIT
        // refresh; other uninitialized pages are skipped without arming.
        if (!dataSource.isInitialized()) {
            // DataSource for event target is not ready, try again when it is initialized.
            if (dataSourceTarget.equals(eventTarget)) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Not refresh since data source not ready for %s, registering DS init listener. Trigger event: %s",
                            eventTarget, adsRefreshEvent));
                }
                if (dataSourceRefreshListener != null) {
                    dataSourceRefreshListener.refreshOnReload(true);
                    // Checking again after arming covers initialization that finished between the
                    // first check and setting the flag; the flag is then disarmed and the page
                    // proceeds in this pass.
                    if (dataSource.isInitialized()) {
                        // To eliminate race condition where data source becomes initialized
                        // to just prior to attaching data source listener.
                        if (FireLog.isLoggable(TAG, Log.INFO)) {
                            FireLog.i(TAG, "DataSource becomes ready after configuring listener, calling refreshAdsIfNeeded");
                        }
                        dataSourceRefreshListener.refreshOnReload(false);
                    } else {
                        return true;
                    }
                }
            } else {
                // Pages other than the event target just wait for the next event.
                return true;
            }
        }
        return false;
    }

    /**
     * Determines if, theoretically, ads refresh is needed.
     */
    public boolean isRefreshPending(final String target) {
        PlacementsExpiryTracker placementsExpiryTracker = placementTrackers.get(target);
        // Asks only the tracker, as on data source initialization, with the pending click hash;
        // the delegate is not consulted and unknown targets give false.
        return placementsExpiryTracker != null && placementsExpiryTracker.isRefreshNeeded(AdsRefreshEvent.DATASOURCE_INIT, target, clickedAdsHash).needed;
    }

    /**
     * Records one ad refresh metric; reason is optional, and a null content id is recorded as the
     * producer "unavailable".
     */
    private void logEvent(final String event, final String target, final String reason, final String contentId) {
        AdMetric adMetric = new AdMetric(MetricsComponent.AD_REFRESH.toString(), event);
        adMetric.addTarget(target);

        if (reason != null) {
            adMetric.addReason(reason);
        }
        if (contentId != null) {
            adMetric.addProducer(contentId);
        } else {
            adMetric.addProducer("unavailable");
        }
        try {
            metricReporter.record(adMetric);
        } catch (MetricsValidationException e) {
            // A metric that fails validation goes to warnOrDie instead of being thrown to the
            // caller.
            RuntimeUtils.warnOrDie(TAG, "Error recording metric " + AdMetric.class.toString() + ". Message: ", e);
        }
    }

    /**
     * False for an unregistered target; otherwise the tracker decides.
     */
    public boolean hasAdDataInTarget(final String target) {
        PlacementsExpiryTracker placementsExpiryTracker = placementTrackers.get(target);
        return placementsExpiryTracker != null && placementsExpiryTracker.hasAdData();
    }

    /**
     * Get targets that have ad data.
     */
    public Set<String> getTargetsWithAdData() {
        // A new set is built on each call and is empty when no page has ad data.
        Set<String> targetsWithAdData = new HashSet<>();
        for (String target : placementTrackers.keySet()) {
            if (hasAdDataInTarget(target)) {
                targetsWithAdData.add(target);
            }
        }
        return targetsWithAdData;
    }

    /**
     * Report a click within an ad on a given page.
     * @param adPage The target page.
     */
    @SuppressLint("CommitPrefEdits")
    public void reportClick(final String adPage) {
        // A click on an unknown or null page clears any pending click instead of recording one.
        if (adPage == null || placementTrackers.get(adPage) == null) {
            clearClickedAdsHash();
            return;
        }
        int hashCode = placementTrackers.get(adPage).getAdsHash();
        // A hash of 0 means the page has no ad expiry data, which is logged and reported through
        // warnOrDie; 0 also marks "no click", so it cannot be stored.
        if (hashCode == 0) {
            logEvent("no_ads_placement_after_click", currentPage, null, null);
            RuntimeUtils.warnOrDie(TAG,
                    "User clicked on ads item but ads expiry not found on page " + currentPage);
        } else {
            // Committed before the field is set, so the persisted value matches what later checks
            // read.
            PreferenceUtils.commit(sharedPref.edit().putInt("CLICKED_ADS_EXPIRY_HASH", hashCode));
            clickedAdsHash = hashCode;
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void clearClickedAdsHash() {
        if (clickedAdsHash == 0) {
            return;
        }
        PreferenceUtils.commit(sharedPref.edit().remove("CLICKED_ADS_EXPIRY_HASH"));
        clickedAdsHash = 0;
    }

    /**
     * Copies the stored "coinFlipOverride" extra info into the consumer API client.
     */
    void setServiceOverrides(final ConsumerApiClient consumerApiClient,
                                    final ExtraInfoSharedPrefs extraInfoSharedPrefs) {
        consumerApiClient.setExtraInfo("coinFlipOverride", extraInfoSharedPrefs.getExtraInfo("coinFlipOverride"));
    }

    /**
     * Get the AdsRefreshEvent for the last entry into a page.
     * @param target the data source target for the relevant page.
     * @return the AdsRefreshEvent assuming the user re-enters the page. AdsRefreshEvent.PAGE_FOREGROUNDED if unknown.
     */
    public AdsRefreshEvent getLastPageEntryEvent(final String target) {
        final AdsRefreshEvent event = lastPageEntryEvent.get(target);
        // Pages never entered report PAGE_FOREGROUNDED.
        return event == null ? AdsRefreshEvent.PAGE_FOREGROUNDED : event;
    }

    /**
     * Remove all listeners and event subscriptions.
     * @param applicationContext the application context.
     */
    public void tearDown(final Context applicationContext) {
        // Undoes init and addPage subscriptions; trackers, delegates and data sources stay in
        // their maps.
        ScreenOffReceiver.getInstance(applicationContext).removeListener(screenOffListener);
        for (Map.Entry<String, DataSource<LauncherCard>> entry : channelDataSources.entrySet()) {
            final String target = entry.getKey();
            final DataSource<LauncherCard> dataSource = entry.getValue();
            DataSourceRefreshListener listener = dataSourceListeners.remove(target);
            dataSource.unregisterListener(listener);
        }
    }

    /**
     * Sets the last refresh time on all placement trackers.
     * @param lastRefresh the lastRefresh time.
     */
    public void setLastRefresh(final long lastRefresh) {
        for (PlacementsExpiryTracker tracker : placementTrackers.values()) {
            tracker.setLastRefresh(lastRefresh);
        }
    }

    /**
     * Sets a service used instead of the cloud card refresh service.
     * @param refreshService the refresh service override.
     */
    public void setRefreshServiceOverride(final RefreshService refreshService) {
        this.refreshServiceOverride = refreshService;
    }

    /**
     * Sends the refresh to the override when one is set, otherwise to the cloud card refresh
     * service for this context.
     */
    private CallResult refreshAdsInTarget(final String target) {
        if (refreshServiceOverride == null) {
            return CloudCardRefreshService.getInstance(context).refreshTarget(target);
        } else {
            return refreshServiceOverride.refreshTarget(target);
        }
    }


    /**
     * Screen off ends the click flow, so the pending click hash is dropped.
     */
    final ScreenOffReceiver.Listener screenOffListener = new ScreenOffReceiver.Listener() {
        @Override
        public void onScreenOff() {
            clearClickedAdsHash();
        }
    };

    /**
     * Source-only marker for int parameters that take one of the two strategy constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RefreshStrategy {

    }

    /**
     * Lets a page overrule the tracker's expiry verdict; a different answer replaces the tracker's
     * check in evaluateRefresh.
     */
    public interface RefreshDelegate {

        /**
         * Delegate should return the final say on the desirability of a refresh.
         * @param refreshEvent the event that triggers refresh consideration.
         * @param refreshTarget the target page for the refresh.
         * @param refreshAdvice the refresh advice based on settings. Delegate must return this value
         *                      unless there is an override.
         * @return the final refresh decision.
         */
        boolean shouldRefresh(final AdsRefreshEvent refreshEvent, final String refreshTarget,
                                     final boolean refreshAdvice);

        /**
         * Default delegate that always agrees with the tracker, so pages registered without a
         * delegate follow expiry rules alone.
         */
        class NullRefreshDelegate implements RefreshDelegate {
            public static final RefreshDelegate INSTANCE = new NullRefreshDelegate();

            @Override
            public boolean shouldRefresh(final AdsRefreshEvent refreshEvent,
                                                final String refreshTarget, final boolean refreshAdvice) {
                return refreshAdvice;
            }
        }
    }

    /**
     * Per-page listener linking data source reloads back to the manager: a one-shot deferred
     * refresh and a one-shot reload metric.
     */
    private class DataSourceRefreshListener extends DataSource.SimpleDataSourceListener<LauncherCard> {

        private final String target;

        /**
         * Set from the background refresh pass and read in onReloaded, hence volatile.
         */
        private volatile boolean refreshOnReload;

        /**
         * Trigger text of the last successful refresh, kept until the next reload logs it.
         */
        private volatile String reloadTrigger;

        DataSourceRefreshListener(final String target) {
            this.target = target;
        }

        public void refreshOnReload(final boolean value) {
            refreshOnReload = value;
        }

        public void reportNextReload(final String trigger) {
            reloadTrigger = trigger;
        }

        @Override
        public void onReloaded(final DataSource<LauncherCard> dataSource, final List<LauncherCard> oldData, final List<LauncherCard> newData) {
            // Cleared before queuing so a second reload does not queue another DATASOURCE_INIT
            // refresh.
            if (refreshOnReload) {
                refreshOnReload = false;
                refreshAdsInBackground(AdsRefreshEvent.DATASOURCE_INIT, target);
            }
            if (reloadTrigger != null) {
                // Target reads the current page plus ":F" or ":B", for example "FOR_YOU:F" while
                // foregrounded or "null:B" before any page entry.
                logEvent("datasource_reloaded", currentPage + (foregrounded ? ":F" : ":B"), reloadTrigger, target);
                reloadTrigger = null;
            }
        }
    }

    /**
     * Replacement for the cloud card refresh service, installed with setRefreshServiceOverride.
     */
    public interface RefreshService {

        CallResult refreshTarget(final String target);

    }

}
