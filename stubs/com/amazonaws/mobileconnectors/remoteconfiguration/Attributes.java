// Stand-in for the AWS remote configuration client: the attributes a client sends with its syncs.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.HashMap;
import java.util.Map;

public class Attributes {
    private final Map<String, Object> values = new HashMap<>();

    public synchronized void addAttribute(final String key, final String value) {
        values.put(key, value);
    }

    public synchronized void addAttribute(final String key, final Number value) {
        values.put(key, value);
    }

    public synchronized void addAttribute(final String key, final Boolean value) {
        values.put(key, value);
    }

    /** A copy of every attribute set so far. */
    public synchronized Map<String, Object> getAllAttributes() {
        return new HashMap<>(values);
    }
}
