/*
 * Keeps the latest custom key-value context map for each producer id in one process-wide instance.
 * It turns those maps into CustomConsumerContext objects when they are read. A write replaces the
 * whole map for that producer. Each read builds new context objects through ConsumerContextUtils.
 */
package com.amazon.firecard.deviceclient.consumercontext;

import android.annotation.SuppressLint;

import com.amazon.firecard.consumerapi.model.v1.CustomConsumerContext;
import com.amazon.firecard.deviceclient.utils.ConsumerContextUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CustomContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static final CustomContextHolder instance = new CustomContextHolder();

    /**
     * Insertion-ordered. A later update for an existing producer replaces its map but keeps the
     * producer's original position.
     */
    final Map<String, Map<String, String>> customContexts;

    private CustomContextHolder() {
        customContexts = new LinkedHashMap<>();
    }

    public static synchronized CustomContextHolder getInstance() {
        return instance;
    }

    public void updateCustomContext(
            final String producerId, final Map<String, String> newCustomContext) {
        customContexts.put(producerId, newCustomContext);
    }

    public CustomConsumerContext getCustomContext(final String producerId) {
        // A null or unknown id returns null rather than an empty context.
        if (producerId == null || !customContexts.containsKey(producerId)) {
            return null;
        }
        return ConsumerContextUtils.buildCustomContext(
                producerId, customContexts.get(producerId));
    }

    public Set<CustomConsumerContext> getAllCustomContexts() {
        // Each stored producer yields one built context, and the results are collected into an
        // unordered set.
        final Set<CustomConsumerContext> allCustomContext =
                new HashSet<>(customContexts.size());
        for (Map.Entry<String, Map<String, String>> customContext : customContexts.entrySet()) {
            allCustomContext.add(
                    ConsumerContextUtils.buildCustomContext(
                            customContext.getKey(), customContext.getValue()));
        }
        return allCustomContext;
    }
}
