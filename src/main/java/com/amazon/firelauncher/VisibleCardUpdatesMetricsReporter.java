/*
 * Collects the producers whose cards are added, removed or updated in the channel the user is
 * looking at, and reports each as a VISIBLE_REFRESH event metric when the visible channel is next
 * set. The constructor copies the provider list and subscribes one listener to each provider that
 * unwraps to a CardDataSource. The listener holds the reporter weakly, so the subscription alone
 * does not keep the reporter alive, and finalize unsubscribes it. Producer ids build up in a set
 * between calls to setVisibleChannelAndReportMetrics, which flushes them against the channel
 * visible while they changed and then switches channels.
 */
package com.amazon.firelauncher;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.templatedatasources.CardDataSource;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tracks card changes as reported by the underlying data sources.
 * If a card changes while it is visible to the user, this information
 * will be collected as part of VISIBLE_REFRESH metric.
 */
public class VisibleCardUpdatesMetricsReporter {

    private static final String TAG = FireLog.getTag(VisibleCardUpdatesMetricsReporter.class);

    private final MetricReporter minervaMetricReporter;
    private final Collection<DataSource<LauncherCard>> cardProviders;
    private final InternalDataSourceListener listener;
    /**
     * A set of producer ids, so several changes from one producer before a flush produce one
     * metric.
     */
    private final ArraySet<String> producersToReport = new ArraySet<>();

    /** Channel currently visible to the user. */
    private ContentChannel visibleChannel = null;

    VisibleCardUpdatesMetricsReporter(MetricReporter minervaMetricReporter, Collection<DataSource<LauncherCard>> cardProviders) {
        this.minervaMetricReporter = minervaMetricReporter;
        // The copy keeps the list used for unsubscribing in finalize the same as the one
        // subscribed here, even if the caller's collection changes later.
        this.cardProviders = new ArrayList<>(cardProviders);
        this.listener = new InternalDataSourceListener(this);
        for (DataSource<LauncherCard> ds : this.cardProviders) {
            CardDataSource cds = Wrapper.Unwrapper.unwrap(CardDataSource.class, ds);
            if (cds != null) {
                cds.registerListener(this.listener);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        for (DataSource<LauncherCard> ds : this.cardProviders) {
            CardDataSource cds = Wrapper.Unwrapper.unwrap(CardDataSource.class, ds);
            if (cds != null) {
                cds.unregisterListener(this.listener);
            }
        }
    }

    /**
     * Report VISIBLE_REFRESH metric - if card updates have occurred.
     *
     * @param channel Recently most visible to the user channel or null.
     * @param isVisible Whether the given channel becomes the visible channel.
     */
    void setVisibleChannelAndReportMetrics(ContentChannel channel, boolean isVisible) {
        // Flushing before switching ties each collected producer to the channel it changed on; the
        // set can only be non-empty if visibleChannel was non-null when the listener added to it,
        // since belongsToVisibleChannel rejects a null channel.
        if (!this.producersToReport.isEmpty()) {
            String targetId = this.visibleChannel.getMetricsComponent().toString();
            // Each producer gets its own EventMetric; a validation failure for one goes to
            // warnOrDie and, if that returns, the loop carries on with the rest.
            for (int i = 0; i < this.producersToReport.size(); i++) {
                try {
                    this.minervaMetricReporter.record(new EventMetric(targetId, "VISIBLE_REFRESH")
                                                            .addProducer(this.producersToReport.valueAt(i)));
                } catch (MetricsValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                }
            }
            this.producersToReport.clear();
        }
        // When isVisible is false the pending updates are still flushed but the current channel is
        // kept, so later changes keep counting for it.
        if (isVisible) {
            this.visibleChannel = channel;
        }
    }

    private static class InternalDataSourceListener implements DataSource.DataSourceListener<LauncherCard> {
        private final Reference<VisibleCardUpdatesMetricsReporter> reporterRef;

        private InternalDataSourceListener(VisibleCardUpdatesMetricsReporter reporter) {
            this.reporterRef = new WeakReference<>(reporter);
        }

        @Override
        public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard item, int position) {
            VisibleCardUpdatesMetricsReporter reporter = this.reporterRef.get();
            if (reporter == null) {
                return;
            }
            // Changes from a source whose target id differs from the visible channel's, or made
            // while no channel is visible, are ignored.
            if (belongsToVisibleChannel(dataSource, reporter.visibleChannel)) {
                reporter.producersToReport.add(item.getProducerId());
            }
        }

        @Override
        public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard item, int position) {
            VisibleCardUpdatesMetricsReporter reporter = this.reporterRef.get();
            if (reporter == null) {
                return;
            }
            if (belongsToVisibleChannel(dataSource, reporter.visibleChannel)) {
                reporter.producersToReport.add(item.getProducerId());
            }
        }

        @Override
        public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem, LauncherCard newItem, int oldPosition, int newPosition) {
            VisibleCardUpdatesMetricsReporter reporter = this.reporterRef.get();
            if (reporter == null) {
                return;
            }
            if (belongsToVisibleChannel(dataSource, reporter.visibleChannel)) {
                reporter.producersToReport.add(newItem.getProducerId());
                // An update counts against both the old and the new card's producer, since the two
                // may differ.
                reporter.producersToReport.add(oldItem.getProducerId());
            }
        }

        @Override
        public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldItems, List<LauncherCard> items) {
            // Reloads are not reported.
        }

        private boolean belongsToVisibleChannel(DataSource<LauncherCard> dataSource, ContentChannel visibleChannel) {
            return visibleChannel != null && Wrapper.Unwrapper.unwrap(CardDataSource.class, dataSource) != null
                    && visibleChannel.getTargetId().equals(((CardDataSource) dataSource).getTargetId());
        }
    }

}
