/*
 * Turns FireMetric objects into Minerva MetricEvents and records them on one low-priority worker
 * thread. record first checks, once per instance, whether the device offers Minerva. It then
 * validates the metric against its schema on the caller's thread and posts the built event with a
 * one-second delay. The posted task optionally logs the event and then hands it to a lazily built
 * client. A single shared instance comes from getInstance, and it holds the application context.
 */
package com.amazon.firemetrics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Handles interactions with the Minerva client library.
 */
public class MinervaMetricReporter implements MetricReporter {

    private static final String TAG = FireMetricsLog.getTag(MinervaMetricReporter.class);

    /**
     * Attribute name under which the app version is added to every built event, after all schema
     * keys.
     */
    static String KEY_APP_VERSION = "AppVersion";

    /**
     * Every recorded event waits this one second (1000 ms) on the worker thread before it is
     * handed to the client.
     */
    private static final long METRICS_REPORTING_DELAY_MILLISECOND = TimeUnit.SECONDS.toMillis(1);

    private final Context context;
    private final String appVersion;

    /**
     * Null until the first record call checks the device; it then caches true or false for the
     * life of the instance, so the check runs at most once. Volatile, so the unlocked first read
     * in isMinervaEnabled sees a value another thread set under the lock.
     */
    private volatile Boolean isMinervaEnabled;

    /**
     * Built lazily by getClient, which runs on the worker thread inside a posted task.
     */
    private AmazonMinerva client;

    private static MinervaMetricReporter instance;
    /**
     * Looper of a dedicated low-priority thread; all client calls run here in posting order.
     */
    final Handler backgroundHandler;

    /**
     * Read by the posted task when it runs, so a change also applies to events already queued but
     * not yet run.
     */
    private boolean shouldLogMetrics;

    /**
     * Constructor for {@link MinervaMetricReporter}.
     *
     * @param context
     *         Needed for Minerva's client
     * @param appVersion
     *         App version to be added as a global attribute for each metric
     */
    MinervaMetricReporter(final Context context, final String appVersion) {
        this.context = context;
        this.appVersion = appVersion;
        // The worker thread starts here, so even a reporter on a device without Minerva owns a
        // running thread.
        this.backgroundHandler = createBackgroundHandler();
    }

