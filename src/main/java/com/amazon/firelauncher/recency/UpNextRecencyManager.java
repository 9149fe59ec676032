/*
 * Applies the shared recency logic to the single up-next continue source, keeping at most 10 ASINs
 * under "up_next_key". That is the key RecencyProvider serves on its up_next_update path. Saving a
 * changed order records no metric.
 */
package com.amazon.firelauncher.recency;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.channels.RecencyCardComparators;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.utils.Debouncer;
import com.amazon.firemetrics.MetricReporter;

import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;

/**
 * A child class of BaseRecencyManager for storing Up Next cards to be displayed with recommendation rows
 */
public class UpNextRecencyManager extends BaseRecencyManager {
    private static final String TAG = FireLog.getTag(UpNextRecencyManager.class);

    public static UpNextRecencyManager create(Context context,
                                              SharedPreferences sharedPreferences,
                                              MetricReporter metricReporter,
                                              Debouncer debouncer,
                                              LauncherState.DataSourceAccess dataSourceAccess) {
        // The source sorts with the same comparator the base class uses for its merged set, so the
        // stored order follows this source's own order.
        DataSource<LauncherCard> source = dataSourceAccess.getDataSource(Targets.UP_NEXT_CONTINUE, RecencyCardComparators.LAUNCHER_CARD_COMPARATOR, -1);
        // Wrapped as a one-element immutable list, so checkDataSourceReload waits on this single
        // source only.
        return new UpNextRecencyManager(context, Collections.singletonList(source), sharedPreferences, metricReporter, debouncer);
    }


    public UpNextRecencyManager(Context context,
            final List<? extends DataSource<LauncherCard>> datasources,
            SharedPreferences sharedPreferences,
            MetricReporter metricReporter,
            Debouncer debouncer) {
        // The limit of 10 counts only cards with a non-empty ASINS extra; cards without one are
        // skipped first.
        super(context, datasources, sharedPreferences, metricReporter, debouncer, "up_next_key",
                10);
    }

    @Override
    protected void metricReportOnUpdate(Context context, NavigableSet<LauncherCard> cards) {
        // This is a no-op at the moment
    }
}
