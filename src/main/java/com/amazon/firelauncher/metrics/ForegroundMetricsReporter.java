/*
 * Reports launcher usage and settings metrics from activity lifecycle callbacks and setting
 * changes. The constructor registers four settings with a ForegroundMetricsSettings instance and
 * subscribes to it. Each change is recorded as an engagement metric, but a badging change is
 * recorded only when the launcher's notification listener is enabled. Each resume after the first
 * copies the badging and navigation mode values from secure settings into shared preferences.
 * Every resume records ENTRY_FOREGROUNDED for a page, adds SUSPICIOUS_ENTRY_FOREGROUNDED when
 * reports come less than 250 ms apart, and records card counts per channel. Counts for data
 * sources not yet initialized wait on listeners that are removed on pause.
 */
package com.amazon.firelauncher.metrics;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.PagedHomeController;
import com.amazon.firelauncher.appsgrid.LauncherNotificationListenerService;
import com.amazon.firelauncher.channels.ChannelHost;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.services.MapCache;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.view.SectionExpandStates;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.StatusMetric;
import com.amazon.firemetrics.UserActionMetric;
import com.amazon.firemetrics.engagement.EngagementMetric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reports metrics related to Launcher activity Resume. Also deals with any metrics
 * relating to tracking user settings in first party launcher.
 */
