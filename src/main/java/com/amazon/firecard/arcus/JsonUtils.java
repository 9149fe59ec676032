package com.amazon.firecard.arcus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON helpers for the Arcus settings.
 */
final class JsonUtils {

    /**
     * Copies the top-level keys of the given object into a new one. Nested objects and arrays are
     * shared with the source.
     */
    static JSONObject shallowCopy(final JSONObject source) throws JSONException {
        final JSONObject copy = new JSONObject();
        final Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            final String key = keys.next();
            copy.put(key, source.get(key));
        }
        return copy;
    }

    private JsonUtils() {
        throw new AssertionError("No JsonUtils instances");
    }
}
