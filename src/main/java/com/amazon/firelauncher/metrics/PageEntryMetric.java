/*
 * Records an EngagementMetric each time PageEntryDetector reports a page entry, named by the
 * AdsRefreshEvent and tagged with page name, page index and the group "Page Entry". Entries that
 * arrive before the pager has nonzero width and height wait in pendingEvents until a global layout
 * callback finds the pager laid out, emits them and unregisters itself. When the network is not
 * connected, each entry is recorded a second time under the page name plus "_offline". tearDown
 * removes the layout listener.
 */
package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewTreeObserver;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.magazine.AdsRefreshEvent;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.magazine.PageEntryDetector;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.view.EnhancedViewPager;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.engagement.EngagementMetric;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for recording a FireMetrics metric for page entry.
 */
public class PageEntryMetric implements PageEntryDetector.PageEntryListener {

    private static final String TAG = FireLog.getTag(PageEntryMetric.class);

    private final EnhancedViewPager viewPager;
    private final MagazineController magazineController;
    private final Context appContext;
    private final MetricReporter metricReporter;
    private final SharedPreferences sharedPreferences;
    /**
     * Keyed by event, so a second pending entry for the same event replaces the earlier index;
     * HashMap iteration order sets the order in which pending entries are emitted.
     */
    private final Map<AdsRefreshEvent, Integer> pendingEvents = new HashMap<>();

    private final NetworkState networkState;

    public PageEntryMetric(final MagazineController magazineController,
                           final MetricReporter metricReporter,
                           final SharedPreferences sharedPreferences,
                           final Launcher launcher) {
        this.magazineController = magazineController;
        this.appContext = launcher.getApplicationContext();
        this.metricReporter = metricReporter;
        this.sharedPreferences = sharedPreferences;
        // The launcher's layout must contain R.id.pager as an EnhancedViewPager; any other view
        // type makes this cast throw ClassCastException.
        this.viewPager = (EnhancedViewPager) launcher.findViewById(R.id.pager);
        // Pending events are emitted once the pager has been laid out
        this.viewPager.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // The application context must be the LauncherApp instance for this cast to succeed.
        this.networkState = ((LauncherApp) appContext).getNetworkState();
    }

    @Override
    public void onPageEntry(final AdsRefreshEvent adsRefreshEvent, final int pageIndex) {
        // Zero width or height is taken to mean the pager has not been laid out yet.
        if (!isViewLaidOut()) {
            pendingEvents.put(adsRefreshEvent, pageIndex);
            return;
        }
        emitMetric(adsRefreshEvent, pageIndex);
    }

    @Override
    public void onBackground() {
        // nothing to do: noop
    }

    private boolean isViewLaidOut() {
        return (this.viewPager.getWidth() > 0 && this.viewPager.getHeight() > 0);
    }

    private void emitMetric(final AdsRefreshEvent adsRefreshEvent, final int pageIndex) {
        String pageName = this.magazineController.getPageName(pageIndex);
        EngagementMetric metric = new EngagementMetric(this.appContext, adsRefreshEvent.toString(), pageName);
        metric.setPageIndex(pageIndex);
        metric.setMetricGroup("Page Entry");
        // UP_NEXT is set only on the DELIVERIES page while the preference is on; a missing
        // preference counts as on.
        if ("DELIVERIES".equals(pageName) && sharedPreferences.getBoolean("pref_show_deliveries",
                                                                         true)) {
            // map CARD_FAMILY to unique tag associated with the content served in the UpNext card.
            metric.setCardFamily("UP_NEXT");
        }
        try {
            this.metricReporter.record(metric);
            /*
             * if the network is not connected, the page entry is recorded a second time with
             * an "_offline" suffix on the page name to segregate the network state.
             */
            if (!this.networkState.isConnected()) {
                // The offline copy gets no card family, and if the first record throws, this copy
                // is skipped.
                metric = new EngagementMetric(this.appContext, adsRefreshEvent.toString(), pageName.concat("_offline"));
                metric.setPageIndex(pageIndex);
                metric.setMetricGroup("Page Entry");
                this.metricReporter.record(metric);
            }
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    protected final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes can occur before the pager has a size, so the listener stays
                    // registered until one sees nonzero dimensions.
                    if (isViewLaidOut()) {
                        // Removed before emitting, so the pending entries are flushed only once.
                        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        for (Map.Entry<AdsRefreshEvent, Integer> entry : pendingEvents.entrySet()) {
                            emitMetric(entry.getKey(), entry.getValue());
                        }
                        pendingEvents.clear();
                    }
                }
            };

    public void tearDown() {
        this.viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }
}
