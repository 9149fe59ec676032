package com.amazon.firelauncher.metrics.viewability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.ads.AdImpressionHistory;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.templatedatasources.LauncherTestCards;
import com.amazon.firelauncher.templatedatasources.StaticDataSource;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MinervaMetricReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * An ad slot fully on screen is reported through the launcher's impression tracker: the plain
 * impression at once, the viewable (MRC and GroupM) impressions after it stayed visible for a
 * second, each once; the ad impression history notes when the ad was first seen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdViewabilityTest {

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        LauncherTestCards.tearDown();
    }

    @After
    public void resetProcessState() throws Exception {
        LauncherTestCards.tearDown();
    }

    @Before
    public void setUp() throws Exception {
        LauncherTestCards.setStatic(MinervaMetricReporter.class, "instance", null);
        // The device offers the metrics service as a system library.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addSystemSharedLibraryName("com.fireos.sdk.minerva");
        ShadowLog.clear();
    }

    private static int reported(final String... parts) throws Exception {
        final MinervaMetricReporter reporter = (MinervaMetricReporter)
                MetricReporterProvider.getMetricReporter(RuntimeEnvironment.getApplication());
        final java.lang.reflect.Field handler = MinervaMetricReporter.class.getDeclaredField("backgroundHandler");
        handler.setAccessible(true);
        shadowOf(((Handler) handler.get(reporter)).getLooper()).idleFor(Duration.ofSeconds(1));
        int count = 0;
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
    public void visibleAdSlotIsReportedAsViewableImpression() throws Exception {
        final ImpressionTracker tracker = LauncherState.getImpressionTracker();
        final AdImpressionHistory history = new AdImpressionHistory("t6c", RuntimeEnvironment.getApplication(),
                tracker, new StaticDataSource());

        // An ad image laid out on screen, reported by its row as the card binders do.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout page = new FrameLayout(activity);
        final ImageView adView = new ImageView(activity);
        page.addView(adView, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        final long now = System.currentTimeMillis();
        final MetricReportingInfo info = new MetricReportingInfo.Builder("sponsored_tile_0", "imp-ad-1")
                .withCreationTime(now).withExpiry(now + 3_600_000L).build();
        final RowSnapshot row = new RowSnapshot();
        row.reportSlot("section", adView, info);

        final PageSnapshot snapshot = PageSnapshot.of(page, "ADS_TEST_PAGE", 0, false);
        snapshot.addSlot(row.getSlots().get(0), 0);
        tracker.onSnapshot(snapshot);
        // A second and a half on screen: seen, and viewable by both standards.
        shadowOf(AdMetricsThread.getLooper()).idleFor(Duration.ofMillis(1500));
        final String component = "COMPONENT=" + MetricsComponent.AD_ENGAGEMENT;
        assertEquals(1, reported(component, "ACTION=IMPRESSION", "TARGET=ADS_TEST_PAGE", "served"));
        assertEquals(1, reported(component, "ACTION=VIEWABLE_IMPRESSION_MRC", "TARGET=ADS_TEST_PAGE"));
        assertEquals(1, reported(component, "ACTION=VIEWABLE_IMPRESSION_GROUPM", "TARGET=ADS_TEST_PAGE"));
        assertNotNull(history.getImpressionTime("imp-ad-1"));
        assertNull(history.getImpressionTime("imp-other"));

        // The same ad seen again is not reported twice.
        final PageSnapshot again = PageSnapshot.of(page, "ADS_TEST_PAGE", 0, false);
        again.addSlot(row.getSlots().get(0), 0);
        tracker.onSnapshot(again);
        shadowOf(AdMetricsThread.getLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, reported(component, "ACTION=IMPRESSION"));
        assertEquals(1, reported(component, "ACTION=VIEWABLE_IMPRESSION_MRC"));
    }
}
