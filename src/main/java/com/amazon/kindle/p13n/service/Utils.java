package com.amazon.kindle.p13n.service;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Class containing utility functions
 */
public class Utils {

    private static float HASH_LOAD_FACTOR = 0.75f;
    /**
     * One mapper is shared by all calls. It is configured once in the static block before any use.
     */
    private static ObjectMapper objectMapper;

    public static final String LOG_TAG = "PersonalizationLib";

    static {
        objectMapper = new ObjectMapper();
        // Ignore unknown properties when deserializing
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    static void logError(String message) {
        logError(message, null);
    }

    /**
     * ex may be null, as logError(String) passes it.
     */
    static void logError(String message, Exception ex) {
        Log.e(LOG_TAG, message, ex);
    }

    static void logDebug(String message) {
        Log.d(LOG_TAG, message);
    }

    /**
     * @param size
     * @return Hash map object created with expected size
     */
    static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int size) {
        // Sized so that size entries fit without a resize at load factor 0.75. For example, size
        // 10 gives ceil(13.33) = 14, which HashMap rounds up to a 16 table with threshold 12. A
        // negative size makes HashMap throw.
        return new HashMap<K, V>(hashCapacity(size), HASH_LOAD_FACTOR);
    }

    private static int hashCapacity(int expectedSize) {
        return (int) Math.ceil(expectedSize / HASH_LOAD_FACTOR);
    }

    /**
     * @param object
     * @return String containing JSON format of the passed object
     */
    public static String convertToJson(Object object) throws IOException {
        if (object != null) {
            return objectMapper.writeValueAsString(object);
        }
        return null;
    }

    /**
     * @param json
     * @param convertToType
     * @return Object of the specified type
     * @throws IOException
     */
    static <T> T convertFromJson(String json, Class<T> convertToType) throws IOException {
        // Null, empty or whitespace-only JSON gives null rather than an exception, so callers must
        // check for null.
        if (StringUtils.isNotBlank(json)) {
            return objectMapper.readValue(json, convertToType);
        }
        return null;
    }
}
