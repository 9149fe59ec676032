package com.amazon.firelauncher.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.view.View;

import com.amazon.firelauncher.BuildConfig;
import com.amazon.firelauncher.metrics.latency.DefaultLatencyMetricsHandler;
import com.amazon.firelauncher.metrics.latency.DefaultLatencyMetricsHandlerHolder;
import com.amazon.firelauncher.metrics.latency.LatencyMetricsHandler;
import com.amazon.firelauncher.metrics.latency.LatencyMetricsTraceTag;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MinervaMetricReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Page and latency metrics reach the metrics client: a tapped page is reported with its name and
 * index, and a latency session reports each finished trace with its duration and annotations
 * (an unfinished trace, or a session closed without reporting, sends nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class PageAndLatencyMetricsTest {

    /** An earlier test class may have configured the cloud client; the application does it again. */
    @org.junit.BeforeClass
    public static void resetCloudClientConfiguration() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    @org.junit.After
    public void resetProcessState() throws Exception {
        reset("com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration");
    }

    private static void reset(final String className) throws Exception {
        final java.lang.reflect.Field field = Class.forName(className).getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private Application app;
    private MinervaMetricReporter reporter;

    @Before
    public void setUp() throws Exception {
        final java.lang.reflect.Field instance = MinervaMetricReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // The device offers the metrics service as a system library.
        shadowOf(app.getPackageManager()).addSystemSharedLibraryName("com.fireos.sdk.minerva");
        reporter = (MinervaMetricReporter) MetricReporterProvider.getMetricReporter(app);
        ShadowLog.clear();
    }

    /** Sent metric events, after the reporter's thread has handed them to the metrics client. */
    private List<String> sentMetrics() throws Exception {
        final java.lang.reflect.Field handler = MinervaMetricReporter.class.getDeclaredField("backgroundHandler");
        handler.setAccessible(true);
        shadowOf(((Handler) handler.get(reporter)).getLooper()).idleFor(Duration.ofSeconds(1));
        final List<String> sent = new ArrayList<>();
        for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("MinervaClient")) {
            sent.add(item.msg);
        }
        return sent;
    }

    private static String find(final List<String> metrics, final String... parts) {
        for (final String metric : metrics) {
            boolean all = true;
            for (final String part : parts) {
                all &= metric.contains(part);
            }
            if (all) {
                return metric;
            }
        }
        return null;
    }

    @Test
    public void pageTapAndLatencyTracesAreRecorded() throws Exception {
        final MetricReporter appReporter = MetricReporterProvider.getMetricReporter(app);
        final PageChangeMetricsHandler pages = new PageChangeMetricsHandler(new View(app), appReporter,
                null, null, null, null, null, null, null, null);
        pages.reportPageTapMetric("LIBRARY", 2);
        assertNotNull(sentMetrics().toString(), find(sentMetrics(), "PAGE_TAPPED", "LIBRARY",
                "AppVersion=" + BuildConfig.VERSION_NAME));

        // The repository's latency session, as the card repositories use it.
        final DefaultLatencyMetricsHandler latency = DefaultLatencyMetricsHandlerHolder.getDefaultLatencyMetricsHandler(app);
        final String session = latency.createSession();
        latency.annotateSession(session, LatencyMetricsHandler.AnnotationKey.Target.INSTANCE, "FOR_YOU_ALL");
        latency.traceBegin(session, LatencyMetricsTraceTag.FcsSearchCardsCall.INSTANCE);
        latency.traceBegin(session, LatencyMetricsTraceTag.SearchCardsEndToEnd.INSTANCE);
        Thread.sleep(30);
        latency.traceEnd(session, LatencyMetricsTraceTag.FcsSearchCardsCall.INSTANCE);
        latency.closeSession(session, true);
        assertEquals(0, latency.getOpenSessionCount());

        final List<String> sent = sentMetrics();
        final String trace = find(sent, "FcsSearchCardsCall");
        assertNotNull(sent.toString(), trace);
        assertNotNull(trace, find(sent, "FcsSearchCardsCall", "COMPONENT=Repository", "TARGET=FOR_YOU_ALL", "DURATION="));
        // The trace that never ended is not reported.
        assertNull(find(sent, "SearchCardsEndToEnd"));

        // A session closed without reporting sends nothing.
        // (Counted by its trace name: the app sends metrics of its own meanwhile.)
        final int before = count(sentMetrics(), "FcsSearchCardsCall");
        final String dropped = latency.createSession();
        latency.traceBegin(dropped, LatencyMetricsTraceTag.FcsSearchCardsCall.INSTANCE);
        latency.traceEnd(dropped, LatencyMetricsTraceTag.FcsSearchCardsCall.INSTANCE);
        latency.closeSession(dropped, false);
        assertEquals(before, count(sentMetrics(), "FcsSearchCardsCall"));
    }

    private static int count(final List<String> metrics, final String part) {
        int count = 0;
        for (final String metric : metrics) {
            if (metric.contains(part)) {
                count++;
            }
        }
        return count;
    }
}
