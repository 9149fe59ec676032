/*
 * Checks that MinervaMetricReporter forwards a valid event metric to the metrics client and
 * refuses one that lacks a required value. Setup drops the reporter singleton, registers the
 * system library so the service is found, and gets a fresh reporter through
 * MetricReporterProvider. Recording posts the send to the reporter's background handler. Each test
 * therefore idles that looper before it reads what was logged under the MinervaClient tag.
 */
package com.amazon.firemetrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetricReporterTest {

    private MinervaMetricReporter reporter;

    @Before
    public void setUp() throws Exception {
        // The reporter is a process-wide singleton that caches whether the metrics service exists;
        // drop the one an earlier test of this run may have made.
        final java.lang.reflect.Field instance = MinervaMetricReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field null, the next getMetricReporter call builds a new reporter that
        // checks for the service again.
        instance.set(null, null);
        final Context context = RuntimeEnvironment.getApplication();
        // The device offers the metrics service as a system library.
        shadowOf(context.getPackageManager()).addSystemSharedLibraryName("com.fireos.sdk.minerva");
        // The cast throws ClassCastException if the provider returns any other reporter type.
        reporter = (MinervaMetricReporter) MetricReporterProvider.getMetricReporter(context);
        // Clearing the log drops entries written during setup, so the tests count only their own
        // messages.
        ShadowLog.clear();
    }

    @Test
    public void eventMetricBuiltLikeCallersReachesMetricsClient() throws Exception {
        reporter.record(new EventMetric("COMPONENT_CDA", "REFRESH_CARDS")
                .addProducer("com.example.producer")
                .addTarget("FOR_YOU"));
        // Idling the background looper for one second runs the posted send; without it the log
        // would still be empty.
        shadowOf(reporter.backgroundHandler.getLooper()).idleFor(Duration.ofSeconds(1));

        final List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("MinervaClient");
        // One logged message means one event was sent. Its text holds the fixed string checked
        // next and each dimension as KEY=value, with COUNT=1.0 although no count was set.
        assertEquals(1, sent.size());
        final String event = sent.get(0).msg;
        assertTrue(event, event.contains("wghjr439/z6of/2/06330400"));
        assertTrue(event, event.contains("COMPONENT=COMPONENT_CDA"));
        assertTrue(event, event.contains("ACTION=REFRESH_CARDS"));
        assertTrue(event, event.contains("PRODUCER=com.example.producer"));
        assertTrue(event, event.contains("TARGET=FOR_YOU"));
        assertTrue(event, event.contains("COUNT=1.0"));
        assertTrue(event, event.contains("CUSTOMER_ID"));
    }

    @Test
    public void metricMissingRequiredValueIsRefusedAndNotSent() {
        try {
            // A null component makes record throw at once, and the exception message must name
            // COMPONENT.
            reporter.record(new EventMetric(null, "REFRESH_CARDS"));
            fail("expected MetricsValidationException");
        } catch (MetricsValidationException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("COMPONENT"));
        }
        // The looper is still idled, so a send queued in spite of the exception would show up in
        // the empty-log check.
        shadowOf(reporter.backgroundHandler.getLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowLog.getLogsForTag("MinervaClient").isEmpty());
    }
}
