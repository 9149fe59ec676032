/*
 * Copies every top-level key and value of a JSON object of intent extras into a map. An object
 * with no keys yields an empty map instead.
 */
package com.amazon.firecard.view;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transforms a JSON object of intent extras into a map representation.
 */
class IntentExtrasTransformer implements Transformation<JSONObject, Map<String, Object>> {
    private static final String TAG = FireLog.getTag(IntentExtrasTransformer.class);

    @Override
    public Map<String, Object> transform(final JSONObject json) throws JSONException {
        if (json.length() == 0) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Producer has no specified extras.");
            }
            // The empty map returned here is immutable, unlike the HashMap returned below, so
            // callers must not add entries to it.
            return Collections.emptyMap();
        }

        final Map<String, Object> extras = new HashMap<String, Object>();
        final Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            // Values are stored exactly as JSONObject.get returns them, so nested objects and
            // arrays stay JSON types rather than being converted.
            final Object value = json.get(key);
            extras.put(key, value);
        }
        return extras;
    }
}
