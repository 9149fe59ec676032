package com.amazon.firelauncher.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.remotesettings.RemoteSettingsAccess;
import com.amazon.firecard.remotesettings.RemoteSettingsListener;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.utils.ReportableItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.Initialized;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.magazine.AdsRefreshEvent;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCard;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Debouncer;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.utils.Utils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Keeps track of placements and their expiry, and provides a way to check whether some content needs to be refreshed
 * or not based on their expiry.
 */
public abstract class PlacementsExpiryTracker {

    private final DataSource<LauncherCard> dataSource;
    private final String lastRefreshPrefKey;
    private final ExpiryTrackerDelegate expiryDelegate;
    private final SharedPreferences prefs;
    private final Executor bgExecutor;
    private final RemoteSettingsAccess remoteSettings;
    private final String name;
    private final TtlTracker ttlTracker;
    private final AtomicLong lastRefresh = new AtomicLong(0L);
    private volatile long latestExpiryTime;
    private long fallbackTtl;

    /**
     * @param name
     *         Name of the tracked placements, used for preference keys and remote config lookup
     * @param expiryDelegate
     *         Delegate to use underneath for tracking
     * @param context
     *         Android context to use
     * @param dataSource
     *         Data provider
     * @param remoteSettings
     *         Remote settings to follow
     * @param bgExecutor
     *         Background executor to use
     */
    protected PlacementsExpiryTracker(
            final String name,
            final ExpiryTrackerDelegate expiryDelegate,
            final Context context,
            final DataSource<LauncherCard> dataSource,
            final RemoteSettingsAccess remoteSettings,
            final Executor bgExecutor) {

        this.name = name;
        this.expiryDelegate = expiryDelegate;
        this.dataSource = dataSource;
        this.lastRefreshPrefKey =  "placement-tracker-last-refresh:" + name;
        this.bgExecutor = bgExecutor;
        this.remoteSettings = remoteSettings;

        prefs = LauncherPreferenceManager.getNonRestorableSharedPreferences(context);
        ttlTracker = new TtlTracker(name, prefs);

        bgExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only replaces the initial 0, so a refresh recorded before this load runs is
                // kept. A missing preference yields 1, which makes the value non-zero once loaded,
                // so the fallback TTL below counts from time 1 and asks for a refresh as soon as a
                // TTL is known. Until this runs, lastRefresh stays 0 and the fallback check
                // reports "No ads".
                lastRefresh.compareAndSet(0L, prefs.getLong(lastRefreshPrefKey, 1L));
                // Until this load runs, the TTL tracker has no saved info and its debounced saves
                // write nothing.
                ttlTracker.load();
            }
        });
    }

    protected void init() {
        dataSource.registerListener(new DataSource.DataSourceListener<LauncherCard>() {
            @Override
            public void onReloaded(final DataSource<LauncherCard> dataSource,
                                   final List<LauncherCard> oldData,
                                   final List<LauncherCard> newData) {
                Systrace.traceBegin("reset Expiry");
                try {
                    // Reset all data
                    latestExpiryTime = 0L;
                    // The rebuild reads dataSource.getItems() rather than newData, and the maximum
                    // expiry is reset so it reflects only current items.
                    expiryDelegate.clear();

                    for (LauncherCard item : dataSource.getItems()) {
                        addMetricInfos(item);
                    }
                } finally {
                    Systrace.traceEnd();
                }
            }

            @Override
            public void onAdded(final DataSource<LauncherCard> dataSource,
                                final LauncherCard item,
                                final int index) {
                addMetricInfos(item);
            }

            @Override
            public void onRemoved(final DataSource<LauncherCard> dataSource,
                                  final LauncherCard item,
                                  final int index) {
                removeMetricInfos(item);
            }

            @Override
            public void onUpdated(final DataSource<LauncherCard> dataSource,
                                  final LauncherCard oldItem,
                                  final LauncherCard newItem,
                                  final int oldIndex,
                                  final int newIndex) {
                removeMetricInfos(oldItem);
                addMetricInfos(newItem);
            }
        });

        // Start listening to remote config for fallback TTL updates
        remoteSettings.addSettingsListener(new RemoteSettingsListener() {
            @Override
            public void onReady() {
                updateRemoteSettings();
            }

            @Override
            public void onSettingsChanged() {
                updateRemoteSettings();
            }
        });

        // Applies settings right away in case they were ready before the listener was added.
        if (remoteSettings.isInitialized()) {
            updateRemoteSettings();
        }
    }

    /**
     * An ad expirations tracking delegate implementation that will be used with this class.
     *
     * @see ExpiryTrackerDelegate
     * @return Returns the ExpiryTrackerDelegate for this class
     */
    public ExpiryTrackerDelegate getExpiryTrackerDelegate() {
        return expiryDelegate;
    }

    /**
     * Traverses the metric reporting info of an item, recursing into the items of aggregate cards.
     */
    private void traverseMetricInfos(final LauncherCard item, final MetricInfoTraverser traverser) {
        // Aggregate cards contribute only through their children, recursively; their own images
        // are not read.
        if (!(item instanceof AggregateLauncherCard)) {
            MetricReportingInfo metricInfo = extractMetricInfo(item);
            if (metricInfo != null) {
                traverser.traverse(item, metricInfo);
            }
        } else {
            for (LauncherCard subItem : ((AggregateLauncherCard) item).getItems()) {
                traverseMetricInfos(subItem, traverser);
            }
        }
    }

    private void addMetricInfos(final LauncherCard item) {
        traverseMetricInfos(item, new MetricInfoTraverser() {
            @Override
            public void traverse(final LauncherCard item, final MetricReportingInfo metricInfo) {
                ExpiryTrackerDelegate.ExpiryTrackingInfo trackingInfo =
                        ExpiryTrackerDelegate.ExpiryTrackingInfo.create(item, metricInfo);
                if (trackingInfo != null) {
                    expiryDelegate.add(trackingInfo);
                    // Removing items never lowers this maximum; only a reload resets it.
                    latestExpiryTime = Math.max(latestExpiryTime, trackingInfo.expiry);
                }
            }
        });
    }

    private void removeMetricInfos(final LauncherCard item) {
        traverseMetricInfos(item, new MetricInfoTraverser() {
            @Override
            public void traverse(final LauncherCard item, final MetricReportingInfo metricInfo) {
                ExpiryTrackerDelegate.ExpiryTrackingInfo trackingInfo =
                        ExpiryTrackerDelegate.ExpiryTrackingInfo.create(item, metricInfo);
                if (trackingInfo != null) {
                    // Removal relies on equals, so the info rebuilt here must match the one built
                    // when the item was added.
                    expiryDelegate.remove(trackingInfo);
                }
            }
        });
    }

    /**
     * Returns the MetricReportingInfo of the card's images with the earliest expiry, or the first one found if none
     * has an expiry.
     */
    private MetricReportingInfo extractMetricInfo(final LauncherCard card) {
        List<? extends ReportableItem> images = card.getFirstTemplate().getImages();
        // A template without images yields no info, so the card is not tracked.
        if (images == null) {
            return null;
        }

        MetricReportingInfo found = null;
        for (ReportableItem image : images) {
            MetricReportingInfo metricInfo = image.getMetricReportingInfo();
            if (metricInfo == null) {
                continue;
            }

            // Every image's info feeds the TTL tracker, not only the one chosen here.
            ttlTracker.updateIfNeeded(metricInfo);

            // The first image with metric info is taken, then replaced by one with an expiry if
            // the current pick has none, or by one expiring earlier. Example: expiries none, 500,
            // 300 pick the one with 300.
            if (found == null || (hasExpiry(metricInfo) &&
                    (!hasExpiry(found) || metricInfo.getExpiry() < found.getExpiry()))) {
                found = metricInfo;
            }
        }
        return found;
    }

    static boolean hasExpiry(final MetricReportingInfo metricInfo) {
        return metricInfo != null && metricInfo.getExpiry() != null && metricInfo.getExpiry() > 0;
    }

    /** A delegate interface for the expired entity tracking operations. */
    public interface ExpiryTrackerDelegate extends Initialized<ExpiryTrackerDelegate> {
        /**
         * Basic data structure containing information about a particular expiring entity.
         */
        class ExpiryTrackingInfo {
            final String expiryId;
            final String impressionId;
            final long creationTime;
            final long expiry;
            final long ttl;

            static ExpiryTrackingInfo create(final LauncherCard card, final MetricReportingInfo adMetricInfo) {
                Long rawExpiry = adMetricInfo.getExpiry();
                if (rawExpiry == null || rawExpiry <= 0L) {
                    return null;
                }
                return new ExpiryTrackingInfo(card.getUniqueId(), adMetricInfo.getImpressionId(),
                        adMetricInfo.getCreationTime(), rawExpiry);
            }

            ExpiryTrackingInfo(final String expiryId,
                               final String impressionId,
                               final long creationTime,
                               final long expiry) {
                this.expiryId = expiryId;
                this.impressionId = impressionId;
                this.creationTime = creationTime;
                this.expiry = expiry;
                // Derived value, for example creation 1000 and expiry 61000 give 60000. It is left
                // out of equals and hashCode because it follows from the other fields.
                this.ttl = expiry - creationTime;
            }

            @Override
            public boolean equals(final Object obj) {
                if (this == obj) {
                    return true;
                } else if (!(obj instanceof ExpiryTrackingInfo)) {
                    return false;
                }
                ExpiryTrackingInfo other = (ExpiryTrackingInfo) obj;
                return creationTime == other.creationTime
                        && Objects.equals(expiryId, other.expiryId)
                        && Objects.equals(impressionId, other.impressionId)
                        && Objects.equals(expiry, other.expiry);
            }

            @Override
            public int hashCode() {
                return Objects.hash(expiryId, impressionId, creationTime, expiry);
            }
        }

        /**
         * Tracks the creation and expirations for the given expiring entity.
         * @param ad The ad whose creation and expiry is being tracked, must not be null
         */
        void add(ExpiryTrackingInfo ad);

        /**
         * Resets all tracking information and makes the delegate ready for new tracking use.
         */
        void clear();

        /**
         * Removes any tracking and state related to the given expiring entity.
         *
         * @param ad
         *        The ad whose creation and expiry is already being tracked, must not be null.
         */
        void remove(ExpiryTrackingInfo ad);

        /**
         * Returns the next ad expiry relative to the given last refresh time. The returned expiry may be expired or
         * not expired.
         *
         * @param lastRefresh the time of the last refresh
         * @return the next ad expiry to check, or null if none is tracked
         */
        PlacementExpiry getNextExpiry(long lastRefresh);
    }

    /**
     * Forces the last refresh time to a given time.
     */
    void setLastRefresh(final long lastRefresh) {
        this.lastRefresh.set(lastRefresh);
    }

    /** Gets an int that represents the overall ad data, based on the latest known ad expiry */
    int getAdsHash() {
        // Any change to the largest expiry changes this value. Content changes that keep the same
        // maximum do not change it.
        return Long.valueOf(latestExpiryTime).hashCode();
    }

    /**
     * Checks the last refresh time against the tracking state, and determines if a refresh should be done.
     *
     * @return a freshly computed refresh check object, never null
     * @see ExpiryTrackerDelegate#getNextExpiry(long)
     */
    RefreshCheck isRefreshNeeded(final AdsRefreshEvent updateEvent, final String stateTarget, final long childRefresh) {

        // Check the next tracked expiry since the last refresh
        final long lastRefresh  = this.lastRefresh.get();
        final PlacementExpiry nextAd = expiryDelegate.getNextExpiry(lastRefresh);
        if (nextAd != null) {
            // If this ad has expired since last refresh, we should refresh
            if (nextAd.isExpired()) {
                return RefreshCheck.needed(nextAd.getId());
            }
            return RefreshCheck.notNeeded("Ads not expired", nextAd.getId());
        }

        // No known ad expiries: fall back to the last seen TTL if we have ad data, otherwise to the remote config one.
        long ttl = ttlTracker.getLastTtl();
        String ttlSrc ;
        // A last-seen TTL is used only when some tracked expiry is newer than the last refresh.
        // Otherwise the remote-config TTL is used, which is 0 when none is configured.
        if (!hasAdData() || ttl <= 0L) {
            ttl = fallbackTtl;
            ttlSrc = "Arcus";
        } else {
            ttlSrc = "Last seen";
        }

        // Refresh once the fallback TTL has passed since the last refresh
        if (lastRefresh > 0L && ttl > 0L) {
            boolean needsRefresh = System.currentTimeMillis() > lastRefresh + ttl;
            // No single ad triggered this refresh, so the id is empty.
            return needsRefresh ? RefreshCheck.needed("") : RefreshCheck.notNeeded(ttlSrc + " fallback TTL not expired");
        }

        return RefreshCheck.notNeeded("No ads");
    }

    /**
     * Should be called after a refresh has happened.
     */
    void onRefreshed() {
        // The in-memory time is set first so checks see it at once. commit() then writes it
        // synchronously on the background thread.
        lastRefresh.set(System.currentTimeMillis());
        bgExecutor.execute(new Runnable() {
            @Override
            @SuppressLint("ApplySharedPref")
            public void run() {
                prefs.edit()
                        .putLong(lastRefreshPrefKey, lastRefresh.get())
                        .commit();
            }
        });
    }

    /**
     * Basic structure holding the decision to do a refresh.
     */
    static class RefreshCheck {
        public final boolean needed;
        public final String reason;
        public final String contentId;

        static RefreshCheck notNeeded(final String reason) {
            return notNeeded(reason, null);
        }

        static RefreshCheck notNeeded(final String reason, final String id) {
            // The constructor takes the id before the reason.
            return new RefreshCheck(false, id, reason);
        }

        static RefreshCheck needed(final String id) {
            return new RefreshCheck(true, id, null);
        }

        RefreshCheck(final boolean needed, final String contentId, final String reason) {
            this.needed = needed;
            this.contentId = contentId;
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "RefreshCheck( needed=[" + needed + "]," +
                    " reason=[" + reason + "]," +
                    " id=[" + RuntimeUtils.obscure(contentId) + "] )";
        }
    }

    boolean hasAdData() {
        // True only while the largest tracked expiry is later than the last refresh time.
        return latestExpiryTime > lastRefresh.get();
    }

    /* Tracks the latest valid TTL seen and persists it to preferences */
    static class TtlTracker {
        private final SharedPreferences prefs;
        private final String lastExpiryPrefKey;
        private final String lastCreatedPrefKey;
        private final Debouncer debouncer;
        private final Runnable debounceTask = new Runnable() {
            @Override
            public void run() {
                saveMetricInfo();
            }
        };

        private volatile MetricReportingInfo lastSavedMetricInfo;
        private volatile MetricReportingInfo latestValidMetricInfo;

        /**
         * 30 s in milliseconds, the smallest TTL change that counts as new.
         */
        private static long TTL_PRECISION = TimeUnit.SECONDS.toMillis(30L);
        private static long DEBOUNCE_PERIOD_SECS = 5L;

        TtlTracker(final String uid, final SharedPreferences prefs, final Debouncer debouncer) {
            this.debouncer = debouncer;
            this.prefs = prefs;
            this.lastExpiryPrefKey =  "placement-ttl-tracker-last-expiry:" + uid;
            this.lastCreatedPrefKey =  "placement-ttl-tracker-last-created:" + uid;
        }

        private TtlTracker(final String uid, final SharedPreferences prefs) {
            this(uid, prefs, new Debouncer(TimeUnit.SECONDS, DEBOUNCE_PERIOD_SECS));
        }

        boolean load() {
            long lastCreated = prefs.getLong(lastCreatedPrefKey, 0L);
            long lastExpiry = prefs.getLong(lastExpiryPrefKey, 0L);
            try {
                // Only creation and expiry times are stored, so the slot name and impression id
                // are placeholders. A build failure becomes an IllegalStateException on the
                // calling thread.
                MetricReportingInfo.Builder b = new MetricReportingInfo.Builder("slotName", "impressionId")
                        .withCreationTime(lastCreated)
                        .withExpiry(lastExpiry);
                if (lastExpiry <= 0L) {
                    b.isUnserved("UNKNOWN");
                }
                lastSavedMetricInfo = b.build();
            } catch (ValidationException ve) {
                throw new IllegalStateException(ve);
            }

            // True when the in-memory info exists without an expiry while the saved one has an expiry
            MetricReportingInfo latestValid = latestValidMetricInfo;
            boolean memoryLacksExpiry = latestValid != null && !hasExpiry(latestValid);
            boolean diskHasExpiry = lastSavedMetricInfo.getExpiry() > 0L;
            boolean hasTtl = memoryLacksExpiry && diskHasExpiry;

            // If the in-memory info is null or older than the stored one, the stored one wins.
            // Otherwise info seen before loading wins, and a save is scheduled now that there is a
            // saved value to compare with.
            if (supersedes(lastSavedMetricInfo, latestValid)) {
                latestValidMetricInfo = lastSavedMetricInfo;
            } else {
                debouncer.debounce(debounceTask);
            }

            // True only when memory holds info without an expiry while the stored info has one.
            return hasTtl;
        }

        long getLastTtl() {
            return getTtl(latestValidMetricInfo);
        }

        void updateIfNeeded(final MetricReportingInfo pendingMetricInfo) {
            if (supersedes(pendingMetricInfo, latestValidMetricInfo)) {
                latestValidMetricInfo = pendingMetricInfo;
                // Saves are debounced by 5 s, so a burst of updates produces one write.
                debouncer.debounce(debounceTask);
            }
        }

        private void saveMetricInfo() {
            // Nothing to compare against until the saved info has been loaded
            if (lastSavedMetricInfo == null) {
                return;
            }

            // Only save if the latest info supersedes the saved one
            MetricReportingInfo pendingMetricInfo = latestValidMetricInfo;
            if (!supersedes(pendingMetricInfo, lastSavedMetricInfo)) {
                return;
            }

            // TODO: should this be a commit?
            Utils.commitPreferenceEdit(prefs.edit()
                    .putLong(lastCreatedPrefKey, pendingMetricInfo.getCreationTime())
                    .putLong(lastExpiryPrefKey, pendingMetricInfo.getExpiry()));

            // Recorded only after the write, so the next save compares against what was stored.
            lastSavedMetricInfo = pendingMetricInfo;
        }

        private boolean supersedes(final MetricReportingInfo pendingMetricInfo, final MetricReportingInfo existingMetricInfo) {
            // Accept any metric info if we don't have one
            if (existingMetricInfo == null) {
                return true;
            }

            // Reject any alternative info if the new one is invalid
            if (!hasExpiry(pendingMetricInfo)) {
                return false;
            }

            // Always accept new valid info when the old one has no expiry
            if (!hasExpiry(existingMetricInfo)) {
                return true;
            }

            // If there's an expiry, only accept items that are newer and different enough in TTL from the last one
            if (pendingMetricInfo.getCreationTime() <= existingMetricInfo.getCreationTime()) {
                return false;
            }
            // Example with the 30 s precision: an existing TTL of 60000 ms and a later-created TTL
            // of 80000 ms differ by 20000 and are rejected; 95000 differs by 35000 and is
            // accepted. A later item with the same TTL is rejected too, so the stored creation
            // time does not move forward.
            return Math.abs(getTtl(pendingMetricInfo) - getTtl(existingMetricInfo)) >= TTL_PRECISION;
        }

        private static long getTtl(final MetricReportingInfo metricInfo) {
            if (metricInfo == null || metricInfo.getExpiry() == null) {
                return 0L;
            }
            // Clamped so an expiry before creation gives 0, not a negative TTL.
            return Math.max(metricInfo.getExpiry() - metricInfo.getCreationTime(), 0L);
        }
    }

    private void updateRemoteSettings() {
        // Fetch TTL for this tracker, defaulting to generic setting
        JSONObject defaultObj = new JSONObject();
        JSONObject targetConfigs = remoteSettings.getJsonObject("target_config", defaultObj);
        JSONObject myConfig = null;

        // A config under this tracker's name takes precedence over "default". If neither exists,
        // or the entry is not a JSON object, the fallback TTL is 0.
        if (targetConfigs.has(name)) {
            myConfig = targetConfigs.optJSONObject(name);
        } else if (targetConfigs.has("default")) {
            myConfig = targetConfigs.optJSONObject("default");
        }

        // optLong returns 0 for a missing or non-numeric key, so a present config without a period
        // also gives 0.
        Long myTtl = myConfig == null ? null : myConfig.optLong("refresh_period_secs");
        // Seconds to milliseconds: 900 becomes 900000.
        this.fallbackTtl = myTtl == null ? 0L : (myTtl * 1000L);
    }

    private interface MetricInfoTraverser {
        void traverse(LauncherCard item, MetricReportingInfo metricInfo);
    }
}
