/*
 * Reads Android system properties by running the getprop command in a child process and returning
 * the first line of its output, trimmed. Callers can opt into a process-wide cache so that
 * repeated reads of one key skip launching the process. Entries in that cache are never removed.
 */
package com.amazon.firecard.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SystemProperties {
    private final static Map<String, String> CACHE = new ConcurrentHashMap<>();

    /**
     * With cache false the map is neither read nor written, so every call launches getprop again.
     */
    public static String get(String key, boolean cache) {
        if (cache) {
            if (CACHE.containsKey(key)) {
                return CACHE.get(key);
            }
        }

        try {
            final Process p = Runtime.getRuntime().exec("getprop " + key);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                String line = in.readLine();
                if (line == null) {
                    throw new RuntimeException(String.format("System property with key %s not available.", key));
                } else {
                    line = line.trim();
                    if (cache) {
                        CACHE.put(key, line);
                    }
                    return line;
                }
            } finally {
                // The child process is destroyed in finally, so it is released whether a line was
                // returned or an exception was thrown.
                p.destroy();
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to read system property", e);
        }
    }

    private SystemProperties() {
        // Prevent instantiation
    }
}
