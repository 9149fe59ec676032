/*
 * Runs the shared recency logic over two sources, continue-content and recent-apps cards, and
 * stores up to 18 ASINs under "continue_content_key". It also listens to a demo mode monitor and
 * clears the stored recency whenever a demo reset is reported. Each time a changed order is saved,
 * it records a status metric naming the first card's producer id.
 */
package com.amazon.firelauncher.recency;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.appsgrid.DemoModeMonitor;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Debouncer;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.StatusMetric;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;

/**
 * Produces a list of recency recs to increase relevance of the "For You" AppGrid target.
 */
public final class ForYouRecencyManager extends BaseRecencyManager {
    private static final String TAG = FireLog.getTag(ForYouRecencyManager.class);

    private final DemoModeMonitor demoMonitor;
    /**
     * Registered in the constructor; a demo reset removes the stored ASIN list through the base
     * clearRecency.
     */
    private final DemoModeMonitor.Listener demoListener = new DemoModeMonitor.Listener () {
        @Override
        public void demoReset() {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Resetting the recommendations recency as a result of a demo mode reset.");
            }
            clearRecency();
        }
    };

    public static ForYouRecencyManager create(Context context,
                                              SharedPreferences sharedPreferences,
                                              LauncherState.DataSourceAccess dataSourceAccess,
                                              DemoModeMonitor demoMonitor,
                                              MetricReporter metricReporter,
                                              Debouncer debouncer) {
        // The two sources are wrapped in an unmodifiable list; the base constructor only iterates
        // it and builds its own list of pairs.
        List<DataSource<LauncherCard>> sources = Collections.unmodifiableList(Arrays.asList(
            dataSourceAccess.getDataSource(Targets.CONTINUE_CONTENT, RECENCY_COMPARATOR, 18),
            dataSourceAccess.getDataSource(Targets.RECENT_APPS, RECENCY_COMPARATOR, 18)));
        return new ForYouRecencyManager(context, sources, sharedPreferences, demoMonitor, metricReporter, debouncer);
    }

    ForYouRecencyManager(Context context,
                         final List<? extends DataSource<LauncherCard>> datasources,
                         SharedPreferences sharedPreferences,
                         DemoModeMonitor demoMonitor,
                         MetricReporter metricReporter,
                         Debouncer debouncer) {
        // The key string matches RecencyProvider.CONTENT_KEY, and 18 caps the number of ASINs kept
        // per update.
        super(context, datasources, sharedPreferences, metricReporter, debouncer,
                "continue_content_key", 18);
        this.demoMonitor = demoMonitor;
        this.demoMonitor.addListener(demoListener);
    }

    @Override
    public void tearDown() {
        // The base teardown unregisters from and tears down both data sources first, then the demo
        // monitor is torn down.
        super.tearDown();
        demoMonitor.tearDown();
    }

    @Override
    protected void metricReportOnUpdate(Context context, NavigableSet<LauncherCard> cards) {
        String topAsin;
        // The metric item is the producer id of the first card in the merged set, not its ASINS
        // extra; an empty set records a null item.
        if (cards.isEmpty()) {
            topAsin = null;
        } else {
            topAsin = cards.first().getProducerId();
        }
        try {
            StatusMetric fireplaceMetric =
                    new StatusMetric(MetricsComponent.FOR_YOU.toString(), "recency").addItem(topAsin);
            minervaMetricReport.record(fireplaceMetric);
        } catch (MetricsValidationException mve) {
            // A metric that fails validation goes to RuntimeUtils.warnOrDie instead of propagating
            // out of the update task.
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mve);
        }

    }
}
