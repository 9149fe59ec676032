/*
 * Keeps one producer's context attributes in an insertion-ordered in-memory map and gives callers
 * and listeners read-only views of it. Subclasses merge new values through updateAttributes, and
 * each merge pushes the whole map to ConsumerContextUpdateService through syncIfNeeded.
 * syncIfNeeded compares the cache with a JSON copy stored under the producer id in the
 * "custom_context" SharedPreferences, returns the keys whose values differ, and records a metric
 * when the service's answer disagrees with that comparison. On construction, a task posted to the
 * background handler seeds CustomContextHolder from that stored copy without waiting for the first
 * update.
 */
package com.amazon.firelauncher.consumercontext;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.deviceclient.consumercontext.ConsumerContextUpdateService;
import com.amazon.firecard.deviceclient.consumercontext.CustomContextHolder;
import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Base {@link ConsumerContextProvider} implementation.
 * The implementation keeps a list of listeners to provide notifications as well as a cache of current context
 * attributes. The attributes are stored as a Map<String, String> where the keys are context attribute names and
 * the values are the attribute values.
 */
public abstract class CustomContextProvider implements ConsumerContextProvider {

    private static final String TAG = FireLog.getTag(CustomContextProvider.class);

    private final String producerId;
    private final ObjectMapper objectMapper;

    private final ConsumerContextUpdateService consumerContextUpdateService;
    private final SharedPreferences preferences;
    /**
     * Package-private, like cachedAttributes, so code in this package can reach it directly;
     * notifyListeners walks it by index with valueAt.
     */
    final ArraySet<ConsumerContextChangeListener> listeners = new ArraySet<>();
    /**
     * LinkedHashMap keeps keys in first-insertion order, which is the order callers see through
     * getConsumerContext and the order of keys in the log lines below.
     */
    final Map<String, String> cachedAttributes = new LinkedHashMap<>();
    private final MetricReporter metricReporter;

    /**
     * Resolves the shared mapper, the private "custom_context" preferences and the context's
     * metric reporter, then delegates to the package-private constructor, which takes these
     * directly as parameters.
     */
    protected CustomContextProvider(String producerId, Context context,
                                    ConsumerContextUpdateService consumerContextUpdateService, Handler backgroundHandler) {
        this(producerId, consumerContextUpdateService, SharedObjectMapper.instance(), context.getSharedPreferences(
                "custom_context", Context.MODE_PRIVATE), MetricReporterProvider.getMetricReporter(context), backgroundHandler);
    }