public class ForegroundMetricsReporter implements Launcher.LauncherLifecycleListener,
        ForegroundMetricsSettings.Listener {
    /**
     * Used both as the secure settings name read on resume and as the badging Setting's enabled
     * key, which is how onSettingChanged recognizes the badging setting.
     */
    public static final String NOTIFICATION_BADGING_KEY = "notification_badging";
    /**
     * Secure settings name holding the system navigation mode; the gesture Setting itself uses a
     * different key, "gesture_navigation".
     */
    public static final String GESTURE_NAVIGATION = "navigation_mode";

    private static final String TAG = FireLog.getTag(ForegroundMetricsReporter.class);
    /**
     * Two foreground reports closer together than this, in uptime milliseconds, also produce a
     * suspicious-foreground metric.
     */
    private static final long FOREGROUND_REPORT_MIN_INTERVAL_MS = 250;

    private final Context context;
    private final ChannelHost channelHost;
    private final MagazineController magazineController;
    private final MetricReporter minervaMetricReporter;
    private final SharedPreferences preferences;
    private final Map<String, DataSource<LauncherCard>> dataSources;
    private final MapCache mapCache;
    private final SectionExpandStates sectionExpandStates;
    private final DataSource<LauncherCard> upNextDataSource;
    private final ForegroundMetricsSettings foregroundMetricsSettings;
    /**
     * Page requested at construction; it is used by the first foreground report and then set to
     * -1, so later reports use the current page.
     */
    private int startPage;
    /**
     * Listeners still waiting for a data source to initialize, kept so onActivityPaused can
     * unregister them; entries are removed when a listener fires.
     */
    private final Map<DataSource<LauncherCard>, DataSource.DataSourceListener<LauncherCard>> registeredSourcesMap =
            new HashMap<>();
    
    /**
     * These settings are static and shared by every reporter instance; all four are registered
     * with the settings object in the constructor.
     */
    static ForegroundMetricsSettings.Setting UP_NEXT_SETTING =
            new ForegroundMetricsSettings.Setting("pref_show_deliveries", true,
                    "UP_NEXT_ENABLED", "UP_NEXT_DISABLED", "pref_show_deliveries_cached");
    static ForegroundMetricsSettings.Setting REC_SETTING =
            new ForegroundMetricsSettings.Setting("pref_recommendations", true,
                    "RECOMMENDATIONS_ENABLED", "RECOMMENDATIONS_DISABLED", "pref_recommendations_cached");
    static ForegroundMetricsSettings.Setting NOTIFICATION_BADGE_SETTING =
            new ForegroundMetricsSettings.Setting(NOTIFICATION_BADGING_KEY, true,
                    "NOTIFICATION_BADGES_ENABLED", "NOTIFICATION_BADGES_DISABLED", "pref_notification_badging");
    static ForegroundMetricsSettings.Setting GESTURE_NAV_SETTING =
            new ForegroundMetricsSettings.Setting("gesture_navigation", false,
                    "GESTURE_NAVIGATION_ENABLED", "GESTURE_NAVIGATION_DISABLED", "pref_gesture_navigation");

    // Used to determine if we are running for the first time
    private boolean isFirstRun;
    private final UptimeProvider uptimeProvider;
    /**
     * Starts at 0, so the first report compares against time since boot and is suspicious only if
     * it happens within 250 ms of boot.
     */
    private long lastForegroundReportTime;

    /**
     * The settings object and uptime source are passed in, which lets callers substitute them. The
     * listener is registered and the settings are added before initialize() is called. The
     * context, preferences and metric reporter are assigned before these calls, so the reporting
     * path already has what it needs.
     */
    ForegroundMetricsReporter(Context context,
                              final int startPage,
                              final ChannelHost channelHost,
                              final MagazineController magazineController,
                              final MetricReporter minervaMetricReporter,
                              final SharedPreferences preferences,
                              final Map<String, DataSource<LauncherCard>> dataSources,
                              final MapCache mapCache,
                              final SectionExpandStates sectionExpandStates,
                              final DataSource<LauncherCard> upNextDataSource,
                              final ForegroundMetricsSettings foregroundMetricsSettings,
                              final UptimeProvider uptimeProvider) {
        this.context = context;
        this.channelHost = channelHost;
        this.magazineController = magazineController;
        this.minervaMetricReporter = minervaMetricReporter;
        this.preferences = preferences;
        this.startPage = startPage;
        this.dataSources = dataSources;
        this.mapCache = mapCache;
        this.sectionExpandStates = sectionExpandStates;
        this.upNextDataSource = upNextDataSource;
        this.foregroundMetricsSettings = foregroundMetricsSettings;

        this.foregroundMetricsSettings.registerListener(this);
        this.foregroundMetricsSettings.addSetting(UP_NEXT_SETTING);
        this.foregroundMetricsSettings.addSetting(REC_SETTING);
        this.foregroundMetricsSettings.addSetting(GESTURE_NAV_SETTING);
        // First party notification badging
        this.foregroundMetricsSettings.addSetting(NOTIFICATION_BADGE_SETTING);
        this.foregroundMetricsSettings.initialize();

        isFirstRun = true;
        this.uptimeProvider = uptimeProvider;
    }

    public ForegroundMetricsReporter(Context context,
                                     final int startPage,
                                     final ChannelHost channelHost,
                                     final MagazineController magazineController,
                                     final MetricReporter minervaMetricReporter,
                                     final SharedPreferences preferences,
                                     final Map<String, DataSource<LauncherCard>> dataSources,
                                     final MapCache mapCache,
                                     final SectionExpandStates sectionExpandStates,
                                     final DataSource<LauncherCard> upNextDataSource) {
        // Stores the application context, so the reporter does not hold on to the activity. It
        // builds settings from the same preferences and uses system uptime.
        this(context.getApplicationContext(),
                startPage,
                channelHost,
                magazineController,
                minervaMetricReporter,
                preferences,
                dataSources,
                mapCache,
                sectionExpandStates,
                upNextDataSource,
                new ForegroundMetricsSettings(preferences),
                SystemUptimeProvider.INSTANCE);

    }

    // When a user changes a setting in Firelauncher
    @Override
    public void onSettingChanged(final ForegroundMetricsSettings.Setting setting) {
        // Both reporting branches send the same enabled or disabled metric; only the badging
        // setting is gated on notification listener access, and a denied badging change is just
        // logged.
        if (!setting.getEnabledKey().equals(NOTIFICATION_BADGING_KEY)) {
            reportNonAnonymousMetrics(setting.getEnabled() ?
                    setting.getEnabledMetric() : setting.getDisabledMetric());
        }
        else if (checkPermission()) {
            reportNonAnonymousMetrics(setting.getEnabled() ?
                    setting.getEnabledMetric() : setting.getDisabledMetric());
        } else {
            if (Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "No notification permission granted, badging metric was not reported");
            }
        }
    }

    // Called in onResume lifecycle method of launcher first party
    // After the first run, refresh the badging and gesture navigation settings
    // Report number of times launcher is foregrounded
    // Report number of cards per tab
    @Override
    public void onActivityResumed() {
        // The first resume only clears the flag. Later resumes refresh the badging value, only
        // when listener access is granted, and the navigation value. The foreground metric is
        // reported in every case.
        if (!isFirstRun) {
            if (checkPermission()) {
                checkNotificationBadgingSetting();
            }
            checkGestureNavSetting();
        } else {
            isFirstRun = false;
        }
        
        reportForegroundedMetric();
    }

    @Override
    public void onActivityCreated() {

    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityPaused(boolean isChangingConfigurationsOrFinishing) {
        // Pending card-count listeners are dropped on pause so a late initialization does not
        // report while paused; the next resume's report registers fresh ones if still needed.
        for (DataSource<LauncherCard> source :registeredSourcesMap.keySet()) {
            source.unregisterListener(registeredSourcesMap.get(source));
        }
        registeredSourcesMap.clear();
    }

    @Override
    public void onActivityStopped() {
    }

    @Override
    public void onActivityDestroyed() {
        // Unsubscribes this reporter from the settings object.
        this.foregroundMetricsSettings.tearDown(this);
    }

    @Override
    public void onActivityNewIntent() {
    }

    private void checkNotificationBadgingSetting() {
        final boolean value;
        try {
            // Any nonzero value counts as enabled. If the setting does not exist, the exception
            // path leaves the stored preference unchanged.
            value = Settings.Secure.getInt(context.getContentResolver(),
                    NOTIFICATION_BADGING_KEY) != 0;
            preferences.edit().putBoolean(NOTIFICATION_BADGE_SETTING.getEnabledKey(), value)
                    .apply();
        } catch (Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format(
                        "Notification badging setting not found in System Settings. " +
                        "SettingNotFoundException: %s",
                        e));
            }
        }
    }

    private void checkGestureNavSetting() {
        try {
            // Any mode other than 2 is stored as false; a missing setting leaves the preference
            // untouched.
            int navigationMode = Settings.Secure.getInt(context.getContentResolver(),
                    GESTURE_NAVIGATION);
            // Navigation mode 2 is gestural navigation
            preferences.edit().putBoolean(GESTURE_NAV_SETTING.getEnabledKey(),
                    navigationMode == 2)
                    .apply();
        } catch (Settings.SettingNotFoundException e) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format(
                        "Gesture navigation setting not found in System Settings. " +
                        "SettingNotFoundException: %s",
                        e));
            }
        }
    }

    protected void reportNonAnonymousMetrics(final String metricName) {
        // Engagement metrics are attributed to the application component; a validation failure
        // goes to warnOrDie instead of propagating.
        final EngagementMetric metric = new EngagementMetric(context, metricName,
                MetricsComponent.APPLICATION.toString());
        try {
            minervaMetricReporter.record(metric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Report the ENTRY_FOREGROUNDED metric for the start page, or for the current page once the
     * start page has been used. If the previous ENTRY_FOREGROUNDED event happened within the last
     * {@code FOREGROUND_REPORT_MIN_INTERVAL_MS} milliseconds, we also report a
     * SUSPICIOUS_ENTRY_FOREGROUNDED event.
     */
    private void reportForegroundedMetric() {
        // E.g. constructed with page 2, the first resume reports page 2 and every later resume
        // reports the controller's current page; a negative start page uses the current page from
        // the start.
        int startPage = this.startPage;

        reportForegroundedMetric(startPage < 0 ? magazineController.getCurrentPage() : startPage);

        this.startPage = -1;
    }

    private void reportForegroundedMetric(final int pageIndex) {
        final List<MagazineController.MagazinePageSpec> pageSpecs = magazineController.getPageSpecs();
        final PagedHomeController.PageSpec pageSpec;

        // An index outside the list falls back to the last page, e.g. with 4 pages an index of 7
        // or -1 reports page 3.
        if (pageIndex >= 0 && pageIndex < pageSpecs.size()) {
            pageSpec = pageSpecs.get(pageIndex);
        } else {
            // Index out of range: report the last page instead.
            pageSpec = pageSpecs.get(pageSpecs.size() - 1);
        }

        if (pageSpec != null) {
            // No channel matching the page name means no foreground metric for this resume, though
            // card counts are still reported below.
            final MetricsProvider metricsBase =
                    channelHost.findChannelByTarget(pageSpec.getName());

            if (metricsBase != null) {
                final String component = metricsBase.getMetricsComponent().toString();
                final UserActionMetric metric =
                        new UserActionMetric(component, "ENTRY_FOREGROUNDED");
                try {
                    minervaMetricReporter.record(metric);
                } catch (MetricsValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                }

                long uptimeMillis = uptimeProvider.uptimeMillis();
                // E.g. previous report at 10000 ms and this one at 10100 ms gives a gap of 100,
                // below 250, so the suspicious metric is recorded in addition to the normal one.
                if ((uptimeMillis - lastForegroundReportTime) < FOREGROUND_REPORT_MIN_INTERVAL_MS) {
                    final UserActionMetric suspiciousMetric =
                            new UserActionMetric(component, "SUSPICIOUS_ENTRY_FOREGROUNDED");
                    try {
                        minervaMetricReporter.record(suspiciousMetric);
                    } catch (MetricsValidationException e) {
                        RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                    }
                }
                // Updated on every report, suspicious or not, so each gap is measured from the
                // immediately previous report.
                lastForegroundReportTime = uptimeMillis;
            }
        }

        // Runs even when no page spec or channel was found above.
        reportCardCountMetrics();
    }

    /**
     * Iterate through all existing dataSources and log the number of cards in each page that is
     * present in the Magazine Controller.
     */
    private void reportCardCountMetrics() {

        // With no account id, no card counts are reported at all.
        if (mapCache.getAccountId() == null) {
            // No account available; nothing to report
            return;
        }

        // Iterate through all existing dataSources and log the number of relevant cards at this point in time.
        for (final Map.Entry<String, DataSource<LauncherCard>> dataSourceEntry : dataSources.entrySet()) {
            final ContentChannel channel =
                    channelHost.findChannelByTarget(dataSourceEntry.getKey());

            // Confirm the channel is valid, restricted channels don't appear
            if (channel != null && !channel.getRestrictionProvider().isRestricted()
                    && magazineController.containsPage(channel.getTargetId())) {

                // The deliveries channel is counted from the separate up-next data source rather
                // than from its entry in the map.
                final DataSource<LauncherCard> dataSource = "DELIVERIES".equals(channel.getTargetId()) ?
                        upNextDataSource : dataSourceEntry.getValue();

                // One runnable serves both the immediate path and the deferred path; the flag
                // makes it record at most once even if both the listener and the post-registration
                // check invoke it.
                final Runnable report = new Runnable() {
                    final AtomicBoolean shouldReport = new AtomicBoolean(false);
                    @Override
                    public void run() {
                        // only report once per data source
                        if (shouldReport.compareAndSet(false, true)) {
                            final int cardCount;
                            final String component = channel.getMetricsComponent().toString();

                            // For the library channel, card_count is the sum of revealed cards
                            // over sections 0 to count-1, e.g. sections revealing 4, 2 and 6 give
                            // 12, and section_count is reported separately from the expand states.
                            if (channel == ContentChannels.LIBRARY) {
                                int sectionCount = 0;
                                int displayedCardCount = 0;
                                for (int sectionIndex = 0; sectionIndex < dataSource.getCount(); sectionIndex++) {
                                    displayedCardCount += sectionExpandStates.revealedCount("LIBRARY", sectionIndex);
                                }
                                sectionCount = sectionExpandStates.sectionCount("LIBRARY");

                                cardCount = displayedCardCount;

                                try {
                                    minervaMetricReporter.record(new StatusMetric(component,
                                            "section_count", sectionCount));
                                } catch (MetricsValidationException e) {
                                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                                }

                            } else {
                                // Other channels report the data source's total item count.
                                cardCount = dataSource.getCount();
                            }

                            try {
                                minervaMetricReporter.record(new StatusMetric(component,
                                        "card_count", cardCount));
                            } catch (MetricsValidationException e) {
                                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                            }
                        }
                    }
                };

                // Report the card count metrics when the dataSource has fully initialized.
                //
                // We cannot report if the dataSource has not finished initializing. Reporting will be postponed until
                // the data source has been initialized.
                if (dataSource.isInitialized()) {
                    report.run();
                } else {
                    // Only onReloaded matters here: it reports, unregisters itself and drops its
                    // map entry; the other callbacks do nothing.
                    DataSource.DataSourceListener<LauncherCard> listener = new DataSource.DataSourceListener<LauncherCard>() {
                        @Override
                        public void onReloaded(DataSource<LauncherCard> dataSource,
                                               List<LauncherCard> oldItems,
                                               List<LauncherCard> newItems) {
                            report.run();
                            dataSource.unregisterListener(this);
                            registeredSourcesMap.remove(dataSource);
                        }

                        @Override
                        public void onAdded(DataSource<LauncherCard> dataSource,
                                            LauncherCard newItem, int newIndex) {
                        }

                        @Override
                        public void onRemoved(DataSource<LauncherCard> dataSource,
                                              LauncherCard oldItem, int oldIndex) {
                        }

                        @Override
                        public void onUpdated(DataSource<LauncherCard> dataSource,
                                              LauncherCard oldItem,
                                              LauncherCard newItem,
                                              int oldIndex, int newIndex) {
                        }
                    };

                    dataSource.registerListener(listener);

                    // Check if the initialization status changed before the listener was
                    // registered. If so, we need to clean up instead of staying registered.
                    if (dataSource.isInitialized()) {
                        dataSource.unregisterListener(listener);
                        report.run();
                    } else {
                        // Kept only while initialization is still pending, so pause can remove it.
                        registeredSourcesMap.put(dataSource, listener);
                    }
                }
            }
        }
    }

    private boolean checkPermission() {
        final ComponentName cn =
                new ComponentName(context.getPackageName(),
                        LauncherNotificationListenerService.class.getName());
        // The secure setting holds the enabled notification listeners as flattened component
        // names; the substring test looks for this launcher's listener service among them.
        final String flat =
                Settings.Secure.getString(context.getContentResolver(),
                        "enabled_notification_listeners");
        // A missing setting (null) is treated as no access.
        return flat != null && flat.contains(cn.flattenToString());
    }

    /**
     * Exposes the settings object this reporter registered its settings with.
     */
    public ForegroundMetricsSettings getForegroundMetricsSettings() {
        if (this.foregroundMetricsSettings != null) {
            return this.foregroundMetricsSettings;
        }
        return null;
    }

    /**
     * Source of uptime used to detect suspiciously frequent foreground reports.
     */
    public interface UptimeProvider {
        /**
         * Supplies the clock used for the suspicious-foreground gap, which lets callers substitute
         * their own time source.
         */
        long uptimeMillis();
    }

    /**
     * Default singleton backed by SystemClock.uptimeMillis, which stops during deep sleep, so time
     * asleep does not count toward the 250 ms gap.
     */
    private static final class SystemUptimeProvider implements UptimeProvider {
        static final SystemUptimeProvider INSTANCE = new SystemUptimeProvider();

        @Override
        public long uptimeMillis() {
            return SystemClock.uptimeMillis();
        }
    }
}
