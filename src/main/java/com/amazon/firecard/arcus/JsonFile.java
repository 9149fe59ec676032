package com.amazon.firecard.arcus;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a JSON file by any means necessary.
 */
public interface JsonFile {
    /**
     * Get the content as a JSONObject raising an IOException if there are issues reading the file
     * or a JSONException if the contents can't be parsed.
     *
     * @param context application context
     * @return parsed JSON object
     * @throws IOException if there are issues reading the file
     * @throws JSONException if the file contents can't be parsed
     */
    JSONObject value(Context context) throws IOException, JSONException;
}
