/*
 * Registers a disruptive page with the AdsRefreshManager, feeds it ad cards whose reporting info
 * holds a creation time and an expiry, and enters the page with setCurrentPage. The refresh
 * service is replaced by a lambda that records the target and returns SUCCESS, so each refresh is
 * counted without a real call. Background work is awaited by queuing a marker task on
 * BackgroundExecutor. Reports are counted from MinervaClient log lines after the reporter's
 * handler has been run. Both the class-level and the per-test cleanup go through
 * LauncherTestCards.tearDown.
 */
package com.amazon.firelauncher.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.magazine.AdsRefreshEvent;
import com.amazon.firelauncher.services.BackgroundExecutor;
import com.amazon.firelauncher.services.PrioritizedRunnable;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firelauncher.templatedatasources.SimpleLauncherCard;
import com.amazon.firelauncher.templatedatasources.StaticDataSource;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MinervaMetricReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An ad placement past its expiry is refreshed when its page is entered, and the refresh is
 * reported; once refreshed, or while a placement is still valid, entering the page refreshes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExpiryRefreshTest {

    /**
     * The page id is used for the registered page, as the target of each ad card, and in the
     * expected refresh list and the report tag.
     */
    private static final String PAGE = "ADS_TEST_PAGE";

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        LauncherTestCards.tearDown();
    }

    @After
    public void resetProcessState() throws Exception {
        LauncherTestCards.tearDown();
    }

    private Application app;
    /**
     * A copy-on-write list, because the refresh override may add to it on a background thread
     * while the test thread reads it.
     */
    private final List<String> refreshed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reporter singleton is cleared so that getMetricReporter does not return one from an
        // earlier test.
        LauncherTestCards.setStatic(MinervaMetricReporter.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // The device offers the metrics service as a system library.
        shadowOf(app.getPackageManager()).addSystemSharedLibraryName("com.fireos.sdk.minerva");
        // The log is cleared so that reported() counts only this test's MinervaClient lines.
        ShadowLog.clear();
    }

    private SimpleLauncherCard adCard(final String id, final long created, final long expiry) throws Exception {
        final ImageItem ad = new ImageItem.Builder("https://img/" + id + ".png", "ad " + id).withId(id)
                .withMetricReportingInfo(new MetricReportingInfo.Builder("slot-" + id, "imp-" + id)
                        .withCreationTime(created).withExpiry(expiry).build())
                .build();
        // The card goes to PAGE at position 1 and is cast because the test needs the
        // SimpleLauncherCard type for the data source.
        return (SimpleLauncherCard) SimpleLauncherCard.create(
                LauncherTestCards.card("com.example.ads", id, PAGE, 1, null, ad),
                MetricReporterProvider.getMetricReporter(app));
    }

    /** Waits until the refresh work queued so far on the background thread has run. */
    private static void awaitBackground() throws Exception {
        // The marker counts the latch down when it runs; if it has not run within 20 seconds, the
        // assertion fails with the given message.
        final CountDownLatch done = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(new PrioritizedRunnable() {
            @Override
            public int getPriority() {
                return 1;
            }

            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue("background work did not finish", done.await(20, TimeUnit.SECONDS));
    }

    private int reported(final String... parts) throws Exception {
        final MinervaMetricReporter reporter = (MinervaMetricReporter) MetricReporterProvider.getMetricReporter(app);
        // The private backgroundHandler is read by reflection, and its looper is run for one
        // simulated second so that queued reports are logged before counting.
        final java.lang.reflect.Field handler = MinervaMetricReporter.class.getDeclaredField("backgroundHandler");
        handler.setAccessible(true);
        shadowOf(((android.os.Handler) handler.get(reporter)).getLooper()).idleFor(Duration.ofSeconds(1));
        int count = 0;
        // A log line counts once only if it contains every given part; with no parts at all, every
        // MinervaClient line counts.
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("MinervaClient")) {
            boolean all = true;
            for (final String part : parts) {
                all &= item.msg.contains(part);
            }
            count += all ? 1 : 0;
        }
        return count;
    }

    @Test
    public void expiredPlacementIsRefreshedOnPageEntryOnce() throws Exception {
        final AdsRefreshManager manager = LauncherState.getAdsRefreshManager();
        // Each call records the target it was given, so the list holds one entry per refresh and
        // shows which page was refreshed.
        manager.setRefreshServiceOverride(target -> {
            refreshed.add(target);
            return CallResult.SUCCESS;
        });
        // A page as the launcher adds its channels: a disruptive page with a bid-based tracker.
        final StaticDataSource dataSource = new StaticDataSource();
        manager.addDisruptivePage(PAGE, dataSource, new BidBasedExpiryTracker(), null);
        final long now = System.currentTimeMillis();
        // Created 60 s ago and expired 1 s ago; with now = 100000, that is creation 40000 and
        // expiry 99000, which is already past, so a refresh is pending.
        dataSource.addItem(adCard("expired", now - 60_000L, now - 1_000L));
        assertTrue(manager.isRefreshPending(PAGE));

        // Entering the page starts the refresh; awaitBackground lets it run before the recorded
        // targets are compared with [PAGE].
        manager.setCurrentPage(AdsRefreshEvent.PAGE_SELECTED, PAGE);
        awaitBackground();
        assertEquals(java.util.Collections.singletonList(PAGE), refreshed);
        // Exactly one report line must name the ad-refresh component, the expiry action, the tag
        // "ADS_TEST_PAGE-PAGE_SELECTED" and SUCCESS together.
        assertEquals(1, reported("COMPONENT=" + com.amazon.firelauncher.metrics.MetricsComponent.AD_REFRESH,
                "ACTION=ad_expiry_refresh", PAGE + "-PAGE_SELECTED", "SUCCESS"));

        // Entering again after the refresh: the placement seen before it no longer counts.
        manager.setCurrentPage(AdsRefreshEvent.PAGE_SELECTED, PAGE);
        awaitBackground();
        assertEquals(1, refreshed.size());

        // A placement that is still valid is not refreshed either.
        dataSource.addItem(adCard("fresh", now, now + 3_600_000L));
        manager.setCurrentPage(AdsRefreshEvent.PAGE_SELECTED, PAGE);
        awaitBackground();
        assertEquals(1, refreshed.size());
        // The page still has ad data even though no refresh ran for it.
        assertTrue(manager.hasAdDataInTarget(PAGE));
    }
}
