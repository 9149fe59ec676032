/*
 * Follows one ad card, matched by its unique id, from the moment it shows up in an ad data source
 * until a final event, then reports its event history once as an AdMetric. Data source callbacks
 * and impression callbacks hand their work to the background executor, which creates or replaces
 * the single ReportableAdRecord and appends events to a pipe-delimited string. onSetPage,
 * onBackgrounded and onEvaluatingAdsRefresh update the volatile page fields, which seed the first
 * entry of the next record. Every change to the record is committed to SharedPreferences, and the
 * constructor reloads it from there before any listener is registered.
 */
package com.amazon.firelauncher.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.magazine.AdsRefreshEvent;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.viewability.AdUtil;
import com.amazon.firelauncher.metrics.viewability.Event;
import com.amazon.firelauncher.metrics.viewability.ImpressionTracker;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Tracker for the lifecycle events of a single ad card.
 */
public class SingleItemAdCardLifecycleTracker {
    private static final String TAG = FireLog.getTag(SingleItemAdCardLifecycleTracker.class);

    private final String trackedAdCardId;
    private final String adDataSourceTarget;
    private final DataSource<LauncherCard> adDataSource;

    private final Executor bgExecutor;
    private ReportableAdRecord adRecord;
    private final SharedPreferences prefs;
    private final ImpressionTracker.ImpressionListener impressionListener;
    private final DataSource.DataSourceListener<LauncherCard> adDataSourceListener;
    /**
     * Written by onSetPage and onBackgrounded and read inside background tasks, hence volatile;
     * holds a short page code such as "FY", or "BG" while backgrounded.
     */
    private volatile String currentPage = "BG";
    /**
     * Stays null until a refresh is found needed for this data source; while null, the initial
     * record has no REFRESH_ON part.
     */
    private volatile String lastRefreshEventPage;

    private final MetricReporter metricReporter;

    /**
     * Defines the ads lifecycle events that we want to track.
     * Apart from ENTER_PAGE, each event is recorded at most once in a ReportableAdRecord.
     */
    enum AdsRecordEvent{
        IMPRESSED(true),
        /**
         * Not final, so after TTL expiry the record keeps collecting events, and a later final
         * event still triggers the report.
         */
        TTL_EXP(false),
        CACHE_EXP(true),
        /**
         * May appear several times in a record, but recordEnterTrackedAdsPage never appends it
         * twice in a row.
         */
        ENTER_PAGE(false),
        REPLACED(true);

        // Once an event with this flag is recorded, the record gets no more updates and is reported.
        final boolean isFinalEvent;
        AdsRecordEvent(boolean isFinalEvent){
            this.isFinalEvent = isFinalEvent;
        }
    }

    /**
     * Factory to create SingleItemAdCardLifecycleTracker
     */
    public interface Factory {
        SingleItemAdCardLifecycleTracker createTracker(final Context context,
                                           final String adDataSourceTarget,
                                           final DataSource<LauncherCard> adDataSource,
                                           final String cardId);
    }

