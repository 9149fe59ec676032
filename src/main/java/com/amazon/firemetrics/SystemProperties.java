package com.amazon.firemetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class for retrieving system properties on device
 */
public class SystemProperties {

    /**
     * System property cache to avoid running getprop multiple times.
     * Do NOT cache properties that can change without a reboot.
     */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    /**
     * Retrieve system property
     * @param propertyKey The system property key
     * @param isCacheEnabled Whether to use a cache for this property
     * @return The system properties value
     */
    public static String get(final String propertyKey, final boolean isCacheEnabled) {

        // Cached values are never null, so containsKey followed by get returns a stored string.
        if (isCacheEnabled && CACHE.containsKey(propertyKey)) {
            return CACHE.get(propertyKey);
        }

        try {
            // Runs getprop in a child process and reads only the first line of its output.
            final Process process = Runtime.getRuntime().exec("getprop " + propertyKey);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                final String line = reader.readLine();
                // No output line at all is thrown as a RuntimeException, as is an IOException.
                // Callers must catch RuntimeException.
                if (line == null) {
                    throw new RuntimeException(String.format("System property with key %s not available.", propertyKey));
                }
                final String value = line.trim();
                // Only successful reads are cached, so failures are retried on the next call.
                if (isCacheEnabled) {
                    CACHE.put(propertyKey, value);
                }
                return value;
            } finally {
                process.destroy();
            }
        } catch (final IOException e) {
            throw new RuntimeException("Failed to read system property", e);
        }
    }

    private SystemProperties() {
        // Hidden constructor
    }
}