    /**
     * Factory method for {@link MinervaMetricReporter}.
     *
     * @param context
     *         Needed for Minerva's client
     *
     * @return A MinervaMetricReporter instance
     */
    static synchronized MinervaMetricReporter getInstance(final Context context) {
        // Synchronized so that concurrent first calls create a single instance; later calls ignore
        // their context argument.
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // keep an activity or service alive.
            instance = new MinervaMetricReporter(
                    context.getApplicationContext(),
                    getAppVersion(context.getApplicationContext())
            );
        }
        return instance;
    }

    /**
     * Records a {@link FireMetric} with Minerva
     *
     * @param fireMetric
     *         Parseable {@link FireMetric}
     *
     * @throws MetricsValidationException
     *         If the metric parsing fails
     */
    @Override
    public void record(final FireMetric fireMetric) throws MetricsValidationException {
        // Early-return if Minerva is not available on this device
        if (!isMinervaEnabled(context)) {
            // Returns before validation, so on such devices an invalid metric raises no exception.
            return;
        }

        // Validation runs on the caller's thread, so a MetricsValidationException reaches the
        // caller and nothing is posted.
        final MetricEvent metricEvent = validateAndBuildEvent(fireMetric);
        backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When enabled, the event and the metric's simple form go to logcat, and the
                // simple form also goes to the rolling file collector, before recording.
                if (shouldLogMetrics) {
                    Log.d(TAG, "record: " + metricEvent);
                    String metricsLoggingStr = fireMetric.getMetricLoggingInSimpleFormat();
                    Log.d(TAG, metricsLoggingStr);
                    RollingMinervaSyncLogCollector.getInstance().collectLog(TAG, metricsLoggingStr);
                }

                getClient().record(metricEvent);
            }
        }, METRICS_REPORTING_DELAY_MILLISECOND);
    }

    @Override
    public void setShouldLogMetrics(boolean shouldLogMetrics) {
        this.shouldLogMetrics = shouldLogMetrics;
    }

    /**
     * Double-checked lazy creation: the outer test skips the lock once the client exists, and the
     * inner test stops two threads that both saw null from building two clients.
     */
    protected AmazonMinerva getClient() {
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    client = AmazonMinervaClientBuilder
                            .standard(context.getApplicationContext())
                            .withRegion("us-east-1")
                            .build();
                }
            }
        }
        return client;
    }

    private Handler createBackgroundHandler() {
        // The HandlerThread must be started before getLooper, which waits until the looper is
        // ready.
        final HandlerThread workerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_LOWEST);
        workerThread.start();
        final Handler handler = new Handler(workerThread.getLooper());
        return handler;
    }

    /**
     * Walks every schema property, looks its key up in the metric's data map and adds the value
     * under the declared type. Values of the wrong Java type and missing optional values are
     * skipped without error.
     */
    MetricEvent validateAndBuildEvent(final FireMetric fireMetric) throws MetricsValidationException {
        final MetricSchemaProperties schema = fireMetric.getSchema();
        final MetricEvent event = new MetricEvent(schema.getMetricGroup(), schema.getId());
        final Map<String, Object> data = fireMetric.getDataMap();

        for (final Map.Entry<String, MetricSchemaProperty> schemaEntry : schema.getAllProperties().entrySet()) {
            final MetricSchemaProperty metricSchemaProperty = schemaEntry.getValue();
            final String schemaKey = schemaEntry.getKey();
            final Object dataValue = data.get(schemaKey);

            // Only a missing required, non-predefined value fails. Predefined keys take no data,
            // and a missing optional value reaches the switch, where the instanceof checks add
            // nothing.
            if (dataValue == null &&
                    metricSchemaProperty.isRequired() &&
                    !metricSchemaProperty.getType().equals("predefined")) {
                throw new MetricsValidationException("Value is missing for required key: " + schemaKey);
            }

            switch (metricSchemaProperty.getType()) {
                case "string":
                    if (dataValue instanceof String) {
                        // Truncation to the schema byte limit happens before non-ASCII characters
                        // are stripped, so the stored string can end up shorter than the limit;
                        // for example, with limit 32, 40 ASCII bytes keep the first 32.
                        event.addString(schemaKey, StringSanitizer.sanitizeString(StringBytesLengthUtils.truncateIfNeeded(
                                (String) dataValue,
                                metricSchemaProperty.getMaxLength())));
                    }
                    break;

                // Integers are recorded as longs
                case "integer":
                    // Only a boxed Integer is accepted here; a Long under an integer key is
                    // dropped.
                    if (dataValue instanceof Integer) {
                        event.addLong(schemaKey, (long) (Integer) dataValue);
                    }
                    break;

                case "long":
                    if (dataValue instanceof Long) {
                        event.addLong(schemaKey, (Long) dataValue);
                    } else if (dataValue instanceof Integer) {
                        event.addLong(schemaKey, (long) (Integer) dataValue);
                    }
                    break;

                case "double":
                    if (dataValue instanceof Double) {
                        event.addDouble(schemaKey, (Double) dataValue);
                    }
                    break;

                // A Boolean is not a Date, so the fall-through into the timestamp check adds
                // nothing more.
                case "boolean":
                    if (dataValue instanceof Boolean) {
                        event.addBoolean(schemaKey, (Boolean) dataValue);
                    }
                    // NOTE: INTENTIONAL FALL-THROUGH
                case "timestamp":
                    if (dataValue instanceof Date) {
                        // Dates are always recorded with the UTC zone.
                        event.addTimestamp(schemaKey, (Date) dataValue, TimeZone.getTimeZone("UTC"));
                    }
                    break;

                case "predefined":
                    // The schema key itself names the predefined attribute; any data value under
                    // that key is ignored.
                    event.addPredefined(Predefined.valueOf(schemaEntry.getKey()));
                    break;

                default:
                    /* Unsupported types will silently not be written */
                    break;
            }
        }

        // Added after the schema loop for every event; the value is null when the package lookup
        // failed.
        event.addString(KEY_APP_VERSION, appVersion);

        return event;
    }

    /**
     * Reads the versionName of the app's own package; on NameNotFoundException it logs and returns
     * null instead of throwing.
     */
    private static String getAppVersion(final Context context) {
        String appVersion;
        try {
            appVersion = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;

        } catch (final PackageManager.NameNotFoundException e) {
            appVersion = null;
            Log.e(TAG, "Unable to find package name", e);
        }
        return appVersion;
    }

    private boolean isMinervaEnabled(final Context context) {
        if (isMinervaEnabled == null) {
            synchronized (this) {
                if (isMinervaEnabled == null) {
                    try {
                        final PackageManager pm = context.getPackageManager();

                        // On API levels above 30, availability comes from the system shared
                        // library names; on 30 and below, from the system feature list.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                            // Above SDK 30, check for the system shared library
                            isMinervaEnabled = hasSystemSharedLibrary(pm, "com.fireos.sdk.minerva");
                            Log.i(TAG, String.format("System library: %s, enabled: %s", "com.fireos.sdk.minerva", isMinervaEnabled));
                        } else {
                            // Check System feature
                            isMinervaEnabled = pm.hasSystemFeature("com.fireos.sdk.minerva");
                            Log.i(TAG, String.format("System feature: %s, enabled: %s", "com.fireos.sdk.minerva", isMinervaEnabled));
                        }
                    } catch (final Exception e) {
                        // Any failure counts as unavailable, and the result is cached, so it is
                        // not retried.
                        Log.e(TAG, "Could not determine availability of Minerva", e);
                        isMinervaEnabled = false;
                    }
                }
            }
        }
        return isMinervaEnabled;
    }

    /**
     * Linear scan for an exact name match; it keeps scanning after a hit, which does not change
     * the result.
     */
    private boolean hasSystemSharedLibrary(PackageManager pm, String libName) {
        String[] libList = pm.getSystemSharedLibraryNames();
        boolean hasLib = false;
        for (String lib: libList) {
            if (lib.equals(libName)) {
                hasLib = true;
            }
        }
        return hasLib;
    }
}
