/*
 * Turns ViewPager scroll-state callbacks and foreground/background events into page metrics.
 * onPageSelected only records the target page; when onPageScrollStateChanged sees IDLE after a
 * drag or settle onto a different page, the page just left has its visit counted, its entry method
 * reported and its dwell time reported. onForegrounded and onBackgrounded work on the same state
 * (prevSettledPage, prevTime, prevPageEntryMethod, visitedCardHosts). Backgrounding reports the
 * exit with the number of card-host entries collected, empties that collection and sets prevTime
 * to -1 to stop the timer until the next foreground. Every metric goes through the MetricReporter,
 * and validation failures are handed to RuntimeUtils.warnOrDie.
 */
package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.appsgrid.AppsGrid;
import com.amazon.firelauncher.channels.LibraryState;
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * PageChangeMetricsHandler listens for page change events, filters out pages that were only passed
 * through quickly and reports how long was spent on each page, what method was used to enter and
 * exit each page, as well as the number of card hosts visited.
 */
public class PageChangeMetricsHandler implements ViewPager.OnPageChangeListener,
                                                 MagazineController.ForegroundStateChangeListener {
    private static final String TAG = FireLog.getTag(PageChangeMetricsHandler.class);
    /**
     * 1000 ms: a page left sooner than this after settling, such as one crossed during a fast run
     * of swipes, gets no visit count and no entry metric.
     */
    private static final long SWIPE_PASS_THROUGH_THRESHOLD = TimeUnit.SECONDS.toMillis(1);

    private final MetricReporter minervaMetricReporter;
    private final List<MagazineController.MagazinePageSpec> pageSpecs;
    private final Map<String, DataSource<LauncherCard>> dataSources;
    private final MapCache mapCache;
    private final LibraryState libraryState;
    private final SectionExpandStates sectionExpandStates;
    private final AppsGrid.State appsGridState;
    private final Context context;
    private final View mainView;
    private final SharedPreferences sharedPreferences;

    /**
     * Latest index from onPageSelected; it can differ from prevSettledPage until the scroll goes
     * idle.
     */
    private int currentPage;
    /**
     * Starts at -1 until a page settles or onForegrounded sets it; the report helpers skip any
     * out-of-range index such as -1.
     */
    private int prevSettledPage = -1;
    /**
     * Uptime in ms when the current page settled or timing restarted; -1 means the timer is
     * stopped after a background.
     */
    private long prevTime = SystemClock.uptimeMillis();
    /**
     * How the settled page was entered; its metric name is recorded as that page's entry metric
     * when the page is left.
     */
    private PageChangeMethod prevPageEntryMethod;
    private boolean isScrolling;
    /**
     * Card-host MetricsConfigs gathered since the last background; its size is reported as the
     * exit value and it is cleared in onBackgrounded.
     */
    private ArraySet<MetricsConfig> visitedCardHosts = new ArraySet<>();
    private DataSource<LauncherCard> upNextDataSource;

    public PageChangeMetricsHandler(final View mainView,
                                    final MetricReporter minervaMetricReporter,
                                    final List<MagazineController.MagazinePageSpec> pageSpecs,
                                    final Map<String, DataSource<LauncherCard>> dataSources,
                                    final MapCache mapCache,
                                    final LibraryState libraryState,
                                    final SectionExpandStates sectionExpandStates,
                                    final AppsGrid.State appsGridState,
                                    final DataSource<LauncherCard> upNextDataSource,
                                    final SharedPreferences sharedPreferences) {
        this.mainView = mainView;
        this.context = mainView.getContext().getApplicationContext();
        this.minervaMetricReporter = minervaMetricReporter;
        this.pageSpecs = pageSpecs;
        this.dataSources = dataSources;
        this.mapCache = mapCache;
        // Until a swipe settles, the page being left is reported as entered by foregrounding.
        this.prevPageEntryMethod = PageChangeMethod.FOREGROUNDED;
        this.libraryState = libraryState;
        this.sectionExpandStates = sectionExpandStates;
        this.appsGridState = appsGridState;
        this.upNextDataSource = upNextDataSource;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int PositionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // Nothing is reported here; the pending target is acted on only once the scroll reaches
        // IDLE.
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        switch (state) {
            /*
                Here we handle 3 states: SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, and
                SCROLL_STATE_SETTLING. DRAGGING and SETTLING only mark that a scroll is in
                progress; the page change is only acted on once IDLE is received.
            */
            case ViewPager.SCROLL_STATE_DRAGGING:
            case ViewPager.SCROLL_STATE_SETTLING:
                isScrolling = true;
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                // IDLE without a prior drag or settle is ignored, and a scroll that ends back on
                // the same page reports nothing and keeps the timer running.
                if (isScrolling && prevSettledPage != currentPage) {
                    long curTime = SystemClock.uptimeMillis();
                    long timeDiff = curTime - prevTime;
                    // Direction comes from the indexes: moving from 2 to 3 gives SWIPE_LEFT, from
                    // 3 to 2 SWIPE_RIGHT. Both map to the metric name "ENTRY", and this value
                    // becomes the next page's entry method.
                    PageChangeMethod pageExitMethod = currentPage > prevSettledPage ?
                                                      PageChangeMethod.SWIPE_LEFT :
                                                      PageChangeMethod.SWIPE_RIGHT;

                    // Only update and report if the previous page was not one which was passed through quickly
                    if (timeDiff >= SWIPE_PASS_THROUGH_THRESHOLD) {
                        // Visits are counted for the page just left, and the metrics also go to
                        // the page just left. The -1 suppresses the exit metric.
                        updatePageVisits(prevSettledPage);
                        reportPreviousPageMetrics(prevSettledPage, pageExitMethod, -1);
                    }

                    // The time metric is sent whether or not the threshold was met: a 400 ms stop
                    // on page 1 still yields TIME_ON_PAGE of 400 for page 1, though no entry
                    // metric.
                    if (prevTime > -1) {
                        reportPageTimeMetric(prevSettledPage, timeDiff);
                    }

                    // Update page settling state
                    prevPageEntryMethod = pageExitMethod;
                    // These updates must follow the reports, because reportPreviousPageMetrics
                    // reads prevPageEntryMethod for the page being left.
                    prevTime = curTime;
                    prevSettledPage = currentPage;
                }
                isScrolling = false;
                break;
        }
    }

    private void updatePageVisits(final int curPage) {
        // Indexes outside pageSpecs, including the initial -1, are ignored.
        if (curPage < pageSpecs.size() && curPage >= 0) {
            MagazineController.MagazinePageSpec pageSpec = pageSpecs.get(curPage);
            // Only pages whose config is marked as a card host are collected.
            if (pageSpec.getMetricsConfig().isCardHost()) {
                visitedCardHosts.add(pageSpec.getMetricsConfig());
            }
        }
    }

    private void reportPageTimeMetric(int curPage, long timeDiff) {
        if (curPage < pageSpecs.size() && curPage >= 0) {
            MagazineController.MagazinePageSpec pageSpec = pageSpecs.get(curPage);
            // Duration comes from SystemClock.uptimeMillis, which does not advance while the
            // device is in deep sleep.
            UserActionMetric timeMetric = new UserActionMetric(getMetricComponent(pageSpec), "TIME_ON_PAGE");
            timeMetric.addDuration(timeDiff);
            try {
                minervaMetricReporter.record(timeMetric);
            } catch (MetricsValidationException e) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
            }
        }
    }

    /**
     * same_domainCardVisits of -1 means no exit metric; the swipe path passes -1, while
     * onBackgrounded passes the card-host count.
     */
    private void reportPreviousPageMetrics(final int curPage, final PageChangeMethod pageExitMethod, final int same_domainCardVisits) {
        if (curPage < pageSpecs.size() && curPage >= 0) {
            MagazineController.MagazinePageSpec pageSpec = pageSpecs.get(curPage);

            // Uses the method by which the page was entered, so the caller must not overwrite
            // prevPageEntryMethod before this call.
            UserActionMetric entryMetric = new UserActionMetric(getMetricComponent(pageSpec), prevPageEntryMethod.getMetricName());
            try {
                minervaMetricReporter.record(entryMetric);
            } catch (MetricsValidationException e) {
                RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
            }

            // Report card visits if they occur
            if (same_domainCardVisits != -1) {
                // Carries the card-host count as its value; with BACKGROUNDED the name is
                // "EXIT_BACKGROUNDED".
                UserActionMetric exitMetric = new UserActionMetric(getMetricComponent(pageSpec), pageExitMethod.getMetricName(), same_domainCardVisits);
                try {
                    minervaMetricReporter.record(exitMetric);
                } catch (MetricsValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                }
            }

            String pageName = pageSpec.getName();
            DataSource<LauncherCard> dataSource = dataSources.get(pageName);
            // empty_channel is sent only for a page entered by foregrounding, with an account id
            // cached, a data source found under the page name, and zero items in that source.
            if (prevPageEntryMethod == PageChangeMethod.FOREGROUNDED && mapCache.getAccountId() != null && dataSource != null &&
                    dataSource.getCount() == 0) {
                // Use a StatusMetric here instead of UserActionMetric here since
                // it's more than just a user action.
                StatusMetric statusMetric = new StatusMetric(getMetricComponent(pageSpec), "empty_channel");
                try {
                    minervaMetricReporter.record(statusMetric);
                } catch (MetricsValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
                }
            }
        }
    }

    public void reportPageTapMetric(final String tappedPageName, final int pageIdx) {
        // Independent of the swipe state: it changes neither prevSettledPage nor the timer.
        EngagementMetric metric = new EngagementMetric(context, "PAGE_TAPPED", tappedPageName);
        metric.setPageIndex(pageIdx);
        try {
            minervaMetricReporter.record(metric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    private String getMetricComponent(final MagazineController.MagazinePageSpec pageSpec) {
        String metricComponent = pageSpec.getMetricsComponent().toString();

        // If it's library page then tack on the category type also.
        if (metricComponent.equalsIgnoreCase("LIBRARY")) {
            // The component becomes "LIBRARY_" followed by the content filter's string form; the
            // match ignores case but keeps the component's own casing.
            metricComponent = metricComponent + "_" + libraryState.getContentFilter();
        }
        return metricComponent;
    }

    private int getDeliveriesCount() {
        // Item count of the data source passed in as upNextDataSource.
        return upNextDataSource.getCount();
    }


    @Override
    public void onForegrounded(final int index) {
        // The foregrounded page becomes the settled page and counts as visited right away, and its
        // entry will be reported as ENTRY_FOREGROUNDED when it is left.
        prevSettledPage = index;
        updatePageVisits(index);
        prevPageEntryMethod = PageChangeMethod.FOREGROUNDED;

        // Restart the page timer only if it was stopped by a previous background
        if (prevTime == -1) {
            prevTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onBackgrounded() {
        // Already backgrounded without a foreground in between
        if (prevTime == -1) {
            return;
        }

        // The page settled on last counts as visited before the count is taken.
        updatePageVisits(prevSettledPage);
        // The size is read before clearing, so it covers the card hosts collected since the last
        // background, and the next session starts from zero.
        int visitedCardHostsSize = visitedCardHosts.size();
        visitedCardHosts.clear();

        reportPreviousPageMetrics(prevSettledPage, PageChangeMethod.BACKGROUNDED, visitedCardHostsSize);
        // Dwell time of the last settled page up to the moment of backgrounding.
        reportPageTimeMetric(prevSettledPage, SystemClock.uptimeMillis() - prevTime);

        // Stops the timer: a repeated onBackgrounded returns early, and onForegrounded restarts
        // timing.
        prevTime = -1;
    }

    /**
     * Both swipe directions share the name "ENTRY", so direction does not appear in the metric
     * name.
     */
    enum PageChangeMethod {
        SWIPE_LEFT("ENTRY"),
        SWIPE_RIGHT("ENTRY"),
        BACKGROUNDED("EXIT_BACKGROUNDED"),
        FOREGROUNDED("ENTRY_FOREGROUNDED");

        private final String metricName;

        PageChangeMethod(final String metricName) {
            this.metricName = metricName;
        }

        String getMetricName() {
            return this.metricName;
        }
    }
}