    /**
     * Order matters: the persisted record is loaded before the listeners are registered, so a card
     * arriving right away is compared against the restored impression id and a new id records
     * REPLACED on the old record.
     */
    public SingleItemAdCardLifecycleTracker(final String adDataSourceTarget,
                                     final DataSource<LauncherCard> adDataSource,
                                     final String cardId,
                                     final Executor bgExecutor,
                                     final ImpressionTracker impressionTracker,
                                     final MetricReporter metricReporter,
                                     final SharedPreferences prefs) {
        this.adDataSourceTarget = adDataSourceTarget;
        this.adDataSource = adDataSource;
        this.bgExecutor = bgExecutor;
        this.trackedAdCardId = cardId;
        this.metricReporter = metricReporter;
        this.prefs = prefs;

        this.adDataSourceListener = new DataSource.DataSourceListener<LauncherCard>() {
            @Override
            public void onReloaded(final DataSource<LauncherCard> source, final List<LauncherCard> oldItems, List<LauncherCard> newItems) {
                // Scans the source's current items rather than newItems and stops at the first
                // match, because only one card id is tracked.
                for (LauncherCard card : source.getItems()) {
                    if (onCardAdded(card)) {
                        return;
                    }
                }
            }

            @Override
            public void onUpdated(DataSource<LauncherCard> source, LauncherCard oldItem, LauncherCard newItem, int oldIndex, int newIndex) {
                onCardAdded(newItem);
            }

            @Override
            public void onAdded(final DataSource<LauncherCard> source, final LauncherCard item, final int index) {
                onCardAdded(item);
            }

            @Override
            public void onRemoved(final DataSource<LauncherCard> source, final LauncherCard item, final int index) {
                // Removals are not tracked
            }

            /*
             * Insert initial data into adRecord when the tracked card arrives.
             * Returns true if the card is the tracked ad card.
             */
            private boolean onCardAdded(final LauncherCard card) {
                // The reporting info is read on the calling thread, and only the record update
                // runs on the background executor.
                if (trackedAdCardId.equals(card.getUniqueId())) {
                    final MetricReportingInfo mri = CardUtils.getMetricReportingInfo(card);
                    bgExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A tracked card without reporting info leaves the record unchanged.
                            if (mri != null) {
                                // Passes false so that a record built from a live card is
                                // persisted at once; a repeat of the same impression id is ignored
                                // by updateAdRecordIfNeeded.
                                updateAdRecordIfNeeded(mri.getImpressionId(),
                                        getInitialRecord(currentPage, lastRefreshEventPage),
                                        mri.getCreationTime(),
                                        mri.getExpiry(),
                                        false);
                            }
                        }
                    });
                    return true;
                }
                return false;

            }

            private String getInitialRecord(final String currentPage, final String lastRefreshEventPage) {
                // Example: lastRefreshEventPage "FY" and currentPage "LI" give
                // "REFRESH_ON_FY|RECEIVE_ADS_ON_LI"; with no refresh seen and the app
                // backgrounded, the result is just "RECEIVE_ADS_ON_BG", because getDelimiter adds
                // no pipe after an empty part.
                String refresh = (lastRefreshEventPage == null) ? "" : "REFRESH_ON_" + lastRefreshEventPage;
                String page = (currentPage == null) ? "" : "RECEIVE_ADS_ON_" + currentPage;
                return refresh + getDelimiter(refresh) + page;
            }
        };

        this.impressionListener = new ImpressionTracker.ImpressionListener() {
            /*
             * Update ad record with the latest impression
             * @param metricReportingInfo This should not be null
             */
            @Override
            public void onImpression(final MetricReportingInfo metricReportingInfo, final Event event) {
                bgExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Impressions for any other impression id are ignored. Expiry is checked
                        // first, so TTL_EXP lands before IMPRESSED; if CACHE_EXP is recorded, it
                        // is final, so the report is sent and the IMPRESSED that follows is
                        // dropped.
                        if (adRecord != null && metricReportingInfo.getImpressionId().equals(adRecord.impressionId)) {
                            recordExpirationIfNeeded();
                            adRecord.recordImpression();
                        }
                    }
                });
            }
        };

        initAdRecordFromSharedPref();

        adDataSource.registerListener(adDataSourceListener);
        impressionTracker.addImpressionListener(impressionListener);

        // Simulate initialization on dataSource to not miss any lifecycle events
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (adDataSource.isInitialized()) {
                    adDataSourceListener.onReloaded(adDataSource, Collections.<LauncherCard>emptyList(), adDataSource.getItems());
                }
            }
        });
    }

    /**
     * Needs a non-null adRecord. TTL_EXP is checked before the final CACHE_EXP so it can still be
     * appended. Example: with creation time 1,000 and an adjusted TTL of 500, any time after 1,500
     * records CACHE_EXP.
     */
    private void recordExpirationIfNeeded() {
        if (getCurrentTime() > adRecord.adExpiry) {
            adRecord.recordAdTtlExpired();
        }
        if (getCurrentTime() - AdUtil.METADATA_CACHE_ADJUSTED_TTL_MS > adRecord.adCreationTime) {
            adRecord.recordMetaDataCacheExpired();
        }
    }

    /**
     * With no stored values, the null and 0 defaults fail the guard in updateAdRecordIfNeeded, and
     * no record is created; true avoids writing back values that were just read.
     */
    private void initAdRecordFromSharedPref() {
        updateAdRecordIfNeeded(prefs.getString("ad_tracker_impression_id", null),
                prefs.getString("ad_tracker_event_record", null),
                prefs.getLong("ad_tracker_creation_time", 0),
                prefs.getLong("ad_tracker_expiry", 0),
                true);
    }

    /**
     * Creates adRecord if it has not been initialized yet, or replaces it if a new impressionId
     * has been given, recording the REPLACED event on the old record.
     * @param isFromSharedPref true if the values were loaded from shared prefs and need not be persisted again
     */
    private void updateAdRecordIfNeeded(
            final String newImpressionId,
            final String newRecord,
            final long newAdCreationTime,
            final long newAdExpiry,
            final boolean isFromSharedPref) {

        // Any missing id or record, or any non-positive time, leaves the current record as it is.
        if (newImpressionId == null || newRecord == null || newAdCreationTime <= 0 || newAdExpiry <= 0) return;

        if (adRecord == null) {
            // Only a record loaded from prefs skips persisting; a first record from a card is
            // written out.
            adRecord = new ReportableAdRecord(newImpressionId, newRecord, newAdCreationTime, newAdExpiry, !isFromSharedPref, metricReporter);
        } else if (!adRecord.impressionId.equals(newImpressionId)) {
            recordExpirationIfNeeded();
            adRecord.recordReplaced();
            adRecord = new ReportableAdRecord(newImpressionId, newRecord, newAdCreationTime, newAdExpiry, true, metricReporter);
        }
    }

    /**
     * Inner class which holds the event record of a single ad and reports it as a metric
     */
    private class ReportableAdRecord {
        private final String impressionId;
        private final long adCreationTime;
        private final long adExpiry;

        private final MetricReporter metricReporter;

        /**
         * Pipe-delimited history starting with the initial REFRESH_ON/RECEIVE_ADS_ON part, e.g.
         * "RECEIVE_ADS_ON_FY|ENTER_PAGE|TTL_EXP|IMPRESSED".
         */
        private String eventRecord;
        private AdsRecordEvent lastEvent;
        /**
         * Turns false after the first final event and never turns back, which freezes the record
         * and keeps it from being reported twice.
         */
        private boolean shouldRecord;

        public ReportableAdRecord(final String aeImpressionId,
                                  final String eventRecord,
                                  final long adCreationTime,
                                  final long adExpiry,
                                  final boolean shouldPersistOnCreation,
                                  final MetricReporter metricReporter) {
            this.impressionId = aeImpressionId;
            this.eventRecord = eventRecord;
            this.adCreationTime = adCreationTime;
            this.adExpiry = adExpiry;
            // Must follow the assignment of eventRecord, which getLastEvent parses.
            this.lastEvent = getLastEvent();
            this.metricReporter = metricReporter;

            // A record restored from prefs whose last event was final stays frozen, so a restart
            // does not send its report again.
            this.shouldRecord = lastEvent == null || !lastEvent.isFinalEvent;

            if (shouldPersistOnCreation) {
                persistAllFields();
            }
        }

        public void recordImpression() {
            recordUniqueEvent(AdsRecordEvent.IMPRESSED);
        }

        public void recordReplaced() {
            recordUniqueEvent(AdsRecordEvent.REPLACED);
        }

        public void recordAdTtlExpired() {
            recordUniqueEvent(AdsRecordEvent.TTL_EXP);
        }

        public void recordMetaDataCacheExpired() {
            recordUniqueEvent(AdsRecordEvent.CACHE_EXP);
        }

        /**
         * Record if still tracking the adCard
         */
        public void recordEnterTrackedAdsPage() {
            // A frozen record ignores page visits.
            if (!shouldRecord) return;

            if (!AdsRecordEvent.ENTER_PAGE.equals(lastEvent)) {
                eventRecord += getDelimiter(eventRecord) + AdsRecordEvent.ENTER_PAGE.name();
                lastEvent = AdsRecordEvent.ENTER_PAGE;
                persistRecord();
            }
        }

        /**
         * Record the event if it should record and if it has not already been put in the eventRecord.
         */
        private void recordUniqueEvent(final AdsRecordEvent newEvent) {
            // Checks the name against the whole record string, so each of these events is appended
            // at most once; repeats and calls on a frozen record do nothing.
            if (shouldRecord && !eventRecord.contains(newEvent.name())) {
                eventRecord += getDelimiter(eventRecord) + newEvent.name();
                lastEvent = newEvent;

                // The report goes out before the final event is persisted; the committed record
                // then matches what was reported.
                if (newEvent.isFinalEvent) {
                    shouldRecord = false;

                    reportAdRecord();
                }
                persistRecord();
            }
        }

        /**
         * Gets the last event in the eventRecord
         */
        private AdsRecordEvent getLastEvent() {
            // The pipe is escaped because split takes a regex. A last token that is not an event
            // name, such as "RECEIVE_ADS_ON_LI", or an empty record gives null.
            String[] eventList = eventRecord.split("\\|");
            for (AdsRecordEvent savedRecord : AdsRecordEvent.values()) {
                String lastRecordedEvent = eventList[eventList.length - 1];
                if (savedRecord.name().equals(lastRecordedEvent)) {
                    return AdsRecordEvent.valueOf(eventList[eventList.length - 1]);
                }
            }
            return null;
        }

        /**
         * Update the event record value in shared prefs. Synchronous so that the record in the shared prefs
         * matches the value in memory
         */
        private void persistRecord() {
            // Only the event string changes during a record's life, so the other three keys are
            // left as they are.
            prefs.edit()
                    .putString("ad_tracker_event_record", eventRecord)
                    .commit();
        }

        /**
         * Updates shared prefs
         */
        private void persistAllFields() {
            // Writes the four keys that initAdRecordFromSharedPref reads back.
            prefs.edit()
                    .putString("ad_tracker_impression_id", impressionId)
                    .putString("ad_tracker_event_record", eventRecord)
                    .putLong("ad_tracker_creation_time", adCreationTime)
                    .putLong("ad_tracker_expiry", adExpiry)
                    .commit();
        }

        /**
         * Reports the event record as an AdMetric
         */
        private void reportAdRecord() {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "reportAdRecord: " + eventRecord);
            }

            // The card id goes in as producer, the event history as reason and the data source
            // target as target.
            AdMetric metric = new AdMetric(MetricsComponent.AD_ENGAGEMENT.toString(), "AdLifecycleReport");
            metric.addProducer(trackedAdCardId);
            metric.addReason(eventRecord);
            metric.addTarget(adDataSourceTarget);
            try {
                metricReporter.record(metric);
            } catch (MetricsValidationException e) {
                RuntimeUtils.warnOrDie(TAG, "Error recording metric " + AdMetric.class.toString() + ". Message: ", e);
            }
        }

        @Override
        public String toString() {
            return String.format("impressionId: " + impressionId + ", eventRecord: " + eventRecord);
        }
    }

    /**
     * Update the page that is currently shown
     * @param page "FOR_YOU", "LIBRARY", or "DELIVERIES"
     */
    public void onSetPage(final AdsRefreshEvent adsRefreshEvent, final String page) {
        // The short page name is stored for every page, but only the tracked target page counts as
        // entering the ad page.
        currentPage = getShortPageName(page);

        // Compares the full page name with adDataSourceTarget, so a visit is only recorded on the
        // page named after the data source.
        if (adDataSourceTarget.equals(page)) {
            bgExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (adRecord != null) {
                        // Expiry is checked before ENTER_PAGE is added, so TTL_EXP or CACHE_EXP
                        // lands ahead of the visit; after CACHE_EXP, the visit is dropped.
                        recordExpirationIfNeeded();
                        adRecord.recordEnterTrackedAdsPage();
                    }
                }
            });
        }
    }

    /*
     * Remembers the page on which a needed refresh of the ad data source was evaluated
     */
    public void onEvaluatingAdsRefresh(final String dataSource,
                                       final AdsRefreshEvent adsRefreshEvent,
                                       final String eventTarget,
                                       final PlacementsExpiryTracker.RefreshCheck refreshCheck) {
        if (!adDataSourceTarget.equals(dataSource)) {
            // ignore any ad refresh events that do not affect the ad data source
            return;
        }

        // A refresh that is not needed leaves the last page in place, so the value persists until
        // the next needed refresh.
        final boolean backgroundRefreshOnTargetPage = refreshCheck.needed;
        if (backgroundRefreshOnTargetPage) {
            lastRefreshEventPage = getShortPageName(eventTarget);
        }
    }

    /**
     * Sets the app to the BG
     */
    public void onBackgrounded() {
        currentPage = "BG";
    }

    /**
     * Every expiry check in this class reads the clock through this method, in the same
     * milliseconds as the stored creation time and expiry.
     */
    long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * A null page throws NullPointerException from the string switch, and any unknown name maps to
     * "UN".
     */
    private String getShortPageName(final String page) {
        // Keeping this string short so we don't run out of space in the report
        switch (page) {
            case "FOR_YOU": return "FY";
            case "LIBRARY": return "LI";
            case "DELIVERIES": return "DE";
            default: return "UN";
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so the first entry gets no leading pipe.
     */
    private String getDelimiter(final String currentRecord) {
        return TextUtils.isEmpty(currentRecord) ? "" : "|";
    }
}