    CustomContextProvider(String producerId, ConsumerContextUpdateService consumerContextUpdateService,
                          ObjectMapper objectMapper, SharedPreferences preferences, MetricReporter metricReporter, Handler backgroundHandler) {

        this.producerId = producerId;
        this.consumerContextUpdateService = consumerContextUpdateService;
        this.objectMapper = objectMapper;
        this.preferences = preferences;
        this.metricReporter = metricReporter;

        // The stored copy is read and pushed to CustomContextHolder on the handler's thread, so
        // this constructor returns before the holder is seeded.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                CustomContextHolder.getInstance().updateCustomContext(getProducerId(), getPersistedCustomContext());
            }
        });
    }

    @Override
    public void registerListener(ConsumerContextChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(ConsumerContextChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Get all of the attributes associated with this producer.
     *
     * @return Map view of the attributes.
     */
    @Override
    public Map<String, String> getConsumerContext() {
        // A read-only view, not a snapshot: later changes to the cache show through it, but
        // callers can't write into it.
        return Collections.unmodifiableMap(cachedAttributes);
    }

    /**
     * Get the attribute value associated with the key
     * @param key to use to find the attribute value
     * @return the attribute value
     */
    @Override
    public String getAttribute(String key) {
        return cachedAttributes.get(key);
    }

    /**
     * Keys missing from newValues keep their old cached values, since putAll only adds or
     * overwrites; the returned set is whatever syncIfNeeded reports.
     */
    protected final Set<String> updateAttributes(Map<String, String> newValues) {
        cachedAttributes.putAll(newValues);
        return syncIfNeeded();
    }
    /**
     * Sync custom context attributes if needed.
     * 1. Get cached keys/values.
     * 2. Get persisted keys/values.
     * 3. Compare 1 & 2 and collect the keys of drifted attributes.
     * 4. Call the update service to update custom context, and log/report failures.
     * @return the drifted attribute keys, or an empty set if the update failed.
     */
    public Set<String> syncIfNeeded() {
        boolean isNeedSync = false;
        Set<String> driftAttributeKeys = new HashSet<>();

        // A missing or unparsable stored copy comes back as an empty map, which makes every cached
        // key count as drifted.
        Map<String, String> persistedContext = getPersistedCustomContext();
        // The key-set check catches keys that exist only in the stored copy. Those keys set
        // isNeedSync but are never added to driftAttributeKeys, because the loop below walks only
        // cached keys. Example: cached {a=1} against stored {a=1, b=2} gives isNeedSync true and
        // an empty drift set.
        if (!persistedContext.keySet().equals(cachedAttributes.keySet())) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Drift detected in persisted keys: %s and cached keys: %s.",
                                             persistedContext.keySet(), cachedAttributes.keySet()));
            }
            isNeedSync = true;
        }

        // Example: cached {a=1, b=2} against stored {a=1, b=3} passes the key check, but b's value
        // differs, so the result is {b}. Objects.equals lets null values compare without throwing.
        for (String attributeKey : cachedAttributes.keySet()) {
            if (!persistedContext.containsKey(attributeKey) ||
                    !Objects.equals(persistedContext.get(attributeKey), cachedAttributes.get(attributeKey))) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Adding inconsistent attribute: %s", attributeKey));
                }
                isNeedSync = true;
                driftAttributeKeys.add(attributeKey);
            }
        }

        if (!isNeedSync) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No inconsistent attributes found");
            }
        }

        // The service is called whether or not drift was found; isNeedSync only decides which
        // metric, if any, is reported below.
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Updating custom Context for " + getProducerId());
        }
        CallResult callResult = consumerContextUpdateService.updateCustomContext(getProducerId(), getConsumerContext());
        if (!callResult.isSuccessful()) {
            // NO_REMOTE_CALL_NEEDED counts as unsuccessful here. It is reported, as
            // FalsePositiveSyncNeeded, only when the local comparison had expected a sync.
            if (callResult == CallResult.NO_REMOTE_CALL_NEEDED) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Update custom context failed due to NO_REMOTE_CALL_NEEDED for attributes keys: %s, values: %s, " +
                                                 "persist custom context", cachedAttributes.keySet(), RuntimeUtils.obscure(cachedAttributes.values())));
                }
                if (isNeedSync) {
                    reportFailMetric("FalsePositiveSyncNeeded");
                }
            } else {
                // Keys are logged as they are, but values go through RuntimeUtils.obscure first.
                String updateCustomContextLog = String.format(
                        "Update custom Context failed with call result: %s, for attributes keys: %s, values: %s",
                        callResult, cachedAttributes.keySet(),
                        RuntimeUtils.obscure(cachedAttributes.values()));
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, updateCustomContextLog);
                }
                reportFailMetric(callResult);
            }
            // Any unsuccessful result, including NO_REMOTE_CALL_NEEDED, discards the drift set, so
            // callers get an empty set.
            driftAttributeKeys = Collections.emptySet();
        } else if (!isNeedSync) {
            // A successful update after the comparison found nothing to sync is reported as
            // FalseNegativeSyncNeeded.
            reportFailMetric("FalseNegativeSyncNeeded");
        }

        return driftAttributeKeys;
    }

    private void reportFailMetric(CallResult callResult) {
        reportFailMetric(callResult.toString());
    }

    private void reportFailMetric(String reason) {
        // Every failure uses the same UpdateContextFail metric under the consumer-context
        // component. The producer id and the reason tell failures apart; the reason is a
        // CallResult name or one of the two sync labels.
        AdMetric metric = new AdMetric(MetricsComponent.CONSUMER_CONTEXT.toString(), "UpdateContextFail");
        metric.addProducer(getProducerId());
        metric.addReason(reason);
        try {
            metricReporter.record(metric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Error recording metric " + AdMetric.class.toString() + ". Message: " +
                                   e);
        }
    }

    private Map<String, String> getPersistedCustomContext(){
        // An absent entry defaults to an empty string, which yields an empty map just like the
        // parse-failure branch below.
        String persistedContextString = preferences.getString(getProducerId(), "");
        if (TextUtils.isEmpty(persistedContextString)) {
            return Collections.emptyMap();
        }
        try {
            // The TypeReference keeps the Map<String, String> generic type, so the stored JSON
            // object is read as string keys mapped to string values.
            return objectMapper.readValue(persistedContextString, new TypeReference<Map<String, String>>(){});
        } catch (JsonProcessingException e) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Failed to get persisted custom context");
            }
            return Collections.emptyMap();
        }
    }

    /**
     * Convenience method to notify listeners
     *
     * @param changedAttributeKey the key of the attribute that changed
     */
    protected final void notifyListeners(String changedAttributeKey) {
        // Listeners are visited in ArraySet index order, and each gets the read-only view of the
        // whole cache plus the one changed key.
        for (int i = 0; i < listeners.size(); i++) {
            ConsumerContextChangeListener listener = listeners.valueAt(i);
            listener.onConsumerContextChange(getConsumerContext(), changedAttributeKey);
        }
    }

    public String getProducerId() {
        return producerId;
    }

}
