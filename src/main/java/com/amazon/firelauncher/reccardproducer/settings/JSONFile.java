/*
 * Reads a JSON object from a file in the app's assets, whose name comes from a Value and is looked
 * up on each read.
 */
package com.amazon.firelauncher.reccardproducer.settings;

import android.content.Context;

import com.amazon.firelauncher.reccardproducer.settings.values.FixedValue;
import com.amazon.firelauncher.reccardproducer.settings.values.Value;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Represents a JSON Object read from a file path.
 */
public final class JSONFile implements Value<JSONObject> {
    private final Value<String> filename;
    private final Context context;

    public JSONFile(Context context, String filename) {
        this(context, new FixedValue<>(filename));
    }

    public JSONFile(Context context, Value<String> filename) {
        this.filename = filename;
        this.context = context;
    }

    @Override
    public JSONObject value() throws Exception {
        try (InputStream inputStream = context.getAssets().open(filename.value())) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                final StringBuilder sb = new StringBuilder();
                // readLine drops line endings, so the lines are joined with nothing between them
                // before parsing.
                String line = reader.readLine();
                while (line != null) {
                    sb.append(line);
                    line = reader.readLine();
                }
                final String json = sb.toString();
                // An empty file, or one holding only empty lines, yields an empty object rather
                // than a parse error.
                if (json.isEmpty()) {
                    return new JSONObject();
                }
                return new JSONObject(json);
            }
        } catch (Exception e) {
            // Every failure, including a missing asset or bad JSON, is rethrown with the file
            // name, and the name's Value is read again here.
            throw new Exception(String.format("Exception reading from %s", filename.value()), e);
        }
    }
}
